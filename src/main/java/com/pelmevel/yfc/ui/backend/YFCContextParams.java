/*
 * Gives read-only access to a servlet context's init parameters as a name-to-value map, built once
 * per context and cached on it as an attribute. Request and config lookups both resolve to that
 * context. A request with no existing session gets a shared empty instance instead, whose lookups
 * all return null.
 */
package com.pelmevel.yfc.ui.backend;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class YFCContextParams {
  private static final YFCLogCategory cat = YFCLogCategory.instance(YFCContextParams.class);
  private final Map<String,String> params;
  /**
   * Shared empty instance returned when there is no session, and by getNullInstance; its
   * getConsoleApplicationId always falls back to the default.
   */
  private static final YFCContextParams defaultParams = new YFCContextParams();

  private YFCContextParams() {
    params = new HashMap<String,String>();
  }
  
  private YFCContextParams(ServletContext ctx) {
    params = new HashMap<String,String>();
    Enumeration names = ctx.getInitParameterNames();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      params.put(name,ctx.getInitParameter(name));
    }
  }
  
  public final String getParam(String name) {
    return params.get(name);
  }
  
  public static YFCContextParams getInstance(HttpServletRequest request) {
    // getSession(false) never creates a session, so a request without one logs an error and gets
    // the empty default instance.
    HttpSession session = request.getSession(false);
    if ( session == null ) {
      cat.error("Received a null HTTP Session in a request");
      return defaultParams;
    }
    return getInstance(session.getServletContext());
  }
  
  public static YFCContextParams getInstance(ServletConfig config) {
    return getInstance(config.getServletContext());
  }

  public static YFCContextParams getInstance(ServletContext ctx) {
    // Cached under the attribute name "YFCContextParams", so the init parameters are copied from
    // the context only on the first call.
    YFCContextParams retVal = (YFCContextParams)ctx.getAttribute("YFCContextParams");
    if ( retVal == null ) {
      retVal = new YFCContextParams(ctx);
      ctx.setAttribute("YFCContextParams",retVal);
    }
    return retVal;
  }
  
  public static YFCContextParams getNullInstance() {
    return defaultParams;
  }
  
  /**
   * Per-instance flag, so a missing parameter is logged as a warning once and at verbose level on
   * each later call; every caller of the shared default instance shares its one flag.
   */
  private boolean alreadyWarned = false;
  public final String getConsoleApplicationId() {
  	
      final String DEFAULT_VAL = "YFSSYS00004";
      final String PARAM_NAME = "console-application-id";
      
      String appId = getParam(PARAM_NAME);
      if(appId == null){
          
          String warningMsg = "The console-application-id parameter is not set." +
                  " Default value of "+DEFAULT_VAL+" will be used.";
          
          if(!alreadyWarned){
              cat.warn(warningMsg);
              alreadyWarned = true;
          }
          else{
              cat.verbose(warningMsg);
          }
          
          appId = DEFAULT_VAL;
      }        
      return appId;
  }
}
