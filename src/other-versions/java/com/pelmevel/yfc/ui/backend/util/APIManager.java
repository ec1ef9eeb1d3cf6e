/*
 * Defines the backend access point used by the UI layer: calling APIs with input, template and
 * output XML, logging in and out, loading themes and permissions, and handling saved searches
 * through SavedSearchHandler. One concrete subclass instance is registered with setInstance and
 * fetched with getInstance, which returns null until setInstance has been called. Failures travel
 * as XMLExceptionWrapper, an unchecked exception that carries the error XML and turns it into an
 * Errors document when its message is read.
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
   * Being a RuntimeException, it need not be declared, though the abstract methods below list it.
   */
  public static class XMLExceptionWrapper extends RuntimeException {
    private YFCElement XML;

    public YFCElement getXML() {
      return XML;
    }

    public void setXML(YFCElement XML) {
      this.XML = XML;
    }
    public XMLExceptionWrapper(YFCElement anXML) {
      setXML(anXML);
    }
    
    /**
     * Normalizes the wrapped XML into an Errors document whose Error child carries ErrorCode and
     * ErrorDescription, filling in "Unknown Error" and "Error description not available" where
     * they are void. The defaults are written into the wrapped element's own document, so reading
     * the message changes that document.
     */
    public String getMessage() {
      YFCElement messageXML = getXML();
      try {
    	YFCDocument oMessageDoc;
    	// Without wrapped XML, a new Errors document is used, so both defaults apply.
    	if(YFCCommon.isVoid(messageXML)) {
    	  oMessageDoc = YFCDocument.createDocument("Errors");
    	} else {
          oMessageDoc = messageXML.getOwnerDocument();
    	}
    	
        YFCElement oElemt = oMessageDoc.getDocumentElement();
        YFCElement oChildElement = oElemt.getChildElement("Error", true);
        String errCode = oChildElement.getAttribute("ErrorCode");
        String errDesc = oChildElement.getAttribute("ErrorDescription");
        if(YFCCommon.isVoid(errCode))
        	errCode = "Unknown Error";
        if(YFCCommon.isVoid(errDesc))
        	errDesc = "Error description not available";
        oChildElement.setAttribute("ErrorCode",errCode);
        oChildElement.setAttribute("ErrorDescription",errDesc);
        return oMessageDoc.getString();
      }
      catch (Exception e) {
        // If normalizing throws, a fresh Errors document with both defaults is built, and the
        // wrapped XML, when present, is attached as text in ErrorRelatedMoreInfo.
        try {
        	
          YFCDocument aDoc=YFCDocument.createDocument("Errors");
          YFCElement root=aDoc.getDocumentElement();
          YFCElement childElement=root.createChild("Error");
          childElement.setAttribute("ErrorCode","Unknown Error");
          childElement.setAttribute("ErrorDescription","Error description not available");
          if(!YFCCommon.isVoid(messageXML)) {
            childElement.setAttribute("ErrorRelatedMoreInfo", messageXML.toString());
          }
          return aDoc.getString();
        }
        catch (Exception f) {
          // Last resort: the raw text of the wrapped XML.
          return messageXML.toString();
        }
      }
    }
  }
    
  /**
   * Shared by every caller of getInstance; each call to setInstance overwrites it.
   */
  protected static APIManager _instance;
  
  public static APIManager getInstance() {
	return _instance;
  }
  public static void setInstance(APIManager apim) {
	_instance = apim;
  }
  protected APIManager() {}
  
  /**
   * The three invokeAPI overloads differ in how much request context, error handling and rollback
   * information the caller supplies; what they do is left to the subclass.
   */
  public abstract YFCElement invokeAPI(Object env, YFCElement inputXML, YFCElement templateXML, YFCElement outputXML, HttpServletRequest request, boolean ignoreException, boolean rollbackOnly, String sTranID) throws XMLExceptionWrapper;
  public abstract YFCElement invokeAPI(Object env, YFCElement inputXML, YFCElement templateXML, YFCElement outputXML, HttpServletRequest request, boolean ignoreException, boolean rollbackOnly) throws XMLExceptionWrapper;
  public abstract YFCElement invokeAPI(Object env, YFCElement inputXML, YFCElement templateXML, YFCElement outputXML) throws XMLExceptionWrapper;
  /**
   * Each login overload returns an Object whose type the subclass decides; the env parameters of
   * the other methods are typed the same way.
   */
  public abstract Object login(HttpServletRequest request);
  public abstract Object login(HttpServletRequest request, YFCLocale locale);
  public abstract Object login(HttpServletRequest request, YFCLocale locale, boolean autoLoginFromSession);
  public abstract Object login(String userId, String password);
  public abstract Object login(String userId, String password, boolean autoLoginFromSession);
  public abstract void logout(Object env,HttpServletRequest request);
  public abstract SavedSearchHandler getSavedSearchHandler();
  public abstract com.pelmevel.yfc.ui.laf.YFCTheme getThemeObj(HttpServletRequest request, String sWebClientApplicationCode, String sDeviceType) throws XMLExceptionWrapper;
  public abstract Set getPermissions(Object env,HttpServletRequest request) throws XMLExceptionWrapper;
  public abstract Set getPermissionsForUser(Object env,HttpServletRequest request) throws XMLExceptionWrapper;
  
  /**
   * "UTF-8" unless a subclass overrides it.
   */
  public String getDefaultEncoding(){
	  return "UTF-8";
  }
  /**
   * Returns "" for every property unless a subclass overrides it.
   */
  public String getProperty(String property){
	  return "";
  }
  
  /**
   * Does nothing unless a subclass overrides it.
   */
  public void initMobileEnvironment(Object env){
	  
  }
  /**
   * Saved-search operations addressed by view, search key or list argument; getSavedSearchHandler
   * supplies the implementation.
   */
  public interface SavedSearchHandler {
    public YFCElement getSavedSearchList(Object env, String searchView) throws XMLExceptionWrapper;
    public YFCElement getSavedSearchDetail(Object env, String searchKey) throws XMLExceptionWrapper;
    public YFCElement createSavedSearch(Object env, String searchKey, String searchView, YFCElement searchDefn) throws XMLExceptionWrapper;
    public YFCElement modifySavedSearch(Object env, String searchKey,  YFCElement searchDefn) throws XMLExceptionWrapper;
    public YFCElement deleteSavedSearch(Object env, String ttlList) throws XMLExceptionWrapper;
  }
}
