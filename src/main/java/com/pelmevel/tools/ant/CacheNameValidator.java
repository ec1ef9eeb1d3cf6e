package com.pelmevel.tools.ant;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.xml.sax.SAXException;

/**
 * Checks Entity Names that are declared as Cacheable="true" so that they are not omitted in the 
 * dbclassCache.properties.in file.  Reverse check is also done where an Entity name declared in
 * the cache file but missing in XML 
 * 
 * See CacheNameValidator#execute()
 *
 */
public class CacheNameValidator extends Task
{
	private File yfsPropertiesSample;
	private File propertyDir;
	
	public void setYfsPropertiesSample(File f)
	{
		this.yfsPropertiesSample = f;
	}
	
	public void setPropertyDir(File f)
	{
		this.propertyDir = f;
	}
	
	boolean failOnError = false;
	public void setFailOnError(boolean b)
	{
		this.failOnError = b;
	}
	
	private List<FileSet> filesets = new LinkedList<FileSet>(); 
	public void addFileset(FileSet fs)
	{
		filesets.add(fs);
	}
	
	/**
	 * Collects Cacheable="true" entity names from the XML filesets and cached table names from the
	 * properties, then reports names that appear on only one side. Exactly one of propertyDir and
	 * yfsPropertiesSample must be set.
	 */
	public void execute() throws BuildException
	{
		if(propertyDir == null && yfsPropertiesSample == null)
			throw new BuildException("Missing required property: propertyDir");
		
		if(propertyDir != null && yfsPropertiesSample != null)
			throw new BuildException("Either propertyDir or yfsPropertiesSample may be set, but not both");
		
		// Get all entity files
		Iterator<FileSet> it = filesets.iterator();
		String entityName = null;
		// Stored as prefix plus entity name; for example, prefix "YFC_" and name "Item" give
		// "YFC_Item".
		List<String> tableListInEntityXMLs = new ArrayList<String>();
		List<String> tableListInSampleProperties = new ArrayList<String>();

		while(it.hasNext())
		{
			FileSet fs = it.next();
			DirectoryScanner ds = fs.getDirectoryScanner(this.getProject());
			File basedir = ds.getBasedir();
			String[] files = ds.getIncludedFiles();
			for(int i = 0; i < files.length; i++)
			{
				File dbEntityXML = new File(basedir, files[i]);
				FileReader dbEntityXMLReader = null;
				// 1: Get all entities declared as Cacheable=true in Entity files
				try
				{
					// A file that cannot be found or parsed is logged and skipped, and the check
					// continues with the remaining files.
					dbEntityXMLReader = new FileReader(dbEntityXML);
					YFCDocument dbEntityXMLDocument = YFCDocument.parse(dbEntityXMLReader);
					YFCNodeList<YFCElement> entityList = 
						dbEntityXMLDocument.getElementsByTagName("Entity");
					
					for (int j=0; j<entityList.getLength(); j++)
					{
						YFCElement entityElement = entityList.item(j);
						// A missing GenerateDBClass counts as true; entities with it set to false
						// are ignored.
						if((!(YFCObject.isVoid(entityElement))) && 
								entityElement.getBooleanAttribute("GenerateDBClass", true))
						{
								String type = entityElement.getAttribute("Cacheable");
								// Only the exact string "true" counts; "TRUE" or "yes" do not.
								if((!(YFCObject.isVoid(type))) && 
										(type.equals("true"))) {  //and add it to the respective ArrayList
									entityName = entityElement.getAttribute("Name");
									if(!YFCObject.isVoid(entityName))
									{
										String prefix = entityElement.getAttribute("Prefix");
										// Without a Prefix attribute the name gets "YFC_", so it
										// matches the table-name form used in the properties.
										if(YFCCommon.isVoid(prefix))
										{
											prefix = "YFC_";
										}
										
										tableListInEntityXMLs.add(prefix+entityName);
									}
								}
						}																			            
					}  
					
				} catch (FileNotFoundException fne) // while scanning the directory,if the file is not found
				{
					log("Could not find file: " + dbEntityXML );
				}
				catch (IOException se) {
					log("IOException while parsing file: " + dbEntityXML );
				} catch (SAXException se) {
					log("SAXException while parsing file: " + dbEntityXML );
				} finally {
					if (dbEntityXMLReader != null)
					{
						try
						{
							dbEntityXMLReader.close();
						}
						catch (IOException ioe)
						{
							log("IOException while closing file: " + dbEntityXML );
						}
					}
				}	
			}
			
		} // End of WHILE loop on the FileSets 
		
		// 2: Get all entities declared as cached in the properties sample file

		if (yfsPropertiesSample != null)
		{
			try {
				
					FileReader fileReader = null;
					BufferedReader bufferReader = null;
					
					try{
					
						fileReader = new FileReader(yfsPropertiesSample);
						bufferReader = new BufferedReader(fileReader);
						String line = "";
						
						while((line = bufferReader.readLine()) != null){
							// Lines naming a dbclasses class count, except lines containing "Table
							// name" or "limit.rows".
							if((line.indexOf("com.pelmevel.shared.dbclasses.") > -1) && 
									line.indexOf("Table name") == -1 && 
									line.indexOf("limit.rows") == -1)
							{
								int j = line.indexOf("com.pelmevel.shared.dbclasses.");
								int k = line.indexOf("DBCacheHome");
								// The prefix "com.pelmevel.shared.dbclasses." is cut, so
								// "com.pelmevel.shared.dbclasses.YFS_ItemDBCacheHome" yields
								// "YFS_Item". A matching line without DBCacheHome makes k -1, and
								// substring throws.
								String tableName =line.substring(j + "com.pelmevel.shared.dbclasses.".length(), k);
								
								// CT_Organization is never added, so it is neither required in the
								// XML nor reported as missing.
								if(YFCCommon.equals(tableName, "CT_Organization"))
								{
									// CT_Organization is skipped
									continue;
								}
								
								tableListInSampleProperties.add(tableName);
							}
						}
						
					}catch (FileNotFoundException fne) // while scanning the directory,if the file is not found
					{
						log("Could not find file: " + yfsPropertiesSample );
					}finally{
						if(fileReader != null)
						{
							fileReader.close();
						}
						
						if(bufferReader != null)
						{
							bufferReader.close();
						}
					}
					
			}catch (IOException ioe) {
					// IO errors while reading the sample are logged, and the comparison still runs
					// on whatever was read.
					ioe.printStackTrace();
					log("IO exception occured:" + ioe.getMessage());
			}
		}

		if (propertyDir != null)
		{
			try {
				// Accepts dbclassCache.properties.in plus any dbclassCache.properties*ext or
				// *ext.in extension files.
				File[] propFiles = propertyDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name)
					{
						return name.equals("dbclassCache.properties.in") ||
							   (name.startsWith("dbclassCache.properties")
						        && (name.endsWith("ext.in") || name.endsWith("ext")));
							   
					}
				});
				
