package com.pelmevel.yfc.ui.backend.util;

import javax.servlet.http.HttpServletRequest;

/** A console element that shows or not, per request. */
public interface Visible {
  public boolean isVisible(HttpServletRequest request);
}
