/*
 * Sends a metadata-refresh dispatch for "ColonyConfig" over a caller's JDBC connection, but only
 * when the dispatch database class can be loaded. A static initializer probes for that class once.
 * notifyChange then wraps the connection in a temporary context, dispatches, and closes that
 * context.
 */
package com.obbenor.woodstock.util.frame.colony.monitor;

import com.obbenor.woodstock.install.ColonyChangeNotifier;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Connection;

public class ColonyChangeNotifierImpl extends ColonyChangeNotifier {
    /**
     * Fixed once at class load; when false, notifyChange does nothing.
     */
    static final boolean isEnabled;

    static {
        boolean enabled;
        try {
            // A ClassNotFoundException or any other Exception here turns dispatch off rather than
            // failing class loading.
            Class.forName("com.pelmevel.shared.dbclasses.PLT_DispatchDBHome");
            enabled = true;
        } catch(Exception e) {
            // PLT_DispatchDBHome is not available
            enabled = false;
        }
        isEnabled = enabled;
    }

    public void notifyChange(Connection conn) {
        if(isEnabled) {
            YCPContext ctx = null;
            try {
                //FIXME - is it possible to pass in the YFSContext that's commiting the transaction?
                if (conn.getAutoCommit())
                    throw new IllegalArgumentException("Expected non-autoCommit Connection");
                ctx = new YCPContext(conn, "ColonyPoolPopulator","ColonyPoolPopulator",
                                     YFCCommon.getDBType(), null, false);
                // Lets ctx.close() in the finally block release the context without closing the
                // caller's connection.
                ctx.setAllowConnectionClose(false);
                MetaDispatcher.getInstance().dispatch(ctx,
                                                      MetaDispatcher.DispatchType.METADATA_REFRESH,
                                                      "ColonyConfig");
            } catch(Exception e) {
                // Every Exception, including the IllegalArgumentException for an auto-commit
                // connection, reaches the caller wrapped in YFCException.
                throw new YFCException(e);
            } finally {
                if(ctx != null) {
                    ctx.close();
                }
            }
        }
    }

}
