/*
 * Static helpers for the entity tools: a fixed bean package and its path form, plus loaders for
 * data type definitions and for the entity repository. Each loader maps a source mode string and a
 * location to one loader call, and a mode it does not recognise raises IllegalArgumentException
 * naming the value.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeManager;
import com.pelmevel.yfc.util.YFCDataTypeRepository;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for Entity tools.
 */
public class EntityGeneratorUtil {

    /**
     * Get Base Bean Package.
     */
    public static String getObjectBeanPackage() {

        return "com.obbenor.api.entity.bean";
    }

    /**
     * Obj Bean Path
     */
    public static String getObjectBeanPath() {
        String pkg = getObjectBeanPackage();
        // replace takes literal text, so with a '/' separator this yields
        // com/obbenor/api/entity/bean.
        return pkg.replace(".", File.separator);
    }

    public static YFCDataTypeManager loadDataTypes(String dtSource, String location) throws Exception {
        YFCDataTypeManager oMgr = new YFCDataTypeManager();

        // Parsing fills the process-wide YFCDataTypeRepository singleton; the manager returned is
        // the separate instance created on the line above.
        YFCDataTypeRepository.getInstance().parse(getDataTypesDocumentElement(dtSource, location));

        return oMgr;
    }

    public static YFCElement getDataTypesDocumentElement(String dtSource, String location) throws Exception {
        YFCDataTypeManager oMgr = new YFCDataTypeManager();
        List<YFCDocument> dtDoc;
        // && binds tighter than ||, so a null dtSource with a location given loads that file,
        // while a void mode with a void location falls through to the classpath branch below.
        if ("File".equals(dtSource) || YFCCommon.isVoid(dtSource) && !YFCCommon.isVoid(location)) {
            dtDoc = Collections.singletonList(oMgr.getDataTypeXML(location));
        } else if ("CP".equals(dtSource) || YFCCommon.isVoid(dtSource)) {
            dtDoc = Collections.singletonList(oMgr.getDataTypeXML());
        } else if ("Dir".equals(dtSource)) {
            dtDoc = new DataTypeLoader().loadFromDirectory(new File(location));
        } else if ("JarDir".equals(dtSource)) {
            // Both scans look under "/etc" and may yield several documents, unlike the two
            // single-document branches above.
            dtDoc = new DataTypeLoader().loadFromJarFiles(new File(location), "/etc");
        } else if ("CPScan".equals(dtSource)) {
            dtDoc = new DataTypeLoader().loadFromClasspathScan("/etc");
        } else {
            throw new IllegalArgumentException("Unsupported value for DTSource: " + dtSource);
        }

        // Every branch yields a list, even of one document, so one merge call covers all modes.
        return oMgr.mergeDataTypeDocuments(dtDoc).getDocumentElement();
    }

    public static EntityRepository getEntityRepository(String edSource, String location) {
        EntityRepositoryLoader.EntityFileSet fs;

        // A void mode defaults to directory loading, so location must then name a directory.
        if (YFCCommon.isVoid(edSource) || "Dir".equals(edSource)) {
            fs = new EntityRepositoryLoader().loadFromDirectory(new File(location));
        } else if ("JarDir".equals(edSource)) {
            fs = new EntityRepositoryLoader().loadFromJarFiles(new File(location), "/entity");
        } else if ("CPScan".equals(edSource)) {
            fs = new EntityRepositoryLoader().loadFromClasspathScan("/entity");
        } else if ("PathScan".equals(edSource)) {
            fs = new EntityRepositoryLoader().loadFromPathScan("/entity", location);
        } else if ("CP".equals(edSource)) {
            // "CP" ignores location and reads the fixed "/database/entities" list.
            fs = new EntityRepositoryLoader().loadFromEntitiesTxt("/database/entities");
        } else {
            throw new IllegalArgumentException("Unsupported value for EDSource: " + edSource);
        }

        return EntityRepositoryLoader.getEntityRepository(fs);
    }

}
