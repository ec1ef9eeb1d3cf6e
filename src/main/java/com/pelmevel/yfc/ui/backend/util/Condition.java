/*
 * Defines a yes-or-no test that an implementation answers for a given HTTP request.
 */
package com.pelmevel.yfc.ui.backend.util;

import javax.servlet.http.HttpServletRequest;

public interface Condition {
  public boolean evaluate (HttpServletRequest request);
}
