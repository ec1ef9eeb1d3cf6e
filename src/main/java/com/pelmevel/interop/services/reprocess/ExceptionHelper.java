/*
 * Turns an API error document into an ExceptionServiceMessage and hands it to ErrorNotifier, which
 * raises the alert on the calling thread. Alerting is decided first by a process-wide override set
 * through setOnErrorRaiseAlert and, when that is null, by the yfs.onerror.raisealert property read
 * in the constructor. createMessage stores the error code, description, full XML, stack trace and
 * extra Attribute name/value pairs in message properties. It also stores the caller's user, token,
 * view and clock offset.
 */
package com.pelmevel.interop.services.reprocess;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.client.AbsoluteTokenTimeoutEnv;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.util.InteropResources;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Properties;

public class ExceptionHelper implements YIFJAPILiterals {

	
	private static YFCLogCategory cat = YFCLogCategory.instance(ExceptionHelper.class);
	
	/**
	 * Static and shared by all instances and threads; null defers to each instance's property
	 * value, while TRUE or FALSE overrides it.
	 */
	private static Boolean globalRaiseAlert=null;
	

	/**
	 * Becomes Y when the property is void; with no global override, a value Utils.isFalse treats
	 * as false turns alerting off.
	 */
	private String _apiErrorOverride = "Y";

	public ExceptionHelper() {

		// indicates error reporting has been turned on/off thru
		// property
		_apiErrorOverride = InteropResources.getProperty("yfs.onerror.raisealert"); //$NON-NLS-1$
		if (YFCCommon.isVoid(_apiErrorOverride)) {
			_apiErrorOverride = "Y"; //$NON-NLS-1$
		}
		_apiErrorOverride = _apiErrorOverride.trim();

	}
	/**
	 * Returns the previous override so a caller can restore it later; passing null falls back to
	 * the property.
	 */
	public static Boolean setOnErrorRaiseAlert(Boolean b) {
		Boolean ret = globalRaiseAlert;
		globalRaiseAlert = b;
		return ret;
	}

	/**
	 * Uses the UIEXCEPTION type with consolidation on.
	 */
	public void handleError(YFSContext ctx, String transactionName,
			YFCDocument errorDoc) {

		handleError(ctx, transactionName, "UIEXCEPTION", true, errorDoc); //$NON-NLS-1$

	}

	public void handleError(YFSContext ctx, String transactionName,
			String exceptionType, boolean consolidate,  YFCDocument errorDoc) {
		
		if (globalRaiseAlert==null){
			if (Utils.isFalse(_apiErrorOverride)) {
				return;
			}
		}
		else{
			if (!globalRaiseAlert) return;
		}
		// multiApi calls never raise an alert here, even when alerting is on.
		if ("multiApi".equals(transactionName)){
			return;
		}

		ServiceMessage message = createMessage(ctx, transactionName,
				exceptionType, consolidate, errorDoc);
		// Timeout data is carried over only when the context implements AbsoluteTokenTimeoutEnv;
		// otherwise null is passed.
		AbsoluteTokenTimeoutEnv.AbsoluteTokenTimeoutEnvStruct absTokenTimeoutStruct=null;
		if (ctx instanceof AbsoluteTokenTimeoutEnv){
			absTokenTimeoutStruct = ((AbsoluteTokenTimeoutEnv)ctx).getAbsoluteTokenTimeoutStruct();
		}
		// The caller's system-call flag decides whether the notifier's non-reprocessable context
		// is also a system call.
		final ErrorNotifier notifier = new ErrorNotifier(message,ctx.isSystemCall(),absTokenTimeoutStruct);
		notifier.notifyError();
	}

	private ServiceMessage createMessage(YFSContext ctx,
			String transactionName, String exceptionType, boolean consolidate,
			YFCDocument errorDoc) {

		ExceptionServiceMessage message = new ExceptionServiceMessage();
		message.setApiName(transactionName);
				
		cat.debug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$APIName:"+			//$NON-NLS-1$
				transactionName+":Type:"+ctx.getCallType() //$NON-NLS-1$
				+":Name:"+ctx.getCallName()); //$NON-NLS-1$
		
		// The flow name is set only for Service calls, from the call name.
		if (YFCCommon.equals(ctx.getCallType(), "Service")){
			message.setFlowName(ctx.getCallName());
		}

