/*
 * Manages the folder's cdt_metadata.xml root element, which holds the passphrase hash, its salt
 * and the partial-comparison flag. The element is loaded on first use from the file, or created
 * empty as "Metadata". Changes stay in memory until persist writes the file back, together with a
 * version hash and a copy of the install's version properties.
 */
package com.pelmevel.tools.ydk.config;

import com.obbenor.woodstock.util.PasswordUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class XMLMetadata 
{
	private YFCElement metadata = null;
	private final String folderName;
	/**
	 * Set only by setPassphrase: true when the stored passphrase replaced none.
	 */
	private boolean isNewPassphrase;	//A new passphrase is just being set
	public XMLMetadata(String folderName) 
	{
		this.folderName = folderName;		
	}

	public boolean isNewPassphrase()
	{
		ensureMetadata();
		// True when no passphrase is stored or one was first set in this instance.
		return !metadata.hasAttribute("Passphrase") || isNewPassphrase;
	}
	
	public boolean testPassphrase(String pass)
	{
		ensureMetadata();
		
		String encpass= metadata.getAttribute("Passphrase");
		String salt = metadata.getAttribute("Salt");
		
		if(encpass==null)
		{
			// With nothing stored, only a null passphrase matches.
			return pass==null;
		}		
		
		return PasswordUtil.passwordsMatch(pass, encpass, salt);
	}

	public void setPassphrase(String pass) 
	{
		ensureMetadata();

		// A null passphrase removes both the hash and the salt and leaves the new-passphrase flag
		// as it was.
		if(pass==null)
		{
			metadata.removeAttribute("Passphrase");
			metadata.removeAttribute("Salt");
		}
		else
		{	
			// Checked before the attributes are written, so it records whether a passphrase
			// existed beforehand.
			isNewPassphrase = !metadata.hasAttribute("Passphrase");
			
			// A fresh salt is drawn on every call, so the same passphrase is stored under a
			// different hash each time.
			byte[] bSalt  = PasswordUtil.getSalt();
			String encPass = PasswordUtil.hashPassword(pass, bSalt);
			String sSalt = PasswordUtil.getEncodedSalt(bSalt);
		
			metadata.setAttribute("Passphrase", encPass);
			metadata.setAttribute("Salt", sSalt);
		}
	}
	public void setIsCompleteSynch(boolean b)
	{
		ensureMetadata();
		// Stored inverted: a complete synch writes IsPartialComparison=false.
		metadata.setAttribute("IsPartialComparison", !b);
	}
	public boolean isCompleteSynch()
	{
		ensureMetadata();
		return !metadata.getBooleanAttribute("IsPartialComparison");
	}
	/**
	 * Loads the element only once, so later changes to the file on disk are not seen.
	 */
	private void ensureMetadata() {
		if (metadata == null) {
			File metaFile = new File(folderName, "cdt_metadata.xml");
			if(metaFile.exists())
			{
				metadata = YFCDocument.getDocumentForXMLFile(metaFile.getAbsolutePath()).getDocumentElement();
			}
			else
			{
				metadata = YFCDocument.createDocument("Metadata").getDocumentElement();
			}
		}
	}
	public void persist() 
	{
		ensureMetadata();
		// Version info is written first; an exception there stops the metadata file from being
		// written.
		writeVersionInfo();
		File metaFile = new File(folderName, "cdt_metadata.xml");
		try {
			FileWriter w = new FileWriter(metaFile);
			try {
				w.write(metadata.getString());
			} finally {
				w.close();
			}
		} catch (IOException e) {
			YFCException ex = new YFCException(e);
			ex.setAttribute("FileName", metaFile.getAbsolutePath());
			throw ex;
		}
		
	}
	/**
	 * Write the SHA-256 hash of offeringversioninfo.properties to info.version in the folder
	 * and copy offeringversioninfo.properties into the folder, if the install has one.
	 */
	public void writeVersionInfo() {
		// The install directory comes from the si_config property, then the YFS_HOME system
		// property, then the INSTALL_DIR system property.
		String installDir = Manager.getProperty("si_config", "INSTALL_DIR");
		StringBuffer sb = new StringBuffer();
		if (YFCCommon.isVoid(installDir)){
			installDir = System.getProperty("YFS_HOME");
			if (YFCCommon.isVoid(installDir)){
				installDir = System.getProperty("INSTALL_DIR");
		}
		}
		File offeringVersionInfo = new File(installDir.toString() + File.separator + "properties" + File.separator + "offeringversioninfo.properties"); 
		if (offeringVersionInfo.exists()) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				DigestInputStream dis = new DigestInputStream(new FileInputStream(offeringVersionInfo), md);
				while(dis.read() != -1);
				md = dis.getMessageDigest();
				dis.close();
				byte[] hashBytes = md.digest();
				// Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 hash becomes
				// 64 characters.
				for (byte b : hashBytes) {
					sb.append(String.format("%02x", b));
				}
				FileWriter versionFile = new FileWriter(folderName + File.separator + "info.version");
				versionFile.write(sb.toString());
				versionFile.close();
				
				//copy the same properties file to the export directory
				File destOffering = new File(folderName + File.separator + "offeringversioninfo.properties");
				// Any existing copy is deleted first, because Files.copy without options fails
				// when the target exists.
				if (destOffering.exists()){
					destOffering.delete();
				}
				Files.copy(offeringVersionInfo.toPath(), destOffering.toPath());
			} catch(Exception ex) {
				throw new YFCException(ex);
			}
		} 
	}
}
