package com.pelmevel.interop.services.ftp;

import com.pelmevel.interop.services.PollingService;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ff.FFServiceMessage;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.interop.services.ftp.filter.PostDownloadUnzipFilter;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Poller of an FTP receiver node, every PollingFrequency seconds: each file of the remote completion
 * directory whose name ends with the remote completion suffix is downloaded into the local staging
 * directory and deleted on the server, then unzipped into the local completion directory when the
 * node compresses, or moved there. Each file of the local completion directory not yet ending with
 * the local completion suffix is handed to the flow as a message, then given that suffix (deleted
 * when no suffix is set).
 */
class FTPReceiver extends PollingService {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FTPReceiver.class);

	private final FTPConfigurationDescriptor.FTPBaseConfig config;
	private final FTPContext.Mediator mediator;

	FTPReceiver(FTPConfigurationDescriptor.FTPBaseConfig config, FTPContext.Mediator mediator) {
		super("FTPReceiver_" + config.getSubFlowName());
		this.config = config;
		this.mediator = mediator;
		mediator.registerService(this);
	}

	public void run() {
		while (running) {
			boolean read = false;
			try {
				download();
				read = handOn();
			} catch (Exception e) {
				cat.error("Could not poll " + config, e);
			}
			if (read)
				busy();
			else
				waiting();
			if (!pause(Math.max(1, config.getPollingFrequency()) * 1000L))
				return;
		}
	}

	private void download() throws IOException {
		String dir = config.getRemoteCompletionDir();
		String suffix = config.getRemoteCompletionSuffix();
		List<File> fetched = new ArrayList<File>();
		FTPHandler ftp = FTPContext.connect(config);
		try {
			for (FTPFileHandler f : YFCCommon.isVoid(dir) ? ftp.listFiles() : ftp.listFiles(dir)) {
				if (!f.isFile() || (!YFCCommon.isVoid(suffix) && !f.getName().endsWith(suffix)))
					continue;
				File local = new File(config.getLocalStagingDir(), f.getName());
				String remote = FTPContext.remotePath(config, dir, f.getName());
				boolean ok;
				try (OutputStream out = new FileOutputStream(local)) {
					ok = ftp.retrieveFile(remote, out);
				}
				if (ok && ftp.deleteFile(remote)) {
					fetched.add(local);
				} else {
					cat.error("Could not fetch " + remote + " from " + config);
					local.delete();
				}
			}
		} finally {
			ftp.disconnect();
		}
		File done = new File(config.getLocalCompletionDir());
		for (File local : fetched) {
			if (config.getCompress()) {
				new PostDownloadUnzipFilter(done).doFilter(local);
				local.delete();
			} else if (!local.renameTo(new File(done, local.getName()))) {
				throw new IOException("Could not move " + local + " to " + done);
			}
		}
	}

	private boolean handOn() throws IOException {
		String suffix = config.getLocalCompletionSuffix();
		File[] files = new File(config.getLocalCompletionDir()).listFiles();
		if (files == null)
			return false;
		Arrays.sort(files);
		boolean read = false;
		for (File f : files) {
			if (!running)
				break;
			if (!f.isFile() || (!YFCCommon.isVoid(suffix) && f.getName().endsWith(suffix)))
				continue;
			read = true;
			FFServiceMessage m = new FFServiceMessage();
			m.setFlowName(config.getFlowName());
			m.setSubFlowName(config.getSubFlowName());
			m.setXMLData(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			mediator.processMessage(this, m);
			if (YFCCommon.isVoid(suffix) ? !f.delete() : !f.renameTo(new File(f.getPath() + suffix)))
				throw new IOException("Could not mark " + f + " as handed on");
		}
		return read;
	}

	public ServiceDescriptor getServiceDescriptor() {
		return config;
	}

	public String getServiceId() {
		return config.toString();
	}
}
