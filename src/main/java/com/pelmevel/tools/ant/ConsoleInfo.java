/*
 * Ant task: setInfoFile and addFileset are called from the build file before execute, which walks
 * the filesets in the order added. It writes a header for each included file, parses the file with
 * YFCDocument and writes one verdict line per ListViews element. A missing file, a parse error or
 * an I/O error is printed to System.out instead of failing the build.
 */
package com.pelmevel.tools.ant;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.xml.sax.SAXException;

/**
 * Writes to infoFile, for each file of the nested filesets, whether the text of its ListViews
 * elements mentions TotalNumberOfRecords.
 */
public class ConsoleInfo extends Task {

    /**
     * Truncated by the first fileset's writer and appended to by every later one, so it ends up
     * holding the results of all filesets.
     */
    private File infoFile;

    public void setInfoFile(File file) {
        this.infoFile = file;
    }

    /**
     * Raw list of FileSet objects; execute casts each entry back to FileSet.
     */
    private List filesets = new LinkedList();

    /**
     * Adds a fileset of application XML files.
     */
    public void addFileset(FileSet fs) {
        filesets.add(fs);
    }

    public void execute() throws BuildException {

        // False only for the first fileset, so an infoFile left by an earlier run is replaced
        // rather than extended.
        boolean appendInfo = false;
        for (Iterator it = filesets.iterator(); it.hasNext();) {
            FileSet fs = (FileSet) it.next();
            DirectoryScanner ds = fs.getDirectoryScanner(project);
            File basedir = ds.getBasedir();

            String[] files = ds.getIncludedFiles();            
  
            try {
                FileWriter outFileWriter = new FileWriter(this.infoFile, appendInfo);
                // Set as soon as the file is opened, so even a fileset with no included files
                // truncates the file once, and later writers append after it.
                appendInfo = true;
                for (int i = 0; i < files.length; i++) {                    
	                File applicationFile = new File(basedir, files[i]);
	                outFileWriter.write("\n============================================================");
	                outFileWriter.write("\nParsing application XML: "+applicationFile);
	                try {
	                    // The reader is closed in the finally below even when parsing throws.
	                    FileReader applicationFileReader = new FileReader(applicationFile);
	                    YFCDocument applicationDocument;
	                    try {
	                        applicationDocument = YFCDocument.parse(applicationFileReader);
	                    } finally {
	                        applicationFileReader.close();
	                    }
	                    // The flag is per file and is not reset between ListViews elements, so
	                    // once one element matches, every later line for that file reports true.
	                    boolean	hasTotalNumberOfRecords = false;
	                    YFCNodeList inputNodeList = applicationDocument.getElementsByTagName("ListViews");

	                    // One result line is written per ListViews element; a file with none gets
	                    // only its header lines.
	                    for (int j = 0; j < inputNodeList.getLength(); j++) {
	                        YFCElement inputElement = (YFCElement) inputNodeList.item(j);
		                    // A plain substring test on this string, so a match anywhere inside
		                    // the element counts.
		                    String searchStr = inputElement.getString();
		                    if ( searchStr.indexOf("TotalNumberOfRecords") > -1){
		                    	hasTotalNumberOfRecords = true;
		                    }
		                    outFileWriter.write("\nTotalNumberOfRecords Found?: "+hasTotalNumberOfRecords);	
	                    }	                   
	                } catch (FileNotFoundException fne) {
	                    // The file's header lines are already written, so infoFile shows it with
	                    // no verdict lines; the loop moves on to the next file.
	                    System.out.println("Could not find file: " + applicationFile);
	                } catch (SAXException se) {
	                    System.out.println("SAXException while parsing file: " + applicationFile);
	                }
                }
                outFileWriter.close();
            } catch (IOException ioe) {
                // Abandons the rest of this fileset only; the next fileset still opens a new
                // writer in append mode.
                System.out.println("IO exception occured");
            }
        }
    }
}
