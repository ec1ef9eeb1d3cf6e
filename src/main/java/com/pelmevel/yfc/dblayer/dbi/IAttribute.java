package com.pelmevel.yfc.dblayer.dbi;

/** The metadata of one attribute of an entity. */
public interface IAttribute {
	String getName();
	String getXMLName();
	String getDataSecurityUsageType();
}
