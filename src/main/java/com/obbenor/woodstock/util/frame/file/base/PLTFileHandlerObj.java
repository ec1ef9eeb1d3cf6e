package com.obbenor.woodstock.util.frame.file.base;

import java.io.File;

/**
 * What one upload or download of a file works with: the upload and quarantine directories, the
 * virus scanner and encoder set up (if any), the file's key or name, whether the content is
 * encoded, and the action.
 */
public class PLTFileHandlerObj {

	public static final int UPLOAD = 1;
	public static final int DOWNLOAD = 2;

	private final String uploadDir;
	private final String quarantineDir;
	private final IPLTVirusScanner virusScannerImpl;
	private final IPLTFileEncoder encoderImpl;
	private final String fileId;
	private boolean encoded = false;
	private int fileAction = UPLOAD;

	public PLTFileHandlerObj(String uploadDir, String quarantineDir, IPLTVirusScanner virusScannerImpl,
			IPLTFileEncoder encoderImpl, String fileId) {
		this.uploadDir = uploadDir;
		this.quarantineDir = quarantineDir;
		this.virusScannerImpl = virusScannerImpl;
		this.encoderImpl = encoderImpl;
		this.fileId = fileId;
	}

	public String getUploadDir() {
		return uploadDir;
	}

	public String getQuarantineDir() {
		return quarantineDir;
	}

	/** The file key (download) or file name (upload) the handler is for. */
	public String getFileId() {
		return fileId;
	}

	public boolean isVirusScannerAvbl() {
		return virusScannerImpl != null;
	}

	public IPLTVirusScanner getVirusScannerImpl() {
		return virusScannerImpl;
	}

	public boolean isEncoderAvbl() {
		return encoderImpl != null;
	}

	public IPLTFileEncoder getEncoderImpl() {
		return encoderImpl;
	}

	public boolean isEncoded() {
		return encoded;
	}

	public void setEncoded(boolean encoded) {
		this.encoded = encoded;
	}

	public int getFileAction() {
		return fileAction;
	}

	public void setFileAction(int fileAction) {
		this.fileAction = fileAction;
	}

	/** Where a scanner leaves the scanned copy: the file id in the quarantine directory. */
	public File getScannedFile() {
		return quarantineDir == null || fileId == null ? null : new File(quarantineDir, fileId);
	}
}
