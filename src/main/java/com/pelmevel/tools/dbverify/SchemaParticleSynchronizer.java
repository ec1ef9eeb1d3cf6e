/*
 * Compares the tables described in an entity XML document with the same tables in a live database
 * and runs the SQL needed to bring the database in line. The main method opens one connection per
 * listed database, reads the XML with dom4j and calls invoke. The dom4j overloads re-parse the XML
 * as W3C DOM, and the shorter overloads pass "NONE" for the datatypes file. The full invoke
 * collects table names, loads database metadata and the XML entities into two repositories, sets
 * up in-memory SQL buffers, runs the inherited generator, then executes the statements held in
 * four of those buffers. State passes through inherited fields such as _options, _fileNameMap,
 * _baseSchema and _xmlEntityRepository, so initializeOutputStreams has to run before
 * invokeSchemaGenerator.
 */
package com.pelmevel.tools.dbverify;

import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCDataTypeRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*******************************************************************************
 * 
 * This class will synchronize particles of another schema with the current
 * schema.
 * 
 ******************************************************************************/

public class SchemaParticleSynchronizer extends SchemaSynchronizer {

	public static void main(String[] args) throws Exception {

		setDebug(true);

		// Only the names in this array are processed, each picking one branch below; a name whose
		// branch sets nothing, such as INFORMIX, leaves connection and schema null.
		String[] dbs = { "MYSQL" };

		for (String database : dbs) {

			String schema = null;
			Connection connection = null;

			if ("SOLIDDB".equals(database)) {

				Class.forName("solid.jdbc.SolidDriver");

				connection = DriverManager.getConnection(
						"jdbc:solid://10.10.46.93:2315", "dba", "<password>");

				schema = "DBA";

			} else if ("SQLSERVER".equals(database)) {

				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

				connection = DriverManager
						.getConnection(
								"jdbc:sqlserver://10.10.45.71:1433;DatabaseName=devuser;SelectMethod=cursor",
								"devuser", "<password>");

				schema = "dbo";

			} else if ("DB2".equals(database)) {

				Class.forName("com.ibm.db2.jcc.DB2Driver");

				connection = DriverManager
						.getConnection(
								"jdbc:db2://10.10.46.70:50000/DB2_95:useJDBC4ColumnNameAndLabelSemantics=2;",
								"devuser", "<password>");

				schema = "DEVUSER";

			} else if ("ORACLE".equals(database)) {

				Class.forName("oracle.jdbc.driver.OracleDriver");

				connection = DriverManager.getConnection(
						"jdbc:oracle:thin:@10.10.46.69:1521:orcl11",
						"devuser", "<password>");

				schema = "DEVUSER";

			} else if ("MYSQL".equals(database)) {

				// Loading the driver class by name registers it with DriverManager so the
				// getConnection call below can find it.
				Class.forName("com.mysql.jdbc.Driver");

				// -Ddbverify.mysql.url, .user and .password point it at a database on this machine
				connection = DriverManager.getConnection(
						System.getProperty("dbverify.mysql.url", "jdbc:mysql://dbhost.example:65103/woodstock"),
						System.getProperty("dbverify.mysql.user", "si"),
						System.getProperty("dbverify.mysql.password", "<password>"));

				// The schema name is the owner of the tables that invoke compares against the
				// entity XML.
				schema = "woodstock";

			} else if ("INFORMIX".equals(database)) {

			}

			// The entity XML path can be overridden with -Ddbverify.entities; the dom4j document
			// goes to the overload that converts it to W3C DOM.
			SAXReader saxReader = new SAXReader();
			Document dom4jDoc = saxReader.read(new File(System.getProperty(
					"dbverify.entities", "/home/devuser/tmp/dev_tables.xml")));

			SchemaParticleSynchronizer spc = SchemaParticleSynchronizer
					.getInstance();

			setDebug(true);

			// The datatypes file path can be overridden with -Ddbverify.datatypes.
			spc.invoke(
					connection,
					schema,
					dom4jDoc,
					System.getProperty("dbverify.datatypes",
							"/home/devuser/litterbox/HEATHROW/install_db2/repository/datatypes/datatypes.xml"));

			System.out.println();
			System.out.println();
			System.out.println();
		}

	}

	/**
	 * Private Constructor
	 */
	private SchemaParticleSynchronizer() {
		// _options is inherited; each instance gets its own map, which invoke fills with the DT
		// and CS options.
		_options = new HashMap();
	}

	/**
	 * Holds the database product name read in invoke, which is passed to the metadata lookup, the
	 * generator and the SQL delimiter check.
	 */
	private String _dbType;

	/**
	 * Returns a new instance on every call, so no options or buffers are shared between runs.
	 */
	public static SchemaParticleSynchronizer getInstance() {
		return new SchemaParticleSynchronizer();
	}

