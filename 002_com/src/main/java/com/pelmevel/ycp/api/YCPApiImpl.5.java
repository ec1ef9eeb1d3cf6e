package com.pelmevel.ycp.api;

import com.pelmevel.shared.dbclasses.YFS_Exception_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_InboxDBHome;
import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.business.YCPDepartmentManager;
import com.pelmevel.ycp.business.calendar.YCPCalendarDayDetails;
import com.pelmevel.ycp.business.calendar.YCPCalendarDetails;
import com.pelmevel.ycp.business.calendar.YCPManageCalendar;
import com.pelmevel.ycp.core.YCPDataFilter;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPPropertyManager;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.ycp.em.server.YCPInboxUtilManagerImpl;
import com.pelmevel.ycp.sm.server.YCPSecurityManager;
import com.pelmevel.ycp.sm.server.YCPUserSynchronizer;
import com.pelmevel.ycp.ui.backend.YCPUserActAuditRecorder;
import com.pelmevel.ycp.ui.backend.YCPUserActivityRecorder;
import com.pelmevel.ycp.wf.server.YCPStatusModification;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * API entry points for inbox exceptions, date types, calendars, properties, users and logins. Each
 * method converts the incoming DOM into a YFCDocument, delegates to a manager or entity API, and
 * converts the result back. The timer is started before the try and stopped in finally, so it is
 * closed even when the delegate throws.
 */
public class YCPApiImpl extends YFCObject {

	private static YFCLogCategory cat = YFCLogCategory.instance(YCPApiImpl.class);

	public Document getExceptionListForUser(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("getExceptionListForUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			YFCDocument oDoc = YCPInboxManager.getExceptionListForUser(getContext(oEnv), inpDoc);
			return oDoc.getDocument();
		} finally {
			cat.endTimer("getExceptionListForUser");

		}
	}

	public Document assignException(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("assignException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try{
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
			YCPInboxManager.assignException(getContext(oEnv), inpDoc);
			// The assignment result is not returned; callers always receive null.
			return null;
		}finally{
			cat.endTimer("assignException");

		}
	}

	public Document unassignException(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("unassignException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try{
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		YCPInboxManager.unassignException(getContext(oEnv), inpDoc);
		// Callers always receive null; only the side effect of the unassign matters.
		return null;
		}finally{
			cat.endTimer("unassignException");

		}
	}

	public Document updateExceptionReferences(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("updateExceptionReferences");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try{
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		YCPInboxManager.updateExceptionReferences(getContext(oEnv), inpDoc);
		// Callers always receive null after the references are updated.
		return null;
		}finally{
			cat.endTimer("updateExceptionReferences");

		}
	}

