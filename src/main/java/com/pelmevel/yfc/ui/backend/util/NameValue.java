/*
 * Holds a name/value pair, given as two strings, as an element kept as its serialized string and
 * flagged as XML, or split from one string.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class NameValue 
{	
	String name = null;
	String value = null;
	boolean isXML = false;

	NameValue(String name, String value)
	{
		this.name  = name;
		this.value = value;
	}

	NameValue(String name, YFCElement value)
	{
		this.name  = name;
		this.value = value.getString(false);
		isXML      = true;
	}

	/**
	 * Splits at the first marker, so "a$NV$b" gives name "a" and value "b"; without the marker
	 * both stay null and isValid returns false.
	 */
	NameValue(String str)
	{
		int i = str.indexOf("$NV$");
		if (i != -1) {
			name  = str.substring(0, i);
			value = str.substring(i + "$NV$".length());
		}
	}
 
	String getName()
	{
		return name;
	}

	String getValue()
	{
		return value;
	}

	YFCElement getXMLValue()
	{
		if (isXML)
			return YFCDocument.getDocumentFor(value).getDocumentElement();
		return null;
	}

	boolean isValid()
	{
		return ((name != null) && (value != null));
	}

	boolean isXMLValue()
	{
		return isXML;
	}
}
