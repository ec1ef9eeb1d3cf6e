package com.pelmevel.shared.ycp.trandep;

import com.pelmevel.shared.ycp.YFSContext;

/**
 * Call back interface which must be implemented by modules which can provide the graph object 
 * based on the pipeline key.
 * 
 */
public interface YCPWorkFlowGraphManager
{
    /**
     * The graph comes back as an untyped Object, so callers must cast it.
     */
    public Object getGraphForPipeline(YFSContext oEnv, String sPipeline);
}
