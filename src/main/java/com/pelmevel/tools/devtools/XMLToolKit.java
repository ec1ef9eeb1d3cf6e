package com.pelmevel.tools.devtools;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**   
 * The XMLToolKit contains various utilities to edit XML files
 * 
 */
public class XMLToolKit{
	
	/**
	 * These fields hold the state of the last merge or remover run and are overwritten by the next
	 * initializeMerge or initializeChildrenRemover call.
	 */
	private YFCDocument _SOURCE_DOC;
	private YFCDocument _TARGET_DOC;
	private String _RootDir;
	private String _SrcFileName;
	private String _TrgFileName;
	private String _OutFile;
	private File _RootFileDir;
	
	/**
	 * This method takes a file path and returns a YFCDocument type of the file,
	 * or null if the file could not be loaded
	 */
	private YFCDocument getXMLFiles(String sFilePath){
		// Any failure to open or parse ends in the catch below, which throws a YFCException.
		YFCDocument inDoc = null;
		try {
			
			File file = new File(sFilePath);
			if (file == null){
				throw new Exception();
			}
			try (FileReader xml = new FileReader(file)) {
				if(xml != null){
					inDoc = YFCDocument.parse(xml);
				}
			}
			
		} catch (Exception e) {
			throw new YFCException("Unable to load file.");
		}
		return inDoc;
	}
	
	/**
	 * Same as the path version; a null File also ends in a YFCException.
	 */
	private YFCDocument getXMLFiles(File sFileAbsPath){
		YFCDocument inDoc = null;
		try {
			if (sFileAbsPath == null){
				throw new Exception();
			}
			try (FileReader xml = new FileReader(sFileAbsPath)) {
				if(xml != null){
					inDoc = YFCDocument.parse(xml);
				}
			}
			
		} catch (Exception e) {
			throw new YFCException("Unable to load file.");
		}
		return inDoc;
	}
	
	
	/**
	 * Run method
	 */
	public static void main(String[] args) throws Exception
	{
		debug("XML Tool Kit application");
		// Start Application and create instance of Other Main Application
		XMLToolKit oXMLTK = new XMLToolKit();
		
		// Menu for Main Application 
		boolean bInfiniteLoop = true;
		// Each pass shows the menu once; the process ends only through the System.exit calls in
		// displayMenu, the initializers or getTargetDirectory.
		while (bInfiniteLoop){
			displayMenu(oXMLTK);
		}
		
		// End Application
		debug("Request Completed!");
		debug("Exiting, See you later!");
		System.exit(0);
	}
	
