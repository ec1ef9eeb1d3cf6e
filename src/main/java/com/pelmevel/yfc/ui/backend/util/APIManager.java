/*
 * Defines the backend gateway that console code reaches through one shared, replaceable instance:
 * setInstance stores an implementation in a static field and getInstance returns it. Subclasses
 * supply API invocation, login and logout, saved searches, themes and permissions. Login returns
 * an opaque user object that the other calls take back as loggedInUser. Failures surface as the
 * unchecked XMLExceptionWrapper, which carries an error XML element and renders it as a normalized
 * Errors/Error document.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract class APIManager extends YFCObject {

    /**
     * Unchecked, so the throws clauses below are informational; callers get the error detail from
     * the wrapped element, not from a cause chain.
     */
    public static class XMLExceptionWrapper extends RuntimeException{
        private YFCElement XML;
        public YFCElement getXML() {
            return XML;
        }

        public void setXML(YFCElement anXML) {
            XML = anXML;
        }

        public XMLExceptionWrapper(YFCElement anXML){
            setXML(anXML);
                }
        
        /**
         * Returns a normalized message which includes Error code and error Description
         */
        @Override
        public String getMessage() {
            YFCElement messageXML = getXML();
            try {
                YFCDocument oMessageDoc;
            // With no element, a fresh Errors document is used; otherwise the element's whole
            // owner document is read and returned, not just the element itself.
            if(YFCCommon.isVoid(messageXML)) {
                    oMessageDoc=YFCDocument.createDocument("Errors");
            }else
                    oMessageDoc=messageXML.getOwnerDocument();

                YFCElement oElemt=oMessageDoc.getDocumentElement();
                YFCElement oChildElement=oElemt.getChildElement("Error",true);
                String errCode=oChildElement.getAttribute("ErrorCode");
                String errDesc=oChildElement.getAttribute("ErrorDescription");
    
                if(YFCCommon.isVoid(errCode)){
                    errCode="Unknown Error";
                }
                if(YFCCommon.isVoid(errDesc)){
                    errDesc="Error description not available";
                }
                // The defaults are written back into the document, so getMessage changes the
                // wrapped XML; a second call finds the attributes set and returns the same text.
                oChildElement.setAttribute("ErrorCode",errCode);
                oChildElement.setAttribute("ErrorDescription",errDesc);    

                return oMessageDoc.getString(); 
            }catch (Exception e) {
            // Any failure above, such as a root without the expected structure, falls back to a
            // new Errors/Error document with both default attributes. The original element's text
            // is kept as ErrorRelatedMoreInfo when it exists.
            try{
                YFCDocument aDoc=YFCDocument.createDocument("Errors");
                YFCElement root=aDoc.getDocumentElement();
                YFCElement childElement=root.createChild("Error");
                childElement.setAttribute("ErrorCode","Unknown Error");
                childElement.setAttribute("ErrorDescription","Error description not available");
                if(!YFCCommon.isVoid(messageXML))
                    childElement.setAttribute("ErrorRelatedMoreInfo",messageXML.toString());
                return aDoc.getString();
                }
                catch (Exception e1) {
                    //Should never come here
                    return messageXML.toString();
                }
            }   

        }

    }

    /**
     * SavedSearchHandler provides methods for manipulation of saved search in yantra
     * 
     */
    public static interface SavedSearchHandler{
        /**
         * Every method receives the user object returned by login and reports failures as
         * XMLExceptionWrapper.
         */
        public YFCElement getSavedSearchList(Object loggedInUser,String userLocaleStr) throws XMLExceptionWrapper;
        public YFCElement getSavedSearchDetail(Object loggedInUser,String searchName)throws XMLExceptionWrapper;
        public YFCElement createSavedSearch(Object loggedInUser,String searchType,String safeSearchName, YFCElement inputElement)throws XMLExceptionWrapper;
        public YFCElement modifySavedSearch(Object loggedInUser,String originalName, YFCElement newSearchValues)throws XMLExceptionWrapper;
        public YFCElement deleteSavedSearch(Object loggedInUser,String searchName)throws XMLExceptionWrapper;
    }
    
    /**
     * Holds null until setInstance is called, so getInstance returns null before that point; a
     * later setInstance replaces the instance for all callers.
     */
    protected static APIManager _instance;

    public static APIManager getInstance()
    {
        return _instance;
    }

    public static void setInstance(APIManager apiManager)
    {
        _instance = apiManager;
    }

    /**
     * Protected, so only subclasses can be created; callers get an implementation through
     * getInstance.
     */
    protected APIManager()
    {
    }

    /**
     * Default implementations that subclasses may override: the encoding is fixed, and getProperty
     * returns an empty string for any name.
     */
    public String getDefaultEncoding() {
    	return "UTF-8";
    }
    
    public String getProperty(String name) {
    	return "";
    }

    /**
     * The three overloads drop, in turn, the override name and then the request and cache flags;
     * all are abstract, so each subclass decides how the shorter forms fill in the missing values.
     */
    public abstract YFCElement invokeAPI(Object loggedInUser,YFCElement inputElement, YFCElement templateElement, YFCElement messageCreationData,HttpServletRequest request, boolean flushDBCache, boolean flushCache, String apiOverrideName) throws XMLExceptionWrapper;

    public abstract YFCElement invokeAPI(Object loggedInUser,YFCElement inputElement, YFCElement templateElement, YFCElement messageCreationData,HttpServletRequest request, boolean flushDBCache, boolean flushCache) throws XMLExceptionWrapper;

    public abstract YFCElement invokeAPI(Object loggedInUser,YFCElement inputElement, YFCElement templateElement, YFCElement messageCreationData) throws XMLExceptionWrapper;

    /**
     * Empty hook; the base class does nothing with requestInfo.
     */
    public void initMobileEnvironment(Object requestInfo){
         
    }

    public abstract Object login(HttpServletRequest request);

    public abstract Object login(HttpServletRequest request, YFCLocale loc);

    /**
     * The validateUser overloads let an implementation skip or perform user validation; the
     * shorter forms leave that choice to the subclass.
     */
    public abstract Object login(HttpServletRequest request, YFCLocale loc, boolean validateUser);

    public abstract Object login(String userId, String password);

    public abstract Object login(String userId, String password, boolean validateUser);

    public abstract void logout(Object userId, HttpServletRequest request);

    public abstract SavedSearchHandler getSavedSearchHandler();

    public abstract com.pelmevel.yfc.ui.laf.YFCTheme getThemeObj(HttpServletRequest request,String themeURL, String userLocaleCode)throws XMLExceptionWrapper;

    /** Returns a set of function id, which can be used to check the permission id for a given user. */
    public abstract Set getPermissions(Object loggedInUser, HttpServletRequest request) throws XMLExceptionWrapper;
    
    /**
     * Shares its signature with getPermissions; how the two results differ is decided entirely by
     * the subclass.
     */
    public abstract Set getPermissionsForUser(Object loggedInUser, HttpServletRequest request) throws XMLExceptionWrapper;
    
}
