package com.pelmevel.ycp.greex;

import com.pelmevel.yfc.log.YFCLogCategory;

/**
 * Traces rule evaluation at debug level, one indented line per step.
 */
public class GreexLogUtil {
    private static YFCLogCategory cat = YFCLogCategory.instance(GreexLogUtil.class);

    public static String createLogData(int depth, String text) {
        return GreexUtils.getSpaces(depth) + text;
    }

    public static void log(GreexContext context, String logData) {
        if (cat.isDebugEnabled())
            cat.debug((context.getRuleId() == null ? "" : "[" + context.getRuleId() + "] ") + logData);
    }
}