		Properties errorProps = message.getProperties();
		if (null == errorProps) {
			errorProps = new Properties();
			message.setProperties(errorProps);
		}

		if (YFCCommon.isStringVoid(exceptionType)) {
			exceptionType = "UIEXCEPTION"; //$NON-NLS-1$
		}

		errorProps.setProperty("ExceptionType", exceptionType); //$NON-NLS-1$
		errorProps.setProperty("Consolidate", Boolean.toString(consolidate)); //$NON-NLS-1$

		YFCElement errorElem = errorDoc.getDocumentElement().getChildElement(
				"Error");

		cat.assertLog(null != errorElem, "Error Element cannot be null here"); //$NON-NLS-1$

		setErrorProperties(message, errorDoc, errorElem);
		setErrorRelatedMoreInfo(message, errorElem);

		// A void user id throws YCP0084 out of handleError before any notification is attempted.
		String userId = ctx.getUserId();
		if (YFCCommon.isVoid(userId)) {
			YFCException ex = new YFCException(
					"YCP0084");
			throw ex;
		}
		errorProps.setProperty("UserId", userId);

		String tokenID = ctx.getTokenID();
		if (!YFCCommon.isStringVoid(tokenID)) {
			errorProps.setProperty("TokenID", tokenID);
		} 

		if (ctx.getViewId() != null) {
			errorProps.setProperty("ViewId", ctx.getViewId());
		}

		// Milliseconds by which system time leads the context's database date, later used to set
		// the notifier context's database time; for example, a system time of 10,000 and a
		// database time of 8,000 give 2000.
		errorProps.setProperty("DBTimeDiff", String.valueOf(System
				.currentTimeMillis()
				- ctx.getDBDate().getTime()));

		// keep the pool resolver of the original context
		message.setExistingPoolResolver(ctx.getPoolResolver());
		return message;
	}

	/**
	 * errorMessage holds the whole serialized error document, not just the Error element;
	 * errorStackTrace is set only when a Stack child exists.
	 */
	private void setErrorProperties(ExceptionServiceMessage message,
			YFCDocument errorDoc, YFCElement errorElem) {

		Properties errorProps = message.getProperties();
		if(errorElem == null)
			return;
		String errorCode = errorElem.getAttribute("ErrorCode");
		String errorDesc = errorElem.getAttribute("ErrorDescription");

		cat.assertLog(null != errorCode, "Error Code cannot be null here"); //$NON-NLS-1$
		cat.assertLog(null != errorDesc, "Error Description cant be null"); //$NON-NLS-1$

		errorProps.setProperty("errorMessage", errorDoc.getString()); //$NON-NLS-1$
		errorProps.setProperty("errorCode", errorCode); //$NON-NLS-1$
		errorProps.setProperty("errorDescription", errorDesc); //$NON-NLS-1$

		YFCElement eStack = errorElem.getChildElement("Stack");
		if (eStack != null) {
			errorProps.setProperty("errorStackTrace", eStack.getString()); //$NON-NLS-1$
		}
	}


	/**
	 * Copies Attribute elements found under Error into the extra-info properties, skipping void
	 * names and the names ErrorCode and ErrorDescription. A missing Value becomes an empty string,
	 * and a repeated name keeps its last value.
	 */
	private void setErrorRelatedMoreInfo(ExceptionServiceMessage message,
			YFCElement errorElem) {

		Properties errorMoreInfoProps = message
				.getErrorRelatedInfoProperties();
		if (null == errorMoreInfoProps) {
			errorMoreInfoProps = new Properties();
			message.setErrorRelatedInfoProperties(errorMoreInfoProps);
		}

		YFCNodeList moreInfoList = errorElem.getElementsByTagName("Attribute");

		if(moreInfoList == null)
			return;

		final int length = moreInfoList.getLength();

		for (int itr = 0; itr < length; itr++) {
			YFCElement ele = (YFCElement) moreInfoList.item(itr);
			String name = ele.getAttribute("Name"); //$NON-NLS-1$

			if (!YFCCommon.equals(name, "ErrorCode")
					&& !YFCCommon.equals(name, "ErrorDescription")
					&& !YFCCommon.isVoid(name)) {
				errorMoreInfoProps.setProperty(name, ele.getAttribute("Value", //$NON-NLS-1$
						"")); //$NON-NLS-1$
			}
		}
	}
	
	

}
