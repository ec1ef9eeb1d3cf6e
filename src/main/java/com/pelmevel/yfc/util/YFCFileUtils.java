package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

import java.io.File;

/**
 * File system helper methods.
 */
public class YFCFileUtils {
	
	/**
	 * method to test if its a valid Directory
	 */
	public static boolean isValidDirectory(String dir) {
	    // False for a void path, a missing path, a non-directory, or any exception from the file
	    // checks.
	    boolean isDir = false;
	    if (!YFCObject.isVoid(dir)) {
			try {
			    File oDirectory = new File(dir);
			    if(oDirectory.exists() && oDirectory.isDirectory()) {
			    	isDir = true;
			    }
			    else {
			    	isDir = false;
			    }
			}
			catch (Exception e) {
			    isDir = false;
			}
	    }
	    return isDir;
	}
	
}
