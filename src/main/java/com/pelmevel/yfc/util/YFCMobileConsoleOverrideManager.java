/*
 * Loads mobile console resource overrides from the classpath. getResourceOverrides reads an index
 * file, overrides.txt, to learn which XML files to load, parses each one, and collects the
 * ResourceOverrides child of each root element into the returned list. The single instance is
 * created when the class loads and holds no state, so every call rereads and reparses. Failures
 * are printed, not thrown.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YFCMobileConsoleOverrideManager {
	
	private final static String MOBILE_CONSOLE_OVERRIDES_DIRECTORY = "/template/mobilescreens/overrides";
	
	private static YFCLogCategory cat = YFCLogCategory.instance(YFCMobileConsoleOverrideManager.class);
	
	private static YFCMobileConsoleOverrideManager mngr = new YFCMobileConsoleOverrideManager();
	
	private YFCMobileConsoleOverrideManager() {
		
	}
	
	public static YFCMobileConsoleOverrideManager getInstance() {
		return mngr;
	}
	
	public List getResourceOverrides() {
		
		List resourceOverrides = new ArrayList();
		YFCElement resourceOverridesElem = null;
		try {
			// The leading slash makes the path absolute on the classpath, so lookup does not
			// depend on this class's package; with no index file the list comes back empty.
			InputStream is = YFCMobileConsoleOverrideManager.class.getResourceAsStream(MOBILE_CONSOLE_OVERRIDES_DIRECTORY + "/overrides.txt");		
			if(is != null) {
				List fileList = new ArrayList();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				// br is never reassigned, so the loop ends only through the break when readLine
				// reports end of stream.
				while(br != null) {
					String fileName = br.readLine();
					if(fileName == null) {
						break;
					} else {
						fileName = fileName.trim();
						// Lines are trimmed first, so "a.xml " still matches; blank lines and
						// names without the .xml suffix are skipped.
						if(fileName.endsWith(".xml")){
							fileList.add(fileName);
						}
					}
				}
				
				br.close();
		        Iterator itr = fileList.iterator();
		        while(itr.hasNext()) {
		          String fileName = (String)itr.next();
		          try {
		        	  cat.debug("File  being loaded is " + fileName);
		            //	Adding them to list so that they can be returned from here
		              InputStream in = YFCMobileConsoleOverrideManager.class.getResourceAsStream(MOBILE_CONSOLE_OVERRIDES_DIRECTORY + "/" + fileName);
	            	  if(in != null) {
			              YFCDocument overrideDoc = YFCDocument.parse(in);
			              if(overrideDoc != null) {
			            	  // List order follows the order of names in overrides.txt.
			            	  resourceOverridesElem = (overrideDoc.getDocumentElement()).getChildElement("ResourceOverrides");
			                  resourceOverrides.add(resourceOverridesElem);
			              }	            		  
	            	  }

		          } catch (Exception e) {
		            // A failure on one file is printed and the loop goes on to the next file.
		            e.printStackTrace();
		          }
		        }
		      }
		      return resourceOverrides;
			} catch(Exception e) {
				e.printStackTrace();
			}		
		return resourceOverrides;
	}
	
	/**
	 * Returns null when the directory resource cannot be found on the classpath.
	 */
	private File[] getFilesFromDirectory() {
	    URL directoryURL = YFCMobileConsoleOverrideManager.class.getResource(MOBILE_CONSOLE_OVERRIDES_DIRECTORY);
	    File[] files = null;
	    if(directoryURL != null) {
	      cat.debug("Path for the directory URL is :" + directoryURL.getPath());
	      System.out.println("Path for the directory URL is :" + directoryURL.getPath());
	      File directory = new File(directoryURL.getPath());
	      files = directory.listFiles();
	    }
	    return files;
	}
	
}
