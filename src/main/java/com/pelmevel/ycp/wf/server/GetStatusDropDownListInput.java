/*
 * Holds status, pipeline key, organization key and process type strings, each paired with an XML
 * name in the constructor. The two getInstance overloads give this class to the inherited factory
 * so it can fill an instance from a document or element, then cast the result.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

public class GetStatusDropDownListInput extends YFCStruct
{
    public String sProcessType;
    public String sOrganizationKey;
    public String sPipelineKey;
    public String sStatus;

    public GetStatusDropDownListInput()
    {
        registerTag("sStatus", "Status");
        registerTag("sPipelineKey", "PipelineKey");
        registerTag("sOrganizationKey", "OrganizationKey");
        registerTag("sProcessType", "ProcessType");
    }

    public GetStatusDropDownListInput getInstance(YFCDocument inDoc)
    {
        return (GetStatusDropDownListInput)getInstance(GetStatusDropDownListInput.class,inDoc);
    }

    public GetStatusDropDownListInput getInstance(YFCElement inElem)
    {
        return (GetStatusDropDownListInput)getInstance(GetStatusDropDownListInput.class,inElem);
    }
}
