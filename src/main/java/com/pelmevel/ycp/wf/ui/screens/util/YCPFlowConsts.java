package com.pelmevel.ycp.wf.ui.screens.util;

/** The type codes of the nodes and links of the workflow graphs, and the codes the graph iterator takes. */
public interface YCPFlowConsts {

	int ALL_NODES = 0;
	int START_NODE = 1;
	int END_NODE = 2;
	int TRANSACTION_NODE = 10;
	int ACTION_NODE = 30;
	int CONDITION_NODE = 40;
	int PIPELINE_NODE = 50;
	int STATUS_MONITOR_NODE = 60;
	int SIMPLE_ACTION_NODE = 70;
	int CONNECTOR_NODE = 80;
	int COMMENT_NODE = 90;
	int SYSTEM_NODE = 110;
	int APPLICATION_NODE = 120;
	int DOCUMENT_TYPE_NODE = 130;
	int PROCESS_TYPE_NODE = 140;
	int FLOW_CONDITION_NODE = 350;
	int ADAPTER_NODE = 400;
	/** Every node of an integration flow. */
	int FLOW_NODES = 470;
	int ALL_LINKS = 1000;
	int TRUE_FALSE_LINK = 1010;
	int STATUS_LINK = 1020;
	int CONTINUE_LINK = 1030;
	int STATUS_AGE_LINK = 1040;
	int SIMPLE_LINK = 1050;
	int CONDITION_STATUS_LINK = 1060;
	int CONNECTOR_LINK = 1070;
	int FLOW_LINK = 1080;
	int FLOW_SIMPLE_LINK = 1090;
}
