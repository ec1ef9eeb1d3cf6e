/*
 * Holds the settings one broker producer needs: host, port, broker name, client group, publish
 * event, reply event, reply timeout, and whether the producer is synchronous. WmActiveProducer
 * reads them when it connects and on every send.
 */
package com.pelmevel.interop.services.wmactive;

public class WmActiveTxnProperties {
	/**
	 * When true, the producer must be able to subscribe to replyEventName, and send waits for a
	 * reply.
	 */
	private boolean synchronous;

	private String replyEventName;

	private String clientGroupName;
	
	/**
	 * Given in seconds; send multiplies it by 1000 to get milliseconds.
	 */
	private int replyTimeout;

	private String eventName;
	private String _brokerName;
	/**
	 * Kept as text and appended after a colon to the host only when it is non-empty.
	 */
	private String _brokerPort;
	private String _brokerHost;

	public boolean getSynchronous() {
		return this.synchronous;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	public String getBrokerName(){
		return this._brokerName;
	}

	public void setBrokerName(String brokerName){
		this._brokerName = brokerName;
	}
	
	public String getBrokerPort(){
		return this._brokerPort;
	}

	public void setBrokerPort(String port){
		this._brokerPort = port;
	}
	
	public String getBrokerHost(){
		return this._brokerHost;
	}

	public void setBrokerHost(String brokerHost){
		this._brokerHost = brokerHost;
	}

	public String getEventName(){
		return this.eventName;
	}
	
	public void setEventName(String eventName){
		this.eventName = eventName;
	}
	
	public String getClientGroupName() {
		return clientGroupName;
	}

	public void setClientGroupName(String clientGroupName) {
		this.clientGroupName = clientGroupName;
	}

	public String getReplyEventName() {
		return replyEventName;
	}

	public void setReplyEventName(String replySubject) {
		this.replyEventName = replySubject;
	}

	public void setReplyTimeout(int replyTimeout) {
		this.replyTimeout = replyTimeout;
	}

	public int getReplyTimeout() {
		return this.replyTimeout;
	}

}
