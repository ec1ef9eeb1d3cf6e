package com.pelmevel.yfc.log;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Level;

/**
 * Per-thread registry of the logging context: registered values per type, the traceable, API and group stacks,
 * tenant ids, timers and the trace level cache.
 */
public class YFCLogRegistry {

	/**
	 * Per-thread map from context type to the Set of values registered under it; add() and
	 * remove() keep it in step with logContextSorted.
	 */
	private static ThreadLocal logContext = new ThreadLocal();

	/**
	 * Per-thread map from timer key to either a single Long start time or a Stack of them once the
	 * key is started again before it is stopped.
	 */
	private static ThreadLocal timers = new ThreadLocal();

	private static ThreadLocal<Stack<String>> curTrcable = new ThreadLocal<Stack<String>>();

	private static ThreadLocal currentApiStack = new ThreadLocal();

	private static ThreadLocal curGroup = new ThreadLocal();

	// Tenant ids are kept in their own stack, apart from the group stack.
	private static ThreadLocal<Stack<String>> tenantContext = new ThreadLocal<Stack<String>>();
	
	private static ThreadLocal<Map<String, List<String>>> logContextSorted = new ThreadLocal<Map<String, List<String>>>();

	private static ThreadLocal<TraceLevelCache> traceLevelCache = new ThreadLocal<TraceLevelCache>();
	
	private static boolean bUseNanosecondsForTimerLogs = false;

	static {
		// Read once when the class loads, so every timer on every thread uses the same unit;
		// timerRemove returns nanoseconds when this is true, else milliseconds.
		bUseNanosecondsForTimerLogs = (YFCConfigurator.getInstance().getBooleanProperty("yfs.log.timer.nano", false));
	}
	
	private static ThreadLocal<LogContextTraceable> logContextTraceable = new ThreadLocal<LogContextTraceable>();
	
	private static ThreadLocal<Level> transactionTracing = new ThreadLocal<Level>();
	
	private static ThreadLocal<Map<String, Stack<String>>> contextTracingNames = new ThreadLocal<Map<String, Stack<String>>>();
	
	/**
	 * Shared by all threads rather than held per thread.
	 */
	private static int _oneUpCounter = 0;

	
	static void enableTraceForCurrentTransaction(Level level)
	{
		transactionTracing.set(level);
		addLevelCache();	// re-initialize the level cache for the new transaction level
	}

	static void disableTraceForCurrentTransaction()
	{
		transactionTracing.remove();
		removeLevelCache();
	}
	
	private static Level getTraceLevelForCurrentTransaction()
	{
		return transactionTracing.get();
	}
	
	/**
	 * Retrieves the log level set for the current transaction. </br></br>
	 * @return the name of the log level for the current transaction, or null if none is set.
	 */
	public static String getTraceLevelForTheCurrentTransaction()
	{
		Level transactionTraceLevel = transactionTracing.get();
		String traceLevel = null;
		if( !YFCCommon.isVoid(transactionTraceLevel))
			traceLevel = transactionTraceLevel.toString();
		return traceLevel;
	}
	
	/**
	 * Checks if current trace level is less than or equal to the specified trace level.</br></br>
	 * @param lev The int value of the level to compare against.
	 * @return The result of the comparison. Null, if no trace level is set for the current request/txn.
	 */
	public static Boolean isCurrentTransactionLevelLessThanEqualTo(int lev)
	{
		Level transactionTraceLevel = getTraceLevelForCurrentTransaction();
		if(!YFCCommon.isVoid(transactionTraceLevel)){
			// Lower log4j int values are less severe, so true means the transaction traces at lev
			// or finer. Callers must check for null before unboxing the result.
			return transactionTraceLevel.toInt() <= lev;
		}
		return null;
	}
	
	public static Map getLogContextMap() {
		Map oMap = (Map) logContext.get();

		if (oMap == null) {

			oMap = new HashMap();
			logContext.set(oMap);
		}

		return (oMap);
	}

