package com.pelmevel.ycp.greex;

/**
 * A rule part that can describe itself in readable text.
 */
public interface Readable {
    public String getReadableText(GreexContext context, int mode, boolean isPrintId);
}
