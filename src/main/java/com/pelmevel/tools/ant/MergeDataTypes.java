package com.pelmevel.tools.ant;

import com.pelmevel.tools.entityguru.generator.EntityGeneratorUtil;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.io.PrintWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This task is responsible for merging the data types from the folder
 * "repository/datatypes" into a single XML at "repository/datatypes/datatypes.xml".
 * 
 * This task takes 2 arguments.
 *   1. dataTypesSourceLocation
 *   2. dataTypesFile
 * 
 * dataTypesSourceLocation:: Folder where the datatypes files are located.
 *   All the files are searched recursively and merged together into a single XML file.
 * 
 * dataTypesFile::  file where the merged data types XML is to be put.
 *   In most of the cases, it will be
 * 
 * $(database_dir)/generator/repository/datatypes/datatypes.xml/..
 */
public class MergeDataTypes extends Task {
	/**
	 * Start: Main method - mainly used for testing locally
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		// Runs the merge outside Ant with fixed paths.
		MergeDataTypes mdt = new MergeDataTypes();
		mdt.setDataTypesSourceLocation("/u01/home/builduser/apps/Sterling/install/installed_data");
		mdt.setDataTypesFile("/u01/home/builduser/apps/Sterling/install/repository/datatypes/datatypes.xml");
		mdt.execute();
	}

	/**
	 * Start: This is the method which is called by ANT
	 */
	public void execute() throws BuildException {
		try {
			// Datatype files are gathered from the source folder in "Dir" mode and merged into one
			// element.
			YFCElement doc = EntityGeneratorUtil.getDataTypesDocumentElement("Dir", dataTypesSourceLocation);
			// PrintWriter creates or truncates the target, whose parent folder must already exist.
			// A null path makes File throw, and that error is wrapped below.
			PrintWriter pw = new PrintWriter(new File(dataTypesFile));
			pw.print(doc.getString());
			pw.close();
		} catch (Exception e) {
			// Any failure is wrapped so that the Ant build stops.
			throw new BuildException(e);
		}
	}

	/**
	 * Start: This is the setter for the property "dataTypesSourceLocation".
	 * This property is set from the ANT file when this task is called.
	 * 
	 * @param dataTypesLocation
	 */
	public void setDataTypesSourceLocation(String dataTypesLocation) {
		this.dataTypesSourceLocation = dataTypesLocation;
	}

	/**
	 * Start: Getter method for property "dataTypesSourceLocation".
	 * 
	 * @return
	 */
	public String getDataTypesSourceLocation() {
		return dataTypesSourceLocation;
	}

	/**
	 * Start: This is the setter for the property "dataTypesFile".
	 * This property is set from the ANT file when this task is called.
	 * 
	 * @param dataTypesFile
	 */
	public void setDataTypesFile(String dataTypesFile) {
		this.dataTypesFile = dataTypesFile;
	}

	/**
	 * Start: Getter method for property "dataTypesFile".
	 * 
	 * @return
	 */
	public String getDataTypesFile() {
		return dataTypesFile;
	}

	/**
	 * Both stay null until set by Ant or by main.
	 */
	private String dataTypesSourceLocation = null;
	private String dataTypesFile = null;
}
