/*
 * Holds a transaction id and a list of pipeline keys as public fields, each paired with an XML
 * name. The two getInstance overloads hand this class to the inherited factory and cast the
 * result.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

import java.util.ArrayList;

public class GetPickUpStatusInput extends YFCStruct
{

    public ArrayList colPipeLineKeys;

    public String sTransactionId;

    public GetPickUpStatusInput()
    {
        registerTag("sTransactionId","TransactionId");
        registerTag("colPipeLineKeys","PipelineKeyList");
    }

    public GetPickUpStatusInput getInstance(YFCDocument inDoc)
    {
        return (GetPickUpStatusInput)getInstance(GetPickUpStatusInput.class, inDoc);
    }

    public GetPickUpStatusInput getInstance(YFCElement inElem)
    {
        return (GetPickUpStatusInput)getInstance(GetPickUpStatusInput.class, inElem);
    }

}
