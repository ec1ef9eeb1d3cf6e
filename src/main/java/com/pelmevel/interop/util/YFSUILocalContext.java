package com.pelmevel.interop.util;

import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * The context of a UI local environment: it serves every call made with the environment, and {@link #release()}
 * ends its transaction (rolled back when the environment is rollback-only) and closes it.
 */
public class YFSUILocalContext extends YCPContext {

    private final YFSEnvironment env;

    public YFSUILocalContext(YFSEnvironment env) throws Exception {
        super(env.getUserId(), env.getProgId());
        this.env = env;
    }

    public void release() {
        try {
            if (env instanceof InteropEnvStub && ((InteropEnvStub) env).isRollbackOnly()) {
                rollback();
            } else {
                commit();
            }
        } catch (Exception e) {
            throw new YFCException(e);
        } finally {
            close();
        }
    }
}
