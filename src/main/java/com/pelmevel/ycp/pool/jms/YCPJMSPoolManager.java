/*
 * Keeps one shared keyed pool of JMS session wrappers, built lazily by the first getInstance call
 * from limits read through YFCConfigurator. Callers borrow an object by key, then either return it
 * for reuse or invalidate it to discard it. YCPJMSPoolableObjectFactory creates and destroys the
 * objects. Every borrow, return and invalidate rereads yfs.jms.session.disable.pooling. When that
 * property is true, the pool is bypassed: the factory makes sessions directly and destroys them on
 * return. Each call follows the setting current at that moment, so an object borrowed under one
 * setting goes down the other path if the setting changes before it comes back.
 */
package com.pelmevel.ycp.pool.jms;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.jms.MessageUtil;
import com.pelmevel.interop.util.DebuggerStatement;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.naming.NamingException;

import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.commons.pool.impl.GenericKeyedObjectPoolFactory;

public class YCPJMSPoolManager {

  private static YFCLogCategory cat = YFCLogCategory
      .instance(YCPJMSPoolManager.class);

  /**
   * Filled by initConfig inside the constructor before the pool is built, so these settings take
   * effect only at pool creation.
   */
  private GenericKeyedObjectPool.Config _config = new GenericKeyedObjectPool.Config();
  private KeyedObjectPool _pool;

  /**
   * Kept alongside the pool so that bypass mode can make and destroy sessions directly, and so the
   * per-thread connection cache stays reachable.
   */
  private YCPJMSPoolableObjectFactory objFactory;

  private static YCPJMSPoolManager _instance = null;

  /**
   * initConfig must run first because the pool factory takes its settings from _config when it is
   * constructed.
   */
  private YCPJMSPoolManager() {
    cat.debug("Creating instance of YCPJMSPoolManager.");
    initConfig();
    objFactory = new YCPJMSPoolableObjectFactory();
    GenericKeyedObjectPoolFactory factory = new GenericKeyedObjectPoolFactory(objFactory, _config);
    _pool = factory.createPool();
  }

  /**
   * Synchronized so concurrent first calls cannot build two pools.
   */
  public static synchronized YCPJMSPoolManager getInstance() {
    cat.debug("YCPJMSPoolManager.getInstance called.");
    if (_instance == null) {
      _instance = new YCPJMSPoolManager();
    }
    return _instance;
  }

  /**
   * Discards the pool's idle objects; borrowed objects stay with their callers. Creates the
   * manager first if none exists, and any failure is only logged at debug level.
   */
  public static void destroyPool() {
    try {
      getInstance()._pool.clear();
    } catch (Exception e) {
     cat.debug("Error during explicit call to destroy jms pool!");
    }
  }
  
  private static int JMS_LOG_POOL_FETCH = YFCConfigurator.getInstance().getIntProperty("jms.debug.pool.fetch.interval", 1000);
  
  private static DebuggerStatement debugStatForPoolFetch = null;
  static{
    // Created only if the JMS debugger is on at class load; otherwise borrow timing is never
    // logged, even if the debugger is enabled later.
    if(MessageUtil.isJMSDebuggerEnabled() ){
       debugStatForPoolFetch  =  new DebuggerStatement.CountBasedDebugStatement(JMS_LOG_POOL_FETCH);
    }
  }

