/*
 * Binds a pipeline key and status to XML through YFCStruct, pairing the fields with the names
 * PipelineKey and Status and the class with the element name PipelineStatus.
 */
package com.pelmevel.shared.ycp.wf;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

public class YFSPipelineStatusStruct extends YFCStruct
{
    public String sPipelineKey;
    public String sDropStatus;
    
    
    public YFSPipelineStatusStruct()
    {
        registerTag("sPipelineKey","PipelineKey");
        registerTag("sDropStatus","Status");
        registerTag("com.pelmevel.shared.ycp.wf.YFSPipelineStatusStruct","PipelineStatus");
    }

    
    /**
     * Instance methods that pass this class to the inherited getInstance, so an existing struct is
     * needed to read one from a document or element.
     */
    public YFSPipelineStatusStruct getInstance(YFCDocument inDoc)
    {
        return (YFSPipelineStatusStruct)getInstance(YFSPipelineStatusStruct.class,inDoc);
    }
    
    public YFSPipelineStatusStruct getInstance(YFCElement inElem)
    {
        return (YFSPipelineStatusStruct)getInstance(YFSPipelineStatusStruct.class,inElem);
    }

}