	/**
	 * Never returns null: an empty set is created and stored for an unknown type.
	 */
	public static Set getLogContext(String type) {
		Map oMap = getLogContextMap();
		Set oSet = null;

		if (oMap.containsKey(type)) {

			oSet = (Set) oMap.get(type);

		} else {
			oSet = new HashSet();
			oMap.put(type, oSet);

		}
		return (oSet);
	}
	
	public static Map<String, List<String>> getLogContextMapSorted() {
		// Registered values per type, kept in the order they were added.
		Map<String, List<String>> oMap = logContextSorted.get();
		
		if (oMap == null) {
			oMap = new HashMap<String, List<String>>();
			logContextSorted.set(oMap);
		}
		return oMap;
	}

	
	public static List<String> getLogContextSorted(String type) {
		Map<String, List<String>> oMap = getLogContextMapSorted();
		List<String> oList = null;
		
		if (oMap.containsKey(type)) {
			oList = oMap.get(type);
		} else {
			oList = new ArrayList<String>();
			oMap.put(type, oList);
		}
		
		return (oList);
		
	}
	
	private static Map getTimerMap() {
		Map oMap = (Map) timers.get();

		if (oMap == null) {

			oMap = new HashMap();
			timers.set(oMap);
		}

		return (oMap);
	}

