/*
 * Extends the file attachment record so that its location is kept under the configured upload
 * directory, and the referenced file's contents are loaded into file data rows after each insert,
 * update or batch add. setFile_Location prefixes the sc.file.upload.dir property and refuses paths
 * that resolve outside it. readXML lets a NewFileName attribute replace the file name.
 * handleFileUpload runs after every write: update paths first delete the attachment's old data
 * rows, and insert paths append the file name when the location is an existing directory.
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

public class PLT_File_AttachmentImpl extends PLT_File_Attachment {

	private static final String NEW_FILE_NAME = "NewFileName";
	private static final YFCLogCategory cat = YFCLogCategory.instance(PLT_File_AttachmentImpl.class);

	public PLT_File_Attachment readXML(YFCElement element) {
		PLT_File_Attachment oldFileAttachment = super.readXML(element); 
		// A present, non-void NewFileName overrides the name set by the parent, whose return value
		// is passed back unchanged.
		if (element.hasAttribute(NEW_FILE_NAME) && !YFCUtils.isVoid(element.getAttribute(NEW_FILE_NAME))) {
			setFile_Name(element.getAttribute(NEW_FILE_NAME));	
		}
		return oldFileAttachment;
	}

	public void setFile_Location(String aValue) {			
		// A void value is ignored, so the stored location stays as it was.
		if (!YFCCommon.isStringVoid(aValue)) {
			String fileUploadDir = YFCConfigurator.getInstance().getProperty("sc.file.upload.dir");
			if (YFCCommon.isStringVoid(fileUploadDir)) {
				YFCException ex = new YFCException("PLTF001");
				throw ex;
			}
			// For example, upload dir /data/up and value a/b.txt give /data/up/a/b.txt, while ../x
			// resolves outside the base and is refused.
			String actualFileLocation = fileUploadDir + File.separator + aValue;
			boolean withinUploadDir;
			try {
				withinUploadDir = isWithinDirectory(fileUploadDir, actualFileLocation);
			} catch (IOException ioe) {
				throw new YFCException(ioe);
			}
			if (!withinUploadDir) {
				throw new YFCException(new IllegalArgumentException("File location is outside the upload directory: " + aValue));
			}
			super.setFile_Location(actualFileLocation);
		}
	}

	private static boolean isWithinDirectory(String baseDir, String path) throws IOException {
		// Canonical paths resolve .. segments and links before the prefix test.
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		if (targetPath.equals(basePath))
			return true;
		// Adding the separator stops a sibling such as /data/up2 from matching base /data/up by
		// plain prefix.
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return targetPath.startsWith(basePath);
	}

	public void insert() {
		// The parent write runs first and the upload follows. The false flag marks an insert, so
		// no old data rows are deleted.
		super.insert();
		handleFileUpload(false);
	}

	public void addToBatchForInsert() {
		super.addToBatchForInsert();
		handleFileUpload(false);
	}

	public void update() {
		// The true flag makes handleFileUpload delete the attachment's old data rows before
		// uploading again.
		super.update();
		handleFileUpload(true);
	}

	public void addToBatch() {
		super.addToBatch();
		handleFileUpload(true);
	}

	private void deleteFileDataRecords( YFCDBContext ctx, String fileAttachmentKey) {
		PLTQueryBuilder pltQry = new PLTQueryBuilder();
		pltQry.appendString("FILE_ATTACHMENT_KEY", "=", fileAttachmentKey);
		PLT_File_DataDBHome.getInstance().deleteWithWhere(ctx, pltQry);
	}

	private void handleFileUpload(boolean bIsUpdate) {
		String fileLocation = getFile_Location();
		// With no location there is nothing to upload, so the record is written without file data.
		if (YFCCommon.isStringVoid(fileLocation)) {
			cat.debug(" file location not specified.");
			return;
		}
		YFCDBContext ctx = getDBContext();
		String fileAttachmentKey = getFile_Attachment_Key();			
		try {						
			if (bIsUpdate){
				cat.debug(" deleting file data records for file attachment key : " + fileAttachmentKey);
				deleteFileDataRecords(ctx, fileAttachmentKey);
			} else {
				File oFile = new File(fileLocation);
				if (oFile != null) {
					if (oFile.exists()) {
						// Only insert paths turn a directory location into a file inside it.
						// Update paths upload from the stored location as it is.
						if (oFile.isDirectory()) {
							// file location came without file name
							if (fileLocation.endsWith(File.separator))
								fileLocation = fileLocation + getFile_Name();
							else
								fileLocation = fileLocation + File.separator + getFile_Name();
						}
					}
				}
			}				
			cat.debug(" creating file data records for file attachment key : " + fileAttachmentKey);
			PLTFileAttachmentUtil2.uploadFile(ctx, fileAttachmentKey, fileLocation);
		} catch (Exception ex) {
			// Any failure, including one from the data row deletion, is rethrown wrapped in a
			// YFCException.
			throw new YFCException(ex);
		}
	}
}
