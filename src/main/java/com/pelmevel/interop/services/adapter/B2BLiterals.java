package com.pelmevel.interop.services.adapter;

/**
 * Property names used by the B2B adapter.
 */ 
  public interface B2BLiterals
  {
     //B2B Properties
    String B2B_SERVER = "Server";
    String B2B_PORT = "Port";
    String B2B_USERID = "UserId";
    String B2B_PASSWORD = "Password";
    /**
     * The value is a package and a service joined by a dot, split at the last dot.
     */
    String B2B_FLOW_NAME = "FlowName";
    String B2B_INVAR_NAME = "InputVarName";
    String B2B_OUTVAR_NAME = "OutputVarName";
  }
