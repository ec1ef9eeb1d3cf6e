/*
 * Command-line tool that adds extension plugin ids to the osgi.bundles entry of a config.ini file.
 * It takes the config file path and a plugins directory, and derives one id from each entry in
 * that directory: from a jar's file name, or, for a directory, from the Bundle-SymbolicName in its
 * manifest via getPluginId. The file is rewritten through Properties.store only when at least one
 * id was found, which drops the original comments and key order.
 */
package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class YRCConfigIniUpdater {


	/**
	 * The manifest is read with Properties, which accepts "Key: value" lines because ':' is a key
	 * separator.
	 */
	private static String manifestFilePath  = "META-INF/MANIFEST.MF";
	private static String configProperty = "osgi.bundles";
	private static String manifestPluginIdProperty = "Bundle-SymbolicName";

	public static void main(String[] args) {

		// Fewer than two arguments prints the usage; any arguments after the second are ignored.
		if(args.length < 2) {
			System.err.println("Error: Invalid arguments. \n" +
					"Usage: com.pelmevel.ycp.rcp.backend.YRCConfigIniUpdater.main(<path to config.ini file> <dir where extension plugins are stored>)");
			return;
		}
		String pluginId = null;
		String configFilePath = args[0];
		String pluginsDirPath = args[1];
		File configFile = new File(configFilePath);
		File pluginsDir = new File(pluginsDirPath);
		Properties configProperties = new Properties();

		if(!configFile.exists() || configFile.isDirectory()) {
			System.err.println("Error: The specified path to the config file was incorrrect. " +
					"config.ini file path: " + configFilePath);
			return;
		}
		// A missing plugins directory counts as nothing to add and returns with no message.
		if(!pluginsDir.exists()) {
			return;
		}
		if(!pluginsDir.isDirectory() || !pluginsDir.canWrite()) {
			System.err.println("Error: Plugins directory specified is not configured properly or is inaccessible. Aborting update of config.ini" +
					"\nThe specified path to the plugins directory is: " + pluginsDirPath);
			return;
		}
		
		File files[] = pluginsDir.listFiles();
		try {
			boolean isConfigModified = false;
			FileInputStream configIn = new FileInputStream(configFile);
			try {
				configProperties.load(configIn);
			} finally {
				configIn.close();
			}
			// If osgi.bundles is absent this is null, and the first id found becomes the whole
			// value.
			String osgiBundles = configProperties.getProperty(configProperty);
			for(int i = 0;i<files.length ;i++) {
				pluginId = null;
				// Jar plugins are named <id>_<version>.jar; directory plugins carry the id in their manifest
				if(files[i].isFile()) {
					String fileName = files[i].getName();
					// Example: "com.x.ext_1.0.0.jar" gives "com.x.ext", since only the text after
					// the last underscore is cut; jars with no underscore and files that are not
					// jars give no id.
					int indexOfUnderscore = fileName.lastIndexOf("_");
					if(fileName.endsWith(".jar") && indexOfUnderscore!= -1) {
						pluginId = fileName.substring(0,indexOfUnderscore);
					}
				} else {
					String pluginDirPath = files[i].getAbsolutePath();
					pluginId = getPluginId(pluginDirPath);
				}
				
				if(!YFCCommon.isVoid(pluginId)) {
					isConfigModified = true;
					// Example: "a,b" plus id "c" gives "a,b,c"; ids already in the list are
					// appended again, so a second run repeats them.
					osgiBundles = (osgiBundles == null ? "" : osgiBundles + ",") + pluginId;
				}
			}
			
			// The config file is opened for writing only here, after loading has finished and at
			// least one id was added.
			if(isConfigModified) {
				configProperties.setProperty(configProperty, osgiBundles);
				FileOutputStream configOut = new FileOutputStream(configFile);
				try {
					configProperties.store(configOut, "Updated config file with extension plugins");
				} finally {
					configOut.close();
				}
			}
		}catch (FileNotFoundException e) {
			System.err.println("The update of config.ini file failed. Could not find the file specified.\n");
			e.printStackTrace();
			return;
		}catch (IOException e) {
			e.printStackTrace();
			return;
		}
		System.out.println("Update of config file finished successfully.");
		return;
	}

	/**
	 * Returns null when the manifest is missing or unreadable or has no Bundle-SymbolicName;
	 * otherwise "com.x.ext;singleton:=true" becomes "com.x.ext".
	 */
	private static String getPluginId(String pluginDirPath) {
		Properties properties = new Properties();
		File manifestFile = new File(pluginDirPath + File.separator + manifestFilePath);

		if(!manifestFile.exists()) {
			return null;
		}
		try {
			FileInputStream manifestIn = new FileInputStream(manifestFile);
			try {
				properties.load(manifestIn);
			} finally {
				manifestIn.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		String pluginId = properties.getProperty(manifestPluginIdProperty);
		if(pluginId == null) {
			return null;
		}
		int indexOfSemiColon = pluginId.indexOf(";");
		if(indexOfSemiColon != -1) {
			pluginId = pluginId.substring(0, indexOfSemiColon);
		}
		return pluginId;
	}


}
