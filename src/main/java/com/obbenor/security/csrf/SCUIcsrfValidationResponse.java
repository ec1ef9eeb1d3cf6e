package com.obbenor.security.csrf;

import com.pelmevel.yfc.util.YFCException;

public class SCUIcsrfValidationResponse{
	
	public final static boolean SUCCESS=true;
	public final static boolean FAILURE=false;
	
	public final boolean status;
	
	/**
	 * URL to forward to; null for a successful validation and may be null on failure.
	 */
	public String forwardURL=null;
	
	public YFCException securityException=null;	
	
	public SCUIcsrfValidationResponse(){
		status = SUCCESS;	
	}
	
	public SCUIcsrfValidationResponse(boolean returnStatus, String forwardURL){
		status=returnStatus;
		this.forwardURL=forwardURL; 		
	}
}
