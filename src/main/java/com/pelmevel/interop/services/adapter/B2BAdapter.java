/*
 * Sends an XML document to a remote B2B server flow and parses the string the flow returns into a
 * DOM document. The caller hands over a property map through setProperties. Each execute reads the
 * connection settings and the flow and variable names from that map into the fields, serializes
 * the input, connects, invokes the flow with one named input variable, disconnects and reads one
 * named output variable. init does nothing, so setProperties must come before execute. Connect,
 * invoke, missing-output and parse failures reach the caller as YFSException.
 */
package com.pelmevel.interop.services.adapter;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.pelmevel.interop.japi.YIFAdapter;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Adapter that passes the input XML to a B2B server flow and returns the
 * flow's output as a document.
 */
public class B2BAdapter implements YIFAdapter, B2BLiterals
{
    /**
     * These fields are refilled from _props at the start of every execute, so changes to the map
     * take effect on the next call.
     */
    private String _server;
    private String _port;
    private String _flowName;
    private String _packageName;
    private String _userId;
    private String _password;
    private String _inVarName;
    private String _outVarName;

    private Map _props;

    /**
     * @see com.pelmevel.interop.japi.YIFAdapter#execute(Document)
     */
    public Document execute(Document inDoc) throws YFSException
    {
        //Extract the properties
        setB2BServerProperties();

        String outVal = executeB2BFlow(YFCDocument.getDocumentFor(inDoc).getString());

        //Convert to Document
        YFCDocument outDoc = null;

        try
        {
            outDoc = YFCDocument.parse(outVal);
        }
        catch(Exception e)
        {
            throw new YFSException(new YFCException(e).getXMLErrorBuf());
        }           
        return outDoc.getDocument();
    }

    /**
     * @see com.pelmevel.interop.japi.YIFAdapter#setProperties(Map)
     */
    public void setProperties(java.util.Map prop)
    {
        _props = prop;
    }

    /**
     * @see com.pelmevel.interop.japi.YIFAdapter#init()
     */
    public void init()
    {

    }

    private String executeB2BFlow(String inData) throws YFSException
    {
        com.wm.app.b2b.client.Context context = new Context();
        try
        {
            // The server address is the host and port joined by a colon, so port 5555 gives
            // host:5555.
            context.connect(_server + ":" + _port, _userId, _password);
        }
        catch(com.wm.app.b2b.client.ServiceException e)
        {
            throw new YFSException(new YFCException(e).getXMLErrorBuf());
        }        
        IData outputRecord = null;
        try
        {
            IData inputRecord = getInputs(inData);
            outputRecord = context.invoke(_packageName,
                                          _flowName,
                                          inputRecord);
            context.disconnect();

        }
        catch( Exception e )
        {
            // Disconnect errors are swallowed so that the caller sees the invoke error, not the
            // cleanup error.
            try
            {
                context.disconnect();
            }
            catch( Exception de )
            {
            }
            throw new YFSException(new YFCException(e).getXMLErrorBuf());
        }

        //Extract the result String
        IDataCursor outCursor = outputRecord.getCursor();
        // first positions the cursor on the named key and reports whether it exists; the value
        // returned below must be a String.
        boolean hasOutValue  = outCursor.first(_outVarName);
        if( !hasOutValue )
        {
            throw new YFSException(new YFCException("B2B Returned IData does not have the output Variable: " + _outVarName).getXMLErrorBuf());
        }
        return (String) outCursor.getValue();
    }

    /**
     * Wraps the XML string in a fresh IData under the configured input variable name, and destroys
     * the cursor once that single entry is inserted.
     */
    private IData getInputs(String inData) throws IOException, ServiceException
    {
        IData out = IDataFactory.create();
        IDataCursor idc = out.getCursor();
        idc.insertAfter(_inVarName, inData);
        idc.destroy();
        return out;
    }

    private void setB2BServerProperties()
    {
        if( _props == null)
        {
            // YFCException is thrown here without a throws clause, so it is unchecked and escapes
            // execute without being wrapped in YFSException.
            throw new YFCException("Properties object is null");
        }
            _server     = (String)  _props.get(B2B_SERVER);
            _port       = (String)  _props.get(B2B_PORT);
            _userId     = (String)  _props.get(B2B_USERID);
            _password   = (String)  _props.get(B2B_PASSWORD);
            String flowName = (String) _props.get(B2B_FLOW_NAME);
            // Flow name has the form <package>.<service>
            int index = flowName.lastIndexOf(".");
            // The flow name must contain a dot. The text before the last dot is the package and
            // the text after it is the service, so Yantra.TestFlow gives package Yantra and flow
            // TestFlow, and a.b.C gives package a.b and flow C.
            _packageName = flowName.substring(0, index);
            _flowName = flowName.substring(index +1);
            _inVarName = (String) _props.get(B2B_INVAR_NAME);
            _outVarName = (String) _props.get(B2B_OUTVAR_NAME);
    }

    /**
     * Fills a property map by hand, runs execute on a TestDoc element carrying one attribute, and
     * prints any exception.
     */
    public static void main(String arg[])
    {
        HashMap p = new HashMap();
        p.put(B2B_SERVER, "b2b-server.example");
        p.put(B2B_PORT,"5555");
        p.put(B2B_USERID,"Administrator");
        p.put(B2B_PASSWORD, "<password>");
        p.put(B2B_FLOW_NAME, "Yantra.TestFlow");
        p.put(B2B_INVAR_NAME, "inString");
        p.put(B2B_OUTVAR_NAME, "outString");                                        

        B2BAdapter b2b = new B2BAdapter();
        b2b.setProperties(p);
        YFCDocument inDoc = YFCDocument.createDocument("TestDoc");
        YFCElement inElem = inDoc.getDocumentElement();
        inElem.setAttribute("TestAttrib", "TestValue");

        try
        {
            b2b.execute(inDoc.getDocument());
        }
        catch(Exception ne)
        {
            ne.printStackTrace();    
        }


    }

}
