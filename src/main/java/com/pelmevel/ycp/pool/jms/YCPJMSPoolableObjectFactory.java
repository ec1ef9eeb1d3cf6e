/*
 * Creates and destroys the JMS session wrappers held by the pool manager, and keeps a per-thread
 * cache of JMS connections. makeObject opens a session either on the key's internal connection or
 * on the connection object configured in the key. destroyObject closes the session and then,
 * unless it is marked external, closes that connection, first evicting it from the current
 * thread's cache. Connections enter the cache through getCachedConnectionForThread and leave it on
 * a destroy or on a failed session creation.
 */
package com.pelmevel.ycp.pool.jms;

import com.pelmevel.interop.services.jms.MessageUtil;
import com.pelmevel.ycp.pool.YCPPoolableObjectKey;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.NamingException;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

public class YCPJMSPoolableObjectFactory implements KeyedPoolableObjectFactory {

  private static YFCLogCategory cat = YFCLogCategory
      .instance(YCPJMSPoolableObjectFactory.class);

  /**
   * The key must be a YCPPoolableObjectKey or the cast fails. Only type JMS, matched
   * case-insensitively, is accepted. The transacted flag comes from the key.
   */
  public Object makeObject(Object key) throws Exception {
    YCPPoolableObjectKey poolKey = (YCPPoolableObjectKey) key;
    cat.debug("makeObject key is: " + poolKey);
    String type = poolKey.getType();
    YCPJMSSession session = null;
	
    // This check runs before the key type is examined, so with the property set to Y any key
    // yields a wrapper holding no JMS session.
    String test = System.getProperty("JUnit.temp.test.pool");
    if("Y".equals(test)){
    	return new YCPJMSSession(key, null);
    }
    if ("JMS".equalsIgnoreCase(type)) {
      Connection qc = _getConnection(poolKey, false);

      if(qc == null){
	throw new YFCException("cannot create session. jms connection found null inside key:"+key);
      }
      

      Session qs;
      long start  = MessageUtil.starTimer();
      try {
	qs = qc.createSession(poolKey.getIsTransacted(), Session.AUTO_ACKNOWLEDGE);
      } catch (JMSException jmse) {
	// Invalidate the connection object on failure so that a new connection object is created in future calls
	  if (poolKey instanceof PoolableConnectionObjectKey) {
	  // Evicting before closing means the next cache lookup for this info opens a new connection.
	  // A close error is only logged, and the original JMSException is still rethrown.
	  Connection qce = evictConnForThread(((PoolableConnectionObjectKey) poolKey).getConnectionInfo());
	  if(qce !=null){
	    try { closeConnection(qce); } catch(Exception e) { if(cat.isDebugEnabled()) cat.debug("error while closing jms conn.", e.getMessage()); }
	    }	
	  }
	throw jmse;
      }
      if(MessageUtil.isJMSDebuggerEnabled()){
	long timeTaken= MessageUtil.endTimer(start);
	MessageUtil.logJMSDebugMessage(cat, "Created NEW JMS Session:"+ qs +" in "+timeTaken+ " ms with Connection:"+ qc);
      }
      if(MessageUtil.isJMSDebuggerEnabled()){
	long timeTaken= MessageUtil.endTimer(start);
	MessageUtil.logJMSDebugMessage(cat, "Created NEW JMS Session:"+ qs +" in "+timeTaken+ " ms with Connection:"+ qc);
      }


      session = new YCPJMSSession(key, qs);
      // destroyObject reads this flag to decide whether to leave the connection open.
      session.setIsExternal(poolKey.getIsExternal());
    }
    else {
      throw new YFCException("Invalid Key type passed: "+key);
    }
    return session;
  }

  /**
   * Based on the type of poolable object key, appropriate connection is returned.
   */
  private Connection _getConnection(YCPPoolableObjectKey poolKey, boolean evictFromCache) throws JMSException, NamingException {
    // Only PoolableConnectionObjectKey supports eviction; for other keys, evictFromCache is
    // ignored.
    if(poolKey instanceof PoolableConnectionObjectKey) {
      PoolableConnectionObjectKey key = (PoolableConnectionObjectKey) poolKey;
      if(evictFromCache) { // evict from the thread's cache before the connection is closed
	Connection qcc = evictConnForThread(key.getConnectionInfo());
	if(cat.isDebugEnabled())
	  cat.debug("evicted connection:" + qcc + " from thread's cache");
      }
      return key.getInternalConnection();
    }
    
    // Other keys use the connection configured in the pool
    return (Connection) poolKey.getConfigObj();
  }
  
