/*
 * A runtime exception that stores its details as named string attributes (error code, description,
 * more info and any others) and may wrap a contained exception. Descriptions are looked up from
 * error codes through one static resolver shared by every instance. getXML turns the chain of
 * contained YFCExceptions into an Errors document with one Error element each. toString and
 * printStackTrace print that XML. superPrintStackTrace sets a flag so that the plain Throwable
 * trace can be captured inside the XML without recursion.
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
     * Shared by all instances; when it is null, getDescription returns null and the description
     * falls back to the error code itself.
     */
    public static YFCErrorCodeResolver _resolver = null;

    /**
     * Set the error code resolver that can resolve error codes to their displayable descriptions
     */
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
     * These three attributes are written on every Error element, with an empty string when the
     * value is void.
     */
    final static String[] xmlAttributes = { ERROR_CODE, ERROR_MESSAGE, ERROR_DESCRIPTION };
    protected Map attributes = new HashMap();
    protected Exception containedException = null;
	protected Exception getContainedException() {
		return containedException;
	}

    public YFCException() {
        this((String) null, null);
    }

    public YFCException(Exception ex) {
        // The class name of ex is the fallback code; a null ex throws NullPointerException here.
        this((Exception) ex, ex.getClass().getName());
    }
    
    /**
     * Only when ex is an InvocationTargetException whose target is an Error, and a resolver is
     * set, is that Error passed to the resolver.
     */
    private void validateContainedException(Exception ex) {
    	if(ex instanceof InvocationTargetException) {
    		Throwable t = ((InvocationTargetException)ex).getTargetException();
    		if(t instanceof Error) {
    			if(_resolver != null) {
    				_resolver.handleError((Error)t);
    			}
    		}
    	}
    }

    /**
     * The errorCode argument is replaced when ex carries its own code. If ex is a YFCException,
     * its ErrorCode attribute is used. If ex is a YFSException or a YIFWebServiceException, its
     * getErrorCode is used. So wrapping a YFCException with code "X" gives this one code "X"
     * whatever is passed.
     */
    public YFCException(Exception ex, String errorCode) {
    	containedException = ex;
        if (ex instanceof YFCException) {
            YFCException e = (YFCException) ex;
            errorCode = e.getAttribute(ERROR_CODE);
        }
        else if (ex instanceof YFSException) {
        	YFSException e = (YFSException) ex;
        	errorCode = e.getErrorCode();
        }
        else if (ex instanceof YIFWebServiceException) {
        	YIFWebServiceException e = (YIFWebServiceException) ex;
        	errorCode = e.getErrorCode();
        }
        setAttribute(ERROR_CODE, errorCode);
        setErrorDescriptionFromCode(errorCode);
        validateContainedException(ex);
    }

    /**
     * A non-void errorDesc overwrites the description that setting the code produced; a void one
     * keeps the description derived from the code.
     */
    public YFCException(Exception ex, String errorCode, String errorDesc) {
    	containedException = ex;
        setAttribute(ERROR_CODE, errorCode);
        if (YFCCommon.isVoid(errorDesc)) {
        	setErrorDescriptionFromCode(errorCode);
        } else {
            setErrorDescription(errorDesc);        	
        }
        validateContainedException(ex);
    }

    public YFCException(String errorCode, String moreInfo) {
        setAttribute(ERROR_CODE, errorCode);
        setErrorDescriptionFromCode(errorCode);
        if (moreInfo != null)
            setAttribute(ERROR_MESSAGE, moreInfo);
    }

    public YFCException(YFCErrorDetails details) {
        setAttribute(ERROR_CODE, details.getErrorCode());
        setErrorDescriptionFromCode(details.getErrorCode());
        setAttribute(ERROR_MESSAGE, details.getAdditionalDetails());
    }

    public YFCException(String errorCode) {
        this(errorCode, null);
    }

    /**
     * Returns a new exception that wraps this one; this one is unchanged. The constructor first
     * copies this code, then the details' code and additional details overwrite it.
     */
    public YFCException addError(YFCErrorDetails details) {
        YFCException retVal = new YFCException(this);
        retVal.setAttribute(ERROR_CODE, details.getErrorCode());
        retVal.setAttribute(ERROR_MESSAGE, details.getAdditionalDetails());
        return retVal;
    }

    /**
     * The lookup goes through the static resolver via getDescription; the resolver argument is
     * only passed down to a contained YFCException. A failed lookup stores the exception message
     * as the description.
     */
    public void resolveErrors(YFCLocale locale, YFCErrorCodeResolver resolver) {
        String errorCode = getAttribute(ERROR_CODE);
        if (errorCode != null) {
            try {
                String desc =
                    getDescription(locale, errorCode);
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
    
    /**
     * getStack(this) reaches Throwable.printStackTrace, which calls toString for its header.
     * Returning the plain form while the flag is set stops getXML from calling itself again
     * without end.
     */
    public String toString() {
    	if(inSuperPrintStackTrace) {
    		return super.toString();
    	}
    	return getXMLErrorBuf();
    }

    /**
     * getErrorXML appends this Error first and then the Error of each contained YFCException. For
     * A wrapping B wrapping C, the children are A, B, C. They are removed, reversed and appended
     * again as C, B, A, skipping any whose ErrorCode isUnknownErrorCode reports.
     */
    public YFCDocument getXML() {
        YFCDocument doc = YFCDocument.createDocument();
        YFCElement root = doc.createElement("Errors");
        doc.appendChild(root);
        getErrorXML(root);
        
        List l = new ArrayList();
        Iterator i = root.getChildren();
        while(i.hasNext()) {
        	YFCElement node = (YFCElement) i.next();
        	l.add(node);
            root.removeChild(node);
        }
        Collections.reverse(l);
        for (Iterator i1 = l.iterator(); i1.hasNext();) {
			YFCElement error = (YFCElement) i1.next();
			if(!isUnknownErrorCode(error.getAttribute(ERROR_CODE))) {
				root.appendChild(error);
			}
		}
        return doc;
    }

    /**
     * Attribute children come first for code, description and more info, then the other keys in
     * HashMap order. A contained exception that is not a YFCException is nested inside this Error
     * rather than under root, so reordering and filtering do not touch it.
     */
    private void getErrorXML(YFCElement root) {
        YFCElement error = (YFCElement) root.getOwnerDocument().createElement("Error");
        root.appendChild(error);
        for (int i = 0; i < xmlAttributes.length; i++) {
            String xmlName = xmlAttributes[i];
            String xmlValue = getAttribute(xmlName);
            if (YFCCommon.isVoid(xmlValue)) xmlValue = "";
            error.setAttribute(xmlName, xmlValue);
        }
        addAttributeElement(ERROR_CODE, error, root);
        addAttributeElement(ERROR_DESCRIPTION, error, root);
        addAttributeElement(ERROR_MESSAGE, error, root);
        Iterator i = attributes.entrySet().iterator();
        while(i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
	        String key = (String)e.getKey();
	        if(ERROR_CODE.equals(key) || ERROR_DESCRIPTION.equals(key) || ERROR_MESSAGE.equals(key)) {
	        	continue;
	        }
	        addAttributeElement((String)e.getKey(), error, root);
		}
        if (getContainedException() != null) {
            Exception ce = getContainedException();
            if (ce instanceof YFCException) {
                YFCException e = (YFCException) ce;
                e.getErrorXML(root);
            }
            else {
                YFCElement containedError =
                    (YFCElement) root.getOwnerDocument().createElement("Error");
                containedError.setAttribute(ERROR_CODE, ce.getClass().getName());
                containedError.setAttribute(ERROR_DESCRIPTION, "");
                containedError.setAttribute(ERROR_MESSAGE, ce.getMessage());
                error.appendChild(containedError);
                YFCElement containedErrorStack =
                    (YFCElement) root.getOwnerDocument().createElement("Stack");
                containedErrorStack.setNodeValue(getStack(ce));
                containedError.appendChild(containedErrorStack);
            }
        }
        YFCElement stack = (YFCElement) root.getOwnerDocument().createElement("Stack");
        stack.setNodeValue(getStack(this));
        error.appendChild(stack);
    }

    /**
     * Keys missing from the map add nothing. A key present with a null value still adds an
     * element. The value comes from getAttribute, so the description goes through the replacer.
     */
    private void addAttributeElement(String key, YFCElement error, YFCElement root) {
    	if(!attributes.containsKey(key)) return;
        String value = getAttribute(key);
        YFCElement el = (YFCElement) root.getOwnerDocument().createElement("Attribute");
        el.setAttribute("Name", key);
        el.setAttribute("Value", value);
        error.appendChild(el);
    }


    /**
     * For YFCExceptions, superPrintStackTrace is used because the overridden printStackTrace would
     * print XML rather than a trace.
     */
    private String getStack(Exception ex) {
        StringWriter swr = new StringWriter();
        if (ex instanceof YFCException) {
            YFCException yex = (YFCException) ex;
            yex.superPrintStackTrace(new PrintWriter(swr));
        }
        else {
            ex.printStackTrace(new PrintWriter(swr));
        }
        return swr.toString();
    }

    /**
     * Setting ErrorCode first puts a single space into the description and then asks for a
     * description from the new code. That happens before the code itself is stored.
     */
    public void setAttribute(String name, String value) {
    	if(ERROR_CODE.equals(name)) {
    		setErrorDescription(" ");
    		setErrorDescriptionFromCode(value);
    	}
        attributes.put(name, value);
    }

    public void setAttributes(Map oMap) {
        if (oMap != null) {
            Iterator oIter = oMap.entrySet().iterator();
            while (oIter.hasNext()) {
                Map.Entry oEntry = (Map.Entry) oIter.next();
                setAttribute((String) oEntry.getKey(), (String) oEntry.getValue());
            }
        }
    }

    /**
     * Only the description is passed through YFCStringReplacer together with the whole attribute
     * map; every other attribute comes back as stored.
     */
    public String getAttribute(String name) {
    	if(ERROR_DESCRIPTION.equals(name) && attributes.get(name) != null) {
    		String desc =(String)attributes.get(name); 
    		YFCStringReplacer oReplacer = new YFCStringReplacer(desc, attributes);
    		return oReplacer.replace();
    	}
        return (String) attributes.get(name);
    }

    /**
     * Prints the XML form in place of a trace; if serializing fails, that failure is printed by
     * its own printStackTrace.
     */
    public void printStackTrace(PrintStream ps) {
        try {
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
    /**
     * Turns on the plain toString for the call to Throwable.printStackTrace and turns it off
     * afterwards.
     */
    public void superPrintStackTrace(PrintWriter pw) {
    	inSuperPrintStackTrace = true;
    	super.printStackTrace(pw);
    	inSuperPrintStackTrace = false;
    }


    public static String getDescription(YFCLocale locale, String errCode) {
        String errorMessage = null;
        if(getErrorCodeResolver() != null) {
            errorMessage = getErrorCodeResolver().getDescription(locale, errCode);
        }
        return errorMessage;
    }

    public void setErrorDescription(String errorDesc) {
        setAttribute(ERROR_DESCRIPTION, errorDesc);
    }

    private void setErrorDescriptionFromCode(String errorCode) {
        setErrorDescriptionFromCode(errorCode, null);
    }

    /**
     * Does nothing when a non-void description already exists. Otherwise it stores the resolver's
     * text, or the code itself when the lookup returns null, so with no resolver, code "E1" gives
     * description "E1". The one-argument overload passes a null locale.
     */
    private void setErrorDescriptionFromCode(String errorCode, YFCLocale locale) {
        if (YFCCommon.isVoid(getAttribute(ERROR_DESCRIPTION))) {
            String errorMessage = errorCode;
            errorMessage = getDescription(locale, errorCode);
            errorMessage = (errorMessage == null ? errorCode : errorMessage);
            setAttribute(ERROR_DESCRIPTION, errorMessage);
        }
    }

    /**
     * An error is treated as unknown when its code is null, blank after trimming, the literal
     * "UNKNOWN", or this class's fully qualified name; getXML leaves such errors out.
     */
    private static boolean isUnknownErrorCode(String errorCode) {
        return errorCode == null ||
			"".equals(errorCode.trim()) ||
        	"UNKNOWN".equals(errorCode) ||
        	"com.pelmevel.yfc.util.YFCException".equals(errorCode);
    }
}
