package com.pelmevel.ycp.agent;

/**
 * The Action values an agent message carries on its root: "Get" finds jobs and posts them,
 * "GetAndExecute" finds and runs them in one thread, any other value runs the message as one job.
 */
public interface YCPAgentActions {
	String ACTION_GET = "Get";
	String ACTION_GET_AND_EXECUTE = "GetAndExecute";
	String ACTION_EXECUTE = "Execute";
}