  /**
   * RuntimeException and JMSException pass through unchanged; any other checked exception from the
   * pool or factory is wrapped in YFCException.
   */
  public Object borrowObject(Object key) throws JMSException {
    try {
      Object o;
      // Pooling stays on unless the property is set and Utils.isTrue accepts its value.
      if(YFCObject.isVoid(YFCConfigurator.getInstance().getProperty("yfs.jms.session.disable.pooling")) || !Utils.isTrue(YFCConfigurator.getInstance().getProperty("yfs.jms.session.disable.pooling"))) {
        if (YFCLogUtil.isVerboseEnabled()) {
          cat.verbose("Num active objects in pool before borrowObject (object key is: "+key+") " +  _pool.getNumActive());
        }
        long start  = MessageUtil.starTimer();
        o = _pool.borrowObject(key);
        if(MessageUtil.isJMSDebuggerEnabled() && debugStatForPoolFetch != null){
          long timeTaken= MessageUtil.endTimer(start);
          // A null result means this call is not due for logging.
          DebuggerStatement.LogResult res =debugStatForPoolFetch.registerCall(timeTaken);
          if (res != null){
            MessageUtil.logJMSDebugMessage(cat, "Got one Session from pool for key:"+key+".  Time taken : " + timeTaken + " ms. Total Sessions in pool (Active + Idle) : ("+ (_pool.getNumActive() + _pool.getNumIdle()) + ")");
          }
        }
      }
      else {
        if(key instanceof PoolableConnectionObjectKey) {
          throw new IllegalArgumentException("PoolableConnectionObjectKey should not be used with jms session pooling disabled.");
        }
        cat.verbose("jms.session.pooling not enabled--> bypassing the pool. creating a non-pooled session");
        o = objFactory.makeObject(key);
      }
      cat.debug("borrowObject (key: "+ key +" object: "+ o +") ");
      return o;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (JMSException e) {
      throw e;
    }
    catch (Exception e) {
      throw new YFCException(e);
    }
  }

  /**
   * Errors are logged and never rethrown, so a failed return is invisible to the caller.
   */
  public void returnObject(Object key, Object obj) {
    try {
      if(YFCObject.isVoid(YFCConfigurator.getInstance().getProperty("yfs.jms.session.disable.pooling")) || !Utils.isTrue(YFCConfigurator.getInstance().getProperty("yfs.jms.session.disable.pooling"))) {
        if (YFCLogUtil.isVerboseEnabled()) {
          cat.verbose("_pool.getNumActive() before returnObject call (key: " + key+" object: "+obj+") " + _pool.getNumActive());
        }
        cat.debug("returnObject (key: "+ key +" object: "+ obj +") ");
        _pool.returnObject(key, obj);
      }
      else {
        if (YFCLogUtil.isVerboseEnabled()) {
          cat.verbose("jms.session.pooling not enabled-->_pool.getNumActive() before invalidating the returnedObject (key: " + key+" object: "+obj+") " + _pool.getNumActive());
        }
        invalidateObject(key, obj);
        if (YFCLogUtil.isVerboseEnabled()) {
          cat.verbose("jms.session.pooling not enabled-->_pool.getNumActive() after invalidating the returnedObject (key: " + key+" object: "+obj+") " + _pool.getNumActive());
        }
      }
    }
    catch (Exception e) {
      cat.error(e);
    }
  }

  /**
   * The object is gone for good either way: the pool destroys it through the factory, or in bypass
   * mode the factory does so directly. Failures are logged, not thrown.
   */
  public void invalidateObject(Object key, Object obj) {
    try {
      if(YFCObject.isVoid(YFCConfigurator.getInstance().getProperty("yfs.jms.session.disable.pooling")) || !Utils.isTrue(YFCConfigurator.getInstance().getProperty("yfs.jms.session.disable.pooling"))) {
        if (YFCLogUtil.isVerboseEnabled()) {
          cat.verbose("_pool.getNumActive() before invalidateObject call (key: " + key+" object: "+obj+") " + _pool.getNumActive());
        }
        cat.debug("invalidateObject (key: "+ key +" object: "+ obj +") ");
        _pool.invalidateObject(key, obj);
      }
      else {
        cat.verbose("jms.session.pooling not enabled--> Destroying the non-pooled session");
        try { 
          objFactory.destroyObject(key, obj);
        }
        catch (Exception e) {
          cat.verbose("jms.session.pooling not enabled--> Exception while destroying the non-pooled session");
          return;
      }
      }
    }
    catch (Exception e) {
      cat.error(e);
    }
  }

  public int getNumActive() {
    return  _pool.getNumActive();
  }

  public int getNumActive(Object key){
    return  _pool.getNumActive(key);
  }

  public int getNumIdle() {
    return _pool.getNumIdle();
  }

  public int getNumIdle(Object key){
    return _pool.getNumIdle(key);
  }

  /**
   * The count limits default to -1. Reaptime is in seconds, so the default 600 becomes 600000 ms,
   * used both as the idle age for eviction and as the gap between eviction runs.
   */
  private void initConfig() {
    _config.maxActive = YFCConfigurator.getInstance().getIntProperty("yfs.jms.session.maxActive", -1);
    _config.maxIdle = YFCConfigurator.getInstance().getIntProperty("yfs.jms.session.maxIdle", -1);
    _config.maxTotal = YFCConfigurator.getInstance().getIntProperty("yfs.jms.session.maxTotal", -1);
    _config.maxWait = YFCConfigurator.getInstance().getIntProperty("yfs.jms.session.maxWait", -1);
    _config.minEvictableIdleTimeMillis = YFCConfigurator.getInstance().getLongProperty("yfs.jms.session.reaptime", 600)*1000;
    _config.timeBetweenEvictionRunsMillis = _config.minEvictableIdleTimeMillis;
    // When every object is in use, a borrow creates another instead of waiting, so maxWait never
    // comes into play.
    _config.whenExhaustedAction = GenericKeyedObjectPool.WHEN_EXHAUSTED_GROW;
    // With -1, each eviction run examines every idle object.
    _config.numTestsPerEvictionRun = -1;
    _config.testOnBorrow = false;
    _config.testOnReturn = false;
    _config.testWhileIdle = false;
    if (YFCLogUtil.isDebugEnabled()) {
      logConfig();
    }
  }

  private void logConfig() {
    cat.debug("JMS Pool configuration");
    cat.debug("maxActive: " + _config.maxActive
        + " maxIdle: " + _config.maxIdle
        + " maxTotal: " + _config.maxTotal
        + " maxWait: " + _config.maxWait
        + " minEvictableIdleTimeMillis: " + _config.minEvictableIdleTimeMillis
        + " timeBetweenEvictionRunsMillis: " + _config.timeBetweenEvictionRunsMillis
        + " whenExhaustedAction: " + _config.whenExhaustedAction
        + " numTestsPerEvictionRun: " + _config.numTestsPerEvictionRun
        + " testOnBorrow: " + _config.testOnBorrow
        + " testOnReturn: " + _config.testOnReturn
        + " testWhileIdle: " + _config.testWhileIdle);
  }
  
  Connection getCachedConnectionForThread(PoolableConnectionInfo info) throws JMSException, NamingException {
    return objFactory.getCachedConnectionForThread(info);
  }
}
