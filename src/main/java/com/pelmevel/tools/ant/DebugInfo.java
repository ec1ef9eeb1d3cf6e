/*
 * Scans every included file of the nested filesets line by line and writes a report to infoFile
 * that lists the lines matching one shared pattern. In the report, each file gets a separator line
 * and a Parsing line, followed by one entry per match with its line number. A missing file is
 * noted on standard output and skipped. An I/O error while scanning is printed rather than
 * stopping the build, but failing to open the report throws a BuildException.
 */
package com.pelmevel.tools.ant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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
import org.apache.tools.ant.util.regexp.JakartaRegexpMatcher;

public class DebugInfo extends Task {

    private File infoFile;
    /**
     * The matcher is static and its pattern is set once, so every instance shares it. The pattern
     * needs cat. followed by an opening parenthesis whose contents hold another dotted call, so
     * cat.debug(x.toString()) matches and cat.debug("text") does not.
     */
    private static JakartaRegexpMatcher regexp = new JakartaRegexpMatcher();

	static {
		regexp.setPattern(".*cat\\..*\\(.*\\..*\\(.*\\).*\\)");
	
	}

    public void setInfoFile(File file) {
        this.infoFile = file;
    }

    private List filesets = new LinkedList();

    public void addFileset(FileSet fs) {
        filesets.add(fs);
    }

    public void execute() throws BuildException {

        FileWriter outputFileWriter = null;
        BufferedWriter bufferWriter = null;
        try {
        	 outputFileWriter = new FileWriter(this.infoFile);
        	 bufferWriter = new BufferedWriter(outputFileWriter);
        } catch(IOException ex) {
        	throw new BuildException(ex, getLocation());
        }

        for (Iterator it = filesets.iterator(); it.hasNext();) {
            FileSet fs = (FileSet) it.next();
            DirectoryScanner ds = fs.getDirectoryScanner(project);
            File basedir = ds.getBasedir();

            String[] files = ds.getIncludedFiles();            
            
            // This catch covers the whole fileset, so an I/O error on one file also skips the rest
            // of that fileset before the next fileset starts.
            try {
                for (int i = 0; i < files.length; i++) {                    
	                File applicationFile = new File(basedir, files[i]);
	                bufferWriter.write("\n============================================================");
	                bufferWriter.write("\nParsing: "+applicationFile);
	                System.out.println("Parsing: "+applicationFile.getPath());
	                
	                FileReader fileReader = null;
	                BufferedReader bufferReader = null;

	                try {
	                    String line = null;
	                    int count = 0;
	                    fileReader = new FileReader(applicationFile);
	                    bufferReader = new BufferedReader(fileReader);
	                    boolean matches = false;		                    
	                    
	                    while ( (line = bufferReader.readLine()) != null) {
	                    	// The count goes up before the test, so the reported line numbers
	                    	// start at 1.
	                    	count++;
	                    	matches = regexp.matches(line);
	                    	if ( matches) {
		                    	bufferWriter.write("\nBug Match Found at: "+count+":"+line);
	                    	}
	                    }
	                    
	                } catch (FileNotFoundException fne) {
	                	System.out.println("Could not find file: " + applicationFile);
	                } finally {
	                	if ( fileReader != null)
	                		fileReader.close();
	                	if ( bufferReader != null )
	                		bufferReader.close();
	                }
                }
            } catch (IOException ioe) {
            	ioe.printStackTrace();
                System.out.println("IO exception occured:"+ioe.getMessage());
            }
        }

        try {
        	bufferWriter.close();
        	outputFileWriter.close();
        } catch(IOException ex) {
        	ex.printStackTrace();
        }
    }

}
