/*
 * Checks templates for label literals too long to display, writing two plain-text reports along
 * the way. For each template in each fileset it parses the XML and writes the counts of input
 * elements by type to one report. It writes the label size, value key and resolved display text to
 * the other. Display text comes from a properties bundle that is loaded once into a static cache
 * and kept until cleanup resets it. The first label that is too long stops the build, after its
 * report blocks are written.
 */
package com.pelmevel.tools.ant;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.xml.sax.SAXException;

public class RFTemplateInfo extends Task {

	/**
	 * Shared by all instances; null means the bundle has not been loaded yet.
	 */
	private static Properties p = null;
	protected static void cleanup() {
		p = null;
	}
	/**
	 * Loads the bundle on first use from the classpath location named by the system property
	 * ycpapibundle.properties, or from its default, and answers later calls from the cache.
	 */
	private static String getProperty(String sPropertyKey) {
		if (p == null) {
			p = new Properties();
			String propertyFile = "";

			try {
				propertyFile =
					System.getProperty(
						"ycpapibundle.properties",
						"/resources/ycpapibundle.properties");

				InputStream s =
					RFTemplateInfo.class.getResourceAsStream(propertyFile);

				try {
					p.load(s);
				} finally {
					if (s != null) {
						s.close();
					}
				}

				System.out.println("Found property file: " + propertyFile);

			} catch (Exception ex) {
				System.out.println("Missing file: " + propertyFile);
				// Only this call returns null; p is already assigned, so later calls skip the load
				// and look keys up in whatever it holds.
				return null;
			}
		}
		return p.getProperty(sPropertyKey);
	}

	/**
	 * Swallows the close error; the finally blocks call this after the writers may already have
	 * been closed.
	 */
	private static void closeQuietly(FileWriter w) {
		if (w != null) {
			try {
				w.close();
			} catch (IOException e) {
			}
		}
	}

	private File fieldCountInfoFile;
	public void setFieldCountInfoFile(File f1) {
	   this.fieldCountInfoFile = f1;
	}

	private File labelValueInfoFile;
    public void setLabelValueInfoFile(File f2) {
       this.labelValueInfoFile = f2;
    }

	/**
	 * Store multiple fileset tasks.
	 */
	private List filesets = new LinkedList();

	/**
	 * Filesets are processed in the order they were added.
	 */
	public void addFileset(FileSet fs) {
	    filesets.add(fs);
	}

