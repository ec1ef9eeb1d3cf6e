/*
 * Accumulates named long totals, each with a call count, when the cdt.printstats property is true,
 * then logs and resets them when the registered cleaner calls clean. All callers share the static
 * map.
 */
package com.pelmevel.tools.ydk.util;

import com.pelmevel.tools.ydk.config.Cleanable;
import com.pelmevel.tools.ydk.config.CleaningHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.HashMap;
import java.util.Map;

public class YDKStats implements Cleanable {
    private static YFCLogCategory cat = YFCLogCategory.instance(YDKStats.class);
    private static YDKStats cleaningInstance = new YDKStats();

    static {
        // Registering the single instance is what lets clean reach the static map.
        CleaningHelper.register(cleaningInstance);
    }

    private static class LongRef {
        long val;
        LongRef(long v) {
            this.val = v;
        }
    }
    
    /**
     * Read once at class load and defaulting to false, so every public method returns at once
     * unless the property is set.
     */
    private static final boolean enabled = YFCConfigurator.getInstance().getBooleanProperty("cdt.printstats",false);
    private static Map<String,LongRef> stats = new HashMap<String,LongRef>();
    
    public static void addToStat(String type, long val) {
        if (!enabled) return;
        LongRef oldVal = stats.get(type);
        // Example: calling with ("parse", 5) then ("parse", 3) leaves "parse" at 8 and
        // "parse.count" at 2.
        if (oldVal == null) stats.put(type, new LongRef(val));
        else oldVal.val += val;
        
        String countType = type + ".count";
        oldVal = stats.get(countType);
        if (oldVal == null) stats.put(countType, new LongRef(1));
        else oldVal.val += 1;
    }
    
    public static void printStats() {
        if (!enabled) return;
        String message = "===STATS===";
        cat.info(message);
        // HashMap order is unspecified, so entries print in no fixed order.
        for (Map.Entry<String, LongRef> e: stats.entrySet()) {
            message = e.getKey() + ": " + e.getValue().val;
            cat.error(message);
        }
        message = "===========";
        cat.error(message);
    }
    
    public void clean() {
        printStats();
        // Clearing after printing makes the next round of totals start from zero.
        stats.clear();
    }
}