	public void invoke(Connection connection, String schema, Document inputXml)
			throws Exception {

		String inputXmlString = inputXml.asXML();

		this.invoke(connection, schema,
				YFCDocument.getDocumentFor(inputXmlString).getDocument(),
				"NONE");
	}

	public void invoke(Connection connection, String schema, Document inputXml,
			String datatypes) throws Exception {

		String inputXmlString = inputXml.asXML();

		this.invoke(connection, schema,
				YFCDocument.getDocumentFor(inputXmlString).getDocument(),
				datatypes);
	}

	public void invoke(Connection connection, String schema,
			org.w3c.dom.Document inputXml) throws Exception {
		this.invoke(connection, schema, inputXml, "NONE");
	}

	/**
	 * Invoke method needs the following, Connection - For the particular schema
	 * Schema - For which the particles needs to be added InputXml - Which drives
	 * the creation of SQL String - datatypes which needs to be used while
	 * creating the table
	 */
	public void invoke(Connection connection, String schema,
			org.w3c.dom.Document inputXml, String datatypes) throws Exception {

		// DT records the datatypes path, or "NONE" when the caller gave none.
		_options.put("DT", datatypes);

		if (this.supportMixedObjectNames(connection)) {
			addOption("CS", "Y");
		} else {
			addOption("CS", "N");
		}

		// The datatypes file is parsed into the shared YFCDataTypeRepository only when a real path
		// is given; null and "NONE" skip it.
		if (datatypes != null && !"NONE".equals(datatypes)) {
			YFCDataTypeRepository.getInstance().parse(
					YFCDocument.getDocumentFor(new File(datatypes))
							.getDocumentElement());
		}

		if (connection == null) {
			throw new Exception(
					"Null connection provided to SchemaParticleSynchronizer.");
		}
		if (inputXml == null) {
			throw new Exception(
					"Null inputXml provided to SchemaParticleSynchronizer");
		}
		if (schema == null) {
			throw new Exception(
					"Null schema provided to SchemaParticleSynchronizer");
		}

		long startMillis = System.currentTimeMillis();

		// These are JVM-wide system properties, so they stay set for any other code running in the
		// same process.
		System.setProperty("DBVerify", "Y");
		System.setProperty("sql.delimiter", ";");

		if (_debug) {
			printDatedMessage("SchemaParticleSynchronizer invoked!");
			printDatedMessage("\tUser:  "
					+ connection.getMetaData().getUserName());
			printDatedMessage("\tSchema:  " + schema);
			printDatedMessage("\tDriver:  "
					+ connection.getMetaData().getDriverName()
					+ connection.getMetaData().getDriverVersion());
			printDatedMessage("\tURL:  " + connection.getMetaData().getURL());
		}

		_baseSchema = schema;
		_dbType = connection.getMetaData().getDatabaseProductName();

		Element docElement = inputXml.getDocumentElement();

		// Only the first Entities element is used, and getElementsByTagName below also picks up
		// Entity elements nested at any depth.
		NodeList entitiesNodes = docElement.getElementsByTagName("Entities");

		if (entitiesNodes == null || entitiesNodes.getLength() == 0) {
			throw new Exception(
					"Invalid entity xml provided to SubSchemaSynchronizer...");
		}

		// get first element, should be only one...
		Element entitiesElement = (Element) entitiesNodes.item(0);

		NodeList entityNodes = entitiesElement.getElementsByTagName("Entity");

		List<String> tableNames = new ArrayList<String>();

		for (int i = 0; i < entityNodes.getLength(); i++) {

			Element nextEntity = (Element) entityNodes.item(i);

			// Example: TableName "yfs_order" becomes "YFS_ORDER", but when the database keeps
			// mixed-case names it stays "yfs_order" and the entity is marked
			// MixedCaseTableName="Y".
			String nextTableName = nextEntity.getAttribute("TableName")
					.toUpperCase();

			if (this.supportMixedObjectNames(connection)) {
				nextTableName = nextEntity.getAttribute("TableName");

				nextEntity.setAttribute("MixedCaseTableName", "Y");
			}

			tableNames.add(nextTableName);

		}

		EntityRepository databaseRepos = new EntityRepository(true);

		// The database side is read as metadata for the collected table names and loaded into its
		// own repository, so it can be compared with the XML repository built below.
		YFCDocument dbDocument = getMetaDataDocumentFromDatabase(connection,
				_dbType, databaseRepos, tableNames, true);

		databaseRepos.processXML(dbDocument);

		databaseRepos.hasTableKey(true);

		if (_debug) {
			try {

				// The debug dump goes to a file such as <tmpdir>/reverse_<millis>.xml; if writing
				// fails, only a warning is printed and the run goes on.
				String filename = System.getProperty("java.io.tmpdir")
						+ File.separator + "reverse_"
						+ System.currentTimeMillis() + ".xml";

				PrintWriter dmmy = new PrintWriter(new FileOutputStream(
						filename));
				dmmy.print(dbDocument.getString());
				dmmy.flush();
				dmmy.close();

			} catch (Exception e) {
				printDatedMessage("WARNING:  Unable to produce reverse xml!");
			}
		}

		// The XML entities go into an inherited field rather than a local, so the generator can
		// reach them.
		_xmlEntityRepository = new EntityRepository();
		_xmlEntityRepository.processXML(YFCDocument.getDocumentFor(inputXml));

		// This must run before invokeSchemaGenerator, because it creates the buffers read below;
		// each call replaces the map, so SQL from an earlier run is dropped.
		this.initializeOutputStreams();

		invokeSchemaGenerator(databaseRepos, connection, _dbType);

		// Statements run in this order: index drops first, then table changes, then index adds,
		// then sequences. The other buffers are created but not executed here.
		String fileNames[] = { "IndexDrops", "TableChanges", "IndexAdds",
				"Sequences" };

		for (String fileName : fileNames) {

			StringWriter sw = (StringWriter) _fileNameMap.get(fileName);

			String sqlText = sw.toString();

			// Empty lines are skipped. Each line is trimmed and given a trailing space, so the
			// lines can be joined. The line that foundSQLDelimiter flags ends the statement and is
			// not added to it. Example: "CREATE INDEX I1" and "ON T (C)" followed by a delimiter
			// line runs "CREATE INDEX I1 ON T (C) ".
			StringTokenizer st = new StringTokenizer(sqlText, "\n");

			StringBuffer nextStatement = new StringBuffer();

			PreparedStatement ps = null;

			while (st.hasMoreTokens()) {

				String nextLine = st.nextToken().trim() + " ";

				if (super.foundSQLDelimiter(nextLine, _dbType)) {

					// Any delimiter text left inside the collected lines is removed before the
					// statement runs.
					String toRun = nextStatement.toString().replace(
							_sqlDelimiter, "");

					// Skip SQL comments
					if (toRun.startsWith("-- ")) {
						nextStatement = new StringBuffer();
						continue;
					}

					if (_debug) {
						printDatedMessage("Executing DDL: \n\t" + toRun);
					}

					try {
						// When _applyDDL is false, statements are only logged. Statements that are
						// blank after trimming are never sent to the database.
						if ((_applyDDL) && (!"".equals(toRun.trim()))) {
							ps = connection.prepareStatement(toRun);
							ps.execute();
						}
					} catch (Exception e) {
						// Rethrowing stops all remaining statements and buffers; with
						// _continueOnError set, the failure is logged and the loop goes on to the
						// next statement.
						if (!_continueOnError) {
							printDatedMessage("WARNING:  DDL failed.");
							printDatedMessage("'" + toRun + "'");
							throw e;
						} else {
							printDatedMessage("WARNING:  DDL failed.");
							printDatedMessage(toRun);
						}
					} finally {
						if (ps != null) {
							ps.close();
						}
					}

					// The buffer is cleared so the next statement collects only the lines that
					// follow this delimiter.
					nextStatement = new StringBuffer();

				} else {
					nextStatement.append(nextLine);
				}
			}
		}

		// The elapsed time is printed whether or not debug is on.
		printDatedMessage("SchemaParticleSynchronizer completed ... took "
				+ (System.currentTimeMillis() - startMillis)
				+ " milliseconds ");
	}

