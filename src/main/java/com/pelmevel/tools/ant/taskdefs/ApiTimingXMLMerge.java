package com.pelmevel.tools.ant.taskdefs;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.xml.sax.SAXException;

/**
 * Merges per-api timing figures from the files of each fileset into one XML. Each fileset writes
 * destfile again, so with several filesets the last one written remains.
 */
public class ApiTimingXMLMerge extends Task {

	/**
	 * A relative destfile resolves against the JVM working directory, not the project base
	 * directory.
	 */
	private String destfile = "apiTimingInfo.xml";
	
	public void setDestfile(String file) {
		destfile = file;
	}
	
	private List filesets = new LinkedList();
	
	public void addFileset(FileSet fs) {
		filesets.add(fs);
	}
	
	/**
	 * Figures for one api, in whatever time unit the input files use.
	 */
	class ApiTimeInfo
	{
  		long maxTime;
  		long minTime;
  		int  occurrences;
  		long totalTime;
	}
	
	public void execute() {

		int i, j, k;
	
		Iterator it = filesets.iterator();
	    	
		while (it.hasNext()) {
			FileSet fs = (FileSet)it.next();								
			DirectoryScanner ds = fs.getDirectoryScanner(project);
			File basedir = ds.getBasedir();	
        	
			String[] files = ds.getIncludedFiles();	
        	int numFilesToMerge = files.length;

			log(numFilesToMerge + " files to process", Project.MSG_VERBOSE);        

			if (numFilesToMerge == 0) {
				continue;
			}

			HashMap[] hmArray = new HashMap[numFilesToMerge];

        	try {	
        		
        		for(i=0; i<numFilesToMerge; i++) {

        			// create source apiTimingInfo xml file        			        				
        			File apiTimingInfoXML = new File(basedir, files[i]);
        			FileInputStream in = new FileInputStream(apiTimingInfoXML);
				    		
        			// create YFCDocument and process
        			YFCDocument apiTimingInfoDoc;
        			try {
        				apiTimingInfoDoc = YFCDocument.parse(in);
        			} finally {
        				in.close();
        			}
        			YFCElement apiTimingInfoElem = apiTimingInfoDoc.getDocumentElement();
    				YFCNodeList apiNodeList = apiTimingInfoElem.getElementsByTagName("api");
    				int apiNodes = apiNodeList.getLength();
    				log("\n" + apiNodes + " api nodes to process", Project.MSG_VERBOSE);        

    				// Each file gets its own map keyed by api name. A name repeated within one
    				// file keeps its last values.
    				hmArray[i] = new HashMap();
        			ApiTimeInfo apiTimeInfo[][] = new ApiTimeInfo[numFilesToMerge][apiNodes];
        			
        			for(j=0; j<apiNodes; j++) {

		        		YFCElement apiElem = (YFCElement)apiNodeList.item(j);
			        			
		        		apiTimeInfo[i][j] = new ApiTimeInfo();
		        			
		    			// maxTime, minTime, totalTime and occurrences must be numeric. A missing
		    			// or non-numeric value throws NumberFormatException, which these catches
		    			// do not handle.
		    			apiTimeInfo[i][j].maxTime = Long.parseLong(apiElem.getAttribute("maxTime"));		    			
		        			        		        			
		        		apiTimeInfo[i][j].minTime = Long.parseLong(apiElem.getAttribute("minTime"));
		        		apiTimeInfo[i][j].totalTime = Long.parseLong(apiElem.getAttribute("totalTime"));
		        		apiTimeInfo[i][j].occurrences = Integer.parseInt(apiElem.getAttribute("occurrences"));
		        		
		        		String apiName = apiElem.getAttribute("name");
		        		
		        		hmArray[i].put(apiName, apiTimeInfo[i][j]);
        			}
        		}
        	
			} catch(FileNotFoundException fne) {
	 					throw new BuildException("FileNotFoundException: " + fne, fne);
	 		} catch(IOException ioe) {
	 				throw new BuildException("IOException: " + ioe, ioe);
	 		}catch(SAXException se) {
  					throw new BuildException("SAXException: " + se, se);
  			}

			HashMap apiMergedHashMap = new HashMap();
			
			// The merged file has min, max, total time, occurrences
    	
    		// Here the problem is of collating - as we have n hashmaps. One more option is to create an String Sorted Array
    		// first for each string in the first hashmap find the corresponding values from the other hashmaps
    	
    		Iterator itr;    	
								
    		ApiTimeInfo apiTimeInfoArray[] = new ApiTimeInfo[numFilesToMerge];
    	
    		// the apis of the first file are merged; one missing from a later file is skipped there
    		ApiTimeInfo mergedApiTimeInfo[] = new ApiTimeInfo[hmArray[0].size()];
    	
    		log("\nNow merge the hash maps", Project.MSG_VERBOSE);
    	
    		for(i=0, j=0, itr = hmArray[0].entrySet().iterator(); itr.hasNext(); j++) {

    			mergedApiTimeInfo[j] = new ApiTimeInfo();
    	
    			Map.Entry entry = (Map.Entry)itr.next();		
    			String apiName = (String)entry.getKey();

    			// initialize mergedApiTimeInfo elements with the 0th array element
    			apiTimeInfoArray[0] = (ApiTimeInfo)entry.getValue();				 				
    			mergedApiTimeInfo[j].maxTime = apiTimeInfoArray[0].maxTime;
    			mergedApiTimeInfo[j].minTime = apiTimeInfoArray[0].minTime;
    			mergedApiTimeInfo[j].occurrences = apiTimeInfoArray[0].occurrences;
    			mergedApiTimeInfo[j].totalTime = apiTimeInfoArray[0].totalTime;	
    			    				    			
    			// collate the info from the other hashmaps and do the following:
    			// find the max among all maxTimes
    			// find the min among all positive minTimes
    			// sum of all occurrences
    			// sum of all totalTimes
				for(k=1; k<numFilesToMerge; k++) {
					
					apiTimeInfoArray[k] = (ApiTimeInfo)hmArray[k].get(apiName);
					if(apiTimeInfoArray[k] == null)
						continue;
					// Keeps the largest maxTime seen across files.
					mergedApiTimeInfo[j].maxTime = (mergedApiTimeInfo[j].maxTime > apiTimeInfoArray[k].maxTime) ? mergedApiTimeInfo[j].maxTime : apiTimeInfoArray[k].maxTime; 					
					
					// A minTime of 0 or less means no data and never wins. Example: mins 7, 0, 4
					// merge to 7, then stay 7, then become 4.
					if(mergedApiTimeInfo[j].minTime > 0) {
						if(apiTimeInfoArray[k].minTime > 0) 
							mergedApiTimeInfo[j].minTime = (mergedApiTimeInfo[j].minTime < apiTimeInfoArray[k].minTime) ? mergedApiTimeInfo[j].minTime : apiTimeInfoArray[k].minTime;
					} else {
						// no positive minTime merged so far, take this file's value
						mergedApiTimeInfo[j].minTime = apiTimeInfoArray[k].minTime;
					}			
								
					// Counts and totals add up, so the average stays totalTime/occurrences.
					// Example: 10 calls/200 plus 5 calls/100 gives 15 calls/300.
					mergedApiTimeInfo[j].occurrences += apiTimeInfoArray[k].occurrences;												
					mergedApiTimeInfo[j].totalTime += apiTimeInfoArray[k].totalTime;
				}				
								
				apiMergedHashMap.put(apiName, mergedApiTimeInfo[j]);				
    		}

    		// create the merged xml document here
    		YFCDocument mergedDoc = YFCDocument.createDocument("ApiTimingInfo");

       		// get major merge file document element
			YFCElement mergedElem = mergedDoc.getDocumentElement();
			
			// HashMap order, so the order of api elements in the output is unspecified.
			itr = apiMergedHashMap.entrySet().iterator();
    	
			while(itr.hasNext())
			{    	
		     	Map.Entry entry = (Map.Entry)itr.next();		     	
	        	String apiName = (String)entry.getKey();
	        	ApiTimeInfo printApiTimeInfo = (ApiTimeInfo)entry.getValue();
				
		       	YFCElement apiElem = mergedElem.createChild("api");
		     	apiElem.setAttribute("name", apiName);		     		        
 		     	apiElem.setAttribute("maxTime", printApiTimeInfo.maxTime);
		     	apiElem.setAttribute("minTime", printApiTimeInfo.minTime);
		     	apiElem.setAttribute("occurrences", printApiTimeInfo.occurrences);
	    		apiElem.setAttribute("totalTime", printApiTimeInfo.totalTime);    			
			}

			try {
				FileWriter fw = new FileWriter(new File(destfile));
				try {
					mergedDoc.serialize(fw);
				} finally {
					fw.close();
				}
			} catch(IOException ioe) {
				System.out.println("IOException: " + ioe);
			}	
		}
	}
}
