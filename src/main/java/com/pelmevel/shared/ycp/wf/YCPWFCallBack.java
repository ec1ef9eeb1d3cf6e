package com.pelmevel.shared.ycp.wf;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Callback used to check whether a document type, status or pipeline is in use.
 */
public interface YCPWFCallBack
{
    /**
     * Each check returns true when the given value is in use by the implementing module.
     */
    public boolean isDocumentTypeUsed(YFSContext oEnv, String sDocType, String strCallername);

    public boolean isStatusUsed(YFSContext oEnv, String sStatus, String sProcessType);

    public boolean isPipelineUsed(YFSContext oEnv, String sPipeline);
}
