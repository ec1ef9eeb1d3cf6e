/*
 * Speaks SFTP through JSch: initialize opens a password-authenticated session and then an sftp
 * channel, and every operation runs on that channel. Each operation turns an SftpException into an
 * IOException and otherwise returns true, so failure is always an exception and never a false
 * result. disconnect closes the channel and then the session.
 */
package com.pelmevel.interop.services.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * FTPHandler over SFTP (JSch's ChannelSftp), with the server, port, user and password of the
 * config. The host key must be known in ~/.ssh/known_hosts.
 */
public class SFTPHandlerImpl implements FTPHandler {

	private final FTPConfigurationDescriptor.FTPBaseConfig config;
	private Session session;
	private ChannelSftp channel;

	public SFTPHandlerImpl(FTPConfigurationDescriptor.FTPBaseConfig config) {
		this.config = config;
	}

	public void initialize() throws IOException {
		try {
			JSch jsch = new JSch();
			// Known hosts are loaded only when this file exists; otherwise none are set.
			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
			if (knownHosts.isFile())
				jsch.setKnownHosts(knownHosts.getPath());
			// The port comes from the config, which is 21 unless the node's Port attribute is set.
			session = jsch.getSession(config.getUserId(), config.getServerName(), config.getPort());
			session.setPassword(config.getPassword());
			session.connect();
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect();
		} catch (JSchException e) {
			// Closes whatever part was opened before the failure; the session and channel fields
			// still hold those objects.
			disconnect();
			throw new IOException(e);
		}
	}

	public boolean isConnected() {
		// False before initialize, because the channel is still null.
		return channel != null && channel.isConnected();
	}

	public void disconnect() throws IOException {
		// The null checks allow a call before initialize or after a failed one.
		if (channel != null)
			channel.disconnect();
		if (session != null)
			session.disconnect();
	}

	public boolean changeWorkingDirectory(String dir) throws IOException {
		try {
			channel.cd(dir);
			return true;
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}

	public FTPFileHandler[] listFiles() throws IOException {
		// "." is relative to the channel's current directory, which changeWorkingDirectory moves.
		return listFiles(".");
	}

	public FTPFileHandler[] listFiles(String dir) throws IOException {
		try {
			// The listing may include "." and ".."; these are directories, so they are reported as
			// non-files.
			List<ChannelSftp.LsEntry> entries = channel.ls(dir);
			FTPFileHandler[] files = new FTPFileHandler[entries.size()];
			for (int i = 0; i < files.length; i++) {
				ChannelSftp.LsEntry e = entries.get(i);
				// isReg is true only for regular files, so directories and links get false.
				files[i] = new FTPFileHandler(e.getFilename(), e.getAttrs().isReg());
			}
			return files;
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}

	public boolean storeFile(String remoteFile, InputStream is) throws IOException {
		try {
			channel.put(is, remoteFile);
			return true;
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}

	public boolean deleteFile(String remoteFile) throws IOException {
		try {
			channel.rm(remoteFile);
			return true;
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}

	public boolean retrieveFile(String remoteFile, OutputStream os) throws IOException {
		try {
			// Writes into the caller's stream, which the caller opens and closes.
			channel.get(remoteFile, os);
			return true;
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}

	public boolean rename(String from, String to) throws IOException {
		try {
			channel.rename(from, to);
			return true;
		} catch (SftpException e) {
			throw new IOException(e);
		}
	}
}
