/*
 * Maps a node type string to the matching transport configuration class and initializes it from a
 * UI link. The factory holds no state besides its shared instance. Both getTransportProps
 * overloads go to createTransportProps, and the shorter one passes no flow name.
 */
package com.pelmevel.interop.services;

import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.db.DBTransportProperties;
import com.pelmevel.interop.services.ff.FFConfigurationDescriptor;
import com.pelmevel.interop.services.ftp.config.FTPConfigurationDescriptor;
import com.pelmevel.interop.services.jms.JMSTransportProperties;
import com.pelmevel.interop.services.msmq.MSMQTransportProperties;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.util.YFCCommon;

public class TransportPropsFactory implements YIFJAPILiterals
{
  private static TransportPropsFactory _instance = null;

  public TransportPropsFactory(){}
  
  /**
   * Lazily creates one shared factory under the class lock; the public constructor still allows
   * other instances.
   */
  public static synchronized TransportPropsFactory instance()
  {
    if(null == _instance)
      _instance = new TransportPropsFactory();
    return _instance;
  }
  
  public TransportProperties getTransportProps(String type, YIFUILink uiLink, String flowName) throws InvalidConfigurationException
  {
        return createTransportProps(type,uiLink,flowName);
  }
  
  public TransportProperties getTransportProps(String type, YIFUILink uiLink) throws InvalidConfigurationException
  {
    return createTransportProps(type,uiLink,null);
  }

  private TransportProperties createTransportProps(String type, YIFUILink uiLink, String flowName) throws InvalidConfigurationException
  {
    // Type names are matched exactly and case-sensitively. A null type throws NullPointerException
    // before any branch, and any type outside the listed names ends in
    // InvalidConfigurationException.
    if(type.equals("WLJMS") || type.equals("MQJMS")|| type.equals("JMS") || type.equals("GJMS"))
    {
      JMSTransportProperties txnProps = new JMSTransportProperties();
      // The flow name is applied only when it is neither null nor empty.
      if(!YFCCommon.isVoid(flowName))
        txnProps.setFlowName(flowName);
      txnProps.init(uiLink);
      return txnProps;
    }
    else if(type.equals("SWLJMS") || type.equals("SMQJMS") || type.equals("SGJMS"))
    {
      JMSTransportProperties txnProps = new JMSTransportProperties();
      // The S-prefixed JMS types use the same JMS class, with request-response switched on before
      // init.
      txnProps.setIsReqResp(true);
      if(!YFCCommon.isVoid(flowName))
        txnProps.setFlowName(flowName);
      txnProps.init(uiLink);
      return txnProps;
    }
    else if(type.equals("DB") || type.equals("DBINFC"))
    {
      // The DB types ignore flowName entirely.
      DBTransportProperties txnProps = new DBTransportProperties();
      txnProps.init(uiLink);
      return txnProps;
    }
    else if(type.equals("MSMQ"))
    {
      MSMQTransportProperties txnProps = new MSMQTransportProperties();
      if(!YFCCommon.isVoid(flowName))
        txnProps.setFlowName(flowName);
      txnProps.init(uiLink);
      return txnProps;
    }
    else if(type.equals("FTP"))
    {
      FTPConfigurationDescriptor.FTPBaseConfig txnProps = null;
      // FTP and FILE choose a receiver or sender configuration by the link's IsReceiver value,
      // where Y in either case means receiver.
      if(uiLink.getIsReceiver().equalsIgnoreCase("Y"))
        txnProps = new FTPConfigurationDescriptor.ReceiverConfig();
      else
        txnProps = new FTPConfigurationDescriptor.SenderConfig();
      txnProps.init(uiLink);
      return txnProps;
    }
    else if(type.equals("FILE"))
    {
      FFConfigurationDescriptor.FFConfigBase txnProps = null;
      if(uiLink.getIsReceiver().equalsIgnoreCase("Y"))
        txnProps = new FFConfigurationDescriptor.ReceiverConfig();
      else
        txnProps = new FFConfigurationDescriptor.SenderConfig();
      txnProps.init(uiLink);
      return txnProps;
    }
    else
      throw new InvalidConfigurationException(
                                        "Invalid NodeType specified: " + type +"in getTxnProps");
  }
  
  
}
