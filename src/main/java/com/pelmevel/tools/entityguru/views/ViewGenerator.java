/*
 * Base class for the database-specific view generators. generateAllViews loads the options, the
 * data-type file and the entity repository, reads every *_VIEWS.XML file in the view directory
 * into View objects, and calls generate for each one. Subclasses override generate to open an
 * output file in out and then call appendColumnNames and appendWhere, which write to that shared
 * stream. houseKeepingFields lists the columns that appendColumnNames leaves out of every view.
 */
package com.pelmevel.tools.entityguru.views;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

public abstract class ViewGenerator {

	/**
	 * Filled by init and read by appendColumnNames; it is null until generateAllViews runs.
	 */
	EntityRepository entityRepository = null;

	/**
	 * Accumulates View objects from every file that parseXML reads, in file-listing order and then
	 * document order.
	 */
	List views = new ArrayList();
	
	String databaseType = null;
	
	/**
	 * Options for the generator
	 */
	private Map options;

	/**
	 * To generate output
	 */
	protected ToolStream out;
	private ToolStream masterOut;
	/**
	 * Directory taken from -O; subclasses create one .sql file per view in it.
	 */
	protected String outputDir;



	public void generateAllViews(Map options) throws Exception {

		// init must run first because readViewsXML and generate rely on outputDir and
		// entityRepository.
		init(options);
		String viewDir = (String) options.get("VD");

		readViewsXML(viewDir);
		for (Iterator itr = views.iterator(); itr.hasNext();) {
			View view = (View) itr.next();
			System.out.println("Generating view for:" + view.getTableName());
			generate(view);
		}

	}

	/**
	 * Validates the options, which may exit the JVM, then parses the data-type XML into the shared
	 * YFCDataTypeRepository before building the entity repository for -ED.
	 */
	private void init(Map options) throws Exception {

		this.options = options;
		validateOptions();
		databaseType = (String) options.get("DB");
		String dataTypeFile = (String) options.get("DT");
		outputDir = (String) options.get("O");

		if (dataTypeFile != null) {
			// parse template
			InputStream dataTypesIn = new FileInputStream(dataTypeFile);
			YFCDocument dataTypesDoc;
			// The input stream is closed whether or not parsing succeeds.
			try {
				dataTypesDoc = YFCDocument.parse(dataTypesIn);
			} finally {
				dataTypesIn.close();
			}
			YFCDataTypeRepository.getInstance().parse(
					dataTypesDoc.getDocumentElement());
		} else {
			throw new YFCException("Template attribute not specified");
		}

		String entitiesDir = (String) options.get("ED");

		entityRepository = EntityRepository.getEntityRepositoryFor(entitiesDir);
	}

	/**
	 * Empty here; the DB2, Oracle and SQL Server subclasses override it.
	 */
	public void generate(View view) throws IOException {
	}

	/**
	 * Prints the table's column names one per line, indented, with a comma before each name from
	 * the second on, and skips virtual and housekeeping columns. For columns A, CREATETS and B the
	 * output is A then ,B. The view's table must have a main entity in the repository.
	 */
	protected void appendColumnNames(View view) {
		Entity entity = (Entity) entityRepository.getMainEntityByTableName(view
				.getTableName());

		out.tab();
boolean check = false;
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute col = (Attribute) i.next();
			if (col.isVirtual()) { // let us skip virtual columns
				continue;
			}
			if (houseKeepingField(col.getColumnName())) {
				continue;
			}
if (check) { //separator
	out.print(",");
}
			out.println(col.getColumnName());
if(!check) check = true; //check turned on after first time, which prevents separator before first field
		}
		out.untab();

	}

	/** " WHERE " and the view's condition, when it has one. */
	protected void appendWhere(View view) {
		if (!YFCCommon.isVoid(view.getWhere()))
			out.println(" WHERE " + view.getWhere());
	}

	/**
	 * Only files whose names end in _VIEWS.XML, in any case, are parsed; other entries are
	 * ignored.
	 */
	private void readViewsXML(String viewDir) throws IOException, SAXException {

		File dir = new File(viewDir);

		File[] files = dir.listFiles();

		for (int i = 0; i < files.length; i++) {
			File f = files[i];

			String fileName = f.getName().toUpperCase();

			if (fileName.endsWith("_VIEWS.XML") == true) {
				InputStream in = new FileInputStream(f);
				try {
					parseXML(in);
				} finally {
					in.close();
				}
			}

		}

	}

	/**
	 * Expects a root with an Entities child, or throws IllegalStateException. Only its View
	 * children become View objects; other tags are ignored.
	 */
	public void parseXML(InputStream in) throws IOException, SAXException {

		YFCDocument entityDoc = YFCDocument.parse(in);
		YFCElement root = entityDoc.getDocumentElement();
		YFCElement entities = root.getChildElement("Entities");
		if (entities == null) {
			throw new IllegalStateException("No Entities Node in EntityXML");
		}
		for (Iterator i = entities.getChildren(); i.hasNext();) {

			YFCElement element = (YFCElement) i.next();
			if ("View".equals(element.getTagName())) {
				View v = new View(element);

				views.add(v);
			}
		}
	}
	/**
	 * houseKeepingField matches these names exactly and case-sensitively, so only upper-case
	 * column names are filtered.
	 */
	private static Set houseKeepingFields = new HashSet();
	static {
		houseKeepingFields.add("CREATETS");
		houseKeepingFields.add("MODIFYTS");
		houseKeepingFields.add("CREATEUSERID");
		houseKeepingFields.add("MODIFYUSERID");
		houseKeepingFields.add("CREATEPROGID");
		houseKeepingFields.add("MODIFYPROGID");
		houseKeepingFields.add("LOCKID");
	}
	
	private boolean houseKeepingField(String colName) {
		if (houseKeepingFields.contains(colName)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires O, ED, VD, DB and DT; if any is void, it prints the usage text and ends the JVM
	 * with status -1.
	 */
	private void validateOptions() {

		String output = (String) options.get("O");
		String entitiesDir = (String) options.get("ED");
		String viewsDir = (String) options.get("VD");
		String database = (String) options.get("DB");
		String dataTypeFile = (String) options.get("DT");

		if (YFCCommon.isVoid(output) || YFCCommon.isVoid(entitiesDir)
				|| YFCCommon.isVoid(viewsDir) || YFCCommon.isVoid(database)
				|| YFCCommon.isVoid(dataTypeFile)) {
			System.out.println("Usage :");
			System.out
					.println("java com.pelmevel.tools.entityguru.view.ViewGenerator "
							+ "-ED <Entities dir> -VD <View dir> -DT <Location of YFSDataTypes.xml> "
							+ "-O <Output Dir> -DB <DatabaseType> ");
			System.exit(-1);
		}

	}
}
