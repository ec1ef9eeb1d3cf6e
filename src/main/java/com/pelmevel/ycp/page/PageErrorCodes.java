/*
 * Codes that YCPPageManager passes to YFCException when a page request is malformed or names an
 * unknown pagination strategy.
 */
package com.pelmevel.ycp.page;

public interface PageErrorCodes {

  public static final String INVALID_ROOT_ELEMENT = "PLT3001";
  public static final String MISSING_ELEMENT = "PLT3002";
  public static final String API_INPUT_REQUIRED = "PLT3003";
  public static final String MISSING_ATTRIBUTE = "PLT3004";
  public static final String INVALID_PAGINATION_STRATEGY = "PLT3005";
  
}
