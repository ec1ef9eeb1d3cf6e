/*
 * Hands out one correlation id per thread through a single shared instance. Each thread gets its
 * own map from the ThreadLocal. The first getCorrelationId call on a thread stores a random UUID
 * string, as does any call where YFCCommon.isVoid reports the stored value void, and later calls
 * on that thread return it.
 */
package com.pelmevel.yfc.core;

import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class YFCCorrelationIDContext {
    private static final String COORELATIONID = "COORELATIONID";
    private YFCCorrelationIDContext() {

    }
    private static YFCCorrelationIDContext _instance = new YFCCorrelationIDContext();

    public static YFCCorrelationIDContext getInstance() {
        return _instance;
    }
    
    private void setCorrelationId(){
        ((Map) context.get()).put(COORELATIONID, UUID.randomUUID().toString());
    }

    /**
     * The map lives as long as its thread, and nothing in this class removes the entry, so a
     * reused thread keeps its id.
     */
    private ThreadLocal context = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new HashMap();
        }
    };
    
    public String getCorrelationId(){
        if(YFCCommon.isVoid(((String)((Map) context.get()).get(COORELATIONID)))){
            setCorrelationId();
        }
        return (String)((Map) context.get()).get(COORELATIONID);
    }

}
