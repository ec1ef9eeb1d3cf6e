/*
 * Holds string constants for the health monitor, grouped by use. The groups are config class
 * values, monitor categories, element names, JMS settings, settings shared by JMS and integration,
 * JVM details and health components. Each value is the literal string that code refers to through
 * these names, so renaming a constant does not change the value compared or written. Changing a
 * value does change every place that uses it.
 */
package com.pelmevel.shared.ycp;

public interface YHMLiterals {
	/**
	 * These two keys are meant to be used together to carry a name before and after a change.
	 */
	String OLD_NAME								=		"OldName";
	String NEW_NAME								=		"NewName";
	
	//Values for YHM Config Class
	String YHM_AGENT							=		"AGENT";
	String YHM_APP_SERVER						=		"APPSERVER";
	String YHM_API								=		"API";

	//Values for Health Monitor
	String  YHM_SERVICE							=		"SERVICE";
	String YHM_JMS								=		"JMS";
	String YHM_INTEGRATION						=		"INTEGRATION";
	String YHM_UNGROUPED						=		"UNGROUPED";


	//Element Names
	String YHM_NAME								=		"Name";
	String YHM_TYPE								=		"Type";
	String YHM_COMPONENT						=		"Component";
	String YHM_THRESHOLD						=		"Threshold";
	String YHM_GROUP							=		"Group";
	String YHM_GROUPS							=		"Groups";
	String YHM_GROUP_LIST						=		"GroupList";
	String YHM_IS_SERVICE						=		"IsService";
	
	//JMS
	String YHM_NUM_JVMS							=		"NumberOfJVMs";
	String YHM_THREADS_CONFIGURED				=		"ThreadsConfigured";
	String YHM_PROVIDER_URL						=		"ProviderURL";
	String YHM_QCF								=		"QueueConnectionFactory";
	String YHM_QUEUE_NAME						=		"QueueName";

	//Common for JMS and INTEGRATION
	String YHM_TRACE_STATUS						=		"TraceStatus";
	String YHM_SERVER_NAME						=		"ServerName";
	String YHM_ICF								=		"InitialContextFactory";
	
	
	//Other elements
	String YHM_JVM								=		"JVM";
	String YHM_JVMS								=		"JVMs";
	String YHM_SERVER_ID						=		"ServerID";
	String YHM_HOST_NAME						=		"HostName";
	String YHM_JVM_START_TIME					=		"JVMStartTime";
	
	//Health components
	String YHM_ACTIVE_THEADS					=		"ActiveThreads";
	String YHM_GET_CURRENT_STATUS				=		"GetCurrentStatus";

	
}
