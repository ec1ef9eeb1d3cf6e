package com.pelmevel.shared.ycp.wf;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Utility adapter for implementation of YCPWFCallBack. The modules can choose to extend this adapter instead of directly 
 * implementing the YCPWFCallBack
 * 
 */
public class YCPWFCallBackAdapter implements YCPWFCallBack
{
    
    /**
     * Every check answers false, so a subclass reports usage only for the checks it overrides.
     */
    public boolean isDocumentTypeUsed(YFSContext oEnv, String sDocType, String strCallername)
    {
        return false;
    }

    public boolean isStatusUsed(YFSContext oEnv, String sStatus, String sProcessType)
    {
        return false;
    }

    public boolean isPipelineUsed(YFSContext oEnv, String sPipeline)
    {
        return false;
    }
}
