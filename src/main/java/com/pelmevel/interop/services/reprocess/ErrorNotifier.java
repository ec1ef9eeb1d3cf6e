/*
 * Records a failed service message in one of two ways: as a reprocessable error row with an
 * exception-console alert, or as a console alert only when the error is not reprocessable.
 * notifyError suspends any running transaction and picks the path from the ErrorDetails built from
 * the message. It resumes the transaction in a finally block, so the error work runs and commits
 * in a context of its own. A per-thread flag skips a non-reprocessable notification on a thread
 * already inside a notification. Both paths apply a database time derived from the DBTimeDiff
 * property and close their context whether or not the work succeeds.
 */
package com.pelmevel.interop.services.reprocess;

import com.ibm.sterling.G11N;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.obbenor.woodstock.util.frame.colony.PoolNameResolver;
import com.pelmevel.interop.client.AbsoluteTokenTimeoutEnv;
import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.util.TransactionWrapper;
import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.shared.dbclasses.ReprocessErrorDBHome;
import com.pelmevel.shared.dbi.ReprocessError;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfs.core.YFSEntityDBHome;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

class ErrorNotifier {

    private ServiceMessage message;
    private static YFCLogCategory cat = YFCLogCategory.instance(ErrorNotifier.class);
    /**
     * Built once in the constructor from the message; it decides reprocessable versus
     * non-reprocessable and supplies the fields written to the error row and passed to the console
     * notifier.
     */
    private ErrorDetails errorDetails;
    
    /**
     * Byte limit, in UTF-8, for the error XML when the yfs.reprocess.MaxErrorMessageLength
     * property is absent or cannot be read.
     */
    private static final int MAX_ERROR_MESSAGE_LENGTH = 4000;
    /**
     * UTF-8 byte limits for the description and the code, applied through truncateString.
     */
    private static final int MAX_ERROR_DESC_LENGTH = 1024;
    private static final int MAX_ERROR_CODE_LENGTH = 40;
    /**
     * Used only on the non-reprocessable path, where true marks the new context as a system call;
     * the reprocessable path always marks its context as a system call.
     */
    private final boolean fromSystemCall;
    /**
     * May be null; it is handed unchanged to the context of the non-reprocessable path.
     */
    private final AbsoluteTokenTimeoutEnv.AbsoluteTokenTimeoutEnvStruct absTokenTimeoutStruct; 

    /**
     * Same as passing false for the system-call flag and no timeout data.
     */
    ErrorNotifier(ServiceMessage m) throws MessagingException {
        this(m, false);
    }

    ErrorNotifier(ServiceMessage m, boolean bFromSystemCall) throws MessagingException {
    	this(m,bFromSystemCall,null);
    }
    
