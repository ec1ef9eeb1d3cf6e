package com.pelmevel.interop.services.ftp;

/**
 * One entry of a remote directory listing: its name and whether it is a regular file.
 */
public class FTPFileHandler {

	private final String name;
	private final boolean file;

	public FTPFileHandler(String name, boolean file) {
		this.name = name;
		this.file = file;
	}

	public String getName() { return name; }
	public boolean isFile() { return file; }
}
