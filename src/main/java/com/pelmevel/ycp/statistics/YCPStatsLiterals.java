/*
 * Holds the string keys for YCP statistics: agent name, start and end time, time interval,
 * fixed-time and interval statistics, pending jobs, messages processed by an agent, statistic type
 * and the statistics set.
 */
package com.pelmevel.ycp.statistics;

/**
 * Interface for the literals used in YCP statistics
 * 
 *
 */
public interface YCPStatsLiterals
{
	/**
	 * Interface fields are implicitly public, static and final, so implementing classes can use
	 * these names unqualified.
	 */
	static public final String YCP_AGENT_NAME = "AgentName";
	static public final String YCP_START_TIME = "StartTime";
	static public final String YCP_END_TIME = "EndTime";
	static public final String YCP_TIME_INTERVAL = "TimeInterval";
	static public final String YCP_FIXED_TIME_STATS = "FixedTimeStats";
	static public final String YCP_TIME_INTERVAL_STATS = "TimeIntervalStats";
	static public final String YCP_PENDING_JOBS ="PendingJobs";
	static public final String YCP_MESSAGES_PROCESSED = "MessagesProcessedByAgent";
	static public final String YCP_STAT_TYPE = "StatType";
	static public final String YCP_STATS = "Stats";
}
