package com.pelmevel.interop.services.ftp;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.AccessRegistrationException;
import com.pelmevel.interop.services.ClientException;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceConfigurationException;
import com.pelmevel.interop.services.ServiceContextAccess;
import com.pelmevel.interop.services.ServiceContextBase;
import com.pelmevel.interop.services.ServiceContextMediatorBase;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.services.ff.FFServiceMessage;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Service context of the FTP transport: an FTPSender for each sender node and, for each receiver
 * node, one FTPReceiver per thread. Each registers itself with the mediator, which hands the files a
 * receiver fetched to the client and sends outgoing messages through the sender of their service id.
 */
class FTPContext extends ServiceContextBase {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FTPContext.class);

	private final FTPConfigurationDescriptor cfg;
	private Mediator mediator;
	private ServiceContextAccess ac;

	FTPContext(FTPConfigurationDescriptor cfg) {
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
		mediator = new Mediator();
		super.setContextMediator(mediator);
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

	public void registerAccess(ServiceContextAccess access) throws AccessRegistrationException {
		if (null != this.ac)
			throw new AccessRegistrationException("FTPContext");
		this.ac = access;
		mediator.setServiceContextAccess(access);
	}

	public void initServices() throws ServiceException {
		if (null == ac)
			throw new ServiceException("FTPContext");
		mediator.startMediation();
	}

	/** Messages sent through it go to the FTP sender of their transport properties. */
	public ServiceCallback createCallback() {
		return new ServiceCallback() {
			public ServiceMessage createMessage() {
				return new FFServiceMessage();
			}

			public ServiceMessage sendMessage(ServiceMessage m, YFSEnvironment env) throws MessagingException {
				return mediator.dispatchMessage(m, env);
			}

			public void sendMessage(TransportProperties t, Document doc, YFSEnvironment env) throws MessagingException {
				ServiceMessage m = createMessage();
				m.setStatus("00");
				m.setServiceId(t.toString());
				m.setFlowName(t.getFlowName());
				m.setSubFlowName(t.getSubFlowName());
				m.setXMLData(YFCDocument.getDocumentFor(doc).getString());
				sendMessage(m, env);
			}

			public void acknowledgeMessage(int ackType) {
			}

			public void sendError(ServiceMessage sm) {
				cat.warn("An FTP callback does not record errors");
			}

			public ServiceDescriptor getServiceDescriptor() {
				return null;
			}
		};
	}

	public void increaseThreadCount(String serviceName, int threadsToIncrease) {
		for (Iterator i = nonNull(cfg.getReceiverConfigs()).iterator(); i.hasNext();) {
			FTPConfigurationDescriptor.FTPBaseConfig rc = (FTPConfigurationDescriptor.FTPBaseConfig) i.next();
			if (rc.toString().equals(serviceName)) {
				for (int t = 0; t < threadsToIncrease; t++) {
					FTPReceiver r = new FTPReceiver(rc, mediator);
					r.initialize();
					r.startService();
				}
				return;
			}
		}
	}

	public void suspendService(ServiceDescriptor sd) throws ServiceException {
		mediator.suspendService(sd);
	}

	public void resumeService(ServiceDescriptor sd) throws ServiceException {
		mediator.resumeService(sd);
	}

	public boolean isIdle(long monitorWaitTime) {
		return mediator.validateAndShutdown(monitorWaitTime);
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
