package com.pelmevel.tools.ydk.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * User extension of the configuration deployment, named by the ExtensionPointImpl element of
 * ydkconfig.xml: decides for each record read for a table whether the deployment takes it.
 */
public interface YDKExtensionPoint {
    boolean processRecord(YFSContext ctx, YFCEntity rec, String tableName);
}