	private void initializeOutputStreams() {
		_fileNameMap = new HashMap();

		// OutputDirectory holds a plain string marker, while every other key maps to its own
		// StringWriter.
		_fileNameMap.put("OutputDirectory", "IN-MEMORY");
		_fileNameMap.put("TableChanges", new StringWriter());
		_fileNameMap.put("DropList", new StringWriter());
		_fileNameMap.put("IndexAdds", new StringWriter());
		_fileNameMap.put("IndexDrops", new StringWriter());
		_fileNameMap.put("Updates", new StringWriter());
		_fileNameMap.put("TextIndexAdds", new StringWriter());
		_fileNameMap.put("TextIndexDrops", new StringWriter());
		_fileNameMap.put("TextIndexUpdates", new StringWriter());
		_fileNameMap.put("TextIndexModifications", new StringWriter());
		_fileNameMap.put("Sequences", new StringWriter());

	}

	@Override
	protected String getSchema() throws Exception {
		// Returns the schema passed to the last invoke call.
		return _baseSchema;
	}

	@Override
	protected String getCatalog() throws Exception {
		return null;
	}

	@Override
	protected String getSqlServerProcedureOwner() throws Exception {
		return null;
	}

	boolean supportMixedObjectNames(Connection conn) throws SQLException {

		// Matching is a case-sensitive substring test. A product name that contains neither string
		// gives false, and table names are then upper-cased in invoke.
		String productName = conn.getMetaData().getDatabaseProductName();

		if (productName.indexOf("MySQL") != -1) {
			return true;
		}

		if (productName.indexOf("Microsoft") != -1) {
			return true;
		}

		return false;
	}

}
