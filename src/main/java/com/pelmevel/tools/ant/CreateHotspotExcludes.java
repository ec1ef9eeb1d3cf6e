/*
 * Reads an XML definition whose root holds File elements and writes their Name values, one per
 * line, into two text files. An entry with an OS attribute is kept only when it matches the
 * running system's os.name. An entry flagged DebugOnly goes only to the debug listing, so the
 * debug listing holds every kept entry and the standard listing holds a subset of them. The three
 * paths are set through the setters before execute runs, and a failure while reading or writing
 * stops the build as a BuildException.
 */
package com.pelmevel.tools.ant;

import com.obbenor.baseutil.SCUtil;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
Creates a list of the files to exclude in the hotspot compile timestamp check.
Creates two listings:
1. One for standard list of excludes,
2. One for debug versions, which also contains the entries marked DebugOnly.
*/

public class CreateHotspotExcludes extends Task{

    private String hotspotexcludestextfile = null;
    private String hotspotexcludesdebugtextfile = null;
    private String hotspotExcludesFile = null;

    public void execute() throws BuildException {

        BufferedWriter textBW = null;
        BufferedWriter debugTextBW = null;
        // Falls back to an empty name if the system property can't be read, and an empty name
        // turns off the OS filter below.
        String installOS = "";
        try {
        	installOS = System.getProperty("os.name");
        } catch (Exception e){
        	installOS ="";
        }

        try {
            File textFile = new File(this.hotspotexcludestextfile);
            File debugTextFile = new File(this.hotspotexcludesdebugtextfile);
            // Both outputs are opened, and so emptied, before the definition is parsed, so a parse
            // failure leaves them empty or partial.
            textBW = new BufferedWriter(new FileWriter(textFile));
            debugTextBW = new BufferedWriter(new FileWriter(debugTextFile));

            //parsing the excludes definition file
            YFCElement doc = this.getHotspotExcludesDocumentElement(hotspotExcludesFile);

            String excludeVal="";
            String os="";
            for(Iterator<YFCElement> children=doc.getChildren("File");children.hasNext();){
	           YFCElement child=children.next();
	           excludeVal = child.getAttribute("Name");
	           os = child.getAttribute("OS");

	           //If the OS attribute has been specified, it should be equal to the current install OS,
	           //else the value will not be included in the excludes.
	           if(!SCUtil.isVoid(os) && !SCUtil.isVoid(installOS) )
	           {
	        	   // The match is exact apart from case: OS="linux" keeps the entry when os.name
	        	   // is Linux, but OS="Windows" drops it when os.name is Windows 10.
	        	   if(!installOS.equalsIgnoreCase(os))
	        		   continue;
	           }

	           // DebugOnly counts as set for true or y in any case, for example TRUE or Y; any
	           // other value, or none, sends the entry to both listings.
	           if("true".equalsIgnoreCase(child.getAttribute("DebugOnly")) || "y".equalsIgnoreCase(child.getAttribute("DebugOnly"))){
                   //only write to debug file
                   debugTextBW.write(excludeVal);
                   debugTextBW.write("\n");
	           }else{
                   //write to both files
                   //do debug file first
                   debugTextBW.write(excludeVal);
                   debugTextBW.write("\n");
                   //hotspot file next
                   textBW.write(child.getAttribute("Name"));
                   textBW.write("\n");
            }

            }

        }
        catch(Exception e){
            throw new BuildException(e);
        }
        finally{
            if(textBW != null){
                try {
                    textBW.close();
                }
                catch (IOException e) {
                    throw new BuildException(e);
                }
            }
            if(debugTextBW != null){
                try {
                    debugTextBW.close();
                }
                catch (IOException e) {
                    throw new BuildException(e);
                }
            }
        }
    }

    /**
     * Parses the file into a YFCDocument and returns its root, or returns null when the file does
     * not exist. A YFCException is rethrown with the absolute path in FileBeingParsed, and any
     * other exception is wrapped in a YFCException that also gets ErrorCode FileParseFailure. The
     * stream is closed in the finally block whether parsing succeeds or not.
     */
    private YFCElement getHotspotExcludesDocumentElement(String hotspotExcludesFile) {

        File f = new File(hotspotExcludesFile);
        if(f.exists()) {
			YFCException e = null;
			InputStream in = null;
			try {
				in = new FileInputStream(f);
				return YFCDocument.parse(in).getDocumentElement();
			}
			catch(YFCException ex) {
				e =  ex;
				e.setAttribute("FileBeingParsed", f.getAbsolutePath());
				throw e;
			}
			catch(Exception ex) {
				e =  new YFCException(ex);
				e.setAttribute("ErrorCode", "FileParseFailure");
				e.setAttribute("FileBeingParsed", f.getAbsolutePath());
				throw e;
			}
			finally {
				try {
					if(in != null) {
						in.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
        }
        return null;
	}

    public void setHotspotExcludesDebugTextFile(String hotspotLocation){
        this.hotspotexcludesdebugtextfile = hotspotLocation;
    }

    public String getHotspotExcludesDebugTextFile (){
        return this.hotspotexcludesdebugtextfile;
    }

    public void setHotspotExcludesTextFile(String hotspotLocation){
        this.hotspotexcludestextfile = hotspotLocation;
    }

    public String getHotspotExcludesTextFile (){
        return this.hotspotexcludestextfile;
    }

    public void setHotspotExcludesFile(String hotspotFile){
        this.hotspotExcludesFile= hotspotFile;
    }

    public String getHotspotExcludesFile (){
        return this.hotspotExcludesFile;
    }

}
