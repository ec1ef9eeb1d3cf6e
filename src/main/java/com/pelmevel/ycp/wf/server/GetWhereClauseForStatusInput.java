/*
 * Holds a pipeline key, a transaction id and a column name as public fields, each paired with an
 * XML name. The two getInstance overloads let the inherited factory fill an instance from a whole
 * document or from a single element.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

public class GetWhereClauseForStatusInput extends YFCStruct
{

    public String sPipelineKey;
    public String sTransactionId;
    public String sColumnName;

    public GetWhereClauseForStatusInput()
    {
        registerTag("sPipelineKey","PipelineKey");
        registerTag("sTransactionId","TransactionId");
        registerTag("sColumnName","ColumnName");
    }

    public GetWhereClauseForStatusInput getInstance(YFCDocument inDoc)
    {
        return (GetWhereClauseForStatusInput)getInstance(GetWhereClauseForStatusInput.class, inDoc);
    }

    public GetWhereClauseForStatusInput getInstance(YFCElement inElem)
    {
        return (GetWhereClauseForStatusInput)getInstance(GetWhereClauseForStatusInput.class, inElem);
    }
}
