package com.pelmevel.ycp.agent;

/**
 * Element and attribute names of the messages that pass between an agent trigger and an agent.
 */
public interface YCPAgentLiterals {
	String AGENT_MESSAGE = "Message";
	String AGENT_DETAILS = "AgentDetails";
	String AGENT_MESSAGE_XML = "MessageXml";
	String AGENT_LAST_MESSAGE = "LastMessage";
	String AGENT_ACTION = "Action";
	String AGENT_FLOW_NAME = "FlowName";
	String AGENT_TRANSACTION_KEY = "TransactionKey";
}
