/*
 * Declares one operation: turning a named properties file into a YFCDocument.
 */
package com.pelmevel.tools.property.converter;

import com.pelmevel.yfc.dom.YFCDocument;

public interface IPropertyConverter {

	YFCDocument processPropertiesFile(String fileName) throws Exception;
}
