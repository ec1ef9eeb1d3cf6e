/*
 * Adds required-field checks to inbox reference entities, so that reading one from XML fails when
 * its name or reference type is void.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Inbox_References;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Inbox_ReferencesImpl extends YFS_Inbox_References {
	
	/**
	 * overridden to add validations
	 */
	@Override
	public YFS_Inbox_References readXML(YFCElement inboxReferenceElem) {
		
		// The superclass fills this object from the element; its return value is passed to
		// validate and then returned unchanged.
		YFS_Inbox_References oOldEntity = super.readXML(inboxReferenceElem);
		
		this.validate(oOldEntity);
		
		return oOldEntity;
	}	
	
	/* (non-Javadoc)
	 * @see com.pelmevel.shared.dbi.YFS_Inbox_References#validate(com.pelmevel.shared.dbi.YFS_Inbox_References)
	 */
	@Override
	public void validate(YFS_Inbox_References oOldObj) {
		
		// Name is checked before reference type, so when both are void only the name error is
		// raised.
		if(YFCUtils.isVoid(this.getName())) {
			YFCErrorDetails oError = new YFCErrorDetails("YCP0046", "InboxReferences:Name");
			throw new YFCException(oError);
		}
		if(YFCUtils.isVoid(this.getReference_Type())) {
			YFCErrorDetails oError = new YFCErrorDetails("YCP0046", "InboxReferences:ReferenceType");
			throw new YFCException(oError);
		}
	}
}