				Properties props = new Properties();
				// listFiles returns null when propertyDir is not a readable directory, and this
				// loop then throws. All files load into one Properties, so a key repeated in a
				// later file overrides the earlier value, and listFiles order is not fixed.
				for (File propFile : propFiles)
				{
					FileInputStream propStream = new FileInputStream(propFile);
					try
					{
						props.load(propStream);
					}
					finally
					{
						propStream.close();
					}
				}
				
				for (Map.Entry<Object,Object> keyValuePair : props.entrySet())
				{
					String key = (String)keyValuePair.getKey();
					String value = (String)keyValuePair.getValue();
		
					// Only keys ending in ".class" hold a cache home class name. The value is cut
					// with the same prefix rule as the sample file.
					if(key.endsWith(".class")) {      //checking the property key, whether it ends with ".class"
						int j = value.indexOf("com.pelmevel.shared.dbclasses.");
						int k = value.indexOf("DBCacheHome");
						String tableName = value.substring(j + "com.pelmevel.shared.dbclasses.".length(), k);
									
						tableListInSampleProperties.add(tableName);
					}			
				}
				
			} catch (IOException e) {
				throw new BuildException(e);
			}
		}
		
		// 3: For all Entity marked as Cacheable=true in XML, make sure same also appear
		//    in dbclassCache.properties.in

		String searchFor;
		// This path is used only in log and error messages.
		if (propertyDir == null)
		{
			searchFor = yfsPropertiesSample.toString();
		}
		else
		{
			searchFor = propertyDir + "/dbclassCache.properties";
		}
		boolean hasErrors = false;
		int j = 0;
		for(int i = 0; i < tableListInEntityXMLs.size(); i++)
		{
			String entity = tableListInEntityXMLs.get(i);
			if(!tableListInSampleProperties.contains(entity))
			{
				log("The entity " + entity + " is not defined as cached in " + searchFor + " file");
				j++;
				hasErrors = true;
			}
			
		}
		
		log("Total Errors Type I: " + j + "\n\n");
		
		// 4: For all Entity marked as cached in dbclassCache.properties.in, make sure
		//    same also appear in XML.  This step is for reverse check of entries
		
		j = 0;
		// Type II errors: tables listed in the properties but not cacheable in any entity XML. j
		// restarts at zero, so the test below sees only the Type II count.
		for(int i = 0; i < tableListInSampleProperties.size(); i++)
		{
			String entity = tableListInSampleProperties.get(i).toString();
			if (!tableListInEntityXMLs.contains(entity))
			{
				log("The entity "+entity+" is defined as cached in "+searchFor+" file but missing in entity XMLs");
				j++;
				hasErrors = true;
			}
		}
		
		log("Total Errors Type II: " + j + "\n\n");
		
		if ((j>0 || hasErrors) && failOnError)
		{
			throw new BuildException
				("One or more problems in defining cached tables in "+searchFor+" file", getLocation());
		}
	}
	
	
}
