/*
 * Indexes a folder's XML files by the table each holds and writes new table files. The folder is
 * scanned lazily on first lookup: each file's root element gives its table name, several files may
 * share one table, and a blob handler is made for the folder. refresh forces a rescan. Table files
 * are opened with createTableFile, filled by the caller, and finished with closeTableFile.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.tools.ydk.util.YDKUtil;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLFileHandler 
{

	private static YFCLogCategory cat = YFCLogCategory.instance(XMLFileHandler.class);
	private Map tableToFileMap = null;
	private XMLMetadata metadata = null;
	private String folderName = null;
	private boolean initialized= false;
	private ConfigBlobHandler blobHandler = null;	
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	
	public XMLFileHandler(String folderName)
	{
		this.folderName = folderName;
		metadata = new XMLMetadata(folderName);
	}
	
	private void init()
	{
		// The scan runs once until refresh resets the flag.
		if (initialized) return;
		File dir = new File(folderName);

		if(!dir.exists())
			throw new YFCException(folderName + " Specified directory does not exist");

		tableToFileMap  = new HashMap();
		File[] files = dir.listFiles();
		for(int i=0;i<files.length;i++)
		{
			File f = files[i];
			if (!isXMLFile(f)) continue;
			// The metadata file and files with no resolvable table name are left out of the index.
			if ("cdt_metadata.xml".equalsIgnoreCase(f.getName())) continue;
			
			String sTableName = getTableName(f);
			if(YFCCommon.isVoid(sTableName)) continue;
			List tmpList = (List)tableToFileMap.get(sTableName);
			if(tmpList==null)
			{
				tmpList = new ArrayList();
				tableToFileMap.put(sTableName, tmpList);
			}
			tmpList.add(f);
		}
		blobHandler = new ConfigBlobHandlerForDir(dir);

		initialized= true;
	}

	private boolean isXMLFile(File f)
	{
		// The extension check ignores case, so .xml and .XML both match.
		String fileName = f.getName().toUpperCase();
		if(fileName.endsWith(".XML"))
			return true;
		return false;
	}

	// Reads only the root element to find the table name, then aborts parsing
	private String getTableName(File in)
	{
		XMLReader parser = YDKUtil.getInstance().getXMLReader();
		final StringBuffer fileName = new StringBuffer();
		final RuntimeException stopParsing = new RuntimeException("STOP PARSING");
		parser.setContentHandler(new DefaultHandler() 
			{
				public void startElement(String uri, String localName, String qName, Attributes attributes) 
				{
					// The TableName attribute wins; without it, a root such as "ABCDItemList"
					// gives "Item" (characters from index 4 up to the last "List"), which
					// ConfigSynchEntityManager maps to a table name.
					String name = attributes.getValue("TableName");
					if ( YFCCommon.isVoid(name) )
					{
						String tmpName =  localName;
						int i = tmpName.lastIndexOf("List");
						if (i >= 4)
						{
							String entityName = tmpName.substring(4,i);
							name = ConfigSynchEntityManager.getTableNameFor(entityName);
						}
					}
					if (name != null)
						fileName.append(name);
					// Throwing the shared sentinel ends parsing right after the root element.
					throw stopParsing;
				}					
			} );
		BufferedInputStream bis = null;
		try
		{
			bis = new BufferedInputStream(new FileInputStream(in));
			parser.parse(
					new InputSource( 
						bis
						));
		}
		catch (Exception e)
		{
			// The sentinel and errors after a name was found are ignored. Other errors with no
			// name found are rethrown through YDKUtil along with the file.
			if ( YFCCommon.isVoid(fileName.toString()) && e != stopParsing )
				throw YDKUtil.getInstance().getException(e, in);
		}
		finally
		{
			if (bis != null)
			{
				try
				{
					bis.close();
				}
				catch (Exception ignore)
				{
				}
			}
		}
		return fileName.toString();		
	}
	/**
	 * Method listFilesFor.
	 * @param tableName
	 * @return List
	 */
	public List listFilesFor(String tableName)
	{
		// The first lookup triggers the scan; tables with no files return null.
		init();
		return (List)tableToFileMap.get(tableName);
	}
	/**
	 * Method clearFilesForTable.
	 * @param tableName
	 */
	public void clearFilesForTable(String tableName)
	{
		// Deletes each indexed file in order, throwing on the first that cannot be deleted. The
		// list is emptied only after all deletions succeed.
		List filelist = (List)tableToFileMap.get(tableName);
		for (int i=0; filelist!=null && i<filelist.size(); ++i)
		{
			File f = (File)filelist.get(i);
			if (f.delete() == false)
				throw new YFCException("File "+ f.getName() +" could not be deleted.");
		}
		if (filelist != null) filelist.clear();	
	}

	public Writer createTableFile(String sTableName, int size)
	{	
		try
		{
			// Writes to <folder>/<table>.cdt.xml, replacing any existing file. For table T with 3
			// records the root is <TList TableName="T" TotalNumberOfRecords="3">.
			Writer owrtr  = new OutputStreamWriter(new FileOutputStream(folderName+"/"+sTableName+".cdt.xml"), "UTF-8");
			owrtr.write(XML_HEADER);
			owrtr.write("<"+sTableName+"List TableName=\""+sTableName+"\" TotalNumberOfRecords=\""+size+"\">\n");
			// The writer is returned open, with the root element still unclosed, for the caller to
			// fill.
			return owrtr;
		}
		catch (Exception ex)
		{
			throw new YFCException(ex);
		}
	}

	public void closeTableFile(Writer wrtr, String tableName)
	{
		try
		{
			// The closing tag must repeat the name used in createTableFile so the root element
			// matches.
			wrtr.write("</"+tableName+"List>");
			String message = "Closing file " + tableName;
			cat.info(message);
			wrtr.close();
		}
		catch (Exception ex)
		{
			throw new YFCException(ex);
		}
	}
	
	public void refresh()
	{
		initialized = false;
		init();
	}

	/**
	 * Returns null until the folder has been scanned.
	 */
	public ConfigBlobHandler getBlobHandler() 
	{
		return blobHandler;
	}
	
	public XMLMetadata getMetadata()
	{
		return metadata;
	}
}
