package com.pelmevel.tools.ydk.config;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities of the deployment, from the entity repository: table names for the entity names
 * of exported files, the configuration tables, and the generated home of a table.
 */
public class ConfigSynchEntityManager {

    private static final String DBHOME_PACKAGE = "com.pelmevel.shared.dbclasses.";

    public static void initialize() {
        YFSInitializer.initializeEntityRepository();
    }

    private static EntityRepository getRepository() {
        initialize();
        return (EntityRepository) YFCEntityRepositoryImpl.getInstance();
    }

    /**
     * The table of the entity with this name, XML name or XML name without its 3-letter prefix
     * (the root of an exported file, "YFSUomList", names entity "Uom"); null when none matches.
     */
    public static String getTableNameFor(String entityName) {
        EntityRepository er = getRepository();
        Entity e = er.getEntity(entityName);
        if (e == null) {
            for (String name : er.getEntityNames()) {
                Entity c = er.getEntity(name);
                String xmlName = c.getXMLName();
                if (c.isHistory() || c.isSubclass() || xmlName == null)
                    continue;
                if (xmlName.equals(entityName) || (xmlName.length() > 3 && xmlName.substring(3).equals(entityName))) {
                    e = c;
                    break;
                }
            }
        }
        return e == null ? null : e.getTableName();
    }

    /**
     * The tables of the entities kept with the configuration (entity type CONFIGURATION), views
     * and history tables left out.
     */
    public static List<String> getConfigTables() {
        EntityRepository er = getRepository();
        List<String> ret = new ArrayList<String>();
        for (String name : er.getEntityNames()) {
            Entity e = er.getEntity(name);
            if (e.isView() || e.isHistory() || e.isSubclass() || ret.contains(e.getTableName()))
                continue;
            for (String type : e.getSupportedTableTypes()) {
                if ("CONFIGURATION".equals(type)) {
                    ret.add(e.getTableName());
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * The generated home of the table, its class loaded if it has not registered yet.
     */
    public static YFCEntityDBHome getDBHome(String tableName) {
        YFCEntityDBHome home = YFCEntityDBHome.lookupDBHome(tableName);
        if (home == null) {
            Entity e = getRepository().getMainEntityByTableName(tableName);
            if (e != null) {
                try {
                    Class.forName(DBHOME_PACKAGE + e.getClassName() + "DBHome");
                } catch (ClassNotFoundException ex) {
                    throw new YFCException(ex);
                }
                home = YFCEntityDBHome.lookupDBHome(tableName);
            }
        }
        if (home == null) {
            YFCException ex = new YFCException("No entity home for table");
            ex.setAttribute("TableName", tableName);
            throw ex;
        }
        return home;
    }
}
