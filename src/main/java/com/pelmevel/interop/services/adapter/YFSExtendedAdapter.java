package com.pelmevel.interop.services.adapter;

import com.pelmevel.interop.japi.YIFAdapter;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Adapters that are configured from an XML property element in addition to the map.
 */
public interface YFSExtendedAdapter extends YIFAdapter
{
	/**
	 * This method has to be overridden by Adapters to provide a way to 
	 * set the property element onto the class.
	 */
	public void setPropertyElement(YFCElement propElem);
}
