/*
 * Declares resetProperty, which takes a property element and its owning YDKScreenXmlProperty.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.tools.ydk.screenxml.YDKScreenXmlProperty;
import com.pelmevel.yfc.dom.YFCElement;

public interface YDKScreenXmlPropertyEditor {

	public void resetProperty(YFCElement propElement,
			YDKScreenXmlProperty ownerSectionBean);

}
