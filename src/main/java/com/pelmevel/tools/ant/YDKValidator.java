package com.pelmevel.tools.ant;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.xml.sax.SAXException;

/**
 * 
 * The YDKValidator.java searches through the EntityXMLs and DBEntityXMLs to make
 * sure the Configuration Tables are defined in config-db.xml. It prints an
 * error message if any configurable tables are missing from the config-db.xml file.
 * 
 * 
 */
public class YDKValidator extends Task {

	/**
	 * The config-db.xml file; names of its Table and Driver elements count as configured tables.
	 */
	private File ydkConfigXML;

	/**
	 * Set config-db.xml. 
	 * 
	 * @param f branch path for config-db.xml
	 */
	public void setYdkConfigXML(File f) {
		ydkConfigXML = f;
	}

	private List filesets = new LinkedList();

	/**
	 * Adds a set of files (nested fileset attribute).
	 */
	public void addFileset(FileSet fs) {
		filesets.add(fs);
	}

	/**
	 * This Task iterates through the fileset list and unmarshalls each
	 * DBEntityXML or yantraEntityXML and searches for entities whose
	 * EntityType="CONFIGURATION". It collects all such entities in a list
	 * called tableListInEntityXMLs. And the configurable tables in the
	 * config-db.xml are collected into tableListInYdkConfigXML.
	 * 
	 * It validates these 2 lists and prints an error message if both these
	 * lists are not in sync.
	 * 
	 */
	public void execute() throws BuildException {

		Iterator it = filesets.iterator();

		String entityName = null;
		boolean isAbstract = false;
		List tableListInEntityXMLs = new ArrayList();
		List tableListInYdkConfigXML = new ArrayList();

		while (it.hasNext()) {
			FileSet fs = (FileSet) it.next();
			DirectoryScanner ds = fs.getDirectoryScanner(project);

			File basedir = ds.getBasedir();

			String[] files = ds.getIncludedFiles();
			for (int i = 0; i < files.length; i++) {
				File dbEntityXML = new File(basedir, files[i]);
				// A file that cannot be opened or parsed is logged and skipped, not failed. Its
				// entities are left out, which can show up later as Type II errors.
				try {
					FileReader dbEntityXMLReader = new FileReader(dbEntityXML);
					YFCDocument dbEntityXMLDocument;
					try {
						dbEntityXMLDocument = YFCDocument
						.parse(dbEntityXMLReader);
					} finally {
						dbEntityXMLReader.close();
					}

					YFCNodeList entityList = dbEntityXMLDocument
							.getElementsByTagName("Entity");

					int entityListCount = entityList.getLength();

					for (int j = 0; j < entityListCount; j++) {
						YFCElement entityElement = (YFCElement) entityList
						.item(j);
						if (YFCObject.isVoid(entityElement))
							continue;

						String type = entityElement
						.getAttribute("EntityType");
						if(YFCObject.isVoid(type) )
							continue;
						
						// Only these two exact, case-sensitive EntityType values count as
						// configuration entities.
						if (type.equals("CONFIGURATION")
								|| type.equals("CONFIGURATION/TRANSACTION")) {
							entityName = entityElement
							.getAttribute("TableName");
							// TableName takes priority; Name is used only when TableName is void.
							if (YFCObject.isVoid(entityName)) { 
								entityName = entityElement
								.getAttribute("Name");							
							}
							
							// If IsAbstract property is "Y" set isAbstract = true
							isAbstract = entityElement.
							getBooleanAttribute("IsAbstract",false);
							// This table is never expected in the entity list, so listing it in
							// config-db.xml gives a Type II error.
							boolean isLabel = "YFS_CONFIG_VERSION_LABEL".equals(entityName);
							// add entityName to tableListInEntityXMLs if it is not 
							// abstract and not YFS_CONFIG_VERSION_LABEL
							if (!YFCObject.isVoid(entityName)&&!isAbstract&&!isLabel) {
								tableListInEntityXMLs.add(entityName);
							}
						}
					}
				} catch (FileNotFoundException fne) {
					log("Could not find file: " + dbEntityXML);
				} catch (IOException se) {
					log("IOException while parsing file: " + dbEntityXML);
				} catch (SAXException se) {
					log("SAXException while parsing file: " + dbEntityXML);
				}
			}
		}

		try {

			FileReader fileReader = null;
			BufferedReader bufferReader = null;
			try {
				fileReader = new FileReader(ydkConfigXML);

				YFCDocument ydkConfigXMLDocument = YFCDocument
						.parse(fileReader);

				YFCNodeList entityList = ydkConfigXMLDocument
						.getElementsByTagName("Table");
				int tableListCount = entityList.getLength();
				for (int j = 0; j < tableListCount; j++) {
					YFCElement tableElement = (YFCElement) entityList.item(j);

					if (YFCObject.isVoid(tableElement))
						continue;

					String tableName = tableElement.getAttribute("Name");

					// Names are deduplicated here, so a name that is both a Table and a Driver
					// counts once.
					if (!YFCObject.isVoid(tableName)
							&& !tableListInYdkConfigXML.contains(tableName))
						tableListInYdkConfigXML.add(tableName);

				}

				// Driver elements count as configured tables too.
				entityList = ydkConfigXMLDocument.getElementsByTagName(
						"Driver");
				tableListCount = entityList.getLength();
				for (int j = 0; j < tableListCount; j++) {
					YFCElement tableElement = (YFCElement) entityList.item(j);

					if (YFCObject.isVoid(tableElement))
						continue;

					String tableName = tableElement.getAttribute("Name");

					if (!YFCObject.isVoid(tableName)
							&& !tableListInYdkConfigXML.contains(tableName))
						tableListInYdkConfigXML.add(tableName);

				}
			} catch (FileNotFoundException fne) {
				log("Could not find file: " + ydkConfigXML);
			} catch (SAXException se) {
				log("SAXException while parsing file: " + ydkConfigXML);
			} finally {
				if (fileReader != null)
					fileReader.close();
				if (bufferReader != null) {
					bufferReader.close();
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			log("IO exception occured:" + ioe.getMessage());
		}

		// Type I: configuration entities that config-db.xml does not list.
		int j = 0;
		for (int i = 0; i < tableListInEntityXMLs.size(); i++) {
			String entity = tableListInEntityXMLs.get(i).toString();
			if (!tableListInYdkConfigXML.contains(entity)) {
				log("Configuration entity [" + entity
						+ "] is not defined in config-db.xml file");
				j++;
			}
		}
		log("Total Errors Type I: " + j + "\n\n");

		// Type II: config-db.xml names with no matching configuration entity.
		int k = 0;
		for (int i = 0; i < tableListInYdkConfigXML.size(); i++) {
			String entity = tableListInYdkConfigXML.get(i).toString();
			if (!tableListInEntityXMLs.contains(entity)) {
				log("The entity [" + entity
						+ "] is defined in config-db.xml file but missing in entity XMLs");
				k++;
			}
		}
		log("Total Errors Type II: " + k + "\n\n");

		if ((j + k) > 0)
			throw new BuildException("One or more problems in defining cached tables in config-db.xml file" , getLocation());
	}
}