	ErrorNotifier(ServiceMessage m, boolean bFromSystemCall, AbsoluteTokenTimeoutEnv.AbsoluteTokenTimeoutEnvStruct absTokenTimeoutStruct) throws MessagingException {
		this.message = m;
        this.fromSystemCall = bFromSystemCall;

        // Properties must already be set, because later steps read UserId, TokenID and DBTimeDiff
        // from them.
        cat.assertLog(null != message.getProperties(), "The message cannot have null properties");
        this.errorDetails = new ErrorDetails(message);
		this.absTokenTimeoutStruct = absTokenTimeoutStruct;

    }
    /**
     * Per-thread marker, false by default, that is true while notifyError runs on this thread.
     */
    private static ThreadLocal<Boolean> insideNonreprocessError = new ThreadLocal<Boolean>() {

        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    void notifyError() {
        // Reprocessable notifications always proceed. A non-reprocessable one raised while this
        // thread is already notifying is dropped with a warning, which stops nested notifications
        // from recursing.
        if (insideNonreprocessError.get() && !errorDetails.getReprocessable()) {
            cat.warn("Error notification failed, not attempting a second notification");
            return;
        }

        // The caller's transaction is suspended so the error is written outside of it; the
        // returned handle must be resumed in the finally block.
        Object txInfo = TransactionWrapper.suspendTranscation();
        insideNonreprocessError.set(true);
        try {
            if (errorDetails.getReprocessable()) {
                handleReprocessError();
            } else {
                handleNonReprocessError();
            }
        }
        finally {
            // Cleared to false, not to the value it held before, so an inner call also clears it
            // for its outer call.
            insideNonreprocessError.set(false);
            TransactionWrapper.resumeTransaction(txInfo);
        }
    }

    /**
     * Shortens the string until its UTF-8 encoding fits in maxBytes. It returns null, empty or
     * already fitting strings unchanged, and returns an empty string when maxBytes is 0. Each
     * round estimates from the average bytes per char how many chars to cut, cuts them from the
     * end, then re-encodes and checks again.
     */
    private String truncateString(String fieldName, String stringToTruncate, int maxBytes) throws UnsupportedEncodingException {
        String ret = stringToTruncate;
        if (maxBytes == 0) {
            return "";
        }
        if (ret != null && ret.length() > 0) {

            // Get byte length for the string
            byte[] bytes = ret.getBytes("UTF-8");
            // The loop also stops once the string is empty, so it ends even for a negative
            // maxBytes.
            while (bytes.length > maxBytes && ret.length() > 0) {
                cat.error(G11N.getString("resources/afc", "Truncating ") + fieldName + ". Byte Length " + bytes.length + " > " + maxBytes);

                // determine how many chars to truncate.  Entries are encoded UTF8 so
                // number of bytes / number of chars is average bytes per char
                double bytesPerChar = (double) bytes.length / (double) ret.length();
                // Compute number of chars to delete, with a padding of 5 bytes, at least 1 char.
                int extraChars = (int) ((bytes.length + 5.0 - maxBytes) / bytesPerChar);
                // For example, 1030 bytes over 1000 chars with a limit of 1024 gives 1.03 bytes
                // per char, and (1030 + 5 - 1024) / 1.03 = 10.67. That cuts 10 chars, leaving 990
                // chars to re-encode and check; the minimum of 1 ensures each round makes
                // progress.
                if (extraChars < 1) {
                    extraChars = 1;
                }
                int newLen = ret.length() - extraChars;
                // A negative length means the estimate exceeds the whole string, which then
                // becomes empty.
                if (newLen < 0) {
                    ret = "";
                } else {
                    ret = ret.substring(0, newLen);
                }
                // Get new byte length
                bytes = ret.getBytes("UTF-8");
            }
        }
        return ret;
    }

    /**
     * Writes one reprocess error row in a fresh system-call context, then commits. The row holds
     * the truncated code, description, XML and reference, the original message and its group id, a
     * generated error txn id, the parent link and the console inbox key. Any exception is logged
     * and rethrown as MessagingException, and the context is closed in every case.
     */
    void handleReprocessError() {
        YFSContext ctx = null;
        int maxErrMesgLen = MAX_ERROR_MESSAGE_LENGTH;

        try {
            // Read inside its own try, so a configuration failure only falls back to the 4000-byte
            // default instead of aborting the notification.
            maxErrMesgLen = YFCConfigurator.getInstance().getIntProperty("yfs.reprocess.MaxErrorMessageLength", MAX_ERROR_MESSAGE_LENGTH);
        }
        catch (Exception e) {
            // ignore, cannot get the configurator
            cat.error(G11N.getString("resources/afc", "could not get max error message length from yfs.properties"), e);
        }
        try {
            cat.debug("Handling an initial error.  First creating a YFS Context");
            // Create a YFS context
            InteropEnvStub env = new InteropEnvStub("ErrorNotifier", "ErrorNotifier");
            ctx = YFSContextManager.getInstance().getContextFor(env);
            // Since we are creating the YFS context, run it as a system call
            ctx.setSystemCall(true);

            // The database time must be set on the new context before any entity is created with
            // it.
            setDBTimeFromProperties(ctx);

            ReprocessError rep = ReprocessError.newInstance(ctx);
            // Set all attributes
            String flowName = errorDetails.getFlowName();
            cat.assertLog(null != flowName, "Flow Name cannot be null here");

            rep.setFlowName(flowName);
            String subFlowName = errorDetails.getSubFlowName();
            cat.assertLog(null != subFlowName, "SubFlow Name cannot be null here");

            rep.setSubFlowName(subFlowName);
            String messageId = errorDetails.getMessageId();
            cat.assertLog(null != messageId, "Message Id cannot be null here");
            rep.setTransactionName(messageId);

            String exceptionQueue = errorDetails.getExceptionQueue();
            // Note that the queue can be null.. so no assertlog
            if (null != exceptionQueue) {
                rep.setQueueId(exceptionQueue);
            }

            String errorDesc = errorDetails.getErrorDescription();
            String errorCode = errorDetails.getErrorCode();
            String errorMessage = errorDetails.getErrorMessage();

            cat.assertLog(null != errorDesc, "The error description cannot be null here");
            cat.assertLog(null != errorCode, "The error code cannot be null here");
            cat.assertLog(null != errorMessage, " The error message cannot be null here");

            // Logs sizes in both the default charset and UTF-8; only the UTF-8 size matters for
            // the limits below.
            if (YFCLogUtil.isDebugEnabled()) {
                cat.debug("Byte Size of errorXml: " + errorMessage.getBytes().length);
                cat.debug("Byte Size of errorDesc: " + errorDesc.getBytes().length);
                cat.debug("Byte Size of errorCode: " + errorCode.getBytes().length);
                cat.debug("UTF-8 Byte Size of errorXml: " + errorMessage.getBytes("UTF-8").length);
                cat.debug("UTF-8 Byte Size of errorDesc: " + errorDesc.getBytes("UTF-8").length);
                cat.debug("UTF-8 Byte Size of errorCode: " + errorCode.getBytes("UTF-8").length);
            }
            // The code is limited to 40 bytes and the description to 1024. The XML gets the
            // configured limit or 4000, and the reference 2048 bytes.
            errorCode = truncateString("Error Code", errorCode, MAX_ERROR_CODE_LENGTH);
            errorDesc = truncateString("Error Description", errorDesc, MAX_ERROR_DESC_LENGTH);
            errorMessage = truncateString("Error XML", errorMessage, maxErrMesgLen);
            String errorReferences = errorDetails.getErrorReferences();
            // Void references are not set on the row at all.
            if (!YFCCommon.isVoid(errorReferences)) {
                errorReferences = truncateString("Error Reference", errorReferences, 2048);
                rep.setErrorReference(errorReferences);
            }

            rep.setErrorString(errorDesc);
            rep.setErrorCode(errorCode);
            rep.setErrorMessage(errorMessage);

            String originalMessage = errorDetails.getOriginalMessage();
           
            // Pick up the YantraMessageGroupID from the original message
            Document origDoc = errorDetails.getOriginalXMLDoc();
            String yantraMessageID = null;
            // The group id comes from the parsed document when ErrorDetails has one; otherwise the
            // original message text is parsed. A parse failure only logs the text and leaves the
            // id null.
            if(origDoc!=null){
            	YFCElement rootElem = YFCDocument.getDocumentFor(origDoc).getDocumentElement();
            	if(rootElem.hasAttribute("YantraMessageGroupID")){
            		yantraMessageID = rootElem.getAttribute("YantraMessageGroupID");
            	}
            }else {
            	try{
            		YFCElement rootElem = YFCDocument.parse(originalMessage).getDocumentElement();
                	if(rootElem.hasAttribute("YantraMessageGroupID")){
                		yantraMessageID = rootElem.getAttribute("YantraMessageGroupID");
                	}
            	}catch (SAXParseException e) {
            		cat.error(G11N.getString("resources/afc", "The invalid XML is: {1}", 
                			new String[]{originalMessage}));
            	}
            	
            	
            }
            
            cat.assertLog(null != originalMessage, "The original message cannot be null here");
            rep.setMessage(originalMessage);
            // Set only when the root element carried a non-void YantraMessageGroupID.
            if(!YFCCommon.isVoid(yantraMessageID)){
            	rep.setYantraMessageID(yantraMessageID);
            }
            // Generate the error txn id
            String errorTxnId = ReprocessErrorDBHome.getInstance().getUniqueKey(ctx, "YFS_REPROCESS_ERROR");
            cat.assertLog(null != errorTxnId, "Generated key cannot be null");
            // Set the transaction ID for the DB entity
            rep.setErrorTxnId(errorTxnId);

            // An initial error is its own parent, so its parent txn id equals the new error txn
            // id. A repeat error links to the earlier parent id and first marks every existing row
            // of that parent as Modified; the new row, inserted afterwards, is the only Initial
            // one.
            boolean isInitial = errorDetails.isInitial();
            if (isInitial) {
                // if this is an initial error, then both the parent txn id and error txn id are the same
                rep.setParentTxnId(errorTxnId);
                rep.setState("Initial");
            }
            else {
                // get the parent txn id
                String parentTxnId = errorDetails.getParentTxnId();
                cat.assertLog(null != parentTxnId, "Parent Txn ID cannot be null here");
                rep.setParentTxnId(parentTxnId);
                rep.setState("Initial");
                // update all errors with this parent txn id to *MODIFIED*
                setPrevErrorsToModified(ctx, parentTxnId);
            }

            // The console notification runs before the insert, and its inbox key becomes the row's
            // exception id; if it throws, no row is inserted.
            ExceptionConsoleNotifier consoleNotifier = new ExceptionConsoleNotifier(ctx, message, errorDetails);
            String inboxKey = consoleNotifier.notifyReprocessException(errorTxnId);
            rep.setExceptionId(inboxKey);
            // For sequenceable errors the group id is, in order of preference, the reference
            // carried by ErrorDetails, then the reference the console notifier produced, then the
            // inbox key when that reference is void.
            if(errorDetails.getIsSequenceable()) {
            	rep.setExceptionGroupName(errorDetails.getExceptionGroupName());
            	
            	if(errorDetails.getExceptionGroupReferenceExists()) {
            		rep.setExceptionGroupId(errorDetails.getExceptionGroupReference());
            	}
            	else {
            		String exceptionGrpRef = consoleNotifier.getExceptionGrpReference();
            		if(YFCCommon.isVoid(exceptionGrpRef)) {
            			rep.setExceptionGroupId(inboxKey);
            		}
            		else {
            			rep.setExceptionGroupId(exceptionGrpRef);
            		}
            	}
            }

            // Only insert once the console notification above has succeeded.
            ReprocessErrorDBHome.getInstance().insert(ctx, rep);

            // commit the transaction
            ctx.commit();
        }
        catch (Exception e) {
            cat.fatal(G11N.getString("resources/afc", "Could not notify reprocess error message"), e);
            // throw a messaging exception for the JMS transport
            throw new MessagingException(e);
        }
        finally {
            // Close the context
            if (null != ctx) {
                ctx.close();
            }
        }
    }

    void setStateToInitial(YFSContext ctx, String parentTxnId, String errorTxnId) {
    }

    /**
     * Runs a raw update on the table's connection, setting STATE to Modified on each row whose
     * PARENTTXNID matches; the id goes through fixDBString before being quoted. SQL errors are
     * logged and swallowed, so the caller still goes on to insert and commit.
     */
    private void setPrevErrorsToModified(YFSContext ctx, String parentTxnId) {
        try {
            // create a SET STATE SQL

            String updateString = new StringBuffer("update ").append(YFSEntityDBHome.YANTRA_IDENTIFIER).append(' ').append("YFS_REPROCESS_ERROR").append(" SET STATE='Modified' ").append(" WHERE PARENTTXNID='").append(YFCEntityDBHome.fixDBString(parentTxnId)).append('\'').toString();

            cat.debug("Updating error status to Modified");
            // create a statement
            Statement updateStmt = ctx.getConnectionForTable("YFS_REPROCESS_ERROR").createStatement();
            cat.debug("Updating using the sql: " + updateString);
            int updateCount;
            // The statement is closed in finally, even when the update throws.
            try {
                // execute it
                updateCount = updateStmt.executeUpdate(updateString);
            }
            finally {
                // close the statement
                updateStmt.close();
            }
            cat.assertLog(updateCount >= 0, "Looks like the status has not been updated to Modified");
            cat.debug("Updated " + updateCount + "rows");

            cat.debug("finished updating status to Modified in setPrevErrorsToModified");
        }
        catch (SQLException e) {
            cat.fatal("SQLException", e);
        }
    }

    /**
     * Raises only a console alert, with no error row. The new context takes on the caller's user,
     * token, system-call flag, timeout data and, where available, pool facts before committing.
     * Failures are logged and rethrown as MessagingException, and the context is always closed.
     */
    void handleNonReprocessError() {

        YFSContext ctx = null;
        try {
            // create a YFC Context
            ctx = new YCPContext("IntegrationAdapter", "IntegrationAdapter");
            // set the system call flag as appropriate
            if (fromSystemCall) {
                ctx.setSystemCall(true);
            }

            // set the user id and token id if present
            Properties props = message.getProperties();
            if (props != null) {
                // UserId is set even when absent, as null, while TokenID is set only when the key
                // is present.
                String contextUserID = (String) props.get("UserId");
                ctx.setUserID(contextUserID);
                if (props.containsKey("TokenID")) {
                    String tokenID = (String) props.get("TokenID");
                    ctx.setTokenID(tokenID);
                }
            }

            // Turn off the data security extension
            ctx.setDataSecurityExtensionDisabled(true);
            
            ((AbsoluteTokenTimeoutEnv)ctx).setAbsoluteTokenTimeoutStruct(absTokenTimeoutStruct);

			// carry over the facts of the original context
			appendExistingFacts(ctx, message);
            
            setDBTimeFromProperties(ctx);
            ExceptionConsoleNotifier consoleNotifier = new ExceptionConsoleNotifier(ctx, message, errorDetails);
            consoleNotifier.notifyNonReprocessException();

            ctx.commit();
        }
        catch (Exception e) {
            cat.fatal(G11N.getString("resources/afc", "Could not handle non reprocess error"), e);
            // throw a messaging exception for the JMS transport
            throw new MessagingException(e);
        }
        finally {
            // close context
            if (null != ctx) {
                ctx.close();
            }
        }
    }

    /**
     * DBTimeDiff holds system time minus database time in milliseconds, as computed in
     * ExceptionHelper, so subtracting it from the current time estimates the database time now.
     * For example, a diff of 1500 at a current time of 1,000,000 gives 998,500. Void, non-numeric,
     * zero or negative values leave the context's time untouched.
     */
    private void setDBTimeFromProperties(YFSContext ctx) {
        Properties props = message.getProperties();
        String sTimeDiff = null != props ? props.getProperty("DBTimeDiff") : null;
        if (!YFCCommon.isVoid(sTimeDiff)) {
            try {
                long timeDiff = Long.parseLong(sTimeDiff);
                if (timeDiff > 0) {
                    long dbTime = System.currentTimeMillis() - timeDiff;
                    YFCDate ydate = new YFCDate(dbTime);
                    ctx.setDBTime(ydate);
                }
            }
            catch (NumberFormatException e) {
                cat.debug("NumberFormatException occured." + e.getMessage());
            }
        }

    }
    
	/**
	 * Copies the facts of the pool resolver held by the message onto the new
	 * context, so the fact state of the original context is not lost.
	 */
	private void appendExistingFacts(YFSContext ctx, ServiceMessage message) {

		if (message instanceof ExceptionServiceMessage && ColonyUtil.isEnabled()) {
			PoolNameResolver existingPoolResolver = ((ExceptionServiceMessage)message).getExistingPoolResolver();
			// A void resolver leaves the new context's facts as they are.
			if (!YFCObject.isVoid(existingPoolResolver)) {
				cat.debug("Applying the existing fact set on new context");
				ctx.getPoolResolver().addAllFacts(existingPoolResolver);
			}
		}
	}
}
