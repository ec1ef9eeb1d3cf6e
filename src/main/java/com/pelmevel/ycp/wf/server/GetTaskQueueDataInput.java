/*
 * Holds a transaction id, a maximum record count, the last task queue key and two instance
 * counters as public fields. Each field is paired with an XML name, so the inherited factory can
 * fill an instance from a whole document or a single element.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

public class GetTaskQueueDataInput extends YFCStruct
{
    public String sCurrentTransaction;
    /**
     * The two int fields here and below are registered the same way as the strings, under
     * MaximumRecords, MaxInstances and InstanceNumber.
     */
    public int iMaxRecs;
    public String sLastQKey;
    public int iMaxInstances;
    public int iInstanceNum;

    public GetTaskQueueDataInput()
    {
        registerTag("sCurrentTransaction", "TransactionId");
        registerTag("iMaxRecs", "MaximumRecords");
        registerTag("sLastQKey", "LastTaskQueueKey");
        registerTag("iMaxInstances", "MaxInstances");
        registerTag("iInstanceNum", "InstanceNumber");
    }

    public GetTaskQueueDataInput getInstance(YFCDocument inDoc)
    {
        return (GetTaskQueueDataInput)getInstance(GetTaskQueueDataInput.class, inDoc);
    }

    public GetTaskQueueDataInput getInstance(YFCElement inElem)
    {
        return (GetTaskQueueDataInput)getInstance(GetTaskQueueDataInput.class, inElem);
    }
}
