package com.pelmevel.interop.util;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Hands out the database contexts for the user and program of an environment: a plain one for server code
 * (closed by its caller), or a UI local one that lives with the environment until it is released.
 */
public class YFSContextManager {

    private static final YFSContextManager instance = new YFSContextManager();

    private YFSContextManager() {
    }

    public static YFSContextManager getInstance() {
        return instance;
    }

    /**
     * Opens and closes one context, so the connection pool is set up when the server starts and a database
     * that cannot be reached shows then.
     */
    public void initialize() {
        YFSContext ctx = null;
        try {
            ctx = new YCPContext("system", "YFSContextManager");
            ctx.getConnection();
        } catch (Exception e) {
            throw new com.pelmevel.yfc.util.YFCException(e);
        } finally {
            if (ctx != null)
                ctx.close();
        }
    }

    public YFSContext getContextFor(YFSEnvironment env) throws Exception {
        return new YCPContext(env.getUserId(), env.getProgId());
    }

    public YFSContext getContextForUI(YFSEnvironment env) throws Exception {
        return new YFSUILocalContext(env);
    }
}