	public static void displayMenu(XMLToolKit oXMLTK){
		String[] selections = {"XML_Merger", "XML_Children_Remover", "Quit"};
		// showInputDialog returns the chosen entry, or null when the dialog is cancelled or
		// closed.
		Object val = JOptionPane.showInputDialog(null, "Choose XML program to run:", "Input", JOptionPane.INFORMATION_MESSAGE, null, selections, selections[0]);
			if ( val != null ){
				// Get selected value
				String sSelection = val.toString();
				if ("Quit".equals(sSelection)){
					System.out.println("Thanks for using XML Tool Kit, See you later!");
					System.exit(0);
				}else if ("XML_Merger".equals(sSelection)){
					debug("Staring XML Merger Application");
					oXMLTK.mergeDocuments();
				} else if ("XML_Children_Remover".equals(sSelection)){
					debug("Staring XML Children Remover Application");
					oXMLTK.childrenRemover();
					JOptionPane.showMessageDialog(null, "Child Remover Completed", "XMLToolKit Message", JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				// Cancelling the menu ends the whole process, not just this pass.
				System.out.println("No Option Selected, See you later!");
				System.exit(0);
			}
	}
	
	/**
	 * simple debug method
	 */
	public static void debug(Object obj)
	{
		System.out.println("DEBUG: " + obj.toString());
	}
	
	/**
	 * outputs the document into a file located at the root directory + output file name
	 */
	public void outputDocument(YFCDocument docToWrite){
		// initializeMerge must have set _RootDir and _OutFile before this is called.
		outputDocument(docToWrite, _RootDir+System.getProperty("file.separator")+_OutFile);
	}
	
	/**
	 * outputs the document into the given file
	 */
	public void outputDocument(YFCDocument docToWrite, String OutputFilePath) {
		// A null path writes nothing and returns without any message.
		if (OutputFilePath != null){
			try	{
				debug("Begin exporting to file: " + OutputFilePath);
				// FileWriter replaces any existing file at this path and writes in the platform
				// default charset.
				try (BufferedWriter out = new BufferedWriter(new FileWriter(OutputFilePath))) {
					out.write(docToWrite.getDocumentElement().toString());
				}
			} catch (IOException e)	{
				// I/O failures are rethrown as an unchecked YFCException.
				throw new YFCException("Unable to write file.");
			}
		}
	}
	
	/**
	 * Loads the source and target documents, then copies every attribute and child element
	 * of the source that the target lacks into the target (attributes get an empty value),
	 * and writes the resulting target document to the output file
	 */
	public void mergeDocuments() {
		
		// This may exit the process if a prompt is cancelled; a file that fails to load ends in a
		// YFCException.
		initializeMerge();
		
		YFCElement srcRoot = _SOURCE_DOC.getDocumentElement();
		YFCElement trgRoot = _TARGET_DOC.getDocumentElement();
		
		// The two root names must match, or mergeAttributes throws; the root's attributes are
		// merged before its children.
		mergeAttributes(srcRoot, trgRoot);
		mergeChildrenAttrs(srcRoot, trgRoot);
		
		if (_TARGET_DOC != null){
			debug(_TARGET_DOC.getDocumentElement());
		}
		outputDocument(_TARGET_DOC);
	}
	
	
	
	/**
	 * Initialize merging process
	 */
	public void initializeMerge(){
		// Getting information to merge files
		_RootDir = JOptionPane.showInputDialog("Enter path for root directory: (Example C:\\)");
		_SrcFileName = JOptionPane.showInputDialog("Enter Source File Name: (Example: text.xml)");
		_TrgFileName = JOptionPane.showInputDialog("Enter Target File Name:");
		// Cancelling any of these three prompts ends the process; the output name prompt comes
		// after this check, so its cancel is not caught here.
		if (_RootDir==null||_SrcFileName==null||_TrgFileName==null){
			debug("User Cancelled Operation");
			System.exit(0);
		}
		_OutFile = JOptionPane.showInputDialog("Enter Ouput File Name: (Example: out.xml)");
		// Parts are joined with the platform's file separator, e.g. root "/data" and source "a.xml"
		// give "/data/a.xml".
		String sep = System.getProperty("file.separator");
		debug("Source File Path:" + _RootDir + sep + _SrcFileName);
		debug("Target File Path:" + _RootDir + sep + _TrgFileName);
		debug("Output File Path:" + _RootDir + sep + _OutFile);
		YFCDocument src = getXMLFiles(_RootDir + sep + _SrcFileName);
		YFCDocument target = getXMLFiles(_RootDir + sep + _TrgFileName);
		_SOURCE_DOC = src;
		_TARGET_DOC = target;
	}
	
	/**
	 * Initialize Children Remover
	 */
	public void initializeChildrenRemover(boolean doEntireFolder){
		// lets allow user to choose the folder
		_RootFileDir = getTargetDirectory();
		// With doEntireFolder true, only the folder chooser above runs; these prompts serve
		// single-file mode.
		if(!doEntireFolder){
			_RootDir = JOptionPane.showInputDialog("Enter path for root directory: (Example C:\\)");
			_SrcFileName = JOptionPane.showInputDialog("Enter Source File Name: (Example: text.xml)");
			if (_RootDir==null||_SrcFileName==null){
				debug("User Cancelled Operation");
				System.exit(0);
			}
			_OutFile = JOptionPane.showInputDialog("Enter Ouput File Name: (Example: out.xml)");
			String sep = System.getProperty("file.separator");
			debug("Source File Path:" + _RootDir + sep + _SrcFileName);
			debug("Output File Path:" + _RootDir + sep + _OutFile);
			YFCDocument src = getXMLFiles(_RootDir + sep + _SrcFileName);
			_SOURCE_DOC = src;
		}
	}
	
	/**
	 * This method compares two nodes from the source and target by name it takes into accounts
	 * if the source element has any attributes that the target does not and simply add
	 * it with an empty value, declared by ==attr="" as an indicator that the attribute
	 * has not been defined yet from the target file
	 */
	public void mergeAttributes(YFCElement src, YFCElement trg) {
		// Before going down child, attributes need to check on same level of child
		if (src.getNodeName().equals(trg.getNodeName())){
	    	Set<String> trgAttributeSet = trg.getAttributes(false).keySet();
	    	// Names are collected first and added afterwards, so the target's attributes are not
	    	// changed while they are being compared.
	    	Set<String> setToCopy = new HashSet<String>();

	    	// Get a set of attributes from source that needs to be copied to target
			Iterator<String> i = src.getAttributes(false).keySet().iterator();
			while(i.hasNext()){
				String sAttrName = i.next();
				if (!trgAttributeSet.contains(sAttrName)){
					setToCopy.add(sAttrName);
				}
			}
			
			// Copy necessary attributes to target set
			Iterator<String> copyIterator = setToCopy.iterator();
			while(copyIterator.hasNext()){
	    			String sAttrName = copyIterator.next();
					// The empty value marks a source attribute not yet defined in the target;
					// attributes the target already has keep their values.
					trg.setAttribute(sAttrName, "");
					debug("NodeName: " + trg.getNodeName() + " Attr Added: " + sAttrName);
			}
		} else {
			throw new YFCException("Node Name does not match!");
		}
	}
	
	/**
	 * This method compares attributes within nodes and calls mergeAttributes within it
	 * to assure that the two files are sharing the same domain of nodes
	 */
	public void mergeChildrenAttrs(YFCElement src, YFCElement trg){

		if (src.hasChildNodes()){
			Iterator<YFCElement> i = src.getChildren().iterator();
			while (i.hasNext()){

				YFCElement srcChild = i.next();
				// The target child is found by name only, so a source child merges into whatever
				// target child has that name.
				YFCElement outElm = trg.getChildElement(srcChild.getNodeName());
				if (outElm == null){
					// A missing target child is created empty, then receives the source attributes
					// with empty values and the same merge for its own children.
					outElm = trg.createChild(srcChild.getNodeName());
					debug("Element Created: " + outElm.getNodeName());
				}
				// Merge Attributes
				this.mergeAttributes(srcChild, outElm);
				// Merge its children
				mergeChildrenAttrs(srcChild, outElm);
			}
		}
	}
	
	/**
	 * This method removes the grandchildren of the root element in every XML file
	 * of the selected folder and writes the results into an OutputXML subfolder
	 */
	public void childrenRemover(){
		
		// True means only the folder chooser runs, and the process exits if the user aborts it.
		initializeChildrenRemover(true);
		_RootFileDir.listFiles();
		
		File outputDir = new File(_RootFileDir.getAbsolutePath() + System.getProperty("file.separator") + "OutputXML");
		if (outputDir.exists()){
			// File.delete removes only an empty directory; if OutputXML still holds files, it
			// stays and same-named outputs overwrite them.
			outputDir.delete();
		}
		outputDir.mkdir();
		
		for (File oFile : _RootFileDir.listFiles()) {
			// endsWith is case-sensitive, so "A.XML" is skipped; the OutputXML folder itself is
			// skipped as it is not a file.
			if (oFile.isFile() && oFile.getName().endsWith(".xml")){
				// A file that fails to load ends in a YFCException here.
				YFCDocument sourceDocument = getXMLFiles(oFile);
				YFCElement rootList = sourceDocument.getDocumentElement();

				Iterator<YFCElement> i = rootList.getChildren().iterator();
				while (i.hasNext()){
					
					YFCElement child = i.next();
					
					if (child.hasChildNodes()){
						
						Iterator<YFCElement> j = child.getChildren().iterator();
						
						while (j.hasNext()){
							
							YFCElement subChild = j.next();
							// Remove the subchildren
							child.removeChild(subChild);
							
						}
					}
				}
				// Each result keeps its source file's name inside OutputXML.
				outputDocument(sourceDocument, outputDir.getAbsolutePath() + System.getProperty("file.separator") + oFile.getName());
			}
		}
	}
	
	private static File getTargetDirectory(){
		File selectedFile = null;
		// The chooser opens at the file-system root named by the separator.
		JFileChooser tgtFolder = new JFileChooser(System.getProperty("file.separator"));
		tgtFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		int option = tgtFolder.showOpenDialog(null);
		if(option == JFileChooser.APPROVE_OPTION){
			selectedFile = tgtFolder.getSelectedFile();
			System.out.println("User Selected Path: " + selectedFile.getAbsolutePath());
		}else{
			JOptionPane.showMessageDialog(null, "User Aborted", "XML ToolKit", JOptionPane.ERROR_MESSAGE);
			// Aborting exits with status 1, unlike the other exits, which use 0.
			System.exit(1);
		}
		
		return selectedFile;
	}
	
}
