package com.pelmevel.interop.services.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One connection to a remote (S)FTP server, set up from an FTPBaseConfig: connect with
 * initialize, then list, store, fetch, move and delete remote files, then disconnect.
 */
public interface FTPHandler {

	/** Connects and logs in. */
	public void initialize() throws IOException;

	public boolean isConnected();

	public void disconnect() throws IOException;

	public boolean changeWorkingDirectory(String dir) throws IOException;

	/** Entries of the current working directory. */
	public FTPFileHandler[] listFiles() throws IOException;

	public FTPFileHandler[] listFiles(String dir) throws IOException;

	/** Writes the stream to the remote path; true when stored. */
	public boolean storeFile(String remoteFile, InputStream is) throws IOException;

	public boolean deleteFile(String remoteFile) throws IOException;

	/** Copies the remote file into the stream; true when read. */
	public boolean retrieveFile(String remoteFile, OutputStream os) throws IOException;

	/** Moves a remote file, e.g. from the staging to the completion directory. */
	public boolean rename(String from, String to) throws IOException;
}
