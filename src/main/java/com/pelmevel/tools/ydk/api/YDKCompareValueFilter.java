package com.pelmevel.tools.ydk.api;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.config.ConfigRuntimeParameters;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;

/**
 * Filter of the records a comparison of the configuration deployment takes, set up from the filter
 * element of the comparison.
 */
public interface YDKCompareValueFilter {
    void validate(YFCElement filterElem);

    boolean preComparison(ConfigRuntimeParameters runParams, YFCPanel panel, YFCElement filterElem);

    void initComparison(ConfigRuntimeParameters runParams, YFCElement filterElem, String driverFieldOrig);

    boolean isEnabled();

    boolean processRecord(YFSContext activeContext, String entityName, YFCEntity rec);

    boolean processRecord(String key);
}
