/*
 * Speaks plain FTP through a commons-net FTPClient, one client per handler. initialize connects,
 * logs in and sets the transfer type. The file operations pass straight through to the client and
 * return its boolean results, so a refusal shows up as false rather than as an exception.
 */
package com.pelmevel.interop.services.ftp;

import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTPHandler over plain FTP (commons-net, passive mode), with the server, port, user, password and
 * transfer type (binary or ASCII) of the config. A refused login or transfer type is an IOException
 * carrying the server's reply.
 */
public class FTPHandlerImpl implements FTPHandler {

	private final FTPConfigurationDescriptor.FTPBaseConfig config;
	/**
	 * One client per handler, so each handler is a single connection; FTPContext.connect makes a
	 * new handler for each use.
	 */
	private final FTPClient client = new FTPClient();

	public FTPHandlerImpl(FTPConfigurationDescriptor.FTPBaseConfig config) {
		this.config = config;
	}

	public void initialize() throws IOException {
		client.connect(config.getServerName(), config.getPort());
		// The checks short-circuit in order (connect reply, then login, then file type), so the
		// first failure skips the rest; the type is binary when IsBinaryTransfer is set and ASCII
		// otherwise.
		if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(config.getUserId(), config.getPassword())
				|| !client.setFileType(config.getIsBinaryTransfer() ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE)) {
			// The reply is read before disconnect, because logging out would replace it with the
			// reply to the logout.
			String reply = client.getReplyString();
			disconnect();
			throw new IOException("FTP " + config.getServerName() + ":" + config.getPort() + ": " + reply);
		}
		// Set only after a successful login; the client then uses passive data connections for
		// later listings and transfers.
		client.enterLocalPassiveMode();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void disconnect() throws IOException {
		// Does nothing when not connected, so calling it twice, or after a failed initialize, is
		// harmless.
		if (client.isConnected()) {
			try {
				client.logout();
			} finally {
				// Runs in a finally block, so the socket closes even if logout throws.
				client.disconnect();
			}
		}
	}

	public boolean changeWorkingDirectory(String dir) throws IOException {
		return client.changeWorkingDirectory(dir);
	}

	public FTPFileHandler[] listFiles() throws IOException {
		return handlers(client.listFiles());
	}

	public FTPFileHandler[] listFiles(String dir) throws IOException {
		return handlers(client.listFiles(dir));
	}

	/**
	 * Maps each entry one for one and keeps the server's order; isFile is false for directories
	 * and links.
	 */
	private static FTPFileHandler[] handlers(FTPFile[] entries) {
		FTPFileHandler[] files = new FTPFileHandler[entries.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new FTPFileHandler(entries[i].getName(), entries[i].isFile());
		}
		return files;
	}

	/**
	 * False when the server refuses the upload, so callers must check the result.
	 */
	public boolean storeFile(String remoteFile, InputStream is) throws IOException {
		return client.storeFile(remoteFile, is);
	}

	public boolean deleteFile(String remoteFile) throws IOException {
		return client.deleteFile(remoteFile);
	}

	public boolean retrieveFile(String remoteFile, OutputStream os) throws IOException {
		return client.retrieveFile(remoteFile, os);
	}

	public boolean rename(String from, String to) throws IOException {
		return client.rename(from, to);
	}
}
