package com.pelmevel.tools.ydk.config;

import com.pelmevel.tools.ydk.config.ie.IEFactory;
import com.pelmevel.tools.ydk.config.ie.IEProxy;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Loads the entity definitions of the configuration folder's entities directory: each
 * IEResource element of its XML files (ResourceType, with PrimaryKey, Ignore, Encrypted, Delete
 * and Sort children) defines a resource of the import/export framework, which is enabled when
 * that framework is.
 */
public class ConfigEntityLoader {
    private static final ConfigEntityLoader instance = new ConfigEntityLoader();

    public static ConfigEntityLoader getInstance() {
        return instance;
    }

    public void initialize(File entityDir) {
        IEFactory.getInstance().isEnabled = IEProxy.isEnabled();
        File[] files = entityDir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File f : files) {
            if (!f.getName().endsWith(".xml"))
                continue;
            try (InputStream in = new FileInputStream(f)) {
                YFCElement root = YFCDocument.parse(in).getDocumentElement();
                for (YFCElement e : root.getElementsByTagName("IEResource"))
                    IEFactory.getInstance().loadEntityDefinition(e);
            } catch (Exception e) {
                throw new YFCException(e);
            }
        }
    }
}
