/*
 * Quartz job that, each time it fires, reads FlowName from its job data map and sends an agent
 * trigger message for that flow. Any exception is logged as fatal and not rethrown, so the
 * scheduler never receives a JobExecutionException from it.
 */
package com.pelmevel.ycp.agent.server;

import com.ibm.sterling.G11N;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class YCPSchedulableCronTrigger implements Job{

	private YFCLogCategory cat = YFCLogCategory
	.instance(YCPSchedulableCronTrigger.class);
	
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap dataMap = context.getJobDetail().getJobDataMap();
		
		String flowName = dataMap.getString("FlowName");
		try {
			cat.debug("Send getJobs for agent...." + flowName);
			YCPAgentTrigger alarm = new YCPAgentTrigger(flowName);
			alarm.sendMessage();

		} catch (Exception e) {
			cat.fatal(G11N.getString("resources/afc", "Exception sending message..."), e);
		}
	}
}
