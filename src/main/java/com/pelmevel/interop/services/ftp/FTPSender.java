package com.pelmevel.interop.services.ftp;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.interop.services.ftp.filter.FTPFilter;
import com.pelmevel.interop.services.ftp.filter.PreUploadZipFilter;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDeadLockConfig;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sender of an FTP node: each message becomes a file of the local staging directory (zipped there
 * when the node compresses), is uploaded to the remote staging directory and then moved to the
 * remote completion directory, its name ending with the remote completion suffix. The local file
 * then moves to the local completion directory (with the local completion suffix), or is deleted
 * when none is set.
 */
class FTPSender implements Service {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FTPSender.class);

	private final FTPConfigurationDescriptor.FTPBaseConfig config;
	/** Idle (waiting for something to send) except while a send runs; idle since beginWaiting. */
	private volatile boolean waiting = true;
	private volatile long beginWaiting = System.currentTimeMillis();

	FTPSender(FTPConfigurationDescriptor.FTPBaseConfig config, FTPContext.Mediator mediator) {
		this.config = config;
		mediator.registerService(this);
	}

	synchronized ServiceMessage send(YFSEnvironment env, ServiceMessage msg) throws MessagingException {
		// as the file sender: nothing is sent for a transaction that rolls back, and an upload
		// cannot be undone by retrying
		if (env.isRollbackOnly())
			return msg;
		if (!YFCDeadLockConfig.isRetryEverythingEnabled())
			((YFSContext) env).setRollbackSafe(false);
		String name = config.getSubFlowName() + "_" + System.currentTimeMillis() + ".xml";
		File file = new File(config.getLocalStagingDir(), name);
		FTPFilter filter = config.getCompress() ? new PreUploadZipFilter(config.getLocalStagingDir()) : null;
		// busy while the file is written and uploaded, so the auto exit monitor sees it from another thread
		waiting = false;
		try {
			Files.write(file.toPath(), msg.getXMLData().getBytes(StandardCharsets.UTF_8));
			File upload = filter == null ? file : filter.doFilter(file);
			String remoteName = upload.getName();
			String suffix = config.getRemoteCompletionSuffix();
			if (!YFCCommon.isVoid(suffix) && !remoteName.endsWith(suffix))
				remoteName += suffix;
			String staging = FTPContext.remotePath(config, config.getRemoteStagingDir(), remoteName);
			String completion = FTPContext.remotePath(config, config.getRemoteCompletionDir(), remoteName);
			FTPHandler ftp = FTPContext.connect(config);
			try (InputStream in = new FileInputStream(upload)) {
				if (!ftp.storeFile(staging, in) || (!staging.equals(completion) && !ftp.rename(staging, completion)))
					throw new IOException("Could not upload " + upload + " to " + completion + " on " + config);
			} finally {
				ftp.disconnect();
			}
			if (filter != null)
				filter.finish();
			if (YFCCommon.isVoid(config.getLocalCompletionDir())) {
				file.delete();
			} else {
				String localSuffix = YFCCommon.isVoid(config.getLocalCompletionSuffix()) ? "" : config.getLocalCompletionSuffix();
				file.renameTo(new File(config.getLocalCompletionDir(), name + localSuffix));
			}
			cat.debug("Sent " + completion + " to " + config);
		} catch (IOException e) {
			throw new MessagingException(e);
		} finally {
			beginWaiting = System.currentTimeMillis();
			waiting = true;
		}
		return msg;
	}

	public void initialize() {
	}

	public void startService() {
	}

	public void stopService() {
	}

	public ServiceDescriptor getServiceDescriptor() {
		return config;
	}

	public String getServiceId() {
		return config.toString();
	}

	public boolean isWaiting() {
		return waiting;
	}

	public long timeSpentWaiting() {
		return System.currentTimeMillis() - beginWaiting;
	}
}
