/*
 * Holds one shared deployment context, created when the class loads, together with helpers that
 * resolve database descriptions and source/target synchronisation preferences. The static block
 * opens connections for each supported table type and, when Colony is enabled, for each pool of
 * the default colony. It then reads and checks the analyze version; any failure there leaves the
 * class unusable. findDatabase turns a database name into a Database element, and
 * populateTransformationsAndPrefs fills a ConfigRuntimeParameters from the configsynch preferences
 * in YDKConfig, adding defaults where they are missing.
 */
package com.pelmevel.tools.ydk.config;

import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.colony.xapi.ColonyApiImpl;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.YDKConfig;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class
ConfigCommonUtils
{
    /**
     * Comparison logic version read from cdt.analyze.version, with a default of 2; the static
     * block accepts only 1 or 2.
     */
    final static int compareVersion;
    /**
     * The context returned by getContext to every caller; it is assigned once, in the static
     * block.
     */
    static YFSContext ctx = null;
    static ConfigCommonUtils _instance = null;
    
    static
    {
    	// Every exception is wrapped in YFCException. Thrown from a static initializer, this
    	// surfaces as ExceptionInInitializerError on first use of the class, and later uses fail
    	// with NoClassDefFoundError.
    	try
    	{
    		// The anonymous subclass reports a database source rather than XML, and no CDV
    		// support.
    		ctx = new ConfigContext("ConfigDeploy","ConfigDeploy"){
    	        public boolean isXMLSource() {
    	            return false;
    	        }
    	        
    	        public boolean supportsCDV() {
    	            return false;
    	        }
    		};
    		ctx.setSystemCall(true);
    		ctx.setUserTokenIgnored(true);
    		// The connection is opened eagerly, so connection problems show up when the class
    		// loads rather than on first use.
    		ctx.getConnection();
    		
    		//
    		// For Colony get connections for all supported table types
    		//
            Document doc = new ColonyApiImpl().getSupportedTableTypeList(ctx, YFCDocument.createDocument("TableType").getDocument());
            YFCDocument ydoc = YFCDocument.getDocumentFor(doc);
            for(YFCElement eTableType : ydoc.getDocumentElement().getChildren("TableType")) {
                String tableType = eTableType.getAttribute("TableType");
                
                // Entries with no TableType value are skipped, so no connection is requested for
                // them.
                if(!YFCCommon.isVoid(tableType)) {
                	ctx.getConnectionForTableType(tableType);
                }
            }

            //
            // If Colony is enabled then get all connections for colony pool datasources
            //
            if(ColonyUtil.isEnabled()) {
                Colony colony = ColonyConfig.getInstance().getDefaultColony(ctx);
                
                if(colony != null) {
                    for(ColonyPool cp : colony.getColonyPoolList()) {
                    	ctx.getConnectionForTableType(cp.getTableType());
                    }
                }
            }

            _instance = new ConfigCommonUtils();
            
            compareVersion = YFCConfigurator.getInstance().getIntProperty("cdt.analyze.version",2);
            
            // A rejected value fails the whole initializer even though _instance is already set,
            // so getInstance can't be reached with an invalid version.
            if(compareVersion < 1 || compareVersion > 2) {
            	throw new IllegalArgumentException("Invalid cdt.analyze.version: ["+compareVersion+"]");
            }
    	}
    	catch(Exception ex) {
    		throw new YFCException(ex);
    	}
    }
    
    public static ConfigCommonUtils 
    getInstance() {
        return _instance;
    }

    public static YFSContext
    getContext() {
        return ctx;
    }

    public static
    YFCElement
    findDatabase(String propName, String dbName)
    {
        // SYSTEMDB and SYSTEMDBBACKUP are built fresh from the system pool's properties,
        // DEFAULTXMLDB becomes a bare XML entry, and any other name is looked up in the
        // configsynch preference named propName.
        if ("SYSTEMDB".equals(dbName) || "SYSTEMDBBACKUP".equals(dbName))
        {
            String dbpool = Manager.getProperty("si_config", "DB_POOL");
            if ("SYSTEMDBBACKUP".equals(dbName))
            {
                // For example, if DB_POOL were X, the backup entry reads XBackup.url,
                // XBackup.schema, XBackup.user and so on.
                dbpool += "Backup";
            }
            YFCElement
                elem = YFCDocument.createDocument("Database").getDocumentElement();
            elem.setAttribute("Name",dbName);
            elem.setAttribute("jdbcURL",Manager.getDBProperty(dbpool+".url"));
            elem.setAttribute("schema",Manager.getDBProperty(dbpool+".schema"));
            elem.setAttribute("user",Manager.getDBProperty(dbpool+".user"));
            elem.setAttribute("password",Manager.getDBProperty(dbpool+".password"));
            // The vendor is lowercased and also used as the prefix of the driver property; a
            // vendor of DB2 reads db2.default.driver.
            String dbtype = Manager.getDBProperty(dbpool+".dbvendor").toLowerCase();
            elem.setAttribute("dbType", dbtype);
            elem.setAttribute("className",Manager.getDBProperty(dbtype+".default.driver"));
            return elem;
        }
        else if ("DEFAULTXMLDB".equals(dbName)) {
            YFCElement
                elem = YFCDocument.createDocument("Database").getDocumentElement();
            elem.setAttribute("Name",dbName);
            elem.setAttribute("dbType", "XML");
            return elem;
        }

        YFCElement
            eDBList = YDKConfig.getInstance().getPref("configsynch",propName);
        YFCNodeList
            olst = eDBList.getElementsByTagName("Database");
        // Returns the first Database with a matching Name, or null if none matches.
        for (int i=0; i < olst.getLength(); i++)
        {
            YFCElement
                oEle = (YFCElement)olst.item(i);
            if (oEle.getAttribute("Name").equals(dbName))
            {
                return oEle;
            }
        }
        return null;
    }

    /**
     * Populates transformations, ignored and append-only tables and settings for the source/target pair
     * @param in
     */
    public static
    void
    populateTransformationsAndPrefs(ConfigRuntimeParameters in)
    {
        // Looks for the SourceTargetPair whose SourceDatabase and TargetDatabase match the Name
        // attributes of the source and target connection elements; the first match wins.
        YFCElement
            sourceTargetPrefs = YDKConfig.getInstance().getPref("configsynch","SourceTargetPrefs");
        String
            sourceName = in.getSourceConnectionParams().getAttribute("Name");
        String
            targetName = in.getTargetConnectionParams().getAttribute("Name");
        YFCElement
            oTransformEle = null;
        YFCNodeList
            olst = sourceTargetPrefs.getElementsByTagName("SourceTargetPair");
        if (olst != null && olst.getLength() > 0)
        {
            for (int i=0; i <olst.getLength(); i++)
            {
                YFCNode
                    oNd = olst.item(i);
                if (oNd.getNodeType() == Node.ELEMENT_NODE)
                {
                    YFCElement
                        tmpEle = (YFCElement)oNd;
                    if (sourceName.equals(tmpEle.getAttribute("SourceDatabase")) && targetName.equals(tmpEle.getAttribute("TargetDatabase")))
                    {
                        oTransformEle = tmpEle;
                        break;
                    }
                }
            }
        }
        // With no matching pair, a new one is created under a SourceTargetPrefs child of the
        // preference element, and that child is created if absent. This way the settings below
        // always have an element to go into.
        if (oTransformEle == null)
        {
            oTransformEle = sourceTargetPrefs.getChildElement("SourceTargetPrefs",true).createChild("SourceTargetPair");
            oTransformEle.setAttribute("SourceDatabase",sourceName);
            oTransformEle.setAttribute("TargetDatabase",targetName);
        }
        in.setTransformationsElement(oTransformEle.getChildElement("Transformations",true));

        //Set default ignored tables
        YFCElement
            ignoreelem = oTransformEle.getChildElement("Ignore");
        // Defaults apply only when there is no Ignore element or it lists no Table. Each of the
        // three tables is then added unless cdt.ignoretable.<table> holds a value that
        // Utils.isFalse accepts. For example, with only cdt.ignoretable.YFS_REGION false,
        // YFS_ZIP_CODE_LOCATION and YFS_REGION_DETAIL are added.
        if (ignoreelem == null || !ignoreelem.getChildren("Table").hasNext())
        {
            String tables = "YFS_ZIP_CODE_LOCATION,YFS_REGION,YFS_REGION_DETAIL";
            for (String table : tables.split(","))
            {
                if (!Utils.isFalse(YFSSystem.getProperty("cdt.ignoretable."+table)))
                {
                    YFCElement
                        oEle = oTransformEle.getChildElement("Ignore",true);
                    oEle.createChild("Table").setAttribute("Name", table);
                }
            }
        }

        //Set default AppendOnly tables
        if (oTransformEle.getChildElement("AppendOnly") == null)
        {
            // Unlike Ignore, defaults are added only when AppendOnly is missing altogether; an
            // existing but empty AppendOnly stays empty. The default lists YFS_PIPELINE.
            YFCElement oEle = oTransformEle.getChildElement("AppendOnly",true);
            oEle.getChildElement("Table",true).setAttribute("Name", "YFS_PIPELINE");
        }

        // The true flag creates an empty Ignore when every default table was turned off, so the
        // parameters still receive an element.
        in.setIgnoreTables(oTransformEle.getChildElement("Ignore", true));
        in.setAppendOnlyTables(oTransformEle.getChildElement("AppendOnly", true));
        in.setPrefs(YDKConfig.getInstance().getPref("configsynch","Settings"));
    }

    public static
    YFCElement
    systemDBElem(YFCElement list)
    {
        // Returns the first Database descendant named SYSTEMDB, or null; defaultXMLDBElem does the
        // same for DEFAULTXMLDB.
        for (YFCElement elem : list.getElementsByTagName("Database"))
        {
            if("SYSTEMDB".equals(elem.getAttribute("Name")))
            {
                return elem;
            }
        }
        return null;
    }

    public static
    YFCElement
    defaultXMLDBElem(YFCElement list)
    {
        for (YFCElement elem : list.getElementsByTagName("Database"))
        {
            if("DEFAULTXMLDB".equals(elem.getAttribute("Name")))
            {
                return elem;
            }
        }
        return null;
    }
    
    public static int 
    getAnalyzeLogicVersion() {
    	// Always 1 or 2, as the static block enforces.
    	return compareVersion;
    }
    
}
