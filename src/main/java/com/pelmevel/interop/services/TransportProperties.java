/*
 * Holds the settings that every transport type shares: EOF-message handling, request/response and
 * agent-API flags, and the schedule trigger and advanced cron scheduling values, all kept in plain
 * fields behind getters and setters. Subclasses supply the flow and sub-flow names, thread count,
 * type and exception properties through the abstract methods. The transaction name required by
 * ServiceDescriptor is taken from the subclass's flow name. The element-based
 * getExceptionProperties builds a new ExceptionProperties from an exception element's attributes
 * and children on each call.
 */
package com.pelmevel.interop.services;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.Properties;

public abstract class TransportProperties implements YIFJAPILiterals,
														  ServiceDescriptor
{
	private static YFCLogCategory cat =
		YFCLogCategory.instance(TransportProperties.class);
	
	/**
	 * The transaction name is whatever the subclass's getFlowName returns, so a flow name that is
	 * not yet set gives no transaction name either.
	 */
	@Override
	public String getTransactionName() 
	{
		return getFlowName();
	}
	
	public abstract int getNumThreads();
	
	public abstract void setSubFlowName(String subFlowName);
	public abstract String getSubFlowName();
	
	public abstract void setFlowName(String flowName);
	public abstract String getFlowName();
	
	public abstract String getType();
	
	// Handling of EOF Messages
	private boolean _handleEOFMessage = false;
	/**
	 * This no-argument form is left to each subclass; the element-parsing overload below is the
	 * shared helper a subclass can use to build the object it returns.
	 */
	public abstract ExceptionProperties getExceptionProperties();
	public void setHandleEOFMessage(boolean handleEOFMessage)
	{
		_handleEOFMessage = handleEOFMessage;
	}
	public boolean getHandleEOFMessage()
	{
		return _handleEOFMessage;
	}
	
	private String _serviceInvokedOnEOF;
	public void setServiceInvokedOnEOF(String serviceInvokedOnEOF)
	{
		_serviceInvokedOnEOF = serviceInvokedOnEOF;
	}
	public String getServiceInvokedOnEOF()
	{
		return _serviceInvokedOnEOF;
	}
	
	private String _rootNodeNameForEOF;
	public void setRootNodeNameForEOF(String rootNodeNameForEOF)
	{
		_rootNodeNameForEOF = rootNodeNameForEOF;
	}
	public String getRootNodeNameForEOF()
	{
		return _rootNodeNameForEOF;
	}
	
	
	
	private boolean _isReqResp = false;
	public boolean getIsReqResp()
	{
		return _isReqResp;
	}
	public void setIsReqResp(boolean isReqResp)
	{
		this._isReqResp = isReqResp;
	}
	
	private boolean _isAgentApi;
	public boolean getIsAgentApi()
	{
		return _isAgentApi;
	}
	public void setIsAgentApi(boolean isAgentApi)
	{
		this._isAgentApi = isAgentApi;
	}

	// The following variables are for setting the schedule trigger,
	// trigger time interval and the Advanced Scheduling for the polling 
	// interval.
	
	// The scedule trigger flag reflects if a node is scheduled to 
	// execute on reboot or not.
	private boolean _scheduleTrigger;
	private long _scheduleTriggerTimeInterval;
	
	private boolean _advancedSchedulingEnabled;
	private String _advancedSchedulingCronExpr;
	
	public boolean getScheduleTrigger()
	{
		return _scheduleTrigger;
	}
	public void setScheduleTrigger(boolean scheduleTrigger)
	{
		this._scheduleTrigger = scheduleTrigger;
	}
	
	public long getScheduleTriggerTimeInterval()
	{
		return _scheduleTriggerTimeInterval;
	}
	public void setScheduleTriggerTimeInterval(long timeInterval)
	{
		this._scheduleTriggerTimeInterval = timeInterval;
	}
	
	public boolean getAdvancedSchedulingEnabled()
	{
		return _advancedSchedulingEnabled;
	}
	public void setAdvancedSchedulingEnabled(boolean advancedSchedulingEnabled)
	{
		this._advancedSchedulingEnabled = advancedSchedulingEnabled;
	}
	
	public String getAdvancedSchedulingCronExpr()
	{
		return _advancedSchedulingCronExpr;
	}
	public void setAdvancedSchedulingCronExpr(String expr)
	{
		this._advancedSchedulingCronExpr = expr;
	}
	
	/**
	 * Get the Exception Properties from the YFCElement 
	 * @param exceptionElem The YFCElement from which the Exception Properties is to be got
	 * @return The Exception Properties 
	 */
	public ExceptionProperties getExceptionProperties(YFCElement exceptionElem) {
		String temp;
		ExceptionProperties exceptionProperties = new ExceptionProperties();
		temp = exceptionElem.getAttribute("Reprocess");
		// A missing or void Reprocess attribute counts as false, so reprocessing is off unless the
		// attribute is present and true.
		if (!YFCCommon.isVoid(temp) && Utils.isTrue(temp))
			exceptionProperties.setReprocessable(true);
		else
			exceptionProperties.setReprocessable(false);
		exceptionProperties.setExceptionQueue(exceptionElem.getAttribute("ExceptionQName"));
		YFCElement refsElem = exceptionElem.getChildElement("ExceptionReferences");
		// The Properties object is created only once the first child is seen, so an
		// ExceptionReferences element with no children passes null to setExceptionReferences
		// rather than an empty set. When this element is missing entirely, the setter is not
		// called at all.
		if (refsElem != null) {
			Iterator refIt = refsElem.getChildren();
			Properties refsProp = null;
			while (refIt.hasNext()) {
				if (refsProp == null) {
					refsProp = new Properties();
				}
				YFCElement refElem = (YFCElement) refIt.next();
				// When two reference children share a Name, the later Value replaces the earlier
				// one.
				refsProp.put(refElem.getAttribute("Name"),refElem.getAttribute("Value"));	
			}
			exceptionProperties.setExceptionReferences(refsProp);
		}		
		temp = exceptionElem.getAttribute("Restartable");
		if (!YFCCommon.isVoid(temp) && Utils.isTrue(temp))
		{
			exceptionProperties.setRestartable(true);
			// The restart delay is set only on this restartable branch; a non-restartable result
			// keeps whatever delay ExceptionProperties starts with.
			temp = exceptionElem.getAttribute("RestartWaitTime");
			if (!YFCCommon.isVoid(temp))
			{
				try
				{
					// RestartWaitTime is read as seconds and stored in milliseconds, so "30"
					// becomes 30000.
					exceptionProperties.setRestartDelay(Long.parseLong(temp)*1000);	
				}
				catch(NumberFormatException e)
				{
					//Use default of 2.0 minutes
					cat.error((G11N.getString("resources/afc", "NumberFormatException, Defaulting RestartDelay to 120sec.")),e);
					// A non-numeric wait time gets the same 120000 ms delay as a missing one.
					exceptionProperties.setRestartDelay(120*1000);
				}
			}
			else
			{
				// Use default of 2.0 minutes
				exceptionProperties.setRestartDelay(120*1000);
			}
		}
		else
		{
			exceptionProperties.setRestartable(false);
		}
		String exceptionType = exceptionElem.getAttribute("ExceptionType");
		exceptionProperties.setExceptionType(exceptionType);
		temp = exceptionElem.getAttribute("IsSequenceable");
		// ErrorSequenceUE and ExceptionGroup are read only when IsSequenceable is true; otherwise
		// they are left unset.
		if (!YFCCommon.isVoid(temp) && Utils.isTrue(temp))
		{
			exceptionProperties.setSequenceable(true);
			exceptionProperties.setErrorSequenceUE(exceptionElem.getAttribute("ErrorSequenceUE"));
			exceptionProperties.setExceptionGroupName(exceptionElem.getAttribute("ExceptionGroup"));
		}
		else
		{
			exceptionProperties.setSequenceable(false);
		}
		return exceptionProperties;
	}	
}
