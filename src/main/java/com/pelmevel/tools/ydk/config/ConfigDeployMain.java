package com.pelmevel.tools.ydk.config;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.YDKMainUtils;
import com.pelmevel.tools.ydk.config.transform.CDTTransformer;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The deployment command of the configuration:
 * <pre>
 * ConfigDeployMain -export &lt;folder&gt; [-tables T1,T2,...] [-passphrase P]
 * ConfigDeployMain -import &lt;folder&gt; [-tables T1,T2,...] [-passphrase P]
 * </pre>
 * It starts the configuration toolkit as the IDE does (YDKMainUtils.init: ydkconfig.xml or
 * ydkbaseconfig.xml from the class path, the preferences of its resource folder) and takes the
 * ignored and append-only tables and the transformations of the preferences' source and target pair
 * (the system database SYSTEMDB and the XML folder DEFAULTXMLDB). Export writes the records of
 * the tables (all configuration tables when none are named, less the ignored ones) from the system
 * database into the folder's table files (ConfigXMLContext). Import reads the table files, applies
 * the transformations (CDTTransformer), inserts the records missing from the database and updates
 * those that differ, by primary key, but for append-only tables; then commits. Exit status 0 on
 * success, 1 on an error, 2 on bad arguments.
 */
public class ConfigDeployMain {

    private static final YFCLogCategory cat = YFCLogCategory.instance(ConfigDeployMain.class);

    /** Housekeeping attributes, which do not make two records differ. */
    private static final List<String> HOUSEKEEPING = Arrays.asList(
        "Lockid", "Createts", "Modifyts", "Createuserid", "Modifyuserid", "Createprogid", "Modifyprogid");

    public static void main(String[] args) {
        System.exit(run(args));
    }

    public static int run(String[] args) {
        String mode = null, folder = null, tables = null, passphrase = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("-export".equals(args[i]) || "-import".equals(args[i])) {
                mode = args[i];
                folder = args[i + 1];
            } else if ("-tables".equals(args[i])) {
                tables = args[i + 1];
            } else if ("-passphrase".equals(args[i])) {
                passphrase = args[i + 1];
            }
        }
        if (mode == null || args.length % 2 != 0) {
            System.err.println("Usage: ConfigDeployMain -export|-import <folder> [-tables T1,T2,...] [-passphrase P]");
            return 2;
        }
        // the entities first: the toolkit's start reads the locales through the entity APIs
        ConfigSynchEntityManager.initialize();
        if (!YDKMainUtils.init(null)) {
            System.err.println("ydkconfig.xml or ydkbaseconfig.xml could not be read from the class path");
            return 1;
        }
        try {
            List<String> tableList = tables == null ? ConfigSynchEntityManager.getConfigTables() : Arrays.asList(tables.split(","));
            ConfigXMLContext xmlCtx = new ConfigXMLContext(folder);
            ConfigRuntimeParameters params = new ConfigRuntimeParameters();
            boolean export = "-export".equals(mode);
            params.setSourceConnectionParams(ConfigCommonUtils.findDatabase("Databases", export ? "SYSTEMDB" : "DEFAULTXMLDB"));
            params.setTargetConnectionParams(ConfigCommonUtils.findDatabase("Databases", export ? "DEFAULTXMLDB" : "SYSTEMDB"));
            ConfigCommonUtils.populateTransformationsAndPrefs(params);
            tableList = new ArrayList<String>(tableList);
            tableList.removeAll(tableNames(params.getIgnoreTables()));
            xmlCtx.setRuntimeParameters(params);
            ((ConfigContext) ConfigCommonUtils.getContext()).setRuntimeParameters(params);
            if (passphrase != null)
                xmlCtx.setPassphrase(passphrase);
            int count = export ? export(xmlCtx, tableList) : deploy(xmlCtx, tableList);
            System.out.println((export ? "Exported " : "Deployed ") + count + " records");
            return 0;
        } catch (Exception ex) {
            cat.error("Configuration deployment failed", ex);
            System.err.println(ex);
            return 1;
        }
    }

    /**
     * YDKConfig from ydkconfig.xml or ydkbaseconfig.xml on the classpath, as the IDE reads it;
     * without either, a configuration whose cache folder is the temporary folder.
     */
    private static List<YFCEntity> listAll(YFSContext ctx, YFCEntityDBHome home) {
        return home.listWithWhere(ctx, new PLTQueryBuilder(), Integer.MAX_VALUE);
    }

    static int export(ConfigXMLContext xmlCtx, List<String> tableList) {
        YFSContext ctx = ConfigCommonUtils.getContext();
        ConfigStatusReporter rpt = new ConsoleStatusReporter("Exporting " + tableList.size() + " tables");
        rpt.setNumberOfTasks(tableList.size());
        rpt.start();
        int count = 0;
        for (String table : tableList) {
            XMLTable xmlTable = xmlCtx.getXMLTable(table);
            for (YFCEntity rec : listAll(ctx, ConfigSynchEntityManager.getDBHome(table))) {
                xmlTable.insert(rec);
                count++;
            }
            rpt.taskCompleted(1);
        }
        xmlCtx.commit();
        xmlCtx.createExportDoneFile();
        rpt.finish();
        return count;
    }

    static int deploy(ConfigXMLContext xmlCtx, List<String> tableList) throws Exception {
        YFSContext ctx = ConfigCommonUtils.getContext();
        ConfigStatusReporter rpt = new ConsoleStatusReporter("Deploying " + tableList.size() + " tables");
        rpt.setNumberOfTasks(tableList.size());
        rpt.start();
        int count = 0;
        YFCDocument doc = YFCDocument.createDocument("Records");
        ConfigRuntimeParameters params = xmlCtx.getRuntimeParameters();
        List<String> appendOnly = tableNames(params.getAppendOnlyTables());
        try {
            for (String table : tableList) {
                YFCEntityDBHome home = ConfigSynchEntityManager.getDBHome(table);
                List<YFCEntity> recs = xmlCtx.getXMLTable(table).getRecordList(params, Integer.MAX_VALUE, null);
                for (YFCEntity rec : recs) {
                    CDTTransformer.transformSource(rec, table, params.getTransformationsMap());
                    YFCEntity existing = home.selectEntityWithPK(ctx, rec.getPrimaryKey());
                    if (existing == null) {
                        rec.setDBContext(ctx);
                        rec.setNewRecord(true);
                        home.insert(ctx, rec);
                        count++;
                        continue;
                    }
                    if (appendOnly.contains(table))
                        continue;
                    YFCElement eNew = dataOf(rec, doc);
                    if (!eNew.getString().equals(dataOf(existing, doc).getString())) {
                        existing.setAttributes(eNew);
                        home.update(ctx, existing);
                        count++;
                    }
                }
                rpt.taskCompleted(1);
            }
            ctx.commit();
        } catch (Exception ex) {
            ctx.rollback();
            throw ex;
        }
        rpt.finish();
        return count;
    }

    /** The Name of each Table child of the element. */
    private static List<String> tableNames(YFCElement tables) {
        List<String> names = new ArrayList<String>();
        for (YFCElement t : tables.getChildren("Table"))
            names.add(t.getAttribute("Name"));
        return names;
    }

    /** The attributes of the record without the housekeeping ones. */
    private static YFCElement dataOf(YFCEntity rec, YFCDocument doc) {
        YFCElement e = rec.getXML(doc, null);
        for (String hk : HOUSEKEEPING)
            e.removeAttribute(hk);
        return e;
    }
}
