package com.pelmevel.ycp.trandep;

import com.pelmevel.shared.dbi.YFS_Pipeline;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycp.trandep.YCPWorkFlowGraphManager;
import com.pelmevel.ycp.customdb.YFS_PipelineImpl;
import com.pelmevel.yfc.util.YFCException;

/**
 * Gives the workflow graph of a pipeline, built from the pipeline read through the transaction
 * cache. YCPFactory loads this class by name.
 */
public class YCPWorkFlowGraphImpl implements YCPWorkFlowGraphManager {

	public Object getGraphForPipeline(YFSContext oEnv, String sPipeline) {
		YFS_Pipeline oPipeline = YCPFactory.getCache(oEnv).getPipeline(oEnv, sPipeline);
		if (oPipeline == null)
			throw new YFCException("Pipeline not found: " + sPipeline);
		return ((YFS_PipelineImpl) oPipeline).buildGraph();
	}
}
