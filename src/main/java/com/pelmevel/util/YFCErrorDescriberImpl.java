package com.pelmevel.util;

public class YFCErrorDescriberImpl implements YFCErrorDescriber {

	/* (non-Javadoc)
	 * @see com.pelmevel.util.YFCErrorDescriber#getDescription(java.lang.String)
	 */
	public String getDescription(String errCode) {
		//Descriptions are not implemented; a fixed placeholder is returned
		return "Error_description_not_implemented";
	}

}
