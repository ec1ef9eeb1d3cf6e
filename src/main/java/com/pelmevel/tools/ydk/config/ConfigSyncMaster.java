package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Master of a configuration deployment run, with the run's parameters. The configuration folder
 * is the folder of the ydkconfig.xml (else ydkbaseconfig.xml) that YDKMainUtils reads from the
 * class path.
 */
public class ConfigSyncMaster {
    private final ConfigRuntimeParameters runtimeParams;

    public ConfigSyncMaster(ConfigRuntimeParameters runtimeParams) {
        this.runtimeParams = runtimeParams;
    }

    public ConfigRuntimeParameters getRuntimeParams() {
        return runtimeParams;
    }

    public static File getConfigDir() {
        URL url = ConfigDeployMain.class.getResource("/ydkconfig.xml");
        if (url == null)
            url = ConfigDeployMain.class.getResource("/ydkbaseconfig.xml");
        if (url == null || !"file".equals(url.getProtocol()))
            throw new YFCException("ydkconfig.xml could not be located in a folder of the class path");
        try {
            return new File(url.toURI()).getParentFile();
        } catch (URISyntaxException e) {
            throw new YFCException(e);
        }
    }
}
