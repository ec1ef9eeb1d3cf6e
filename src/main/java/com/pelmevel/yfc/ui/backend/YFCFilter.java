package com.pelmevel.yfc.ui.backend;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The YFCFilter provides a special interface that can be
 * implemented to hook custom processing between when a request
 * comes into the UI Container and the request is processed.  The
 * interface is a simple method that should return true if request
 * processing should continue and false if it should not.
 */
public interface YFCFilter {
  /**
   * Returning false stops the manager from running the remaining filters and makes it report false
   * for this request.
   */
  boolean processRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException;
}
