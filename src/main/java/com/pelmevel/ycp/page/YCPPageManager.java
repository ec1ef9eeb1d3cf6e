/*
 * Provides the entry points for paged reads and cache deletion. getPage validates a Page request,
 * builds a new Paginator chosen by PaginationStrategy, configures it with the request root and
 * delegates to paginate with the optional template root. deletePageCache selects and configures a
 * paginator the same way, then asks it to drop the page set for a token. Because each call builds
 * its own paginator, no paginator state carries over between requests.
 */
package com.pelmevel.ycp.page;

import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.page.dbwrap.DatabasePaginator;
import com.pelmevel.ycp.page.generic.GenericPaginator;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class YCPPageManager {
  
  /** 
   * @template
   * <Page PageNumber= PageSize= PaginationStrategy= PageSetToken= Refresh="Y/N">
   *   <API Name="Exhibit" Version="Advanced Shift Test">
   *     <Input>
   *       ...
   *     </Input>
   *   </API>
   * </Page>
   * @return
   * <x[(IsLastPage){Y}(IsFirstPage){Y}(TotalNumberOfPages)(PageNumber)]>
   *   <s (Exhibit)/>
   *   ...
   * </[]>
   */
  public YFCDocument getPage(YFSContext ctx, YFCDocument inDoc, YFCDocument template) {
    
    YFCElement rootElem = inDoc.getDocumentElement();
    
    /*
     * This logic is to create testing data if attribute CreateTestingData="500" is set,
     * at most the records a search may return
     */
    if(rootElem.hasAttribute("CreateTestingData")) {
      // Checked before validation, so any root tag works here. The count is capped at
      // PLTConstants.YCP_MAX_RECS, and a negative value produces an empty list.
      return getTestingData(Math.min(rootElem.getIntAttribute("CreateTestingData"), PLTConstants.YCP_MAX_RECS));
    }
    
    // Validation runs before the strategy lookup, so root and API errors are reported before an
    // unknown-strategy error.
    validateGetPageInput(rootElem);
    String strategy = rootElem.getAttribute(PageLiterals.PAGINATION_STRATEGY);
    Paginator p = getPaginator(strategy);
    
    // configure must precede paginate, since the paginator's API fields are set only there.
    p.configure(inDoc.getDocumentElement());

    YFCElement eTemplate = (template == null) ? null : template.getDocumentElement();
    return p.paginate(ctx, inDoc.getDocumentElement(), eTemplate);
  }

  /**
   * The root must be named Page, otherwise the error carries Expected="Page". The API element is
   * optional, but when present it needs a non-empty Name and an Input with either a child element
   * or non-empty text, the two forms configure accepts.
   */
  private void validateGetPageInput(YFCElement rootElem) {
    
    
    if (!YFCCommon.equals("Page", rootElem.getTagName())) {
      YFCException ex = new YFCException(PageErrorCodes.INVALID_ROOT_ELEMENT, rootElem.getTagName());
      ex.setAttribute("Expected", "Page");
      throw ex;
    }
    
    YFCElement eAPI = rootElem.getChildElement(PageLiterals.API);
    if (eAPI != null) {
      if (YFCCommon.isVoid(eAPI.getAttribute(PageLiterals.NAME)))
        throw new YFCException(PageErrorCodes.MISSING_ATTRIBUTE, PageLiterals.API + "/" + PageLiterals.NAME);
      
      YFCElement eInput = eAPI.getChildElement(PageLiterals.INPUT);
      if (eInput == null) 
        throw new YFCException(PageErrorCodes.MISSING_ELEMENT, PageLiterals.INPUT);
      if (eInput.getFirstChildElement() == null && 
          YFCCommon.isVoid(eInput.getDOMNode().getTextContent())) {
        throw new YFCException(PageErrorCodes.API_INPUT_REQUIRED);
      }
    }
  }
  
  /**
   * Runs no validateGetPageInput check. A missing PageSetToken fails before configure reads the
   * API element.
   */
  public YFCDocument deletePageCache(YFSContext ctx, YFCDocument inDoc) {
    
    YFCElement rootElem = inDoc.getDocumentElement();
    String strategy = rootElem.getAttribute(PageLiterals.PAGINATION_STRATEGY);
    Paginator p = getPaginator(strategy);

    String pageSetToken = rootElem.getAttribute(PageLiterals.PAGE_SET_TOKEN);
    if (YFCCommon.isVoid(pageSetToken)) {
      throw new YFCException(PageErrorCodes.MISSING_ATTRIBUTE, PageLiterals.PAGE_SET_TOKEN);
    }
    p.configure(rootElem);

    return p.deletePageCache(pageSetToken);
  }
  
  /**
   * Matching is exact and case-sensitive. ROWNUM, RESULTSET or NEXTPAGE select DatabasePaginator;
   * GENERIC or an empty or missing value selects GenericPaginator; anything else, "rownum"
   * included, throws INVALID_PAGINATION_STRATEGY.
   */
  private Paginator getPaginator(String strategy) {
    
    Paginator p = null;
    if ("ROWNUM".equals(strategy) || "RESULTSET".equals(strategy) || "NEXTPAGE".equals(strategy)) {
      p = new DatabasePaginator();
    } else if ("GENERIC".equals(strategy) || YFCCommon.isVoid(strategy)) {
      p = new GenericPaginator();
    } else throw new YFCException(PageErrorCodes.INVALID_PAGINATION_STRATEGY, strategy);
    return p;
  }
  
  /**
   * Builds a SomeDataList with TotalSize=num and num SomeData children numbered from 0. Even
   * numbers get IsEven and odd numbers get IsOdd. Multiples of seven get DivisibleBySeven, so 0
   * carries IsEven and DivisibleBySeven, and 7 carries IsOdd and DivisibleBySeven.
   */
  private YFCDocument getTestingData(int num) {
    YFCDocument retDoc = YFCDocument.createDocument("SomeDataList");
    YFCElement retRoot = retDoc.getDocumentElement();
    retRoot.setAttribute("TotalSize", num);
    for(int i = 0; i < num; i++) {
      YFCElement elem = retRoot.createChild("SomeData");
      elem.setAttribute("Number", i);
      elem.setAttribute("Description", "Description_" + i);
      if(i % 2 == 0) {
        elem.setAttribute("IsEven", "Y");
      } else {
        elem.setAttribute("IsOdd", "Y");
      }
      if(i % 7 == 0) {
        elem.setAttribute("DivisibleBySeven", "Y");
      }
    }
    return retDoc;
  }
}
