/*
 * Common base for transport configurations. Subclasses supply the flow name, thread count, type
 * and exception settings, while this class holds flags for request-response, agent API, scheduled
 * triggers and end-of-file handling. getTransactionName reports the flow name as the transaction
 * name. getExceptionProperties turns an exception configuration element into an
 * ExceptionProperties object by reading its attributes and any reference children.
 */
package com.pelmevel.interop.services;

import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.Properties;

public abstract class TransportProperties implements YIFJAPILiterals, ServiceDescriptor
{
  private static YFCLogCategory cat = YFCLogCategory.instance(TransportProperties.class);
  public abstract int getNumThreads();
  public abstract String getSubFlowName();
  public abstract void setSubFlowName(String s);
  public abstract void setFlowName(String s);
  public abstract String getFlowName();
  public abstract String getType();

  public abstract ExceptionProperties getExceptionProperties();

  private boolean _isAgentApi;
  /**
   * Request-response and end-of-file handling default to false; the other flags stay false and the
   * interval stays zero until set.
   */
  private boolean _isReqResp =false; 
  private boolean _scheduleTrigger;
  private long _scheduleTriggerTimeInterval;
  private boolean _handleEOFMessage = false;
  /**
   * The service name and root node name kept alongside the end-of-file flag; both stay null until
   * set.
   */
  private String _serviceInvokedOnEOF;
  private String _rootNodeNameForEOF;

  
  public void setHandleEOFMessage(boolean b)
  {
	  _handleEOFMessage = b;
  }
   
  public boolean getHandleEOFMessage()
  {
	  return _handleEOFMessage;
  }
  public void setServiceInvokedOnEOF(String s)
  {
	  _serviceInvokedOnEOF = s;
  }
  
  public String getServiceInvokedOnEOF()
  {
	  return _serviceInvokedOnEOF;
  }
  
  public void setRootNodeNameForEOF(String s)
  {
	  _rootNodeNameForEOF = s;
  }
  
  public String getRootNodeNameForEOF()
  {
	  return _rootNodeNameForEOF;
  }
  
  
  /**
   * Meets the descriptor's transaction name by returning the subclass's flow name.
   */
  public String getTransactionName() 
  {
     return getFlowName();
  }
  
  //Add getter/setters for member variables
  public boolean getIsReqResp()
  {
    return _isReqResp;
  }  
  
  public void setIsReqResp(boolean isReqResp)
  {
    _isReqResp = isReqResp;
  }
  
  public boolean getIsAgentApi()
  {
    return _isAgentApi;
  }  
  
  public void setIsAgentApi(boolean isAgentApi)
  {
    _isAgentApi = isAgentApi;
  }

  public boolean getScheduleTrigger()
  {
    return _scheduleTrigger;
  }  
  
  public void setScheduleTrigger(boolean scheduleTrigger)
  {
    _scheduleTrigger = scheduleTrigger;
  }

  public long getScheduleTriggerTimeInterval()
  {
    return _scheduleTriggerTimeInterval;
  }
  
  public void setScheduleTriggerTimeInterval(long scheduleTriggerTimeInterval)
  {
    _scheduleTriggerTimeInterval = scheduleTriggerTimeInterval;
  }
  //Add getter/setters for member variables ends  
  
	public ExceptionProperties getExceptionProperties(YFCElement exceptionElem )
	{
        ExceptionProperties exceptionProperties = new ExceptionProperties();
                
        String temp = exceptionElem.getAttribute("Reprocess");
        // Reprocess and the other Y flags below are compared case-insensitively, so y and Y both
        // count; a blank or any other value gives false.
        if(!YFCCommon.isVoid(temp) && temp.equalsIgnoreCase("Y"))
        {
            exceptionProperties.setReprocessable(true);
        }
        else
          exceptionProperties.setReprocessable(false);

        exceptionProperties.setExceptionQueue(exceptionElem.getAttribute("ExceptionQName"));
	    
        //Get the Exception References if any
	    YFCElement refsElem = exceptionElem.getChildElement("ExceptionReferences");
	    if( refsElem != null )
		{
			// Each child becomes one Name-to-Value entry. The Properties object is created only
			// once a child exists, so an ExceptionReferences element with no children sets null
			// references. A repeated Name keeps the last value.
			Iterator refIt = refsElem.getChildren();
			Properties refsProp = null;
	        while(refIt.hasNext())
			{
	            if( refsProp == null )
				{
					refsProp = new Properties();
				}
				YFCElement refElem = (YFCElement)refIt.next();
				refsProp.put(refElem.getAttribute("Name"), refElem.getAttribute("Value"));
			}
			exceptionProperties.setExceptionReferences(refsProp);
		}
				    
		//Get the Restartable flag, if it set, the Restart delay
		temp = exceptionElem.getAttribute("Restartable");
		if(!YFCCommon.isVoid(temp) && temp.equalsIgnoreCase("Y"))
		{
			exceptionProperties.setRestartable(true);
			temp = exceptionElem.getAttribute("RestartWaitTime");

			if(!YFCCommon.isVoid(temp))
			{
				try
				{
					// RestartWaitTime is given in seconds and stored in milliseconds, so 30
					// becomes 30000. A blank or non-numeric value gives 120000, which is two
					// minutes.
					exceptionProperties.setRestartDelay(Long.parseLong(temp)*1000);
				}
				catch (NumberFormatException e)
				{
					cat.error("NumberFormatException, Defaulting RestartDelay to 120sec.", e);
					exceptionProperties.setRestartDelay(2*60*1000);
				}		
			}
			else
			{
				//Default of two minutes, in milliseconds.
				exceptionProperties.setRestartDelay(2*60*1000);  
			}
		}          
		else
			exceptionProperties.setRestartable(false);

		String exceptionType = exceptionElem.getAttribute("ExceptionType");
		exceptionProperties.setExceptionType(exceptionType);

        //Check for sequenceable
		temp = exceptionElem.getAttribute("IsSequenceable");
		// ErrorSequenceUE and ExceptionGroup are read only when sequencing is on; otherwise they
		// are left unset.
		if(!YFCCommon.isVoid(temp) && temp.equalsIgnoreCase("Y"))
		{
			exceptionProperties.setSequenceable(true);
			exceptionProperties.setErrorSequenceUE(exceptionElem.getAttribute("ErrorSequenceUE"));
			exceptionProperties.setExceptionGroupName(exceptionElem.getAttribute("ExceptionGroup"));
		}
		else
			exceptionProperties.setSequenceable(false);

        return exceptionProperties;
    }
}
