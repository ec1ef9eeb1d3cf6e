/*
 * Hands each document to a broker producer and returns whatever the producer's send gives back.
 * setProperties stores a map. init turns its entries into broker transaction settings and builds
 * and starts one producer, which execute reuses for every call. init must therefore run after
 * setProperties and before execute.
 */
package com.pelmevel.interop.services.adapter;

import com.pelmevel.interop.japi.YIFAdapter;
import com.pelmevel.interop.services.wmactive.WmActiveProducer;
import com.pelmevel.interop.services.wmactive.WmActiveTxnProperties;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSException;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * Adapter that sends the input document through a broker producer built
 * from the configured properties.
 */
public class WMActiveAdapter implements YIFAdapter, B2BLiterals
{
    private Map _props;
    private WmActiveProducer _producer;
    private static YFCLogCategory cat = YFCLogCategory.instance(WMActiveAdapter.class);

    /**
     * @see com.pelmevel.interop.japi.YIFAdapter#execute(Document)
     */
    public Document execute(Document inDoc) throws YFSException
    {
        return _producer.send(inDoc);
    }

    /**
     * @see com.pelmevel.interop.japi.YIFAdapter#init()
     */
    public void init()
    {
       //Extract the properties
       WmActiveTxnProperties wmProps = getWMProps();
       _producer = new WmActiveProducer(wmProps);
       _producer.startService();              
        
    }

    /**
     * @see com.pelmevel.interop.japi.YIFAdapter#setProperties(Map)
     */
    public void setProperties(java.util.Map prop)
    {
        _props = prop;
    }

    /**
     * Copies the broker host, name and port, the client group and the event name straight from the
     * map; a null map fails with an unchecked YFCException.
     */
    private WmActiveTxnProperties getWMProps()
    {
        if( _props == null)
        {
            throw new YFCException("Properties object is null");
        }
        WmActiveTxnProperties wmProps = new WmActiveTxnProperties();
        wmProps.setBrokerHost((String)_props.get("BrokerHost"));
        wmProps.setBrokerName( (String)_props.get("BrokerName"));
        wmProps.setBrokerPort(  (String)_props.get("BrokerPort"));
        wmProps.setClientGroupName( (String)_props.get("ClientGroup"));
        wmProps.setEventName( (String)_props.get("EventName"));
        String isRequestReply =  (String)_props.get("IsRequestReply");
        // Only the exact value Y turns on request-reply. A value of y or N, or no value at all,
        // leaves the producer asynchronous, and no reply event or timeout is set.
        if(!YFCCommon.isVoid(isRequestReply) && isRequestReply.equals("Y"))
        {
          wmProps.setSynchronous(true);
          wmProps.setReplyEventName( (String) _props.get("ReplyEventName"));
          try
          {
            // A missing ReplyTimeOut also lands in the catch, because Integer.parseInt rejects
            // null with NumberFormatException. Both cases fall back to 600, which the log message
            // calls seconds.
            wmProps.setReplyTimeout( Integer.parseInt((String)_props.get("ReplyTimeOut")));
          }
          catch(NumberFormatException e)
          {
             cat.fatal("NumberFormatException for ReplyTimeOut, setting to 600 secs",e );
             wmProps.setReplyTimeout(600);
          }
        }
        else
        {
          wmProps.setSynchronous(false);
        }
        return wmProps;
    }

}
