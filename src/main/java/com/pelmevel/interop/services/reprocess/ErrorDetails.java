/*
 * Copies a failed ServiceMessage into mostly final fields in the constructor, so later changes to
 * the message's properties do not show here. The static setExceptionProperties writes the keys
 * that the constructor reads back. Error code, description and text are filled in fallback order,
 * and a value found in the properties is kept. References travel as prefixed properties and are
 * stripped back to their bare names.
 */
package com.pelmevel.interop.services.reprocess;

import com.pelmevel.interop.services.ExceptionProperties;
import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * What ErrorNotifier records of a failed message, read once from the message and its properties.
 * The error code, description and XML come from the properties ExceptionHelper sets, else from the
 * exception XML of the message (an Errors document). The exception settings of the flow
 * (reprocessable, queue, sequencing, references) are the properties {@link #setExceptionProperties}
 * puts on the message; a message that was reprocessed carries its parent's id under PARENTTXNID.
 */
public class ErrorDetails {

    /**
     * Property keys shared by writer and reader; the flag keys are read through isTrue, so either
     * "Y" or "true", in any case, counts as set.
     */
    public static final String REPROCESSABLE = "Reprocessable";
    public static final String EXCEPTION_QUEUE = "ExceptionQueue";
    public static final String PARENT_TXN_ID = "PARENTTXNID";
    public static final String IS_SEQUENCEABLE = "IsSequenceable";
    public static final String EXCEPTION_GROUP = "ExceptionGroup";
    public static final String EXCEPTION_GROUP_REFERENCE = "ExceptionGroupReference";
    public static final String EXCEPTION_TYPE = "ExceptionType";
    /**
     * A property ExceptionReference.X becomes reference X; for example
     * "ExceptionReference.OrderNo" = "123" reads back as OrderNo=123.
     */
    public static final String REFERENCE_PREFIX = "ExceptionReference.";

    private final boolean reprocessable;
    private final String flowName;
    private final String subFlowName;
    private final String messageId;
    private final String exceptionQueue;
    private String errorCode;
    private String errorDescription;
    private String errorMessage;
    private final String errorStackTrace;
    private final String originalMessage;
    private final Document originalXMLDoc;
    private final String parentTxnId;
    private final boolean sequenceable;
    private final String exceptionGroupName;
    private final String exceptionGroupReference;
    private final String exceptionType;
    private final boolean consolidate;
    private final Properties references = new Properties();

    public ErrorDetails(ServiceMessage m) throws MessagingException {
        Properties p = m.getProperties();
        // A message with no properties gives false flags, null settings and no references; error
        // data can still come from the exception XML.
        if (p == null)
            p = new Properties();
        reprocessable = isTrue(p.getProperty(REPROCESSABLE));
        flowName = m.getFlowName();
        subFlowName = m.getSubFlowName();
        messageId = m.getMessageId();
        exceptionQueue = p.getProperty(EXCEPTION_QUEUE);
        parentTxnId = p.getProperty(PARENT_TXN_ID);
        sequenceable = isTrue(p.getProperty(IS_SEQUENCEABLE));
        exceptionGroupName = p.getProperty(EXCEPTION_GROUP);
        exceptionGroupReference = p.getProperty(EXCEPTION_GROUP_REFERENCE);
        exceptionType = p.getProperty(EXCEPTION_TYPE);
        consolidate = isTrue(p.getProperty("Consolidate"));
        errorStackTrace = p.getProperty("errorStackTrace");
        // Keys go through String.valueOf because a Properties table can hold non-String entries;
        // only prefixed keys are copied, with the prefix cut off.
        for (Iterator i = p.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            String key = String.valueOf(e.getKey());
            if (key.startsWith(REFERENCE_PREFIX))
                references.setProperty(key.substring(REFERENCE_PREFIX.length()), String.valueOf(e.getValue()));
        }

        errorMessage = p.getProperty("errorMessage");
        errorCode = p.getProperty("errorCode");
        errorDescription = p.getProperty("errorDescription");
        // A void errorMessage property, null or empty, falls back to the message's exception XML.
        if (YFCCommon.isVoid(errorMessage))
            errorMessage = m.getExceptionXMLData();
        // Parses only while a code or description is still null; a property value wins even when
        // empty. For example, with errorCode "E1" and no description, the description comes from
        // the first Error and the code stays E1.
        if ((errorCode == null || errorDescription == null) && !YFCCommon.isVoid(errorMessage)) {
            YFCElement err = firstError(errorMessage);
            if (err != null) {
                if (errorCode == null)
                    errorCode = err.getAttribute("ErrorCode");
                if (errorDescription == null)
                    errorDescription = err.getAttribute("ErrorDescription");
            }
        }

        originalXMLDoc = m.getXMLDoc();
        String data = m.getXMLData();
        // Without raw XML text the parsed document is serialized, so originalMessage holds text;
        // if both are null it stays null.
        if (data == null && originalXMLDoc != null)
            data = YFCDocument.getDocumentFor(originalXMLDoc).getString();
        originalMessage = data;
    }

    /**
     * Puts the exception settings of a flow on a message, the way this class reads them back.
     */
    public static void setExceptionProperties(ServiceMessage m, ExceptionProperties ep) throws MessagingException {
        Properties p = m.getProperties();
        // A message without properties gets a new set before any key is written.
        if (p == null) {
            p = new Properties();
            m.setProperties(p);
        }
        // Both flags are always written; the string settings only when non-empty, so an absent
        // setting stays absent instead of empty.
        p.setProperty(REPROCESSABLE, String.valueOf(ep.getReprocessable()));
        if (!YFCCommon.isVoid(ep.getExceptionQueue()))
            p.setProperty(EXCEPTION_QUEUE, ep.getExceptionQueue());
        if (!YFCCommon.isVoid(ep.getExceptionType()))
            p.setProperty(EXCEPTION_TYPE, ep.getExceptionType());
        p.setProperty(IS_SEQUENCEABLE, String.valueOf(ep.getSequenceable()));
        if (!YFCCommon.isVoid(ep.getExceptionGroupName()))
            p.setProperty(EXCEPTION_GROUP, ep.getExceptionGroupName());
        if (ep.getExceptionReferences() != null) {
            for (Iterator i = ep.getExceptionReferences().entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                // A null reference value is written as an empty string, because Properties, a
                // Hashtable, throws NullPointerException on a null value.
                p.setProperty(REFERENCE_PREFIX + e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
    }

    private static boolean isTrue(String s) {
        // Case-insensitive; null or any other value, such as "N" or "yes", is false.
        return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
    }

    /** The first Error element of an Errors document, or the root when it is an Error. */
    private static YFCElement firstError(String xml) {
        try {
            // Any parse failure returns null, so malformed exception XML leaves the code and
            // description as they were instead of failing the constructor.
            YFCElement root = YFCDocument.parse(xml).getDocumentElement();
            if ("Error".equals(root.getNodeName()))
                return root;
            // Otherwise looks for an Error child of the root; with none, the caller gets null and
            // fills nothing.
            return root.getChildElement("Error");
        } catch (Exception e) {
            return null;
        }
    }

    public boolean getReprocessable() { return reprocessable; }
    public String getFlowName() { return flowName; }
    public String getSubFlowName() { return subFlowName; }
    public String getMessageId() { return messageId; }
    public String getExceptionQueue() { return exceptionQueue; }
    public String getErrorCode() { return errorCode; }
    public String getErrorDescription() { return errorDescription; }
    public String getErrorMessage() { return errorMessage; }
    public String getErrorStackTrace() { return errorStackTrace; }
    public String getOriginalMessage() { return originalMessage; }
    public Document getOriginalXMLDoc() { return originalXMLDoc; }
    /**
     * A message counts as initial, the first failure of its chain, when it carries no parent
     * transaction id; ReprocessReader sets one on every row it runs again.
     */
    public boolean isInitial() { return YFCCommon.isVoid(parentTxnId); }
    public String getParentTxnId() { return parentTxnId; }
    public boolean getIsSequenceable() { return sequenceable; }
    public String getExceptionGroupName() { return exceptionGroupName; }
    /**
     * True only for a non-empty group reference, so an empty string counts as absent.
     */
    public boolean getExceptionGroupReferenceExists() { return !YFCCommon.isVoid(exceptionGroupReference); }
    public String getExceptionGroupReference() { return exceptionGroupReference; }
    public String getExceptionType() { return exceptionType; }
    public boolean getConsolidate() { return consolidate; }
    public Properties getReferences() { return references; }

    /**
     * The references as "Name=Value" pairs joined by ";", null when there are none.
     */
    public String getErrorReferences() {
        // Pairs follow the Properties hash order, which is not fixed; references A=1 and B=2 give
        // "A=1;B=2" or "B=2;A=1".
        if (references.isEmpty())
            return null;
        StringBuilder sb = new StringBuilder();
        for (Iterator i = references.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            // The separator goes before every pair but the first, so the result has no trailing
            // ";".
            if (sb.length() > 0)
                sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
