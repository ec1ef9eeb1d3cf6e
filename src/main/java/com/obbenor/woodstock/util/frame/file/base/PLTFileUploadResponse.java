package com.obbenor.woodstock.util.frame.file.base;

/**
 * One uploaded file: its name, its location relative to the upload directory, its type (the
 * extension) and its size on disk.
 */
public class PLTFileUploadResponse {

	private final String fileName;
	private final String fileLocationOnServer;
	private final String fileType;
	private final long fileSizeOnDisk;

	public PLTFileUploadResponse(String fileName, String fileLocationOnServer, String fileType, long fileSizeOnDisk) {
		this.fileName = fileName;
		this.fileLocationOnServer = fileLocationOnServer;
		this.fileType = fileType;
		this.fileSizeOnDisk = fileSizeOnDisk;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileLocationOnServer() {
		return fileLocationOnServer;
	}

	public String getFileType() {
		return fileType;
	}

	public long getFileSizeOnDisk() {
		return fileSizeOnDisk;
	}
}
