/*
 * A changeable pair of server id and activity config id, filled through the constructor or the
 * chaining setters. The validate method checks the pair and returns this, so it can end a chain.
 */
package com.pelmevel.yfc.ui.backend.activity;

import com.obbenor.baseutil.SCUtil;

/** Applies an activity config (by id) to a server (by id). */
public class PLTServerConfigAssociation {
	private String serverId;
	private String configId;

	public PLTServerConfigAssociation() {
	}

	public PLTServerConfigAssociation(String serverId, String configId) {
		this.serverId = serverId;
		this.configId = configId;
	}

	public String getServerId() {
		return serverId;
	}

	public PLTServerConfigAssociation setServerId(String serverId) {
		this.serverId = serverId;
		return this;
	}

	public String getConfigId() {
		return configId;
	}

	public PLTServerConfigAssociation setConfigId(String configId) {
		this.configId = configId;
		return this;
	}

	/**
	 * Rejects a void server id first, then a void config id. Each exception carries the other id
	 * as an attribute for context, so when both are void the error is invalid_server_id_found.
	 */
	public PLTServerConfigAssociation validate() {
		if (SCUtil.isVoid(serverId)) {
			PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("invalid_server_id_found");
			ex.setAttribute("configId", configId);
			throw ex;
		}
		if (SCUtil.isVoid(configId)) {
			PLTActivityTrackingConfigException ex = new PLTActivityTrackingConfigException("invalid_activity_config_id_found");
			ex.setAttribute("serverId", serverId);
			throw ex;
		}
		return this;
	}
}
