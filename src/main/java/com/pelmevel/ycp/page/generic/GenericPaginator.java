/*
 * Pages through the output of one API call, held in a static map that every instance in the JVM
 * shares. configure reads the token, Refresh flag, page number and page size from the page input.
 * paginate then either reuses the output stored under the token or calls the API and stores the
 * result, and builds a Page document from the slice of root children that the page covers.
 * deletePageCache removes an entry by token; otherwise an entry is only replaced, by a Refresh
 * request under the same token.
 */
package com.pelmevel.ycp.page.generic;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.page.AbstractPaginator;
import com.pelmevel.ycp.page.PageConfig;
import com.pelmevel.ycp.page.PageErrorCodes;
import com.pelmevel.ycp.page.PageLiterals;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GENERIC strategy, for any API: the API runs once, its whole output is kept in this JVM
 * under a PageSetToken, and each page is cut from the records under the output's root. A request
 * with the token (and not Refresh="Y") reads the kept output again; deletePageCache drops it.
 */
public class GenericPaginator extends AbstractPaginator {

  /**
   * Static and concurrent, so an output stored by one request can be read by later requests on
   * other instances and threads through its token.
   */
  private static final Map<String, CachedResult> cache = new ConcurrentHashMap<String, CachedResult>();

  private static final class CachedResult {
    final YFCDocument output;
    final YTimestamp generatedOn;

    CachedResult(YFCDocument output, YTimestamp generatedOn) {
      this.output = output;
      this.generatedOn = generatedOn;
    }
  }

  private String pageSetToken = null;
  private boolean refresh = false;
  private int pageNumber = 1;
  private int pageSize = PageConfig.getDefaultPageSize();

  public void configure(YFCElement ePageInput) {
    super.configure(ePageInput);
    this.pageSetToken = ePageInput.getAttribute(PageLiterals.PAGE_SET_TOKEN);
    this.refresh = ePageInput.getBooleanAttribute(PageLiterals.REFRESH);
    // A page number that is absent or below 1 becomes 1.
    this.pageNumber = Math.max(1, ePageInput.getIntAttribute(PageLiterals.PAGE_NUMBER, 1));
    this.pageSize = ePageInput.getIntAttribute(PageLiterals.PAGE_SIZE, PageConfig.getDefaultPageSize());
  }

  public YFCDocument paginate(YFSContext ctx, YFCElement eInput, YFCElement eTemplate) {
    // A void token or Refresh skips the lookup. An unknown token also falls through to a fresh API
    // call, and the result is stored under that same token.
    CachedResult result = YFCCommon.isVoid(pageSetToken) || refresh ? null : cache.get(pageSetToken);
    if (result == null) {
      if (apiInput == null) {
        throw new YFCException(PageErrorCodes.MISSING_ELEMENT, PageLiterals.API);
      }
      YFCDocument output = invokeApi(ctx);
      if (output == null) {
        output = YFCDocument.createDocument(PageLiterals.OUTPUT);
      }
      if (YFCCommon.isVoid(pageSetToken)) {
        // A random token is made only when the request gave none. It is returned as PageSetToken
        // so that the next request can reuse the stored output.
        pageSetToken = UUID.randomUUID().toString();
      }
      result = new CachedResult(output, ctx.getDBDate());
      cache.put(pageSetToken, result);
    }

    YFCElement eAll = result.output.getDocumentElement();
    List<YFCElement> records = new ArrayList<YFCElement>();
    for (YFCElement e : eAll.getChildren()) {
      records.add(e);
    }
    // A page size of zero or less makes the whole output one page: with 23 records the size
    // becomes 23 (1 when there are none), and totalPages is 1. With size 10, totalPages is (23 +
    // 9) / 10 = 3.
    int size = pageSize > 0 ? pageSize : Math.max(records.size(), 1);
    int totalPages = Math.max(1, (records.size() + size - 1) / size);

    YFCDocument retDoc = YFCDocument.createDocument("Page");
    YFCElement retRoot = retDoc.getDocumentElement();
    retRoot.setAttribute(PageLiterals.PAGE_NUMBER, pageNumber);
    retRoot.setAttribute(PageLiterals.PAGE_SIZE, size);
    retRoot.setAttribute(PageLiterals.PAGE_SET_TOKEN, pageSetToken);
    retRoot.setAttribute(PageLiterals.TOTAL_NUMBER_OF_PAGES, totalPages);
    retRoot.setAttribute(PageLiterals.GENERATED_ON, result.generatedOn);
    retRoot.setAttribute(PageLiterals.IS_FIRST_PAGE, pageNumber == 1);
    // A page number past the end is not clamped; it yields an empty list with IsLastPage true.
    retRoot.setAttribute(PageLiterals.IS_LAST_PAGE, pageNumber >= totalPages);

    // The stored output's root element is copied with its attributes, so the page has the same
    // shape as the full output.
    YFCElement ePageList = retRoot.createChild(PageLiterals.OUTPUT).createChild(eAll.getTagName());
    for (Map.Entry<String, String> a : eAll.getAttributes().entrySet()) {
      ePageList.setAttribute(a.getKey(), a.getValue());
    }
    // With size 10, page 3 takes the records at indexes 20 to 29 and stops early at the last
    // record.
    for (int i = (pageNumber - 1) * size; i < records.size() && i < pageNumber * size; i++) {
      ePageList.importNode(records.get(i));
    }
    applyTemplate(retDoc, eTemplate);
    return retDoc;
  }

  public YFCDocument deletePageCache(String pageSetToken) {
    YFCDocument retDoc = YFCDocument.createDocument("Page");
    retDoc.getDocumentElement().setAttribute(PageLiterals.PAGE_SET_TOKEN, pageSetToken);
    // Result tells whether any output was stored under the token.
    retDoc.getDocumentElement().setAttribute(PageLiterals.RESULT,
        cache.remove(pageSetToken) != null ? PageLiterals.RESULT_DELETED : PageLiterals.RESULT_NOTFOUND);
    return retDoc;
  }
}
