/*
 * Wraps a commons-net FTPClient as one session: the constructor connects and logs in, then the
 * object serves directory changes, transfers and listings until logout disconnects it. Each server
 * step goes through check, which throws an FTPException carrying the server's last reply when the
 * step reports false. When verbose, check also logs that reply at debug level.
 */
package com.pelmevel.util;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * One logged-in FTP session (commons-net) for YFCFtpConnector: change the remote directory, store,
 * retrieve and list files, log out. A refused reply ends in an FTPException carrying the server's reply.
 */
public class FTPBean {
	public static final int ASCII = FTP.ASCII_FILE_TYPE;
	public static final int BINARY = FTP.BINARY_FILE_TYPE;

	private static YFCLogCategory cat = YFCLogCategory.instance(FTPBean.class);
	private final FTPClient client = new FTPClient();
	private final boolean verbose;

	public FTPBean(String host, int port, String userId, String password, boolean verbose) throws IOException, FTPException {
		this.verbose = verbose;
		client.connect(host, port);
		// ready turns true only after both the greeting and the login succeed. Otherwise the
		// finally block disconnects, so a failed constructor leaves no open connection.
		boolean ready = false;
		try {
			check(FTPReply.isPositiveCompletion(client.getReplyCode()), "connect " + host + ":" + port);
			check(client.login(userId, password), "login " + userId);
			ready = true;
		} finally {
			if (!ready) {
				try {
					client.disconnect();
				} catch (IOException e) {
					// the original failure is the one reported
				}
			}
		}
		// Passive mode is set after login and applies to the data connections of later transfers
		// and listings.
		client.enterLocalPassiveMode();
	}

	public void setRemoteDirectory(String dir) throws IOException, FTPException {
		if (dir != null && dir.length() > 0) {
			check(client.changeWorkingDirectory(dir), "cd " + dir);
		}
	}

	public void storeFile(String remoteName, String localPath, int mode) throws IOException, FTPException {
		// The transfer type (ASCII or BINARY above) is sent before every transfer, since the
		// client keeps whichever type was set last.
		check(client.setFileType(mode), "type " + mode);
		try (InputStream in = new FileInputStream(localPath)) {
			check(client.storeFile(remoteName, in), "put " + localPath);
		}
	}

	public void retrieveFile(String remoteName, String localDir, String localName, int mode) throws IOException, FTPException {
		check(client.setFileType(mode), "type " + mode);
		try (OutputStream out = new FileOutputStream(new File(localDir, localName))) {
			check(client.retrieveFile(remoteName, out), "get " + remoteName);
		}
	}

	/** The names in the remote directory, or those matching the token (a name or pattern) when one is given. */
	public List listRemoteDirectory(String token) throws IOException, FTPException {
		// When listNames returns null, this returns an empty list.
		String[] names = token == null ? client.listNames() : client.listNames(token);
		return names == null ? new ArrayList() : new ArrayList(Arrays.asList(names));
	}

	public void logout() throws IOException, FTPException {
		// disconnect runs in finally, so the socket closes even when logout throws.
		try {
			client.logout();
		} finally {
			client.disconnect();
		}
	}

	private void check(boolean ok, String what) throws FTPException {
		if (verbose && cat.isDebugEnabled()) {
			cat.debug(what + ": " + client.getReplyString());
		}
		if (!ok) {
			throw new FTPException(what + ": " + client.getReplyString());
		}
	}
}
