/*
 * Defines the element and attribute names of the page request and response XML, plus result
 * values. The request root carries the page number, size, strategy, token and refresh flag. Its
 * API child carries Name, Version and IsFlow, with Input and Template children. The response root
 * carries the page status attributes and an Output child. These strings must match the XML
 * exactly, since XML names are case-sensitive.
 */
package com.pelmevel.ycp.page;

public interface PageLiterals {
  
  public static final String PAGE_NUMBER = "PageNumber";
  public static final String PAGE_SIZE = "PageSize";
  public static final String PAGE_SET_TOKEN = "PageSetToken";
  public static final String REFRESH = "Refresh";
  public static final String PAGINATION_STRATEGY = "PaginationStrategy";
  public static final String PREVIOUS_PAGE = "PreviousPage";
  public static final String REFERENCE_DATA = "ReferenceData";
  
  // attributes for the API element
  public static final String API = "API";
  public static final String NAME = "Name";
  public static final String VERSION = "Version";
  public static final String ISFLOW = "IsFlow";
  public static final String INPUT = "Input";
  public static final String TEMPLATE = "Template";
  
  // attributes for the page root element
  public static final String TOTAL_NUMBER_OF_PAGES = "TotalNumberOfPages";
  public static final String GENERATED_ON = "GeneratedOn";
  public static final String IS_FIRST_PAGE = "IsFirstPage";
  public static final String IS_LAST_PAGE = "IsLastPage";
  /**
   * Derived in AbstractPaginator.applyTemplate from IsFirstPage and the content of Output when the
   * result does not already carry it.
   */
  public static final String IS_VALID_PAGE = "IsValidPage";
  
  // attributes for the output element
  public static final String OUTPUT = "Output";
  public static final String RESULT = "Result";
  
  public static final String RESULT_DELETED = "DELETED";
  public static final String RESULT_NOTFOUND = "NOTFOUND";
  public static final String RESULT_NA = "N/A";
  
}
