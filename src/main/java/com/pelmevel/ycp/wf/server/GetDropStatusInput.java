/*
 * Holds a from-status, a transaction id, a base drop status, a pipeline key and a table of
 * condition data. Each public field is paired with an XML name, so the inherited factory can fill
 * an instance from a document or an element.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

import java.util.Hashtable;

public class GetDropStatusInput extends YFCStruct{

	public String sFromStatus;
	public String sTransactionId;
	public String sBaseDropStatus;
	public String sPipelineKey;
	/**
	 * Keys and values are untyped; it is registered under the name ConditionData alongside the
	 * four string fields.
	 */
	public Hashtable mapConditionData;

	public GetDropStatusInput()
	{
		registerTag("sFromStatus", "FromStatus");
		registerTag("sTransactionId", "TransactionId");
		registerTag("sBaseDropStatus", "BaseDropStatus");
		registerTag("sPipelineKey", "PipelineKey");
		registerTag("mapConditionData", "ConditionData");
	}

	public GetDropStatusInput getInstance(YFCDocument inDoc)
	{
		return (GetDropStatusInput)getInstance(GetDropStatusInput.class, inDoc);
	}
	public GetDropStatusInput getInstance(YFCElement inElem)
	{
	    return (GetDropStatusInput)getInstance(GetDropStatusInput.class, inElem);
	}
}
