package com.pelmevel.ycp.page.dbwrap;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.page.AbstractPaginator;
import com.pelmevel.ycp.page.PageConfig;
import com.pelmevel.ycp.page.PageErrorCodes;
import com.pelmevel.ycp.page.PageLiterals;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.util.Map;

/**
 * The ROWNUM, RESULTSET and NEXTPAGE strategies: the list API pages in the database. The page
 * request goes into the API input as a Paginate element (with the PreviousPage or ReferenceData
 * of the request), and the PageData the API puts first in its output becomes the page's header.
 * Nothing is kept on the server, so there is no page cache to delete.
 */
public class DatabasePaginator extends AbstractPaginator {

  private YFCElement ePage = null;

  public void configure(YFCElement ePageInput) {
    super.configure(ePageInput);
    this.ePage = ePageInput;
  }

  public YFCDocument paginate(YFSContext ctx, YFCElement eInput, YFCElement eTemplate) {
    if (apiInput == null) {
      throw new YFCException(PageErrorCodes.MISSING_ELEMENT, PageLiterals.API);
    }
    YFCElement eApiRoot = apiInput.getDocumentElement();
    YFCElement ePaginate = eApiRoot.getChildElement("Paginate");
    if (ePaginate != null) {
      eApiRoot.removeChild(ePaginate);
    }
    ePaginate = eApiRoot.createChild("Paginate");
    ePaginate.setAttribute(PageLiterals.PAGINATION_STRATEGY, ePage.getAttribute(PageLiterals.PAGINATION_STRATEGY));
    ePaginate.setAttribute(PageLiterals.PAGE_SIZE, ePage.getIntAttribute(PageLiterals.PAGE_SIZE, PageConfig.getDefaultPageSize()));
    if (ePage.hasAttribute(PageLiterals.PAGE_NUMBER)) {
      ePaginate.setAttribute(PageLiterals.PAGE_NUMBER, ePage.getAttribute(PageLiterals.PAGE_NUMBER));
    }
    for (String name : new String[] { PageLiterals.PREVIOUS_PAGE, PageLiterals.REFERENCE_DATA }) {
      YFCElement child = ePage.getChildElement(name);
      if (child != null) {
        ePaginate.importNode(child);
      }
    }

    YFCDocument apiOutput = invokeApi(ctx);

    YFCDocument retDoc = YFCDocument.createDocument("Page");
    YFCElement retRoot = retDoc.getDocumentElement();
    retRoot.setAttribute(PageLiterals.PAGE_SIZE, ePaginate.getAttribute(PageLiterals.PAGE_SIZE));
    if (apiOutput != null) {
      YFCElement eOutRoot = apiOutput.getDocumentElement();
      YFCElement ePageData = eOutRoot.getChildElement("PageData");
      if (ePageData != null) {
        for (Map.Entry<String, String> a : ePageData.getAttributes().entrySet()) {
          retRoot.setAttribute(a.getKey(), a.getValue());
        }
        eOutRoot.removeChild(ePageData);
      }
      retRoot.createChild(PageLiterals.OUTPUT).importNode(eOutRoot);
    }
    applyTemplate(retDoc, eTemplate);
    return retDoc;
  }

  public YFCDocument deletePageCache(String pageSetToken) {
    YFCDocument retDoc = YFCDocument.createDocument("Page");
    retDoc.getDocumentElement().setAttribute(PageLiterals.PAGE_SET_TOKEN, pageSetToken);
    retDoc.getDocumentElement().setAttribute(PageLiterals.RESULT, PageLiterals.RESULT_NA);
    return retDoc;
  }
}
