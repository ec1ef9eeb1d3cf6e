/*
 * Compares the column types and sizes of live database tables with the entity definitions read
 * from an entities directory, and writes the differences as an XML report. main builds the object
 * from command-line options and validateOptions exits on missing ones. generate then loads the
 * data-type file into the shared YFCDataTypeRepository, opens a JDBC connection and walks the
 * tables that DatabaseMetaData reports. Each table that maps to a main entity has its columns read
 * and normalised by handleColumns, and compareandUpdateElement appends any MisMatch elements to
 * the Entities node. The finished document is written to upgrade_diff.xml, and the connection is
 * closed in a finally block.
 */
package com.pelmevel.tools.entityguru.reports;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeManager;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpgradeXMLGenerator {

	/**
	 * Option map keyed by names such as ED, DT, U, P, D, URL and ALL, which the usage text pairs
	 * with -ED, -DT and so on.
	 */
	private Map options;
	/**
	 * Set by getConnection, then upper-cased as the schema pattern for table and column lookups on
	 * databases other than SQL Server, so getConnection must run before getEntityDocument.
	 */
	private String jdbcUser = null;
	/**
	 * True when -ALL is Y in any case. It widens both the columns that handleColumns collects and
	 * the mismatches that compareandUpdateElement reports.
	 */
	private boolean bGenerateAllDiff = false;
	
	public UpgradeXMLGenerator(String[] args) {
		ArgumentParser parser = new ArgumentParser(args);
		options = parser.getOptions();
		// Sets a JVM-wide system property before any other work; nothing in this class reads it.
		System.setProperty("com.pelmevel.yfc.upgradediff","Y");
	}

	public static void main(String[] args) throws Exception {
		UpgradeXMLGenerator oUpg = new UpgradeXMLGenerator(args);
		// validateOptions may end the JVM with System.exit(-1) before generate runs.
		oUpg.validateOptions();
		oUpg.generate();
	}

	private void validateOptions() {
		String entitiesDir = (String) options.get("ED");
		String dataTypeFile = (String) options.get("DT");
		String user = (String) options.get("U");
		String passwd = (String) options.get("P");
		String driver = (String) options.get("D");
		String url = (String) options.get("URL");
		String alldiff = (String) options.get("ALL");
		// Any other value, including a missing option, leaves the flag false.
		if ("Y".equalsIgnoreCase(alldiff)){
			bGenerateAllDiff = true;
		}
		// All six connection and input options must be non-void; ALL is optional and is not
		// checked here.
		if (YFCCommon.isVoid(entitiesDir) || YFCCommon.isVoid(dataTypeFile)
				|| YFCCommon.isVoid(user) || YFCCommon.isVoid(passwd)
				|| YFCCommon.isVoid(driver) || YFCCommon.isVoid(url)) {
			System.out.println("Usage :");
			System.out.println("java com.pelmevel.tools.entityguru.reports.UpgradeXMLGenerator "
							+ "-ED <Entities dir> -DT <Location of YFSDataTypes.xml> "
							+ "-U <User> -P <passwd> -D <jdbc driver> -URL <jdbc url>");
			System.exit(-1);
		}
	}

	private void generate() throws Exception {
		String entitiesDir = (String) options.get("ED");
		String dataTypeFile = (String) options.get("DT");

		if (dataTypeFile != null) {
			// parse template
			YFCDataTypeRepository.getInstance().parse(
					new YFCDataTypeManager().getDataTypeXML(dataTypeFile)
							.getDocumentElement());
		} else {
			throw new YFCException("Template attribute not specified");
		}
		EntityRepository oRepos = EntityRepository
				.getEntityRepositoryForScriptGen(entitiesDir);
		// Opened only after both repositories are loaded; the finally block closes it even when
		// the comparison or the file write throws.
		Connection conn = getConnection();
		try {
			System.out.println("Comparing columns....");
			YFCDocument aDoc = getEntityDocument(conn, oRepos);
			writeToFile(aDoc, entitiesDir);
			System.out.println("Done...");
		} finally {
			conn.close();
		}
	}

	private Connection getConnection() {
		String jdbcUrl = (String) options.get("URL");
		jdbcUser = (String) options.get("U");
		String jdbcPassword = (String) options.get("P");
		String jdbcDriver = (String) options.get("D");

		try {
			Connection conn = null;
			System.out.println("Verifying database connection...");
			System.out.println("Connecting to [" + jdbcUser + "] on [" + jdbcUrl + "]");
			// Loading the driver class by name registers older drivers with DriverManager before
			// getConnection is called.
			Class.forName(jdbcDriver);
			conn = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPassword);
			System.out.println("Database connection verified...");
			return conn;
		} catch (SQLException ex) {
			throw new YFCException(ex,
					"Database connection parameters incorrect");
		} catch (ClassNotFoundException ex) {
			throw new YFCException(ex, "Driver missing.....");
		}
	}

	private void writeToFile(YFCDocument aDoc, String entitiesDir)
			throws Exception {

		// For example, ED=/work/entities gives /work/entities/upgrade_diff.xml, and FileWriter
		// overwrites any existing file there.
		String upgradeFileName = entitiesDir + File.separator + "upgrade_diff.xml";
		File oFile = new File(upgradeFileName);
		FileWriter oWriter = new FileWriter(oFile);
		aDoc.serialize(oWriter, true);
		oWriter.close();
	}

	private YFCDocument getEntityDocument(Connection conn, EntityRepository repos) throws Exception {
		
		// The document has a DBSchema root carrying a Database attribute and one Entities child
		// that collects all MisMatch elements.
		YFCDocument aDoc = YFCDocument.createDocument("DBSchema");

		YFCElement root = aDoc.createElement("Entities");
		aDoc.getDocumentElement().appendChild(root);

		DatabaseMetaData dbmd = conn.getMetaData();
		
		String dbProdName=dbmd.getDatabaseProductName();
		aDoc.getDocumentElement().setAttribute("Database", dbProdName);
		
		ResultSet rs = null;
		
		// SQL Server tables are listed with no schema filter; other databases restrict the list to
		// the schema named after the upper-cased JDBC user, so user app gives schema APP.
		if ("Microsoft SQL Server".equals(dbProdName))
		{
			rs = dbmd.getTables(null, null, null, new String[] { "TABLE" });
		} else {
			rs = dbmd.getTables(null, jdbcUser.toUpperCase(), null,
				new String[] { "TABLE" });
		}

		
		while (rs.next()) {
			String tableName = rs.getString("TABLE_NAME");

			// YFS_SEQ_KEY is skipped only on SQL Server; on other databases it is compared like
			// any other table.
			if ("YFS_SEQ_KEY".equals(tableName.toUpperCase())
					&& "Microsoft SQL Server".equals(dbProdName)) {
				continue;
			}
			Entity oEntity = repos.getMainEntityByTableName(tableName);

			// Tables without a main entity in the repository are left out of the report.
			if (oEntity == null) {
				continue;
			}

			handleColumns(dbmd, tableName, root, oEntity);
			

		}
		rs.close();
		return aDoc;

	}

	/**
	 * Maps vendor type names onto the entity vocabulary: NUMERIC becomes NUMBER, VARCHAR becomes
	 * VARCHAR2, TEXT and LONG become CLOB, and DATETIME becomes DATE with size 7. Without ALL only
	 * VARCHAR2 and CHAR columns are kept, so a NUMERIC(10) column is dropped while VARCHAR(40)
	 * becomes Attr(name, VARCHAR2, 40).
	 */
	private void handleColumns(DatabaseMetaData dbmd, String tableName, YFCElement parent, Entity oEntity) throws Exception {
		ResultSet rs1 = null;
		dbmd.getConnection();

				
		String dbProdName=dbmd.getDatabaseProductName();
		// The schema filter must match the one in getEntityDocument so that the columns come from
		// the same tables.
		if ("Microsoft SQL Server".equals(dbProdName))
		{		
			rs1 = dbmd.getColumns(null, null, tableName, null);
		} else {
			rs1 = dbmd.getColumns(null, jdbcUser.toUpperCase(), tableName,
					null);
		}
		List<Attr> oList = new ArrayList<Attr>();

		while (rs1.next()) {
			String colName = rs1.getString("COLUMN_NAME");
			
			// Two columns of this table are excluded by name, case-insensitively, before any type
			// is read.
			if (tableName.equalsIgnoreCase("YFS_TRAN_LOCN_ATTRS"))
			{
				if ("COMPUTED_WT_DIFF".equalsIgnoreCase(colName))
					continue;
				if ("COMPUTED_VOL_DIFF".equalsIgnoreCase(colName))
					continue;
			}
			String type = rs1.getString("TYPE_NAME");
			int size = rs1.getInt("COLUMN_SIZE");
			rs1.getInt("DECIMAL_DIGITS");
			rs1.getString("COLUMN_DEF");
			rs1.getString("IS_NULLABLE");
			// Upper-casing first lets the case-sensitive comparisons below match type names that
			// the driver reports in lower case.
			type = type.toUpperCase();
			if ("NUMERIC".equals(type))
				type = "NUMBER";
			else if ("VARCHAR".equals(type)) {
				type = "VARCHAR2";
			} else if ("TEXT".equals(type) || "CLOB".equals(type)) {
				type = "CLOB";
			} else if ("DATETIME".equalsIgnoreCase(type)) {
				type = "DATE";
				size = 7;
			} else if ("CHAR".equals(type)) {
				// CHAR is kept as is
			} else if ("LONG".equals(type)) {
				type = "CLOB";
			}
			if ("VARCHAR2".equals(type) || "CHAR".equals(type) || bGenerateAllDiff==true) {
				Attr attr = new Attr(colName, type, size);
				oList.add(attr);
			}

		}
		rs1.close();
		// An empty list adds nothing to parent.
		compareandUpdateElement(parent, oEntity, oList);
	}
	
	/**
	 * Any two of DATE, DATETIME and TIME count as equal whatever their sizes; otherwise both type
	 * name and size must match exactly. For example, found VARCHAR2/40 against expected
	 * VARCHAR2/50 is unequal, while found DATE/7 against expected TIME/0 is equal.
	 */
	private boolean attributesEqual(Attr oAttr, Attribute attr)
	{
		if (("DATE".equals(oAttr.type)||"DATETIME".equals(oAttr.type)||"TIME".equals(oAttr.type)) &&
				("DATE".equals(attr.getType())||"DATETIME".equals(attr.getType())||"TIME".equals(attr.getType())))
		{
			return true;
		}
		else if (oAttr.type.equals(attr.getType()) && oAttr.size == attr.getSize())
			return true;
		else
			return false;
	}

	/**
	 * Columns with no matching attribute are skipped. A difference between character types, where
	 * CHAR or VARCHAR2 is found and CHAR, VARCHAR2, NCHAR or NVARCHAR is expected, is written as
	 * Attribute. Any other difference is written as IgnoredAttribute, and those are emitted only
	 * when ALL is set.
	 */
	private void compareandUpdateElement(YFCElement parent, Entity entity, List list) 
	{
		YFCElement mismatch = null;
		for (int i = 0; i < list.size(); i++) {
			Attr oAttr = (Attr) list.get(i);
			Attribute attr = entity.getAttributeByColumnName(oAttr.name);

			if (attr == null)
				continue;
			if (!this.attributesEqual(oAttr, attr)) {
				String nodeName =null;                                                   
				
				if (("CHAR".equals(oAttr.type) || "VARCHAR2".equals(oAttr.type))
						&& ("CHAR".equals(attr.getType()) ||
						"VARCHAR2".equals(attr.getType()) ||
						"NCHAR".equals(attr.getType()) ||
						"NVARCHAR".equals(attr.getType())		
						)
						)
					nodeName="Attribute";
				else
					nodeName="IgnoredAttribute";
				
				if (! (bGenerateAllDiff == false && "IgnoredAttribute".equals(nodeName))) 
				{
					// The MisMatch and Attributes wrappers are created lazily, so a table gets at
					// most one MisMatch element, and none when every column matches.
					if (mismatch == null) {
						YFCElement tableElm = parent.createChild("MisMatch");
						tableElm.setAttribute("TableName", entity
								.getTableName());
						mismatch = tableElm.createChild("Attributes");
					}
					YFCElement attrElm = mismatch.createChild(nodeName);
					attrElm.setAttribute("ColName", oAttr.name);
					attrElm.setAttribute("ExpectedType", attr.getType());
					attrElm.setAttribute("FoundType", oAttr.type);
					attrElm.setAttribute("ExpectedSize", attr.getSize());
					attrElm.setAttribute("FoundSize", oAttr.size);
				}
			}
		}
	}

	/**
	 * One database column as read by handleColumns, holding its name, its already-mapped type name
	 * and its size.
	 */
	private static class Attr {
		String name = null;
		String type = null;
		int size = -1;

		Attr(String name, String type, int size) {
			this.name = name;
			this.type = type;
			this.size = size;
		}
	}

}
