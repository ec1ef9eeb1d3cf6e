/*
 * Command-line tool that merges per-subfolder content of a runtime folder into shared runtime
 * files. main runs four steps in a fixed order on one base folder. It concatenates each
 * application subfolder's bin/version.txt, then adds a MigratorMain task per subfolder to the
 * factory-setup installer.xml, then adds a Module entry to lib/temp/yantra_modules.xml per shared
 * jar, and finally lists the UI jars. Each step rewrites its output file in place from what is on
 * disk. The first exception that reaches main stops the remaining steps.
 */
package com.pelmevel.yfc.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <CODE>YFCRuntimeBuilder</CODE> The function of this class to merge all Files present in the PARENT folder 
 * and all it's corresponding child folders.
 */
public class YFCRuntimeBuilder {
    
    /**
     * Platform line separator, so the text files written here use the host's line endings.
     */
    static private String EOL =  System.getProperty("line.separator");
    
    /**
     * This method will be the main method where it does the jar merging
     * @param args Sterling runtime folder and application folder name are passed
     */
    public static void main(String args[]) {
        
        // args[0] is the runtime base folder and args[1] the application folder name inside it,
        // for example "/opt/rt" and "apps".
        if(args.length != 2) {
            System.out.println("Usage:: arg[0] - sterling runtime folder, arg[1] - Yantra application folder name");
            throw new IllegalArgumentException("Incorrect arguments");
        }
        
        try {
            String baseDir = args[0]; 
            String dirName = args[1];
            
      		YFCRuntimeBuilder mrgFile = new YFCRuntimeBuilder();
            // Any exception thrown by a step skips every later step, and the exception is printed.
            mrgFile.mergeApplnVersions(dirName,baseDir);
     	    mrgFile.merge_xml(dirName,baseDir);
     	    mrgFile.mergeJar(baseDir);
     	    mrgFile.jarList(baseDir);
            
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void mergeApplnVersions(String dirName, String baseDir) throws IOException {
        
        File inputFile = null;
        File outputFile = new File(baseDir + "/bin/version.txt");
        FileReader in = null;
     	FileWriter out = null;
     	int c;
     	// The old file is deleted so the append-mode writer below starts from an empty file.
     	outputFile.delete();
     	
         File tempFile = null;
         File path = new File(baseDir + "/" + dirName + "/");
         
         // list() returns null when the folder does not exist, and entries come back in no
         // guaranteed order, which sets the order of lines in the output.
         String dirs[] = path.list();
   		 int length = dirs.length;
     	 out = new FileWriter(outputFile, true);
     	 try {
  	     for(int i = 0; i < length; i++) {
     	     tempFile = new File(baseDir + "/" + dirName + "/" + dirs[i]);
    	     if(tempFile.isDirectory()) {
    	         inputFile = new File(baseDir + "/" + dirName + "/" + dirs[i] + "/bin/version.txt");
    	         in = new FileReader(inputFile);
                 // Each entry is "name:" followed by the raw contents of that subfolder's
                 // version.txt and one EOL. A subfolder "wms" whose file holds "abc" gives the
                 // line "wms:abc".
                 out.write(dirs[i] + ":");
                 while((c = in.read()) != -1) {
                     out.write(c);
                 }
                 out.write(EOL);
                 in.close();
     	    }
         }
  	   } finally {
  	       // The nested finally closes the reader even if closing the writer throws.
  	       try {
  	           out.close();
  	       } finally {
  	           if (in != null) {
  	               in.close();
  	           }
  	       }
  	   }
    }
    
 
   /**
   * This method will MERGE all the Installer XMLS. The Output will be the installer.xml which contains 
   * all the FOLDERS FILENAME.
   */
  private void merge_xml(String dirName,String baseDir) throws TransformerException, IOException, SAXException, ParserConfigurationException {
        Node nod2 = null;
        String searchFolder = "/database/FactorySetup/install";
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder build = fact.newDocumentBuilder();
        // Read and later overwritten in place, so running the tool twice adds the tasks twice.
        Document doc = build.parse(baseDir + searchFolder + "/installer.xml");

        // The document's first child node is taken to be the root element.
        Node nod1 = doc.getFirstChild();       // Root Element node
        NodeList List = nod1.getChildNodes();      // child nodes

        // The loop does not stop at a match, so if the root has several ChildTasks children the
        // last one receives the new tasks.
        for (int i = 0; i < List.getLength(); i++) {
            if (List.item(i).getNodeName().equals("ChildTasks")) {
                nod2 = List.item(i);
            }
        }
  			
        File tempFile = null;
        File path = new File(baseDir + "/" + dirName + "/");
        String dirs[] = path.list();
        int length = dirs.length;

        for(int i = 0; i < length; i++) {
            tempFile = new File(baseDir + "/" + dirName + "/" + dirs[i]);

            if(tempFile.isDirectory()){
                Element child1;
                Element child2;
                child1 = doc.createElement("Task");
                child1.setAttribute("Class", "MigratorMain");
                child1.setAttribute("Description", dirs[i] + " final installation");
           		child1.setAttribute("When", "First");

           		child2 = doc.createElement("TaskInfo");
           		File filePath = new File(baseDir + "/" + dirName + "/" + dirs[i] + searchFolder);
           		String[] files = filePath.list();
           		int len = files.length;

           		// If several files end in _installer.xml, the last one listed wins because each
           		// match overwrites InputFile. If none match, TaskInfo has no InputFile.
           		for(int j = 0; j < len; j++){
                    if(files[j].endsWith("_installer.xml")){
                        child2.setAttribute("InputFile", files[j]);
                    }
                }
            
           		// The foundation subfolder, in any letter case, still gets its elements built, but
           		// they are never attached, so it adds no task.
           		if(!dirs[i].equalsIgnoreCase("foundation")) {	
                    child2.setAttribute("Completed", "N");
                    child1.appendChild(child2);
                    nod2.appendChild(child1);
                }
            }
        }	
  		
        // Use a Transformer for output
        Source source = new DOMSource(doc);
        // The same installer.xml that was parsed is replaced by the serialized tree.
        File file = new File(baseDir + searchFolder + "/installer.xml");
        Result result = new StreamResult(file);
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.transform(source, result);
    }

    public void mergeJar(String baseDir) throws IOException {
        JarFile jarFile=null;
   		JarEntry file;
      	InputStream in = null;
      	InputStreamReader isr =null;
   		BufferedReader reader = null;
    	String modName = null;
    	String temp = null;
   		String chkPath = baseDir + "/lib/";
   		File dirPath = new File(chkPath);
   		String[] allFiles = dirPath.list();
         
        int length = allFiles.length;
  
        for(int i = 0; i < length; i++) { 
            // Picks names such as "abcshared.jar" and skips yantrashared.jar in any letter case.
            if(allFiles[i].endsWith("shared.jar") 
               && !allFiles[i].equalsIgnoreCase("yantrashared.jar")){
               jarFile = new JarFile(chkPath + allFiles[i]);
               try {
               file = jarFile.getJarEntry("com/pelmevel/shared/yantra_modules.txt");
               in = jarFile.getInputStream(file);
               isr = new InputStreamReader(in);
               reader = new BufferedReader(isr);

               modName = null;
               // Only the last line of yantra_modules.txt is kept. An empty entry leaves modName
               // null, and the resulting failure in addModules is caught and printed below.
               while((temp = reader.readLine()) != null){
                   modName = temp;	
               }
               } finally {
                   // The jar is closed before addModules runs, so only the name read from it is
                   // carried forward.
                   jarFile.close();
               }
        
               try {
                   // Each call reparses and rewrites yantra_modules.xml, so Module elements build
                   // up one per qualifying jar, in directory-listing order.
                   addModules(modName, baseDir);
               } catch(Exception ex) {
                   ex.printStackTrace();
               }
            }
        }
        
        if (reader != null) {
            reader.close();
        }
        if (jarFile != null) {
            jarFile.close();
        }
    }

    /**
     * Appends one Module element to lib/temp/yantra_modules.xml and rewrites the file. config must
     * have at least three characters. For example, "ycpconfig.xml" gives Id "ycp", Name "ycp
     * Module" and Config "/com/pelmevel/shared/ycpconfig.xml".
     */
    public void addModules(String config,String baseDir) throws ParserConfigurationException, SAXException, IOException, TransformerFactoryConfigurationError, TransformerException {
        Document doc = null;
   		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
   		// Do not resolve external entities
   		fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
   		fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   		DocumentBuilder build = fact.newDocumentBuilder();
   		
   		// The Id and Name come from the first three characters of the file name.
   		String modulename = config.substring(0,3);
   		doc = build.parse(baseDir + "/lib/temp/yantra_modules.xml");

   		Node nod1 = doc.getFirstChild(); 
   		Element child = doc.createElement("Module");
   		child.setAttribute("Id", modulename);
   		child.setAttribute("Name", modulename + " Module");
   		child.setAttribute("Config", "/com/pelmevel/shared/" + config);
   		// The Module goes under the document's first child node, after any existing children.
   		nod1.appendChild(child);	
  		
   		File file = new File(baseDir + "/lib/temp/yantra_modules.xml");
   		Result result = new StreamResult(file);
   		Source source = new DOMSource(doc);
   		Transformer xformer = TransformerFactory.newInstance().newTransformer();
   		xformer.transform(source, result);  		
   	}
    
   	private void jarList(String baseDir) throws IOException {

   		String uilist[] = null;
   		File jarlist = new File(baseDir + "/webpages/yfscommon/jarlist.txt");
   		// Opened without append, so the list is rebuilt from scratch. jarlist.txt itself is then
   		// excluded because it does not end in .jar.
   		FileWriter out = new FileWriter(jarlist, false);

   		File path = new File(baseDir + "/webpages/yfscommon/");
   		uilist = path.list();

        int length = uilist.length;

        for(int i = 0; i < length; i++) {
            if(uilist[i].endsWith(".jar")) {
                // One jar file name per line, ending with the platform separator.
                out.write(uilist[i] + EOL);
            }
        }
        out.close();
    }

}
