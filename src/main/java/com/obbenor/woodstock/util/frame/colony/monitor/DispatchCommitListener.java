package com.obbenor.woodstock.util.frame.colony.monitor;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBContextListener;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashSet;
import java.util.Set;

/**
 * A utility class which aggregates dispatching across all statements.
 * Register a text refresh type with a given db context:
 * <pre>
 *           DispatchCommitListener.register(ctx, "TAC");
 *           DispatchCommitListener.register(ctx, "ColonyConfig");
 * </pre>
 * This will dispatch a single cache refresh for "TAC,ColonyConfig" for the
 * YFSContext at once prior to commiting the DB changes.
 * <p>
 * <b>Implementation details</b>:
 * The noted invocation will register a single instance of
 * this object with the given ctx.
 *
 */
class DispatchCommitListener implements YFCDBContextListener {

    private static final YFCLogCategory cat = YFCLogCategory.instance(DispatchCommitListener.class);
    /**
     * Key under which each context stores its single listener as a user object.
     */
    private static String OBJ_KEY = "_DispatchCommitListener_";

    private DispatchCommitListener() {
    }

    /**
     * The first call for a context creates the listener and attaches it. Later calls reuse it, so
     * all types registered in one transaction produce a single dispatch. The context must be a
     * YFSContext, or the cast throws.
     */
    static void register(YFCDBContext dbctx, String type) {
        YFSContext ctx = (YFSContext) dbctx;
        DispatchCommitListener listener = (DispatchCommitListener)ctx.getUserObject(OBJ_KEY);
        if(listener == null) {
            listener = new DispatchCommitListener();
            ctx.addListener(listener);
            ctx.setUserObject(OBJ_KEY, listener);
        }
        listener.addRefreshType(type);
    }
    /**
     * Duplicates are dropped, and HashSet order is not fixed. Registering "TAC", "TAC" and then
     * "ColonyConfig" dispatches either "TAC,ColonyConfig" or "ColonyConfig,TAC".
     */
    private Set<String> refreshTypeSet = new HashSet<String>();
    void addRefreshType(String type) {
        refreshTypeSet.add(type);
    }

    /**
     * Runs before the transaction commits. It joins every registered type with commas and sends
     * one dispatch; with nothing registered it only logs.
     */
    public void beforeCommit(YFCDBContext dbctx){
        YFSContext ctx = (YFSContext) dbctx;
        StringBuilder buff = new StringBuilder();
        for(String type : refreshTypeSet) {
            if(buff.length() > 0) buff.append(',');
            buff.append(type);
        }
        if(buff.length() == 0) {
            cat.verbose("No refresh types requested");
        } else {
            // The guard avoids building the message string when verbose logging is off.
            if(cat.isVerboseEnabled()) cat.verbose("Dispatching cache change for [" + buff.toString()+ "]");
            MetaDispatcher.getInstance().dispatch(ctx,
                                                  MetaDispatcher.DispatchType.METADATA_REFRESH,
                                                  buff.toString());
        }
    }
}
