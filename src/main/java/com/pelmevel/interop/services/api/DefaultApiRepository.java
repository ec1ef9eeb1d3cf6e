package com.pelmevel.interop.services.api;

import com.ibm.sterling.afc.fwk.api.IXapiMetadata;
import com.ibm.sterling.afc.fwk.api.IXapiRepository;
import com.ibm.sterling.afc.fwk.service.util.PLTServiceRegistry;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.util.HashMap;
import java.util.Map;

/**
 * The API repository of the current version: resolves API names through the registered API
 * repository service to the implementing class and method. Unknown names raise YCP0229.
 */
public class DefaultApiRepository implements ApiRepository {

	public String resolveMethodName(String apiName) throws YFSException {
		return getApiInfo(apiName).getMethodName();
	}

	public Class resolveClassName(String apiName) throws YFSException {
		return getApiInfo(apiName).getClassObj();
	}

	public String getVersion() {
		return "";
	}

	/** The APIs by name; with docOnly, only those taking and returning a plain document. */
	public static Map<String, ApiInfo> getApiMap(boolean docOnly) {
		Map<String, ApiInfo> map = new HashMap<String, ApiInfo>();
		IXapiRepository repo = PLTServiceRegistry.getInstance().getService(IXapiRepository.class);
		try {
			for (String name : repo.getApiNames()) {
				IXapiMetadata md = repo.getXapi(name, false).getMetadata();
				if (md instanceof ApiInfo && (!docOnly || ((ApiInfo) md).isStandardDoc())) {
					map.put(name, (ApiInfo) md);
				}
			}
		} finally {
			PLTServiceRegistry.getInstance().returnService(repo);
		}
		return map;
	}

	private static ApiInfo getApiInfo(String apiName) throws YFSException {
		IXapiRepository repo = PLTServiceRegistry.getInstance().getService(IXapiRepository.class);
		try {
			IXapiMetadata md = repo.getXapi(apiName, false).getMetadata();
			if (md instanceof ApiInfo) {
				return (ApiInfo) md;
			}
		} finally {
			PLTServiceRegistry.getInstance().returnService(repo);
		}
		throw new YFSException(new YFCException("YCP0229", apiName).getXMLErrorBuf());
	}
}
