package com.pelmevel.interop.services.ftp;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.MediatedServiceContext;
import com.pelmevel.interop.services.MediatorCallback;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.services.ff.FFServiceMessage;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Service context of the FTP transport: an FTPSender for each sender node and, for each receiver
 * node, one FTPReceiver per thread. Each registers itself with the mediator, which hands the files a
 * receiver fetched to the client and sends outgoing messages through the sender of their service id.
 */
class FTPContext extends MediatedServiceContext<FTPContext.Mediator> {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FTPContext.class);

	private final FTPConfigurationDescriptor cfg;

	FTPContext(FTPConfigurationDescriptor cfg) {
		super("FTPContext");
		this.cfg = cfg;
	}

	/** A connection to the node's server, over SFTP or plain FTP as the node says. */
	static FTPHandler connect(FTPConfigurationDescriptor.FTPBaseConfig c) throws IOException {
		FTPHandler ftp = c.getUseSFTP() ? new SFTPHandlerImpl(c) : new FTPHandlerImpl(c);
		ftp.initialize();
		return ftp;
	}

	/** The remote path of a file in a directory of the node (the bare name when none is set). */
	static String remotePath(FTPConfigurationDescriptor.FTPBaseConfig c, String dir, String name) {
		if (YFCCommon.isVoid(dir))
			return name;
		return dir.endsWith(c.getRemoteFileSeparator()) ? dir + name : dir + c.getRemoteFileSeparator() + name;
	}

	private static Collection nonNull(Collection c) {
		return c == null ? Collections.EMPTY_LIST : c;
	}

	public void configure() throws ServiceConfigurationException {
		cat.debug("Configuring FTP Context");
		mediate(new Mediator());
		for (Iterator i = nonNull(cfg.getSenderConfigs()).iterator(); i.hasNext();) {
			new FTPSender((FTPConfigurationDescriptor.FTPBaseConfig) i.next(), mediator);
		}
		for (Iterator i = nonNull(cfg.getReceiverConfigs()).iterator(); i.hasNext();) {
			FTPConfigurationDescriptor.FTPBaseConfig rc = (FTPConfigurationDescriptor.FTPBaseConfig) i.next();
			for (int t = 0; t < rc.getNumThreads(); t++) {
				new FTPReceiver(rc, mediator);
			}
		}
	}

	/** Messages sent through it go to the FTP sender of their transport properties. */
	public ServiceCallback createCallback() {
		return new MediatorCallback(mediator) {
			public ServiceMessage createMessage() {
				return new FFServiceMessage();
			}
		};
	}

	public void increaseThreadCount(String serviceName, int threadsToIncrease) {
		for (Iterator i = nonNull(cfg.getReceiverConfigs()).iterator(); i.hasNext();) {
			FTPConfigurationDescriptor.FTPBaseConfig rc = (FTPConfigurationDescriptor.FTPBaseConfig) i.next();
			if (rc.toString().equals(serviceName)) {
				startMore(threadsToIncrease, () -> new FTPReceiver(rc, mediator));
				return;
			}
		}
	}

	static class Mediator extends ServiceContextMediatorBase {

		public void processMessage(Service s, ServiceMessage m) throws ServiceException {
			try {
				ac.onMessage(((TransportProperties) s.getServiceDescriptor()).getSubFlowName(), null, m);
			} catch (ClientException e) {
				cat.fatal(G11N.getString("resources/afc", "Framework client has thrown an exception !!"), e);
			}
		}

		public ServiceMessage dispatchMessage(ServiceMessage m, YFSEnvironment env) throws ServiceException {
			Collection senders = (Collection) servicesByDescriptor.get(m.getServiceId());
			if (senders != null) {
				for (Iterator i = senders.iterator(); i.hasNext();) {
					Object s = i.next();
					if (s instanceof FTPSender)
						return ((FTPSender) s).send(env, m);
				}
			}
			throw new MessagingException("FTPContext");
		}
	}
}