	public Document resolveException(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("resolveException");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try {
		YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);
		YFCDocument oDoc = YCPInboxManager.resolveException(getContext(oEnv), inpDoc);
		return oDoc.getDocument();
		}finally{
			cat.endTimer("resolveException");

		}
	}

	public Document getAlertStatisticsForUser(YFSEnvironment oEnv, Document inXMLDoc) {
		cat.beginTimer("getAlertStatisticsForUser");
		if (cat.isVerboseEnabled())
			cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inXMLDoc));
		try {
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inXMLDoc);

			// The statistics document from the inbox manager is returned as built, with no
			// filtering here.
			YFCDocument outDoc = YCPInboxManager.getAlertStatisticsForUser(getContext(oEnv), inpDoc);
			return outDoc.getDocument();
		} finally{
			cat.endTimer("getAlertStatisticsForUser");
		}
	}

	public Document getExceptionList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getExceptionList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement input = inpDoc.getDocumentElement();

            // The generic data filter is added only when the data security extension is disabled;
            // with the extension enabled the input goes to the where-clause builder unchanged.
            if(!PLTDataSecurityUtil.getInstance().isDataSecurityExtensionEnabled()) {
			    input = YCPDataFilter.addFilter(ctx, input, "getExceptionList");
            }
			YCPInboxUtilManagerImpl oManager = new YCPInboxUtilManagerImpl();
			PLTQueryBuilder pltQryBuilder = oManager.getExceptionWhereClausePS(ctx, input);

			// The sort order is built from the same element the where clause used, so any filter
			// attributes added above also reach it.
			String orderBy = YFS_InboxDBHome.getInstance().getOrderByClause(ctx, input);
			return oManager.getExceptionOutputDoc(ctx, "getExceptionList", inpDoc, pltQryBuilder, orderBy).getDocument();
		} finally {
			cat.endTimer("getExceptionList");

		}
	}

	public Document getExceptionTypeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getExceptionTypeList");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}

		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement input = inpDoc.getDocumentElement();

			YCPInboxUtilManagerImpl oManager = new YCPInboxUtilManagerImpl();

			// Unlike getExceptionList, no data filter is applied to exception type queries.
			PLTQueryBuilder pltQryBuilder = oManager.getExceptionTypeWhereClausePS(ctx, input);
			String orderBy = YFS_Exception_TypeDBHome.getInstance().getOrderByClause(ctx, input);

			YFCDocument outDoc = oManager.getExceptionTypeOutputDoc(ctx, "getExceptionTypeList", inpDoc, pltQryBuilder, orderBy);
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getExceptionTypeList");
		}
	}

	public Document getExceptionDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getExceptionDetails");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + YFCLogUtil.toString(env) + ":" + YFCLogUtil.toString(inDoc));
		}
		try {
			YFSContext ctx = getContext(env);
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// The getExceptionDetails API template is set as the output template of the getInbox
			// entity call, so it shapes what the next line returns.
			YCPTemplateManager.getInstance().setEntityTemplate(ctx, "getExceptionDetails", inpDoc, "getInbox");
			YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, "getInbox", inpDoc);

			// A missing inbox record is an error here, not an empty result: YFS10001 is thrown
			// with the input XML attached, whereas the date type lookups return null.
			if (outDoc == null) {
				YFCException ex = new YFCException("YFS10001");
				ex.setAttribute("Input XML", inpDoc.getString());
				throw ex;
			}
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getExceptionDetails");
		}
	}

	// Returns the list of Date Types
	public Document getDateTypeList(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getDateTypeList");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);


			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inpDocElem = inpDoc.getDocumentElement();
			// The root element must be named exactly DateType, otherwise YCP0073 is thrown.
			if (inpDoc == null || inpDocElem == null || !inpDocElem.getTagName().equals("DateType"))
				throw new YFCException("YCP0073");

			YFCDocument outDoc = null;

			YFCDocument oTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getDateTypeList", null, null);

			// The list is shaped by the getDateTypeList API template; a null result from the
			// entity call is passed back as null rather than as an empty document.
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "listDateType", inpDoc,oTemplate.getDocumentElement());
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getDateTypeList");
		}

	}

	// Returns the details of the Date Type
	public Document getDateTypeDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getDateTypeDetails");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);


			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			YFCElement inpDocElem = inpDoc.getDocumentElement();
			if (inpDoc == null || inpDocElem == null || !inpDocElem.getTagName().equals(
					"DateType"))
				throw new YFCException("YCP0073");

			// If the input resolves to a process type, its key is written onto the input element,
			// replacing any ProcessTypeKey the caller sent.
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome.getInstance().selectWithKey(ctx, inpDocElem);
			if (oProcessType != null)
				inpDocElem.setAttribute("ProcessTypeKey", oProcessType.getProcess_Type_Key());

			// A date type is identified either by DateTypeKey alone or by DateTypeId together with
			// ProcessTypeKey. For example, DateTypeId with no matching process type and no
			// DateTypeKey fails with YCP0072.
			if (YFCObject.isVoid(inpDocElem.getAttribute("DateTypeKey")) && (YFCObject.isVoid(inpDocElem.getAttribute("DateTypeId")) || YFCObject.isVoid(inpDocElem.getAttribute("ProcessTypeKey"))))
			{
				throw new YFCException("YCP0072");
			}

			YFCDocument outDoc = null;

			YFCDocument oTemplate = YCPTemplateManager.getInstance().getAPITemplate(ctx, "getDateTypeDetails",null, null);

			// Invoked with the element that may carry the ProcessTypeKey filled in above.
			outDoc = YCPEntityApi.getInstance().invoke(ctx, "getDateType", inpDoc,oTemplate.getDocumentElement());
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getDateTypeDetails");
		}
	}

	// Creates the Calendar

	public Document createCalendar(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("createCalendar");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    YCPManageCalendar oMgCal = new YCPManageCalendar();
			YFCDocument outDoc = oMgCal.createCalendar(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("createCalendar");
		}

	}

	/**
	   * <PRE>
	   * <p/>
	   * This API returns the calendar information. For the details refer to YCPCalendarDetails::getCalendarDetails API.
	   *
	   * </PRE>
	   *
	   * @param env     A valid YFSEnvironment object
	   * @param inDoc   Calendar Definition
	   * @return        Calendar Definition details
	   */
	public Document getCalendarDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCalendarDetails");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    YCPCalendarDetails oCalDtls = new YCPCalendarDetails();
			YFCDocument outDoc = oCalDtls.getCalendarDetails(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getCalendarDetails");
		}
	}

	// API to get the calendar day details

	public Document getCalendarDayDetails(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getCalendarDayDetails");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    YCPCalendarDayDetails oCalDtls = new YCPCalendarDayDetails();
			YFCDocument outDoc = oCalDtls.getCalendarDayDetails(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("getCalendarDayDetails");
		}
	}

	// API to change the calendar details

	public Document changeCalendar(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("changeCalendar");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));

		try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
		    YCPManageCalendar oMgCal = new YCPManageCalendar();
			YFCDocument outDoc = oMgCal.changeCalendar(ctx, inpDoc);
			
			return outDoc.getDocument();
		}finally{
		cat.endTimer("changeCalendar");
		}
	}

	// API to delete the calendar
    public Document deleteCalendar(YFSEnvironment env, Document inDoc) {
    	cat.beginTimer("deleteCalendar");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
    	try{
			YFSContext ctx = getContext(env);
			
			YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);
			// Nothing is returned to the caller; the result of the entity delete is discarded.
			YCPEntityApi.getInstance().invoke(ctx,"deleteCalendar", inpDoc);
			
			return null;
    	}finally{
		cat.endTimer("deleteCalendar");
		}
	}

	/**
	 * Obtains the database connection parameters.
	 *
	 * @param env     A valid datasource object
	 * @param inDoc   ignored
	 * @return  the database connection parameters.
	 *
	 */

	public Document getDBConnParams(YFSEnvironment env, Document inDoc) {
	    cat.beginTimer("getDBConnParams");
	    try {
	        // The environment is cast directly rather than going through getContext, so a
	        // YFSEnvironment that is not a YFSContext fails with ClassCastException.
	        YFCDocument outDoc = YCPSecurityManager.getDBConnParams((YFSContext)env);
	        return outDoc.getDocument();
	    }
	    finally {
	        cat.endTimer("getDBConnParams");
	    }
	}


	/**
	 * Obtains the type of Database Management System (DBMS) software the system is running on.
	 *
	 * <br>
	 * <br>
	 *
	 * <pre>
	 * </pre>
	 *
	 * @param env     A valid datasource object
	 * @param inDoc   ignored
	 * @return  indicates the DBMS software.
	 *
	 */

	public Document getDBMSType(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getDBMSType");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try {
			// Same direct cast as getDBConnParams; the input document is never read.
			YFCDocument outDoc = YCPSecurityManager.getDBMSType((YFSContext)env);
			return outDoc.getDocument();
		}
		finally {
			cat.endTimer("getDBMSType");
		}
	}

	/**
	 * Obtains the property information.
	 *
	 * <br>
	 * <br>
	 *
	 * <pre>
	 * </pre>
	 *
	 * @param env     A valid datasource object
	 * @param inDoc   An XML containing the name of the file as attribute and the corresponding  properties as child elements of format.
	 * 				  Sample XML:<br>
	 *                 <Property FileName="FileName">
	 *  					<Property Name="prop name1" Value="prop value1/>
	 * 					<Property Name="prop name1" Value="prop value2/>
	 * 				 </Property>
	 * @return  Elements corresponding to the respective property files.
	 *
	 */

	public Document getProperty(YFSEnvironment env, Document inDoc) {
		cat.beginTimer("getProperty");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YFSContext oCtx = getContext(env);



			YFCElement root = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
			// An input with no root element is rejected with YCP0042 before the property manager
			// is called.
			if (root == null)
				throw new YFCException("YCP0042");
			// The input is wrapped a second time here; the root read above is used only for the
			// check.
			YFCDocument retDoc = YCPPropertyManager.getInstance().getProperty(oCtx, YFCDocument.getDocumentFor(inDoc));
			return retDoc.getDocument();
		}finally{
		cat.endTimer("getProperty");
		}
	}


    public org.w3c.dom.Document multiApi(YFSEnvironment env, org.w3c.dom.Document doc) throws YFSException, java.rmi.RemoteException
    {
    	cat.beginTimer("multiApi");
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(doc));

        try{
	        // A new multi-API handler is created per call, so no state is shared between requests
	        // through this class.
	        YCPMultiApiImpl multiApi = new YCPMultiApiImpl();
	        return multiApi.multiApi(env, doc);

    }finally {
		cat.endTimer("multiApi");
    	}
    }

	public Document synchronizeUsers(YFSEnvironment env, Document inpDoc) throws YFSException, RemoteException {
		cat.beginTimer("synchronizeUsers");

		try {
			YCPUserSynchronizer userSync = new YCPUserSynchronizer(getContext(env), YFCDocument.getDocumentFor(inpDoc));

			YFCDocument outDoc = userSync.synchronizeUsers();

			if (outDoc == null)
				return null;

			// The output exposes DepartmentCode instead of DepartmentKey. The key is always
			// removed, and DepartmentCode is always present, left as an empty string when the key
			// is void.
			String key = outDoc.getDocumentElement().getAttribute("DepartmentKey");
			outDoc.getDocumentElement().removeAttribute("DepartmentKey");
			outDoc.getDocumentElement().setAttribute("DepartmentCode", "");
			if (!YFCCommon.isVoid(key)) {
				// The code is looked up with a fresh context from the same environment.
				String code = YCPDepartmentManager.getDepartmentCode(getContext(env), key);
				outDoc.getDocumentElement().setAttribute("DepartmentCode", code);
			}

			return outDoc.getDocument();
		} finally {
			cat.endTimer("synchronizeUsers");
		}
	}

	/**
	 * <pre>
	 * Returns the modification type attribute details for the given input.
	 * </pre>
	 */
	public Document getModificationTypeAttributes(YFSEnvironment env, Document inpDoc) throws YFSException, RemoteException {
		cat.beginTimer("getModificationTypeAttributes");
		try {
			YCPStatusModification obj = new YCPStatusModification();
			YFCDocument outDoc = obj.getModificationTypeAttributes(getContext(env), YFCDocument.getDocumentFor(inpDoc));
			// A null result from the modification lookup is returned as null rather than as an
			// empty document.
			if (outDoc == null)
				return null;
			return outDoc.getDocument();
		} finally {
			cat.endTimer("getModificationTypeAttributes");
		}
	}

	// Records the user's login
	public Document registerLogin(YFSEnvironment env, Document inDoc) {
		
		cat.beginTimer("registerLogin");
		
		if(cat.isVerboseEnabled())
			cat.verbose("Parameters:"+YFCLogUtil.toString(env)+":"+YFCLogUtil.toString(inDoc));
		try{
			YCPUserActivityRecorder oUserActivityRecorder = new YCPUserActivityRecorder();
			YFCDocument inpDoc  = YFCDocument.getDocumentFor(inDoc);
			
	        // The environment is cast directly to YFSContext here as well; a returned key of null
	        // means no activity record was made.
	        String userActivityKey = oUserActivityRecorder.registerLogin((YFSContext)env,inpDoc);
 	

        // Audit the login when user session activity auditing is enabled.
		 	cat.debug("In register login - before invoking the act audit trailer....");
		 	// The login is audited only when an activity key came back and the property is exactly
		 	// "Y". Any other value, including lowercase "y" or an unset property, skips auditing.
		 	if(userActivityKey != null && "Y".equals(YFCConfigurator.getInstance().getProperty("yfs.audit.user.session.activity"))) 
						YCPUserActAuditRecorder.auditLogin((YFSContext)env,userActivityKey,inpDoc);	 	
	    	// Callers always get null; the activity key is not returned.
	    	return null;
	    
		}finally{
		cat.endTimer("registerLogin");
		}

	}

}
