package com.obbenor.woodstock.util.frame.file.impl;

import com.obbenor.woodstock.util.frame.file.base.PLTFileHandlerObj;
import com.pelmevel.shared.dbclasses.PLT_File_DataDBHome;
import com.pelmevel.shared.dbi.PLT_File_Data;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Session and storage helpers of the file providers and of the file attachment records.
 */
public class PLTFileAttachmentUtil2 {

	private static final SecureRandom random = new SecureRandom();

	/** A session exists and holds a logged in user (UserId or CurrentUser). */
	public static boolean checkLogin(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session != null
				&& (!YFCCommon.isVoid(session.getAttribute("UserId")) || session.getAttribute("CurrentUser") != null);
	}

	public static String getUserId(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		String user = (String) session.getAttribute("UserId");
		if (YFCCommon.isVoid(user) && session.getAttribute("CurrentUser") != null) {
			user = ((YFCElement) session.getAttribute("CurrentUser")).getAttribute("Loginid");
		}
		return user;
	}

	/** sc.file.upload.dir must name a directory (PLTF001 when it is not set, PLTF005 when it is no directory). */
	public static void validateYfsProperties() {
		String dir = YFSSystem.getProperty("sc.file.upload.dir");
		if (YFCCommon.isStringVoid(dir)) {
			throw new YFCException("PLTF001", "sc.file.upload.dir is not set");
		}
		if (!new File(dir).isDirectory()) {
			throw new YFCException("PLTF005", "sc.file.upload.dir is not a directory: " + dir);
		}
	}

	/**
	 * A new directory name for one upload, relative to the upload directory: the user id (when
	 * there is one) and a time stamp with a random part.
	 */
	public static String getFileUploadLocation(HttpServletRequest request, PLTFileHandlerObj fileUploadHandler) {
		String user = getUserId(request);
		String unique = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.format("%06d", random.nextInt(1000000));
		if (YFCCommon.isStringVoid(user)) {
			return unique;
		}
		return user.replaceAll("[^A-Za-z0-9_-]", "_") + File.separator + unique;
	}

	/**
	 * Stores the file at fileLocation as the data record (PLT_FILE_DATA) of the attachment key.
	 */
	public static void uploadFile(YFCDBContext ctx, String fileAttachmentKey, String fileLocation) throws IOException {
		File f = new File(fileLocation);
		if (!f.isFile()) {
			throw new YFCException("PLTF004", "File not found: " + fileLocation);
		}
		PLT_File_Data data = PLT_File_Data.newInstance(ctx);
		data.setFile_Attachment_Key(fileAttachmentKey);
		data.setFile_Data(Files.readAllBytes(f.toPath()));
		PLT_File_DataDBHome.getInstance().insert(ctx, data);
	}
}
