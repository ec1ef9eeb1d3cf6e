/*
 * Holds string constants naming statistics counters for alerts and purge counts. Implementing
 * classes or qualified references can use these names instead of repeating the literals. The
 * constant names use the YFS_NUM prefix except the last one.
 */
package com.pelmevel.shared.ycp;

public interface YCPStatsNames {
	String YFS_NUM_ALERTS_PROCESSED="NumAlertsProcessed";
	String YFS_NUM_EXCEEDED_QUEUE_SIZE_ALERTS = "NumExceededQueueSizeAlerts";
	String YFS_NUM_UNRESOLVED_ALERTS = "NumUnResolvedAlerts";
	String YFS_NUM_UNASSIGNED_ALERTS = "NumUnAssignedAlerts";
	String YFS_NUM_EXPORTS_PURGED = "NumExportsPurged";
	String YFS_NUM_IMPORTS_PURGED = "NumImportsPurged";
	String YFS_NUM_INBOX_PURGED = "NumInboxesPurged";
	String YFS_NUM_REPROCESS_ERRORS_PURGED = "NumReprocessErrsPurged";
	String YFS_NUM_STATISTICS_PURGED = "NumStatisticsPurged";
	String NUM_ORG_AUDIT_PURGED="NumOrganizationAuditRecordsPurged";
}
