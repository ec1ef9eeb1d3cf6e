/*
 * Holds the settings for one serial port: a port name plus baud rate, data bits, stop bits, parity
 * and input and output flow control, all stored as plain ints. Each constructor first assigns the
 * defaults 9600, 8, 1, 0, 0 and 0, and the public constructors then set the name and any given
 * values through the setters. No setter checks its argument, so any int or a null name is stored
 * as given.
 */
package com.pelmevel.yfc.ui.io;

public class YFCPortConfig {

	private int baudRate;

	private int databits;

	private int flowIn;

	private int flowOut;

	private int parity;

	private String portName;

	private int stopbits;

	/**
	 * Leaves portName null, so an instance built here has no port until setPortName is called.
	 */
	private YFCPortConfig() {
		portName = null;
		baudRate = 9600;
		databits = 8;
		stopbits = 1;
		parity = 0;
		flowIn = 0;
		flowOut = 0;
	}

	public YFCPortConfig(String portName) {
		baudRate = 9600;
		databits = 8;
		stopbits = 1;
		parity = 0;
		flowIn = 0;
		flowOut = 0;
		setPortName(portName);
	}

	public YFCPortConfig(String portName, int baudRate, int databits, int stopbits, int parity, int flowIn, int flowOut) {
		// These defaults are overwritten at once by the setter calls below, so every field ends up
		// holding the matching argument.
		this.baudRate = 9600;
		this.databits = 8;
		this.stopbits = 1;
		this.parity = 0;
		this.flowIn = 0;
		this.flowOut = 0;
		setPortName(portName);
		setBaudRate(baudRate);
		setDatabits(databits);
		setStopbits(stopbits);
		setParity(parity);
		setFlowIn(flowIn);
		setFlowOut(flowOut);
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int getDatabits() {
		return databits;
	}

	public int getFlowIn() {
		return flowIn;
	}

	public int getFlowOut() {
		return flowOut;
	}

	public int getParity() {
		return parity;
	}

	public String getPortName() {
		return portName;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public void setFlowIn(int flowIn) {
		this.flowIn = flowIn;
	}

	public void setFlowOut(int flowOut) {
		this.flowOut = flowOut;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}
}
