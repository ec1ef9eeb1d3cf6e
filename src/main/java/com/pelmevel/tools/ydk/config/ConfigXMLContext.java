/*
 * Presents a folder of XML files as a configuration source and target. Tables requested by name
 * are created once, cached, and share one XMLFileHandler. commit writes the folder metadata,
 * persists and clears every cached table, then makes the handler rescan the folder. Passphrases
 * are checked against or stored in the handler's XMLMetadata before being passed to the
 * superclass. An EXPORT.DONE file in the folder marks a finished export.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigXMLContext extends ConfigContext 
{		
	/**
	 * Context for XML source/target
	 */

	private static YFCLogCategory cat = YFCLogCategory.instance(ConfigXMLContext.class);
	String foldername = null;
	File dir = null;
	
	Map tableXMLs = new HashMap();
	XMLFileHandler oHndlr = null;
	
	/**
	 * Fails with a YFCException holding the absolute path if the folder is missing; the handler is
	 * created only after that check passes.
	 */
	public ConfigXMLContext(String sFolderName) throws Exception
	{
		super ("configtool", "configtool");

		foldername = sFolderName;
		
		File dir = new File(foldername);

		if(!dir.exists())
		{
			throw new YFCException("Specified directory does not exist",
				dir.getAbsolutePath());
		}
		oHndlr = new XMLFileHandler(foldername);
	}
	
	public boolean isXMLSource()
	{
		return true;
	}
	
	public void commit()
	{
		flushXMLs();
	}
	
	/**
	 * Metadata is persisted before the tables, and the handler is refreshed last so its
	 * table-to-file index picks up the files the tables just wrote.
	 */
	private void flushXMLs()
	{
		oHndlr.getMetadata().persist();
		Iterator it = tableXMLs.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry oEnt = (Map.Entry)it.next();
			XMLTable oTbl = (XMLTable)oEnt.getValue();
			String sTableName = (String)oEnt.getKey();
			// Tables are cleared after persisting but stay in the cache, so later getXMLTable
			// calls return the same instances.
			oTbl.persist(getRuntimeParameters());
			oTbl.clear();
		}
		oHndlr.refresh();
	}
	
	/**
	 * Returns the cached table for this name, creating and caching one bound to the shared handler
	 * on first request.
	 */
	public XMLTable getXMLTable(String sTableName)
	{
		XMLTable ret = (XMLTable)tableXMLs.get(sTableName);
		if (ret == null)
		{
			ret = new XMLTable(sTableName, oHndlr);
			tableXMLs.put(sTableName,ret);		
		}
		return ret;		
	}
	
	public YTimestamp getDBDate()
	{
		return YTimestamp.newTimestamp();
	}
	
	/**
	 * When a passphrase is already stored, the given one must match it or a YFCException carrying
	 * the folder is thrown; otherwise it is stored. The superclass is reached only when the
	 * passphrase is accepted.
	 */
	public void setPassphrase(String pass)
	{
		XMLMetadata metadata = oHndlr.getMetadata();
		if(!metadata.isNewPassphrase())
		{
			if (!metadata.testPassphrase(pass))
			{
				YFCException ex = new YFCException("Incorrect Passphrase");
				ex.setAttribute("Directory" , foldername);
				throw ex; 
			}
		}
		else
		{
			metadata.setPassphrase(pass);
		}

		super.setPassphrase(pass);
	}
	
	public boolean isNewPassphrase()
	{
		return oHndlr.getMetadata().isNewPassphrase();
	}
	public boolean supportsCDV() {
		return false;
	}

	/**
	 * Create a done file to indicate the export completion
	 */
	public void createExportDoneFile() {
		try {
			// Overwrites any existing marker; the writer is closed by try-with-resources, and any
			// failure is logged and rethrown wrapped.
			try (Writer owrtr = new OutputStreamWriter(new FileOutputStream(foldername+"/EXPORT.DONE"), "UTF-8")) {
				owrtr.write("Export Time : " + new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss").format(new Date()));
			}
		} catch (Exception ex) {
			cat.error("Could not create DONE file: "+foldername+"/EXPORT.DONE");
			throw new YFCException(ex);
		}
	}

	/**
	 * Delete the done file if it exists
	 */
	public void deleteExportDoneFile() {
		// Failures are only logged and printed, so callers go on regardless of whether the marker
		// was removed.
		try {
			File done = new File(foldername+"/EXPORT.DONE");
			if (done.exists())
				done.delete();
		} catch (Exception ex) {
			cat.error("Could not delete DONE file: "+foldername+"/EXPORT.DONE. Proceed with CDT.");
			ex.printStackTrace();
		}
	}
}
