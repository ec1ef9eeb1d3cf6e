/*
 * Keeps file attachment records in step with their content, which is stored as file data rows
 * keyed by the attachment key. Locations are taken relative to the sc.file.upload.dir setting and
 * refused if they resolve outside it. insert uploads the file after the attachment row is written.
 * update deletes the existing data rows and uploads again. readXML lets a NewFileName attribute
 * replace the file name after the base class has read the element.
 */
package com.pelmevel.ycp.customdb;

import com.obbenor.woodstock.util.frame.file.impl.PLTFileAttachmentUtil2;
import com.pelmevel.shared.dbclasses.PLT_File_DataDBHome;
import com.pelmevel.shared.dbi.PLT_File_Attachment;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.IOException;

public class PLT_File_AttachmentImpl extends PLT_File_Attachment
{
	 private static final String NEW_FILE_NAME="NewFileName";
	/* (non-Javadoc)
	 * @see com.pelmevel.shared.dbi.PLT_File_Attachment#readXML(com.pelmevel.yfc.dom.YFCElement)
	 */
	public PLT_File_Attachment readXML(YFCElement element)
	{
		PLT_File_Attachment oldFileAttachment = super.readXML(element);
		
		// Applied after super.readXML, so a non-blank NewFileName overrides any file name set
		// there. The base class's return value is passed back unchanged.
		if( element.hasAttribute(NEW_FILE_NAME) && !YFCUtils.isVoid(element.getAttribute(NEW_FILE_NAME)))
		{
			setFile_Name(element.getAttribute(NEW_FILE_NAME));
		}
		return oldFileAttachment;
	}
	
	/**
	 * The file location is relative to the configured sc.file.upload.dir, so
	 * append it.
	 * 
	 */	
	public void setFile_Location(String aValue)
	{
		// A blank value is ignored entirely: the current location stays and the setting is not
		// read.
		if(!YFCCommon.isStringVoid(aValue))
		{
			String fileUploadDir = YFCConfigurator.getInstance().getProperty("sc.file.upload.dir");
			// Without the setting, PLTF001 is raised before anything is stored.
			if(YFCCommon.isStringVoid(fileUploadDir))
			{
				YFCException ex = new YFCException("PLTF001");
				throw ex;
			}
			// For example, directory /data/up and value a/b.txt give /data/up/a/b.txt, which is
			// what gets stored.
			String actualFileLocation = fileUploadDir + File.separator + aValue;
			// A value such as ../x.txt resolves to /data/x.txt and is rejected, and the error
			// carries the value as given.
			if(!isInsideDirectory(fileUploadDir, actualFileLocation))
			{
				YFCException ex = new YFCException(new IllegalArgumentException("File location is outside of sc.file.upload.dir"));
				ex.setAttribute("FileLocation", aValue);
				throw ex;
			}
			super.setFile_Location(actualFileLocation);
		}
	}

	private static boolean isInsideDirectory(String baseDir, String path)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/upload2 from matching /data/up.
			// The directory itself also fails, because /data/up does not start with /data/up/.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch(IOException e)
		{
			// If either path can't be made canonical, it is treated as outside, so the location is
			// rejected.
			return false;
		}
	}
	
	public void insert() 
	{
		// The attachment row is written first, and the file data rows are then created under its
		// key.
		super.insert();

		String fileLocation = getFile_Location();
		// With no location, only the attachment row is written and no file data is created.
		if( YFCCommon.isStringVoid(fileLocation) )
		{
			cat.debug(" file location not specified...not creating file data records ");
			return;
		}
		
		YFCDBContext ctx = this.getDBContext();
		String fileAttachmentKey = getFile_Attachment_Key();
		try
		{
			cat.debug(" creating file data records for file attachment key : " + fileAttachmentKey);
			PLTFileAttachmentUtil2.uploadFile(ctx, fileAttachmentKey, fileLocation );
		}
		catch(Exception ex)
		{
			throw new YFCException(ex);
		}
	}
	
	public void update() 
	{
		super.update();

		String fileLocation = getFile_Location();
		if( YFCCommon.isStringVoid(fileLocation) )
		{
			cat.debug(" file location not specified ");
			return;
		}
		
		YFCDBContext ctx = this.getDBContext();
		String fileAttachmentKey = getFile_Attachment_Key();
		try
		{
			cat.debug(" deleting file data records for file attachment key : " + fileAttachmentKey);
			// Existing rows for this key are removed first, so after the upload the rows hold only
			// the new content.
			deleteFileDataRecords(ctx, fileAttachmentKey);
			
			cat.debug(" creating file data records for file attachment key : " + fileAttachmentKey);
			PLTFileAttachmentUtil2.uploadFile(ctx, fileAttachmentKey, fileLocation );
		}
		catch(Exception ex)
		{
			throw new YFCException(ex);
		}
	}

	private void deleteFileDataRecords(YFCDBContext ctx, String fileAttachmentKey)
	{
		// Deletes every PLT_File_Data row whose FILE_ATTACHMENT_KEY matches, in the caller's
		// context.
		PLTQueryBuilder pltQry = new PLTQueryBuilder();
		pltQry.appendString("FILE_ATTACHMENT_KEY", "=", fileAttachmentKey);
		PLT_File_DataDBHome.getInstance().deleteWithWhere(ctx, pltQry);
	}
	
    private static final YFCLogCategory cat = YFCLogCategory.instance(PLT_File_AttachmentImpl.class);

}
