/*
 * Loads the filter classes named by context init parameters whose names begin with "yfc-filter",
 * creates one instance of each, and runs them against a request until one returns false. The
 * manager is cached per servlet context. Each request records the combined result in an attribute,
 * so repeated calls on the same request reuse it.
 */
package com.pelmevel.yfc.ui.backend;

import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class YFCFilterManager {
  
  private static final String yfcLastFilterStatus = "YFCLastFilterStatus"; 
    
  // A List keeps the filters in their sorted order
  List filters = new ArrayList(); 
  
  public YFCFilterManager(ServletContext context) {
    List names = new ArrayList();
    Enumeration e = context.getInitParameterNames();
    while( e.hasMoreElements() ) {
      String name = (String)e.nextElement();
      if ( name.startsWith("yfc-filter") ) {
        names.add(context.getInitParameter(name));
      }
    }
    // Sorts the parameter values, which are the class names, not the parameter names:
    // yfc-filter-1=b.Z and yfc-filter-2=a.Y run a.Y first.
    Collections.sort(names);
    Iterator i = names.iterator();
    while ( i.hasNext() ) {
      String filterClass = (String)i.next();
      try {
        Class fc = Class.forName(filterClass);
        YFCFilter filter = (YFCFilter)fc.newInstance();
        filters.add(filter);
      } catch ( Exception ex ) {
        context.log("Ignoring Filter " + filterClass,ex);
      }
    }
  }
  
  public boolean processRequest(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
    // A result already stored on this request is returned at once, without running any filter
    // again.
    if(!YFCCommon.isVoid(request.getAttribute(yfcLastFilterStatus))){
      // Filters have been invoked before 
      if("Y".equalsIgnoreCase((String)request.getAttribute(yfcLastFilterStatus)))
        // Filters have been invoked before and passed
        return true;
      else
        // Filters have been invoked before and didn't pass
        return false;  
    }
    
    Iterator i = filters.iterator();
    while ( i.hasNext() ) {
      YFCFilter filter = (YFCFilter)i.next();
      // Stops at the first filter that returns false, so later filters do not run and "N" is
      // recorded.
      if ( ! filter.processRequest(request,response) ) {
      request.setAttribute(yfcLastFilterStatus,"N");
        return false;
      }
    }
    // With no filters loaded the request passes and "Y" is recorded.
    request.setAttribute(yfcLastFilterStatus,"Y");
    return true;
  }
  
  public static YFCFilterManager getInstance(ServletContext ctx) {
    YFCFilterManager retVal = (YFCFilterManager)ctx.getAttribute("YFCFilterManager");
    if ( retVal == null ) {
      retVal = new YFCFilterManager(ctx);
      ctx.setAttribute("YFCFilterManager",retVal);
    }
    return retVal;
  }
}
