package com.obbenor.woodstock.util.frame;

/**
 * Settings of this server process that its start options give, such as the JVM id (-jvmid).
 */
public class ServerCfg {

	private static final ServerCfg instance = new ServerCfg();

	private volatile String jvmId;

	private ServerCfg() {
	}

	public static ServerCfg getInstance() {
		return instance;
	}

	public void setJvmId(String jvmId) {
		this.jvmId = jvmId;
	}

	public String getJvmId() {
		return jvmId;
	}
}
