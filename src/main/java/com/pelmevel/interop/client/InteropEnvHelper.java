package com.pelmevel.interop.client;

import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Turns any environment into the client stub form that travels as XML.
 */
public class InteropEnvHelper {

	private static final InteropEnvHelper INSTANCE = new InteropEnvHelper();

	public static InteropEnvHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * A stub is returned as is; another environment gives a new stub with its user, program,
	 * token, resource, adapter, system, version and rollback flag.
	 */
	public InteropEnvStub getStubFromEnvironment(YFSEnvironment env) {
		if (env instanceof InteropEnvStub) {
			return (InteropEnvStub) env;
		}
		InteropEnvStub stub = new InteropEnvStub(env.getUserId(), env.getProgId(), env.getTokenID());
		stub.setResourceId(env.getResourceId());
		stub.setAdapterName(env.getAdapterName());
		stub.setSystemName(env.getSystemName());
		stub.setVersion(env.getVersion());
		stub.setRollbackOnly(env.isRollbackOnly());
		if (env instanceof SystemEnv) {
			stub.setSystemCall(((SystemEnv) env).isSystemCall());
		}
		return stub;
	}
}
