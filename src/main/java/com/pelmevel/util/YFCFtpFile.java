package com.pelmevel.util;

/**
 * One file of an FTP transfer (YFCFtpConnector.put/get): local directory and name, remote
 * directory and name, and the transfer mode (see FTPBean).
 */
public class YFCFtpFile {
	public String localDir;
	public String localFileName;
	public String destDir;
	public String destFileName;
	public int mode = FTPBean.BINARY;
	/** true: get the one file destFileName; false: every file of destDir matching destFileName (all when empty). */
	public boolean fullName = true;
}
