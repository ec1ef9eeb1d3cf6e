package com.pelmevel.ycp.uom;

/**
 * One unit of measure in a UOMBuilder chain: its code, the units before (larger) and after
 * (smaller) it, and how many of it make one of the unit before it.
 */
public class UOM {

	private String uomID;

	private double factor = 1;

	private UOM prev;

	private UOM next;

	public UOM(String uomID) {
		this.uomID = uomID;
	}

	public String getUomID() {
		return uomID;
	}

	public void setUomID(String uomID) {
		this.uomID = uomID;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public UOM getPrev() {
		return prev;
	}

	public void setPrev(UOM prev) {
		this.prev = prev;
	}

	public UOM getNext() {
		return next;
	}

	public void setNext(UOM next) {
		this.next = next;
	}
}
