/*
 * Carries a multipart upload from request to disk: upload validates the request, then for each
 * file part cuts the submitted name down to its last segment, hands name and size to the
 * subclass's performValidations, and calls store. store builds a new PLTFileHandlerObj from system
 * properties for each file and asks the subclass for the target directory, which it creates. It
 * may swap the source stream for the scanner's quarantine copy, then writes the bytes raw or
 * through the encoder. Subclasses supply the checks, location and response writing, and can use
 * isFileNameValid, validateSize and validateForType as ready-made checks.
 */
package com.obbenor.woodstock.util.frame.file.base;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Takes the files of a multipart request and stores each under the upload directory
 * (sc.file.upload.dir) at the location getFileUploadLocation gives (relative to it), scanned and
 * encoded when a scanner and an encoder are set up. The limits are sc.file.upload.max.size (bytes,
 * no limit when unset) and sc.file.upload.allowed.types (comma separated extensions, any type when
 * unset).
 */
public abstract class PLTFileUploadProvider {

	public abstract void init(ServletContext context) throws Exception;

	public abstract void validateRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;

	public abstract void performValidations(String fileName, long fileSize) throws Exception;

	/** The directory for the file, relative to the upload directory. */
	public abstract String getFileUploadLocation(HttpServletRequest request, PLTFileHandlerObj fileUploadHandler);

	public abstract void sendResponse(HttpServletRequest request, HttpServletResponse response,
			Map<String, PLTFileUploadResponse> responseMap);

	public abstract void sendException(HttpServletRequest request, HttpServletResponse response, Exception ex);

	protected abstract String getUserId(HttpServletRequest request);

	protected abstract boolean checkLogin(HttpServletRequest req);

	protected String getFileAttachmentProperty(String propertyKey) {
		return YFSSystem.getProperty(propertyKey);
	}

	/**
	 * Stores every file part of the request and sends the responses, keyed by part name; the
	 * first failure stops the upload and is sent instead.
	 */
	public void upload(HttpServletRequest request, HttpServletResponse response) {
		try {
			validateRequest(request, response);
			Map<String, PLTFileUploadResponse> responses = new LinkedHashMap<String, PLTFileUploadResponse>();
			// Parts without a submitted file name, such as plain form fields, are skipped below.
			for (Part part : request.getParts()) {
				String submitted = part.getSubmittedFileName();
				if (submitted == null) {
					continue;
				}
				// Backslashes become slashes first, so "C:\docs\a.txt" yields "a.txt" on any
				// platform; only the last path segment is kept.
				String fileName = new File(submitted.replace('\\', '/')).getName();
				// A throw here ends the loop, but files of earlier parts are already written by
				// then.
				performValidations(fileName, part.getSize());
				InputStream is = part.getInputStream();
				try {
					// A repeated part name replaces the earlier response, which keeps its original
					// position in the LinkedHashMap.
					responses.put(part.getName(), store(request, fileName, is));
				} finally {
					is.close();
				}
			}
			sendResponse(request, response, responses);
		} catch (Exception e) {
			// Every exception, including one from sendResponse, ends here; nothing is rethrown to
			// the caller.
			sendException(request, response, e);
		}
	}

	private PLTFileUploadResponse store(HttpServletRequest request, String fileName, InputStream is)
			throws IOException, PLTFileAttachmentException {
		// With no upload directory set, new File(null, location) resolves the location against the
		// working directory.
		String uploadDir = getFileAttachmentProperty("sc.file.upload.dir");
		PLTFileHandlerObj handler = PLTFileAttachmentUtil.initializeFileHandler(uploadDir,
				getFileAttachmentProperty("sc.file.upload.quarantine.dir"),
				getFileAttachmentProperty("sc.file.upload.virus.scanner"),
				getFileAttachmentProperty("sc.file.upload.encoder"), fileName);
		handler.setFileAction(PLTFileHandlerObj.UPLOAD);
		String location = getFileUploadLocation(request, handler);
		File dir = new File(uploadDir, location);
		// An existing directory is accepted; otherwise mkdirs must succeed or PLTF005 is thrown.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new PLTFileAttachmentException("PLTF005", "Could not create upload directory " + location);
		}
		InputStream source = is;
		if (handler.isVirusScannerAvbl()) {
			// Status "failure" throws PLTF008 and "success" stores the quarantine copy; any other
			// status keeps the part stream the scanner was given.
			PLTVirusScanResponse scan = handler.getVirusScannerImpl().scan(is, handler);
			if ("failure".equals(scan.getStatusCode())) {
				throw new PLTFileAttachmentException("PLTF008", scan.getStatusMessage());
			}
			if ("success".equals(scan.getStatusCode())) {
				File scanned = handler.getScannedFile();
				if (scanned == null || !scanned.exists()) {
					throw new PLTFileAttachmentException("PLTF004",
							"File is not found in the Quarantine directory specified after Virus scan");
				}
				// For quarantine directory "/q" and file "a.txt" the copy read is "/q/a.txt".
				source = new FileInputStream(scanned);
			}
		}
		File target = new File(dir, fileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(target);
			if (handler.isEncoderAvbl()) {
				handler.getEncoderImpl().encode(source, os);
			} else {
				PLTFileAttachmentUtil.writeToStream(source, os);
			}
		} finally {
			if (os != null) {
				os.close();
			}
			// Only a quarantine stream opened here is closed here; the part stream is closed in
			// upload.
			if (source != is) {
				source.close();
			}
		}
		// The size is the stored file's length, so with an encoder it is the encoded size.
		return new PLTFileUploadResponse(fileName, location, extension(fileName), target.length());
	}

	private static String extension(String fileName) {
		int i = fileName.lastIndexOf('.');
		// "Report.PDF" gives "pdf", "a.tar.gz" gives "gz", "README" gives "".
		return i < 0 ? "" : fileName.substring(i + 1).toLowerCase();
	}

	/** A plain name: not empty, no path parts, no control characters. */
	protected boolean isFileNameValid(String fileName) {
		// "." and ".." are rejected because they name the directory itself or its parent.
		if (YFCCommon.isStringVoid(fileName) || fileName.equals(".") || fileName.equals("..")) {
			return false;
		}
		for (int i = 0; i < fileName.length(); i++) {
			char c = fileName.charAt(i);
			if (c == '/' || c == '\\' || c == ':' || Character.isISOControl(c)) {
				return false;
			}
		}
		return true;
	}

	/** Long.MAX_VALUE when sc.file.upload.max.size is not set. */
	protected long getMaxFileSize() {
		String max = getFileAttachmentProperty("sc.file.upload.max.size");
		// A value that is not a number throws NumberFormatException; "0" lets only empty files
		// pass.
		return YFCCommon.isStringVoid(max) ? Long.MAX_VALUE : Long.parseLong(max.trim());
	}

	protected boolean validateSize(long fileSize) {
		return fileSize <= getMaxFileSize();
	}

	protected String getAllowedFileTypesAsString() {
		String types = getFileAttachmentProperty("sc.file.upload.allowed.types");
		return types == null ? "" : types.trim();
	}

	protected boolean validateForType(String fileName) {
		String types = getAllowedFileTypesAsString();
		if (types.length() == 0) {
			return true;
		}
		String ext = extension(fileName);
		// Entries match without regard to case and with an optional leading dot: ".PDF, doc"
		// allows "x.pdf" and "y.DOC".
		for (String t : types.split(",")) {
			String type = t.trim().toLowerCase();
			if (type.startsWith(".")) {
				type = type.substring(1);
			}
			if (type.equals(ext)) {
				return true;
			}
		}
		return false;
	}
}
