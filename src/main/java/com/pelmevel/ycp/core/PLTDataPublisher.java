/*
 * Routes stored data to publisher implementations and fans the publish command out to them. Each
 * store call reads a publisher class name from the entity's DBHome, creates one instance per class
 * on first use, caches it, and delegates to it. publish then invokes every cached publisher,
 * either on the caller's thread or as tasks submitted to a thread-pool executor. Publish modes are
 * read once from configuration at class load and queried through hasMode.
 */
package com.pelmevel.ycp.core;

import com.ibm.sterling.afc.concurrent.PLTExecutorService;
import com.ibm.sterling.afc.concurrent.PLTExecutors;
import com.ibm.sterling.afc.concurrent.impl.thread.ThreadPoolExecutorService;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.LogStateWrapper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

/**
 * this class would act as a facade, for all possible data publishers.
 * instantiation and invocation of command and events for/from registered
 * implementations is done via this class
 * 
 */
public class PLTDataPublisher implements IDataPublisher {
  private static YFCLogCategory _cat = YFCLogCategory.instance(PLTDataPublisher.class);

  /**
   * Filled once at class load from the yfs property publish.mode: tokens are split on commas,
   * blanks skipped, then trimmed and upper-cased, so "x, y" yields {"X","Y"}.
   */
  private static final Set<String> publishModes = new HashSet<String>();
  static {
    String modeStr = Manager.getProperty("yfs", "publish.mode");
    if (!YFCCommon.isVoid(modeStr)) {
      // comma-separated list of publish modes
      StringTokenizer tokenizer = new StringTokenizer(modeStr, ",");
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        if (YFCCommon.isVoid(token)) {
          continue;
        }
        publishModes.add(token.trim().toUpperCase());
      }
    }

  }

  /**
   * Case- and whitespace-insensitive; a void mode is always false.
   */
  public static boolean hasMode(String mode) {
    return (!YFCCommon.isVoid(mode) && publishModes.contains(mode.trim().toUpperCase()));
  }

  private boolean publishAsync = false;

  /**
   * @param publishAsync
   */
  public PLTDataPublisher(boolean publishAsync) {
    this.publishAsync = publishAsync;
  }

  public PLTDataPublisher() {
    this(false);
  }

  /**
   * One cached instance per publisher class, reused by every later store and by publish.
   */
  private Map<Class<? extends IDataPublisher>, IDataPublisher> initializedPublishers = new HashMap<Class<? extends IDataPublisher>, IDataPublisher>();

  @Override
  public void store(String primaryKey, YFCElement dataElement, YFCEntityDBHome dbHomeObject) {
    _cat.verbose("storing data for pk:" + primaryKey + ", dbHome:" + dbHomeObject + ", data element :"
        + dataElement);
    String dataPublisherCazz = dbHomeObject.getDataPublisherClazz();
    _cat.debug("data publisher class:" + dataPublisherCazz);
    Class<? extends IDataPublisher> clazzObj = getDataPublisherClazz(dataPublisherCazz);
    if (!initializedPublishers.containsKey(clazzObj)) {
      initializedPublishers.put(clazzObj, intializePublisher(clazzObj));
    }
    _cat.debug("calling data publisher class to store the data");
    initializedPublishers.get(clazzObj).store(primaryKey, dataElement, dbHomeObject);
    // Captured once, from the thread of the first store, and handed to every async task so they
    // run with that log state.
    if (_logState == null) {
      _logState = LogStateWrapper.getLogState();
    }
  }

  /**
   * A null class skips the try and reaches the final throw; reflective failures are wrapped in
   * RuntimeException.
   */
  private IDataPublisher intializePublisher(Class<? extends IDataPublisher> clazz) {
    try {
      if (clazz != null) {
        return clazz.newInstance();
      }
    } catch (InstantiationException e) {
      throw new RuntimeException("Could not instantiate data publisher class.", e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Could not instantiate data publisher class:", e);
    } catch (ClassCastException e) {
      throw new RuntimeException(
          "A data publisher class should be provided implement the interface IDataPublisher." + e);
    }
    throw new RuntimeException("A data publisher class should be provided.");
  }

  @SuppressWarnings("rawtypes")
  private Class getDataPublisherClazz(String strClazz) {
    try {
      // A missing class surfaces as a RuntimeException carrying the ClassNotFoundException.
      return Class.forName(strClazz);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("A data publisher class should exist.", e);
    }
  }

  @Override
  public void publish() {
    // Without any prior store there is nothing to publish, so this returns quietly.
    if (initializedPublishers.size() <= 0) {
      _cat.debug("no data publishers registered!");
      return;
    }
    if (publishAsync) {
      publishAsync();
    } else {
      _cat.debug("sending publishing command synchronously to [" + initializedPublishers.size()
          + "] data publishers.");
      // Runs in map iteration order on the caller's thread; an exception from one publisher stops
      // the rest.
      for (Class<? extends IDataPublisher> clazz : initializedPublishers.keySet()) {
        initializedPublishers.get(clazz).publish();
      }
    }
  }

  private void publishAsync() {
    _cat.debug("sending publishing command asynchronously to [" + initializedPublishers.size()
        + "] data publishers.");
    try {
      // Tasks are submitted without keeping their futures, so this returns before publishing
      // finishes and failures inside a task are not reported here; only submission errors are
      // wrapped and rethrown.
      PLTExecutorService service = PLTExecutors.getExecutor(ThreadPoolExecutorService.class);
      for (Class<? extends IDataPublisher> clazz : initializedPublishers.keySet()) {
        service.submit(new LogStateWrapper<Void>(_logState, new AsyncCallable(
            initializedPublishers.get(clazz))));
      }
    } catch (Exception e) {
      throw new RuntimeException("Exception during async publishing.", e);
    }
  }

  /**
   * callable for async publishing
   * 
   */
  static class AsyncCallable implements Callable<Void> {
    IDataPublisher _publisher;

    AsyncCallable(IDataPublisher publisher) {
      _publisher = publisher;
    }

    @Override
    public Void call() throws Exception {
      _publisher.publish();

      return null;
    }

  }

  private LogStateWrapper.LogState _logState;
}
