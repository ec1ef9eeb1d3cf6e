/*
 * Holds the shared machinery for paginators. configure reads the API element of a page request
 * into an API name, version, flow flag, input document and optional output template. invokeApi
 * runs that API through the local client, using the stored values. While the call runs, it swaps
 * the context's version and its template for the named API, then restores both. applyTemplate
 * fills in or strips the page status attributes on a result root, following a caller's template.
 * configure must run before invokeApi, because invokeApi reads only the fields that configure
 * sets.
 */
package com.pelmevel.ycp.page;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public abstract class AbstractPaginator implements Paginator {

  /**
   * Used only for warnings: an API template that fails to parse, or a saved context template of an
   * unexpected type.
   */
  private static final YFCLogCategory cat = YFCLogCategory.instance(AbstractPaginator.class.getName());
   
  /**
   * isFlow is written only when the API element carries IsFlow, so a null value here means
   * invokeApi uses a plain invoke.
   */
  protected String apiName = null; protected String version = null; protected String isFlow = null;
  /**
   * apiTemplate stays null when the Template element is absent, empty or unparsable; invokeApi
   * then leaves the context's template for the API as it is.
   */
  protected YFCDocument apiInput = null; protected YFCDocument apiTemplate = null;
  
  public abstract YFCDocument paginate(YFSContext ctx, YFCElement eInput, YFCElement eTemplate);
  
  /**
   * Returns early when there is no API child, leaving every field as it was (null on a fresh
   * instance).
   */
  public void configure(YFCElement ePageInput) {
    
    YFCElement eAPI = ePageInput.getChildElement(PageLiterals.API);
    if (eAPI == null) return;
    
    this.apiName = eAPI.getAttribute(PageLiterals.NAME);
    this.version = eAPI.getAttribute(PageLiterals.VERSION);
    if (eAPI.hasAttribute(PageLiterals.ISFLOW)) this.isFlow = eAPI.getAttribute(PageLiterals.ISFLOW);
    
    YFCElement eInput = eAPI.getChildElement(PageLiterals.INPUT);
    // Input may hold the API input as a nested element or as escaped XML text. A first child
    // element takes precedence; otherwise the text content is parsed, so
    // <Input>&lt;Order/&gt;</Input> yields an Order document.
    YFCElement origInputElem = eInput.getFirstChildElement();
    if (origInputElem == null) {
      String origInputStr = eInput.getDOMNode().getTextContent();
      apiInput = YFCDocument.getDocumentFor(origInputStr);
      
    } else {
      // Importing deep-copies the element into the new document, which is required because DOM
      // does not allow appending a node owned by another document.
      apiInput = YFCDocument.createDocument();
      YFCElement root = apiInput.importNode(origInputElem, true);
      apiInput.appendChild(root);
    } // if
    
    // Template accepts the same two forms but is optional. Blank text is skipped, and text that
    // fails to parse is logged rather than thrown, unlike the input.
    YFCElement templateElem = eAPI.getChildElement(PageLiterals.TEMPLATE);
    if (templateElem != null) {
      YFCElement templateInput = templateElem.getFirstChildElement();
      if (templateInput == null) {
        String templateStr = templateElem.getDOMNode().getTextContent();
        if (!YFCCommon.isVoid(templateStr)) {
          try {
            apiTemplate = YFCDocument.getDocumentFor(templateStr);
          } catch (YFCException e) {
            cat.warn("Invalid API Template");
          } // try
        } // if
      } else {
        apiTemplate = YFCDocument.createDocument();
        apiTemplate.appendChild(apiTemplate.importNode(templateInput, true));
      } // if
    }
  }
  
  /**
   * Returns the API or flow output wrapped as a YFCDocument, or null when the call returns null.
   * Client-creation failures and RemoteException are rethrown wrapped in YFCException.
   */
  protected final YFCDocument invokeApi(YFSContext ctx) throws YFSException {
    
    YIFApi api = null; Object oldTemplate = null;
    
    try {
      api = YIFClientFactory.getInstance().getLocalApi();
    } catch (YIFClientCreationException e) {
      throw new YFCException(e);
    }
    
    // The current template is captured before anything is overwritten, so that the finally block
    // can put it back.
    oldTemplate = ctx.getApiTemplate(this.apiName);
    if (apiTemplate != null) ctx.setApiTemplate(apiName, apiTemplate.getDocument());
    
    String oldVersion = ctx.getVersion(); 
    // The version is set even when it is null, and the old value is restored afterwards.
    ctx.setVersion(this.version);
    
    Document outDoc = null;
    try {
      // "Y" in any letter case selects executeFlow; a null or any other value goes through invoke.
      if ("Y".equalsIgnoreCase(this.isFlow)) {
      
        outDoc = api.executeFlow(ctx, apiName, apiInput.getDocument());
        
      } else {
        outDoc = api.invoke(ctx, this.apiName, apiInput.getDocument());
      } // if
    } catch (RemoteException e) {
      throw new YFCException(e);
      
    } finally {
      // Restoring in finally means the caller's context keeps neither this call's version nor its
      // template, whether the call returns or throws.
      ctx.setVersion(oldVersion);
      this.resetTemplate(ctx, this.apiName, oldTemplate);
    }
    
    return outDoc == null ? null : YFCDocument.getDocumentFor(outDoc);
  }
  
  /**
   * Picks the setApiTemplate overload that matches the saved object's runtime type. A null value
   * goes through the Document overload. A value of any other type is only logged, so the template
   * set by invokeApi stays on the context.
   */
  private final void resetTemplate(YFSEnvironment env, String apiName, Object template) {
    if ((template == null) || (template instanceof Document)) {
      ((YFSContext)env).setApiTemplate(apiName,  (Document) template);
    } else if (template instanceof String) {
      ((YFSContext)env).setApiTemplate(apiName,  (String) template);
    } else {
      cat.warn("Invalid template type: " + template.getClass());
    }
  }

  /**
   * Normalizes the six page attributes through the overload below. Empty PageNumber and
   * TotalNumberOfPages become "-1", empty IsFirstPage and IsLastPage become "N", and an empty
   * PageSetToken or GeneratedOn is removed.
   */
  protected final void applyTemplate(YFCDocument retDoc, YFCElement template) {
    
    YFCElement retRoot = retDoc.getDocumentElement();
    
    applyTemplate(retRoot, template, PageLiterals.PAGE_NUMBER, "-1");
    applyTemplate(retRoot, template, PageLiterals.PAGE_SET_TOKEN, null);
    applyTemplate(retRoot, template, PageLiterals.TOTAL_NUMBER_OF_PAGES, "-1");
    applyTemplate(retRoot, template, PageLiterals.GENERATED_ON, null);
    applyTemplate(retRoot, template, PageLiterals.IS_FIRST_PAGE, "N");
    applyTemplate(retRoot, template, PageLiterals.IS_LAST_PAGE, "N");
    
    // IsValidPage is derived only when the result lacks it and the template is absent or requests
    // it. A first page is always "Y". Otherwise the page is "Y" only if Output has a grandchild
    // element: Output/OrderList/Order gives "Y", while Output with an empty OrderList gives "N".
    applyTemplate(retRoot, template, PageLiterals.IS_VALID_PAGE, null);
    if (!retRoot.hasAttribute(PageLiterals.IS_VALID_PAGE) && 
        ((template == null) || template.hasAttribute(PageLiterals.IS_VALID_PAGE))) {
      if (retRoot.getBooleanAttribute(PageLiterals.IS_FIRST_PAGE)) {
        retRoot.setAttribute(PageLiterals.IS_VALID_PAGE, "Y");
        
      } else {
        YFCElement elem = retRoot.getChildElement(PageLiterals.OUTPUT);
        elem = elem == null ? null : elem.getFirstChildElement();
        elem = elem == null ? null : elem.getFirstChildElement();
        
        if (elem == null) {
          retRoot.setAttribute(PageLiterals.IS_VALID_PAGE, "N");
          
        } else {
          retRoot.setAttribute(PageLiterals.IS_VALID_PAGE, "Y");
        }
      }
    }
    
    // remove the output element if it was not explicitly requested in template
    if (template != null && template.getChildElement(PageLiterals.OUTPUT) == null) {
      // This removal comes after IsValidPage has been derived, because that check reads Output.
      YFCElement elem = retRoot.getChildElement(PageLiterals.OUTPUT);
      if (elem != null) retRoot.removeChild(elem);
    }
  }
  
  /**
   * A non-null template that lacks the attribute strips it regardless of its value. Otherwise a
   * non-empty value is kept, and an empty or missing one is replaced by defVal, or removed when
   * defVal is null. Example: with a null template and PageNumber missing, the result is
   * PageNumber="-1".
   */
  private void applyTemplate(YFCElement retRoot, YFCElement template, String attr, String defVal) {
    
    if ((template != null) && !template.hasAttribute(attr)) {
      retRoot.removeAttribute(attr);
      
    } else if (YFCCommon.isVoid(retRoot.getAttribute(attr))) {
      if (defVal == null) {
        retRoot.removeAttribute(attr);
      } else {
        retRoot.setAttribute(attr, defVal);
      }
    }
  }
}
