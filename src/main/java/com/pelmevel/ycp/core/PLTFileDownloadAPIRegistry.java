package com.pelmevel.ycp.core;

import com.pelmevel.yfs.core.YFSSystem;

/**
 * The APIs an application may use to authorize a file download: the comma separated API names of
 * the property sc.file.download.authorization.apis.&lt;application id&gt;.
 */
public class PLTFileDownloadAPIRegistry {

	private static final PLTFileDownloadAPIRegistry instance = new PLTFileDownloadAPIRegistry();

	public static PLTFileDownloadAPIRegistry getInstance() {
		return instance;
	}

	public boolean isAPIRegistered(String applicationId, String apiName) {
		if (applicationId == null || apiName == null) {
			return false;
		}
		String apis = YFSSystem.getProperty("sc.file.download.authorization.apis." + applicationId);
		if (apis == null) {
			return false;
		}
		for (String api : apis.split(",")) {
			if (api.trim().equals(apiName)) {
				return true;
			}
		}
		return false;
	}
}
