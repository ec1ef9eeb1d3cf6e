package com.pelmevel.ycp.core;

import com.pelmevel.yfc.util.YFCCommon;

/**
 * Class having method to compute the application information during commits
 * APPSERVER&YIFServerName: when the server name is APPSERVER
 * INT&ServerName&ServerType: for any other server name
 * 
 *
 */
public class YCPAppStampingInfo {
    
    private String serverName = "APPSERVER";
    
    private String serverType = "";
    
    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    private static YCPAppStampingInfo instance = null;
    /*
     * Making constructor private as this class has to be singleton
     */
    private YCPAppStampingInfo() { 
    }
    
    public static YCPAppStampingInfo getInstance() {
      if (YFCCommon.isVoid(instance)) {
        instance = new YCPAppStampingInfo();
      }
      return instance;
    }
    
    /**
     * A null or void name is ignored and the previous value is kept.
     */
    public void setServerName(String intServerName) {
      if(!YFCCommon.isVoid(intServerName)){
        serverName = intServerName;
      }
    }
    
    /**
     * A server name "AGT" with type "T" gives "INT&" + formatData("AGT") + "&T". The default gives
     * "APPSERVER&" followed by YCPSystem's server name.
     */
    public String getApplicationInfo(){
      if(!"APPSERVER".equals(serverName)){
        return "INT"+"&"+YCPDbStampingInfo.formatData(serverName) + "&" + getServerType();
      }
      return serverName+"&"+YCPSystem.getServerName();
    }
    
    public String getServerName() {
      // In the app server JVM the real server name from YCPSystem is returned instead of
      // "APPSERVER".
      if (isAppServerJVM()) {
        return YCPSystem.getServerName();
      }
      return serverName;
    }
    
    public boolean isAppServerJVM() {
      return "APPSERVER".equals(serverName);
    }
}