  /**
   * Touches only the calling thread's map, so other threads keep their entries for the same info.
   * Returns null when there was no entry.
   */
  private Connection evictConnForThread(PoolableConnectionInfo info) {
    ConnectionUseWrapper qcWrapper = _qConnectionMap.get().remove(info);
    return qcWrapper == null ? null : qcWrapper.reset();
  }
  /**
   * Opens a connection through the info's delegate when there is no entry or its connection was
   * cleared. Each call adds one to the count: two calls on one thread return the same connection
   * with count 2.
   */
  Connection getCachedConnectionForThread(PoolableConnectionInfo info) throws JMSException, NamingException {
    ConnectionUseWrapper qcWrapper = _qConnectionMap.get().get(info);
    if(qcWrapper == null || qcWrapper.qc == null) {
      qcWrapper = new ConnectionUseWrapper(info.getConnectionDelegate().createConnection());
      _qConnectionMap.get().put(info, qcWrapper);
    }
    qcWrapper.increaseCount();
    return qcWrapper.qc;
  }
  
  /**
   * Each thread gets its own HashMap, so no locking is needed and threads never share connections.
   */
  private static ThreadLocal<Map<PoolableConnectionInfo, ConnectionUseWrapper>> _qConnectionMap
        = new ThreadLocal<Map<PoolableConnectionInfo, ConnectionUseWrapper>>() {
      protected Map<PoolableConnectionInfo, ConnectionUseWrapper> initialValue() {
        return new HashMap<PoolableConnectionInfo, ConnectionUseWrapper>();
    }
  };
  
  static class ConnectionUseWrapper {
    long count;
    Connection qc;
    
    ConnectionUseWrapper(Connection qc) {
      this.qc = qc;
    }
    long getCount() { return count; }
    void increaseCount() { ++count; }
    /**
     * Clears the count and the reference, leaving the caller to close the returned connection.
     */
    Connection reset() { Connection qcRef = qc; count = 0; qc = null; return qcRef; }
  }

  /**
   * An exception from closeSession still propagates, but only after the finally block has tried to
   * close the connection. Errors while closing the connection are logged at debug level and
   * swallowed.
   */
  public void destroyObject(Object key, Object obj) throws Exception {
    YCPPoolableObjectKey poolKey = (YCPPoolableObjectKey) key;
    cat.debug("destroyObject key is: [" + poolKey + "] object is [" + obj + "]");
    String type = poolKey.getType();
    if ( "JMS".equalsIgnoreCase(type) ) {
      YCPJMSSession qs = (YCPJMSSession) obj;
      cat.debug("calling closeSession...");
      
      try {
      qs.closeSession();
      }
      finally {
	try {
	  if(!qs.getIsExternal()){
  	    cat.debug("calling closeConnection...");
  	    Connection qc = _getConnection(poolKey, true); // also evicts the connection from the thread's cache
  	    long start  = MessageUtil.starTimer();
  	    if(qc != null){
  		closeConnection(qc);
  		if(MessageUtil.isJMSDebuggerEnabled()){
  		  long timeTaken= MessageUtil.endTimer(start);
  		  MessageUtil.logJMSDebugMessage(cat, "Connection "+qc+ " closed in "+timeTaken +" ms");
  		}
  	    }
  	}
	  else {
	    cat.debug("Not closing external connection");
	  }
      }
      catch (Exception e) {
	cat.debug("error while closing out jms queue connection.");
      }
    }
    } // end if
    else {
      throw new YFCException("Invalid Key type passed: "+key);
    }
  }

  private void closeConnection(Connection qc) throws JMSException {
    long start  = MessageUtil.starTimer();
    qc.close();
    if(MessageUtil.isJMSDebuggerEnabled()){
      long timeTaken= MessageUtil.endTimer(start);
      MessageUtil.logJMSDebugMessage(cat, "JMS Connection "+qc+ " closed in "+timeTaken +" ms");
    }
  }

  /**
   * Every object passes validation. The activate and passivate hooks below do nothing, so a
   * session moves between borrow and return unchanged.
   */
  public boolean validateObject(Object key, Object obj) {
    return true;
  }

  public void activateObject(Object key, Object obj) throws Exception {
  }

  public void passivateObject(Object key, Object obj) throws Exception {
  }
}
