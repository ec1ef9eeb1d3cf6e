/*
 * Declares a serializable context contract carrying caller identity, resource, adapter and system
 * names, a data-access filter flag, per-API templates, keyed transaction objects, a rollback-only
 * flag and a token ID, each read and set through paired accessors.
 */
package com.pelmevel.yfs.japi;

import java.io.Serializable;
import java.util.Map;

import org.w3c.dom.Document;

public interface YFSEnvironment extends Serializable{

	String getUserId();

	String getProgId();
	
	public String getResourceId();

	public void setResourceId(String resourceId);
	
	public void setAdapterName(String adapterName);

	public String getAdapterName();
	
	public void setSystemName(String systemName);

	public String getSystemName();
	
	public void setDataAccessFilter(boolean isAccessFilter);

	public boolean getDataAccessFilter();
	
	/**
	 * Templates are keyed by API name and accepted as a DOM document or a string, while
	 * getApiTemplate returns Object, so callers cast the result themselves.
	 */
	public void setApiTemplate(String apiName, Document apiTemplate);
	
	public void setApiTemplate(String apiName, String apiTemplate);
	
	public void clearApiTemplate(String apiName);
	
	public void clearApiTemplates();
	
	public String  getVersion();
	
	/**
	 * Returns a raw Map, so keys and values are untyped.
	 */
	public Map getTxnObjectMap();
	
	public void setTxnObject(String key, Object txnObject);
	
	public Object getTxnObject(String key);
	
	public void    setRollbackOnly(boolean isRollbackOnly);

    public boolean isRollbackOnly();
    
    public void setTokenID(String id);

    public String getTokenID();
    
    public Object getApiTemplate(String apiName);
    
    public void copyAbsoluteTokenTimeoutInto(YFSEnvironment inputYfsEnv);
}
