/*
 * Supplies a fixed default page size of 40 through a static accessor.
 */
package com.pelmevel.ycp.page;

public class PageConfig {
  
  public static final int getDefaultPageSize() {
    return 40;
  }
  
}
