package com.pelmevel.interop.services.webservices.rpc.ejb;

import com.pelmevel.interop.client.ContainerUserIdHolder;
import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.services.webservices.xbean.XBeanWSEnv;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * Runs the web service calls through the local API client. The container's caller becomes the
 * user of an environment that names none; every failure reaches the caller as
 * YIFWebServiceException.
 */
public class YIFWebServiceAdapter implements YIFWebServiceApi {

	/** The user the container authenticated, or null; the session bean supplies it. */
	protected String getContainerUserId() {
		return null;
	}

	public String invoke(XBeanWSEnv env, String apiName, String inputXml) throws YIFWebServiceException {
		return call(env, apiName, inputXml, false);
	}

	public String executeFlow(XBeanWSEnv env, String flowName, String inputXml) throws YIFWebServiceException {
		return call(env, flowName, inputXml, true);
	}

	private String call(XBeanWSEnv env, String name, String inputXml, boolean isFlow) throws YIFWebServiceException {
		try {
			YIFApi api = YIFClientFactory.getInstance().getLocalApi();
			if (api instanceof ContainerUserIdHolder) {
				((ContainerUserIdHolder) api).setContainerUserId(getContainerUserId());
			}
			InteropEnvStub stub = new InteropEnvStub(env.getUserId(), env.getProgId(), env.getTokenId());
			stub.setPassword(env.getPassword());
			YFSEnvironment yenv = api.createEnvironment(stub.getXML().getDocument());
			Document in = inputXml == null ? null : YFCDocument.parse(inputXml).getDocument();
			Document out = isFlow ? api.executeFlow(yenv, name, in) : api.invoke(yenv, name, in);
			return out == null ? null : YFCDocument.getDocumentFor(out).getString();
		} catch (YFSException e) {
			throw new YIFWebServiceException(e);
		} catch (Exception e) {
			throw new YIFWebServiceException(new YFSException(new YFCException(e).getXMLErrorBuf()));
		}
	}
}
