/*
 * Wraps application errors in a runtime exception that carries named attributes: an error code, a
 * description, extra information and any other named values. A chain of wrapped exceptions is kept
 * through the contained exception. Descriptions are looked up from the code through a single
 * static resolver. When the code has no description, the code itself is used. getXML walks that
 * chain into an Errors document, and printStackTrace and toString both print that document instead
 * of a normal trace. getAttribute fills {Name} placeholders in the description from the same
 * attribute map.
 */
package com.pelmevel.yfc.util;

import com.pelmevel.interop.services.webservices.rpc.ejb.YIFWebServiceException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSException;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFCException extends RuntimeException {
    public static final String ERROR_CODE = "ErrorCode";
    public static final String ERROR_MESSAGE = "ErrorRelatedMoreInfo";
    public static final String ERROR_DESCRIPTION = "ErrorDescription";
    public static final String ERROR_UNIQUE_ID = "ErrorUniqueExceptionId";
    public static final String UNKNOWN = "";

    /**
     * Shared by every instance and every thread; while it is null, descriptions fall back to the
     * error code or the given text, and contained Errors are not reported.
     */
    public static YFCErrorCodeResolver _resolver = null;

    public static void setErrorCodeResolver(YFCErrorCodeResolver aResolver) {
        _resolver = aResolver;
    }

    public static YFCErrorCodeResolver getErrorCodeResolver() {
        return _resolver;
    }

    public static void throwException(YFCException ex) {
        throw ex;
    }

    /**
     * The three attributes written onto every Error element, with void values written as UNKNOWN.
     */
    final static String[] xmlAttributes = {ERROR_CODE, ERROR_MESSAGE, ERROR_DESCRIPTION};

    /**
     * Map of attributes
     */
    protected Map /* < String name, String value > */ attributes = new HashMap();

    /**
     * The wrapped exception that resolveErrors and getErrorXML recurse into; it is never passed to
     * RuntimeException, so getCause() does not return it.
     */
    protected Exception containedException = null;

    public Exception getContainedException() {
        return containedException;
    }

    public YFCException() {
        this((String) null, null);
    }

    public YFCException(Exception ex) {
        // The class name becomes the default code, for example "java.io.IOException"; a null
        // argument throws NullPointerException before the delegated constructor runs.
        this(ex, ex.getClass().getName());
    }

    /**
     * Only an Error thrown through reflection is passed on, and only when a resolver is set; every
     * other exception is left alone.
     */
    private void validateContainedException(Exception ex) {
        if (ex instanceof InvocationTargetException) {
            Throwable t = ((InvocationTargetException) ex).getTargetException();
            if (t instanceof Error) {
                if (_resolver != null) {
                    _resolver.handleError((Error) t);
                }
            }
        }
    }

    /**
     * A code carried by a wrapped YFCException, YFSException or YIFWebServiceException overrides
     * the errorCode argument.
     */
    public YFCException(Exception ex, String errorCode) {
        containedException = ex;
        String errorDescription = "";
        if (ex instanceof YFCException) {
            YFCException e = (YFCException) ex;
            // getAttribute returns the wrapped description with its placeholders already filled
            // from the wrapped exception's attributes.
            errorCode = e.getAttribute("ErrorCode");
            errorDescription = e.getAttribute("ErrorDescription");
        } else if (ex instanceof YFSException) {
            YFSException e = (YFSException) ex;
            errorCode = e.getErrorCode();
        } else if (ex instanceof YIFWebServiceException) {
            YIFWebServiceException e = (YIFWebServiceException) ex;
            errorCode = e.getErrorCode();
        }
        // The order matters: setting the code clears the description, the lookup then supplies
        // one, and only afterwards may the wrapped description replace it.
        setAttribute(ERROR_CODE, errorCode);
        setErrorDescriptionFromCode(errorCode);
        setErrorDescriptionIfNotSet(errorDescription);
        validateContainedException(ex);
    }

    /**
     * Sets the given error description only if no usable description is
     * already present.
     *
     * @param errorDescription
     */
    private void setErrorDescriptionIfNotSet(String errorDescription) {
        String currentErrorDesc = getAttribute(ERROR_DESCRIPTION);
        // A void incoming description leaves the current one untouched.
        if (!YFCCommon.isVoid(errorDescription)) {
            if (YFCCommon.isVoid(currentErrorDesc)
                    || "Error_description_not_available".equalsIgnoreCase(currentErrorDesc)
                    || "Error description not available".equalsIgnoreCase(currentErrorDesc)
                    )
                setAttribute(ERROR_DESCRIPTION, errorDescription);
        }
    }

    public YFCException(Exception ex, String errorCode, String errorDesc) {
        this(ex, errorCode, errorDesc, null, null);
    }

    public YFCException(String errorCode, String moreInfo) {
        this(errorCode, moreInfo, null);
    }

    /**
     * No contained exception is kept, so the XML for this exception has a single Error entry.
     */
    public YFCException(YFCErrorDetails details) {
        setAttribute(ERROR_CODE, details.getErrorCode());
        setErrorDescriptionFromCode(details.getErrorCode());
        setAttribute(ERROR_MESSAGE, details.getAdditionalDetails());
    }

    public YFCException(String errorCode, String moreInfo, YFCLocale locale) {
        setAttribute(ERROR_CODE, errorCode);
        setErrorDescriptionFromCode(errorCode, "", locale);
        // When moreInfo is null, no ErrorRelatedMoreInfo key is stored, so no Attribute element is
        // written for it.
        if (moreInfo != null) {
            setAttribute(ERROR_MESSAGE, moreInfo);
        }
    }

    public YFCException(Exception ex, String errorCode, String errorDesc, String moreInfo, YFCLocale locale) {
        containedException = ex;
        setAttribute(ERROR_CODE, errorCode);
        // An explicit description wins; a void one falls back to the resolver, and then to the
        // code.
        if (YFCCommon.isStringVoid(errorDesc)) {
            setErrorDescriptionFromCode(errorCode, errorDesc, locale);
        } else {
            setErrorDescription(errorDesc);
        }
        if (moreInfo != null) {
            setAttribute(ERROR_MESSAGE, moreInfo);
        }
        validateContainedException(ex);
    }

    public YFCException(String errorCode) {
        this(errorCode, (String) null);
    }

    public YFCException addError(YFCErrorDetails details) {
        // The receiver becomes the contained exception of the result and is not changed; for
        // a.addError(d), getXML lists a's error first and d's second.
        YFCException retVal = new YFCException(this);
        retVal.setAttribute(ERROR_CODE, details.getErrorCode());
        retVal.setErrorDescriptionFromCode(details.getErrorCode());
        retVal.setAttribute(ERROR_MESSAGE, details.getAdditionalDetails());
        return retVal;
    }

    /**
     * Replaces the description only when the static lookup returns non-void text, stores the
     * message of a failed lookup as the description, and then repeats this down the chain of
     * contained YFCExceptions.
     */
    public void resolveErrors(YFCLocale locale, YFCErrorCodeResolver resolver) {
        String errorCode = getAttribute(ERROR_CODE);
        if (errorCode != null) {
            try {
                String desc = getDescription(locale, errorCode);
                if (!YFCCommon.isVoid(desc)) {
                    setAttribute(ERROR_DESCRIPTION, desc);
                }
            } catch (Exception ex) {
                setAttribute(ERROR_DESCRIPTION, ex.getMessage());
            }
        }
        if (getContainedException() instanceof YFCException) {
            ((YFCException) getContainedException()).resolveErrors(locale, resolver);
        }
    }

    public String getLastErrorCode() {
        return getAttribute(ERROR_CODE);
    }

    public String getXMLErrorBuf() {
        return getXML().getString();
    }

    public String toString() {
        // Throwable.printStackTrace calls toString for its header line, so this returns the plain
        // form while superPrintStackTrace runs; without it, getStack would rebuild the XML again
        // and again.
        if (inSuperPrintStackTrace) {
            return super.toString();
        }
        return getXMLErrorBuf();
    }

    public YFCDocument getXML() {
        YFCDocument doc = YFCDocument.createDocument();
        YFCElement root = doc.createElement("Errors");
        doc.appendChild(root);
        // Fills root with one Error for this exception, followed by one Error for each contained
        // YFCException, outermost first.
        getErrorXML(root);

        // reverse error elements.
        List l = new ArrayList();
        Iterator i = root.getChildren();
        while (i.hasNext()) {
            YFCElement node = (YFCElement) i.next();
            l.add(node);
            root.removeChild(node);
        }
        // After the reversal, the innermost wrapped error comes first and this exception's error
        // comes last.
        Collections.reverse(l);
        Iterator i1 = l.iterator();
        while (i1.hasNext()) {
            YFCElement error = (YFCElement) i1.next();
            // Drops entries whose code is void, "UNKNOWN" or this class's name.
            if (!isUnknownErrorCode(error.getAttribute("ErrorCode")))
                root.appendChild(error);
        }

        return doc;
    }

    /**
     * Contained YFCExceptions add their Error as siblings under root. Any other contained
     * exception is nested inside this Error element instead.
     */
    private void getErrorXML(YFCElement root) {
        YFCElement error = root.getOwnerDocument().createElement("Error");
        root.appendChild(error);

        for (int i = 0; i < xmlAttributes.length; i++) {
            String xmlName = xmlAttributes[i];
            String xmlValue = getAttribute(xmlName);
            // Void values become the empty string, so each of the three attributes is always
            // present on the element.
            if (YFCCommon.isVoid(xmlValue)) {
                xmlValue = UNKNOWN;
            }
            error.setAttribute(xmlName, xmlValue);
        }

        // Attribute children are only written for keys actually present in the map, and their
        // values pass through getAttribute, so the description appears with its placeholders
        // substituted.
        addAttributeElement(ERROR_CODE, error, root);
        addAttributeElement(ERROR_DESCRIPTION, error, root);
        addAttributeElement(ERROR_MESSAGE, error, root);

        // now iterate through all attributes and add more
        Iterator i = attributes.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();

            String key = (String) e.getKey();
            if (ERROR_CODE.equals(key)) {
                // this is already added above
            } else if (ERROR_DESCRIPTION.equals(key)) {
                // this is already added above
            } else if (ERROR_MESSAGE.equals(key)) {
                // this is already added above
            } else {
                addAttributeElement((String) e.getKey(), error, root);
            }
        }

        if (getContainedException() != null) {
            Exception ce = getContainedException();
            if (ce instanceof YFCException) {
                YFCException e = (YFCException) ce;
                e.getErrorXML(root);
            } else {
                YFCElement containedError = root.getOwnerDocument().createElement("Error");
                containedError.setAttribute(ERROR_CODE, ce.getClass().getName());
                containedError.setAttribute(ERROR_DESCRIPTION, UNKNOWN);
                containedError.setAttribute(ERROR_MESSAGE, ce.getMessage());
                error.appendChild(containedError);

                YFCElement containedErrorStack = root.getOwnerDocument().createElement("Stack");
                containedErrorStack.setNodeValue(getStack(ce));
                containedError.appendChild(containedErrorStack);
            }
        }

        YFCElement stack = root.getOwnerDocument().createElement("Stack");
        // Uses the Throwable trace of this exception rather than printStackTrace, which would
        // produce XML.
        stack.setNodeValue(getStack(this));
        error.appendChild(stack);
    }

    private void addAttributeElement(String key, YFCElement error, YFCElement root) {
        if (!attributes.containsKey(key)) {
            return;
        }
        String value = getAttribute(key);
        YFCElement el = root.getOwnerDocument().createElement("Attribute");
        el.setAttribute("Name", key);
        el.setAttribute("Value", value);
        error.appendChild(el);
    }

    private String getStack(Exception ex) {
        StringWriter swr = new StringWriter();
        if (ex instanceof YFCException) {
            YFCException yex = (YFCException) ex;
            yex.superPrintStackTrace(new PrintWriter(swr));
        } else {
            ex.printStackTrace(new PrintWriter(swr));
        }
        return swr.toString();
    }

    public void setAttribute(String name, String value) {
        if (ERROR_CODE.equals(name)) {
            // Setting a code wipes any earlier description to a single space, so callers must set
            // a description after the code.
            setErrorDescription(" ");
        }
        attributes.put(name, value);
    }

    public void setAttributes(Map oMap) {
        if (oMap != null) {
            Iterator oIter = oMap.entrySet().iterator();
            while (oIter.hasNext()) {
                Map.Entry oEntry = (Map.Entry) oIter.next();
                // An ErrorCode entry resets the description, so the outcome depends on iteration
                // order relative to an ErrorDescription entry.
                setAttribute((String) oEntry.getKey(), (String) oEntry.getValue());
            }
        }
    }

    public String getAttribute(String name) {
        // Placeholders are filled from all attributes: with ItemId "A1", "Item {ItemId} missing"
        // becomes "Item A1 missing", and unknown names stay as written.
        if (ERROR_DESCRIPTION.equals(name) && attributes.get(name) != null) {
            String desc = (String) attributes.get(name);
            YFCStringReplacer oReplacer = new YFCStringReplacer(desc, attributes);
            return oReplacer.replace();
        }
        return (String) attributes.get(name);
    }

    public void printStackTrace(PrintStream ps) {
        try {
            // Writes the XML document in place of a trace; if serialization fails, that failure's
            // own trace goes to System.err.
            getXML().serialize(ps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void printStackTrace(PrintWriter pw) {
        try {
            getXML().serialize(pw, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    boolean inSuperPrintStackTrace = false;

    public void superPrintStackTrace(PrintWriter pw) {
        // Raises the flag that makes toString return the plain form while Throwable prints the
        // trace.
        inSuperPrintStackTrace = true;
        super.printStackTrace(pw);
        inSuperPrintStackTrace = false;
    }

    public static String getDescription(YFCLocale locale, String errCode) {
        String errorMessage = null;
        // Returns null when no resolver is set, and callers treat null as "no description".
        if (getErrorCodeResolver() != null) {
            errorMessage = getErrorCodeResolver().getDescription(locale, errCode);
        }
        return errorMessage;
    }

    public void setErrorDescription(String errorDesc) {
        setAttribute(ERROR_DESCRIPTION, errorDesc);
    }

    private void setErrorDescriptionFromCode(String errorCode) {
        setErrorDescriptionFromCode(errorCode, "", null);
    }

    public void setErrorDescriptionFromCode(String errorCode, String errorDesc, YFCLocale locale) {
        // Precedence is resolver text, then errorDesc, then the code itself: with no resolver,
        // code "YFS10001" gets the description "YFS10001".
        if (YFCCommon.isVoid(errorDesc)) {
            errorDesc = errorCode;
        }
        // If resolver is set, get the error description
        String errorMessage = com.pelmevel.yfc.util.YFCException.getDescription(locale, errorCode);
        errorMessage = (errorMessage == null) ? errorDesc : errorMessage;
        this.setAttribute(YFCException.ERROR_DESCRIPTION, errorMessage);
    }

    /**
     * Void codes, "UNKNOWN" and this class's own name count as unknown error
     * codes.
     */
    private static boolean isUnknownErrorCode(String str) {
        // Only the exact upper-case "UNKNOWN" matches, and a whitespace-only code counts as void.
        return str == null || "".equals(str.trim()) || "UNKNOWN".equals(str)
                || "com.pelmevel.yfc.util.YFCException".equals(str);
    }
}