	/**
	 * Goes through the templates of every fileset, writes their input field
	 * counts and label information to the two info files, and fails when a
	 * label's display text is longer than 20 characters or than its size.
	 */
	public void execute() throws BuildException {
	    boolean append = false;
	    for (Iterator it = filesets.iterator(); it.hasNext();) {
	        FileSet fs = (FileSet) it.next();
	        DirectoryScanner ds = fs.getDirectoryScanner(getProject());

	        File basedir = ds.getBasedir();
	        // These paths are relative to the scanner's base directory and are resolved against it
	        // below.
	        String[] files = ds.getIncludedFiles();


	        FileWriter outFileWriter1 = null;
	        FileWriter outFileWriter2 = null;
	        try
	        {
	        	// Both info files are truncated for the first fileset and appended to for
	        	// later ones.
	        	outFileWriter1 = new FileWriter(fieldCountInfoFile, append);
	        	outFileWriter2 = new FileWriter(labelValueInfoFile, append);
	        	for (int i = 0; i < files.length; i++) {
	        		// Counters and label fields are reset for each template, so each report block
	        		// covers one file only.
	        		int countText = 0;
		            int countHidden = 0;
		            int countButton = 0;
		            int displayLength = 0;
		            String sizeLabel = "";
		            String valueLabel = "";
		            String displayLabel = "";

	          	    File templateFile= new File(basedir, files[i]);

	          	  try
	          	  {

		          	    FileReader templateFileReader= new FileReader (templateFile);
		          	    YFCDocument templateDocument;
		          	    try {
		          	    	templateDocument = YFCDocument.parse(
		          	    		templateFileReader);
		          	    } finally {
		          	    	// Closed even when parsing throws.
		          	    	templateFileReader.close();
		          	    }
	  					YFCNodeList inputNodeList = templateDocument.getElementsByTagName("input");

	  					for (int j = 0; j < inputNodeList.getLength(); ++j)
	  					{
	  						YFCElement inputElement = (YFCElement)inputNodeList.item(j);

	  						// First get the types
	  						String type = inputElement.getAttribute("type");
	  						if (type.equals("text")) {
	  							countText++;
	  						}
	  						else if (type.equals("hidden")) {
	  							countHidden++;
	  						}
	  						else if (type.equals("button")) {
	  							countButton++;
	  						}


	  						// Now get the sizes/values
	  						String subtype = inputElement.getAttribute("subtype");
	  						if (!YFCObject.isVoid(subtype) && subtype.equals("Label")) {
	  							// Each later Label input overwrites size and value. Display text
	  							// and length change only when the value key resolves to non-empty
	  							// text, so they can come from an earlier label.
	  							sizeLabel = inputElement.getAttribute("size");
	  							valueLabel = inputElement.getAttribute("value");
	  							if (!YFCObject.isVoid(valueLabel)) {
	  								displayLabel = getProperty(valueLabel);
	  								if (!YFCObject.isVoid(displayLabel)) {
	  									displayLength = displayLabel.length();
	  								}
	  							}
	  						}

	  					}
	  	           	  }
	          	  catch(FileNotFoundException fne)
	          	  {
	          		  // A missing or unparsable template still gets report blocks, with zero
	          		  // counts and empty label fields.
	          		  System.out.println("Could not find file: "
	          				  + templateFile);
	          	  }
	          	  catch(SAXException se)
	          	 {
	          		System.out.println("SAXException while parsing file: "
	          				+ templateFile);
	          	 }

	  					outFileWriter1.write("\n===========================" +
	  							 "=================================");
						outFileWriter1.write("\nTemplate file: " + templateFile);
						outFileWriter1.write("\nText   : " + countText);
						outFileWriter1.write("\nHidden : " + countHidden);
						outFileWriter1.write("\nButton : " + countButton);
						outFileWriter1.write("\n===========================" +
					     "=================================");

						outFileWriter2.write("\n===========================" +
						 "=================================");
						outFileWriter2.write("\nTemplate file: " + templateFile);
						outFileWriter2.write("\nsize          : " + sizeLabel);
						outFileWriter2.write("\nvalue         : " + valueLabel);
						outFileWriter2.write("\ndisplayLabel  : " + displayLabel);
						outFileWriter2.write("\ndisplayLength : " + displayLength);
						outFileWriter2.write("\n===========================" +
					      "=================================");

						// With size 10, a 12-character text fails; with no size, 15 characters
						// passes and 21 fails.
						if (displayLength > 20 ||
								(!YFCObject.isVoid(sizeLabel) &&
								displayLength > Integer.parseInt(sizeLabel))) {
							log("\nTemplate file : " +
									templateFile, Project.MSG_WARN);
							log("\nsize          : " +
									sizeLabel, Project.MSG_WARN );
							log("\nvalue         : " +
									valueLabel, Project.MSG_WARN );
							log("\ndisplayLabel  : " +
									displayLabel, Project.MSG_WARN);
							log("\ndisplayLength : " +
									displayLength, Project.MSG_WARN);

							// BuildException is not an IOException, so it passes the outer catch,
							// and the finally block closes both reports with the blocks written so
							// far.
							throw new BuildException("Literal " + valueLabel
									+ " spills over" ,  getLocation());
						}
	        		} // For loop

	        	outFileWriter1.close();
	        	outFileWriter2.close();

	        } // try
	        catch(IOException ioe)
	        {
	        	// An IO failure only prints a message; the loop goes on to the next fileset, which
	        	// appends.
	        	System.out.println("IO exception occured");
	        }
	        finally
	        {
	        	closeQuietly(outFileWriter1);
	        	closeQuietly(outFileWriter2);
	        }
	        append = true;

	    } // for
	}


}