	/**
	 * Starts a timer for the given key; nested starts for the same key are stacked.
	 * @param o timer key
	 */
	public static void timerAdd(String o) {
		Map oMap = getTimerMap();

		try {
			long beginTime = bUseNanosecondsForTimerLogs ? System.nanoTime() : System.currentTimeMillis();
			Long beginLong = new Long(beginTime);
			Stack oStack;
			Object existing;

			// First start for a key stores a bare Long. A second start turns it into a Stack
			// holding both times. The key stays a Stack until the timer map is cleared.
			if (!oMap.containsKey(o)) {

				oMap.put(o, beginLong);

			} else {
				existing = oMap.get(o);

				if (existing instanceof Long) {

					oStack = new Stack();
					oStack.push(existing);
					oMap.put(o, oStack);

				} else {
					oStack = (Stack) existing;

				}
				oStack.push(beginLong);
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
	}

	/**
	 * Stops the most recent timer for the given key.
	 * @param o timer key
	 * @return the elapsed time, or 0 if no timer was started for the key
	 */
	public static long timerRemove(String o) {
		Map oMap = getTimerMap();
		Stack oStack;
		Object existing;

		if (!oMap.containsKey(o)) {

			return 0;
		}

		long endTime;
		long beginTime;
		try {
			endTime = bUseNanosecondsForTimerLogs ? System.nanoTime() : System.currentTimeMillis();
			beginTime = 0;
			
			existing = oMap.get(o);

			// A bare Long is removed with its key. A Stack is popped but its key is kept, so
			// starts t1 then t2 are stopped t2 first, then t1.
			if (existing instanceof Long) {
				beginTime = ((Long) existing).longValue();
				oMap.remove(o);
			} else if (((Stack) existing).isEmpty()) {

				// A Stack left empty by earlier stops gives an elapsed time of 0.
				beginTime = endTime;
			} else {

				beginTime = ((Long) (((Stack) existing).pop())).longValue();
			}
		} catch (Exception e) {
			throw new YFCException(e);
		}
		return (endTime - beginTime);
	}

	/**
	 * 
	 * @param type
	 *            Type of the context value, e.g. "API".
	 * @param o
	 *            Value to add in the context. For example, use the API name as value when type is "API".
	 */
	public static void add(String type, String o) {
		// With no tracing name, o itself is registered for category filtering.
		add(type, o,null);
	}
	
	/**
	 * 
	 * @param type
	 *            Type of the context value, e.g. "API".
	 * @param o
	 *            Value to add in the context. For example, use the API name as value when type is "API".
	 *            
	 * @param contextTracingName
	 * 			  Name registered for category filtering instead of o, if not void.
	 * 			  
	 */
	public static void add(String type, String o, String contextTracingName) {
		Set oSet = getLogContext(type);

		// The set and the ordered list hold each value once, but the stacks below are pushed on
		// every call. Each add needs exactly one matching remove to keep them balanced.
		if (!oSet.contains(o)) {
			oSet.add(o);
			
			addIntoSorted(type, o);
		}

		addCurrentTracable(type, o);

		addCurrentApi(type, o);

		addGroup(type);
		
		// Re-initialized after the stacks change so cached levels match the new context.
		addLevelCache();
		
		String tracingName = !YFCCommon.isVoid(contextTracingName) ? contextTracingName : o;
		getTracingNameStack(type, o).push(tracingName);
		addLogContextTraceableForCategories(type, tracingName);
	}
	
	private static Stack<String> getTracingNameStack(String type, String o) {
		Map<String, Stack<String>> oMap = contextTracingNames.get();
		if (oMap == null) {
			oMap = new HashMap<String, Stack<String>>();
			contextTracingNames.set(oMap);
		}
		String key = type + ":" + o;
		Stack<String> oStk = oMap.get(key);
		if (oStk == null) {
			oStk = new Stack<String>();
			oMap.put(key, oStk);
		}
		return oStk;
	}
	
	
	private static void addLogContextTraceableForCategories(String type, String o) {

		LogContextTraceable contextTraceable = logContextTraceable.get();
		if( contextTraceable == null ){
			contextTraceable = LogContextTraceable.newInstance();
			logContextTraceable.set(contextTraceable);
		}
		contextTraceable.addRegistry(type, o);
	}
	
	
	/**
	 * Check for the presence of categoryName in this registry
	 * 
	 * @param categoryName
	 * @return true if this category is explicitly set to on or there are no
	 *         other filter categories present in this registry
	 */
	public static boolean isCategoryEnabled(String categoryName) {
		if( YFCCommon.isVoid(categoryName)){
			return true;
		}
		LogContextTraceable contextTraceable = logContextTraceable.get();
		if( contextTraceable == null ){
			return true;
		}
		// Once any category is registered, only those categories are enabled. With none
		// registered, every category is enabled.
		if( contextTraceable.categorySize() > 0 && !contextTraceable.containsCategory(categoryName) ){
			return false;
		}
		return true;		
	}

	private static void removeLogContextTraceableForCategories(String type, String o) {
		LogContextTraceable contextTraceable = logContextTraceable.get();
		if( contextTraceable == null )
			return;
		contextTraceable.removeRegistry(type, o);
	}
	
	private static void addLevelCache(){
		TraceLevelCache tlc = traceLevelCache.get();
		if( null == tlc )
		{
			tlc = new TraceLevelCache();
			traceLevelCache.set(tlc);
		}
		tlc.init();					
		
	}
	
	
	
	/**
	 * 
	 * @param type
	 *            Type of the context value, e.g. "API".
	 * @param o
	 *            Value to remove from the context.
	 */
	public static void remove(String type, String o) {
		Set oSet = getLogContext(type);

		if(oSet == null)
			return;
		
		// Drops the value even if it was added more than once and an outer add is still active.
		if (oSet.contains(o)) {
			oSet.remove(o);
			
			removeFromSorted(type, o);
		}

		// Pops the top traceable whatever o is, so removes must come in reverse order of adds.
		removeCurrentTraceable();

		removeCurrentApi(type, o);
		removeGroup(type);

		// Discards the cache; getTraceLevelCache builds and initializes a new one on next use.
		removeLevelCache();
		Stack<String> tracingNames = getTracingNameStack(type, o);
		String tracingName = tracingNames.empty() ? o : tracingNames.pop();
		if (tracingNames.empty()) {
			contextTracingNames.get().remove(type + ":" + o);
		}
		removeLogContextTraceableForCategories(type, tracingName);
		

	}

	
	private static void removeLevelCache(){
		TraceLevelCache tlc = traceLevelCache.get();
		if( tlc != null ){
			traceLevelCache.set(null);
		}
	}
	
	/**
	 * Appends o to the ordered list for the type, if not already present.
	 * 
	 * @param type
	 * @param o
	 */
	public static void addIntoSorted(String type, String o) {
		// Runs before the null check, so even a null o leaves an empty list stored for the type.
		List<String> oList = getLogContextSorted(type);

		if (o == null)
			return;

		if (!oList.contains(o))
			oList.add(o);
	}

	/**
	 * Removes o from the ordered list for the type.
	 * 
	 * @param type
	 * @param o
	 */
	public static void removeFromSorted(String type, String o) {
		List oList = getLogContextSorted(type);

		if (oList == null || o == null)
			return;

		if (oList.contains(o))
			oList.remove(o);
	}

	/**
	 * Returns the current traceable.
	 */
	public static String getCurrentTraceable() {
		Stack<String> oStk = curTrcable.get();

		if ((oStk != null) && (!oStk.empty())) {
			return oStk.peek();
		}

		// A blank rather than null when there is no current traceable.
		return " ";
	}

	private static void addCurrentTracable(String type, String o) {
		Stack<String> oStk = getTraceableStack();
		oStk.push(o);
	}

	private static void removeCurrentTraceable() {

		Stack<String> oStk = curTrcable.get();

		if ((oStk != null) && (!oStk.empty())) {
			oStk.pop();
		}
	}
	
	/**
	 * Returns a copy of the current API stack.
	 * 
	 * @return - Stack (ThreadLocal).
	 */
	public static Stack getCurrentApiStack() {
		Stack oStack = (Stack) currentApiStack.get();
		
		if (oStack == null) {
			oStack = new Stack();			
		}
		// Returns a clone so callers cannot push or pop the thread's own stack.
		return (Stack) oStack.clone();
	}

	/**
	 * Returns the top of the current API stack.
	 * 
	 * @return - String (ThreadLocal).
	 */
	public static String getCurrentApi() {
		Stack oStk = (Stack) currentApiStack.get();

		if ((oStk != null) && (!oStk.empty())) {
			return ((String) oStk.peek());
		}

		// A blank rather than null when there is no current api.
		return " ";
	}

	/**
	 * If the type is API then, pushes o with a time and counter suffix onto the stack.
	 * 
	 * @param type
	 * @param o
	 */
	private static void addCurrentApi(String type, String o) {
		// Incremented for every add, not only API ones.
		_oneUpCounter++;
		
		if ("API".equals(type) == false) {
			return;
		}
		
		Stack oStk = (Stack) currentApiStack.get();
		if (oStk == null) {
			oStk = new Stack();
			currentApiStack.set(oStk);
		}
		
		// The counter is appended straight after the time with no separator, e.g. time 1000 and
		// counter 7 give "X:10007".
		oStk.push(o + ":" + System.currentTimeMillis() + _oneUpCounter);
	}

	/**
	 * If the type is API then, pops the top from the stack.
	 * 
	 * @param type
	 * @param o
	 */
	private static void removeCurrentApi(String type, String o) {
		if ("API".equals(type) == false) {
			return;
		}
		
		Stack oStk = (Stack) currentApiStack.get();

		if ((oStk != null) && (!oStk.empty())) {
			oStk.pop();
		}
	}

	/**
	 * Returns the tenant-Id for this context.
	 */
	public static String getTenantId() {
		String tenantId = " ";
		Stack<String> curr = tenantContext.get();
		if( curr != null && curr.size() > 0 ){
			tenantId = curr.peek();
			return tenantId;
		}
		return tenantId;
	}

	
	/**
	 * Returns the top of the current group stack.
	 * @return String.
	 */
	public static String getCurrentGroup() {
		Stack oStk = (Stack) curGroup.get();

		if ((oStk != null) && (!oStk.empty())) {
			return ((String) oStk.peek());
		}

		// A blank rather than null when there is no current group.
		return " ";
	}


	
	/**
	 * Removes the top of the tenant-Id stack.
	 */
	public static void removeTenantId() {
		Stack<String> curr = tenantContext.get();
		if(curr != null && curr.size() > 0){
			curr.pop();
		}
	}

	
	/**
	 * Remove from group.
	 * 
	 * @param type
	 */
	private static void removeGroup(String type) {
		Stack oStk = (Stack) curGroup.get();

		if ((oStk != null) && (!oStk.empty())) {
			String curType = (String) oStk.peek();
			// Popped only when the top matches type, so a mismatched remove leaves the group stack
			// unchanged.
			if (curType != null && curType.equals(type)) {
				oStk.pop();
			}
		}
		
		// Once the outermost group is removed, every timer still open on this thread is discarded.
		if ((oStk != null) && (oStk.empty())) {
			// Group stack is empty: clear the timers map.
			getTimerMap().clear();
		}
	}

	
	/**
	 * Adds the specified tenant-Id to the context
	 * @param tenantId The String representing tenant-Id to be added; blank if null or empty.
	 */
	public static void addTenantId(String tenantId) {
		if( tenantId == null || tenantId.trim().length() == 0 ){
			// A null or whitespace-only tenant is pushed as a blank so the stack stays paired with
			// removeTenantId.
			tenantId = " ";
		}
		Stack<String> curr = tenantContext.get();
		if( curr == null )
		{
			curr = new Stack<String>();
			tenantContext.set(curr);
		}
		curr.push(tenantId);
	}

	
	/**
	 * Add into group.
	 * 
	 * @param type
	 */
	private static void addGroup(String type) {
		Stack oStk = (Stack) curGroup.get();

		if (oStk == null) {
			oStk = new Stack();
			curGroup.set(oStk);
		}

		oStk.push(type);
	}
	
	
	
	/**
	 * Replaces the whole stack with a one-element stack; o must be a String or the cast fails.
	 */
	public static void setCurrentTraceable(Object o) {
		Stack<String> oStk = new Stack<String>();

		oStk.push((String) o);		
		curTrcable.set(oStk);
	}

	/**
	 * Stored as-is; getCurrentApi and getCurrentApiStack cast it to Stack, so it must be a Stack
	 * or null.
	 */
	public static void setCurrentApiStack(Object o) {
		
		currentApiStack.set(o);
	}

	public static void setLogContextMap(Object o) {
		
		// Stored as-is; getLogContextMap casts it to Map, so it must be a Map or null.
		logContext.set(o);
	}

	public static void setGroup(Object o) {
		// Replaces the whole group stack with one holding o.
		Stack oStk = new Stack();

		oStk.push(o);		
		curGroup.set(oStk);
	}

	static Stack<String> getTraceableStack() {

		Stack<String> oStk = curTrcable.get();

		if (oStk == null) {
			oStk = new Stack<String>();		
			curTrcable.set(oStk);
		} 

		return oStk;
	}

	/**
	 * Fetch the currentApiName from current api stack, without the time suffix.
	 * 
	 * @return api full-name, or null if there is none.
	 */
	public static String getCurrentApiName() {		
		String api = getCurrentApi();
		String curApiName = null;
		
		// Cuts at the first colon, so "getOrderList:10007" gives "getOrderList". The blank
		// returned when the stack is empty has no colon, so the result is null.
		if (api != null && api.contains(":")) {
			curApiName = api.substring(0, api.indexOf(":"));
		}
		return curApiName;
	}

	
	public static TraceLevelCache getTraceLevelCache()
	{
		TraceLevelCache tlc = traceLevelCache.get();
		// Builds and initializes the cache lazily after enable/disable or remove has dropped it.
		if( null == tlc )
		{
			tlc = new TraceLevelCache();
			tlc.init();
			traceLevelCache.set(tlc);
		}
		return tlc;
	}
	
}
