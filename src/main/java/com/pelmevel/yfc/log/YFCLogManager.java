/*
 * Keeps a registry of traceables, each a name and type with an optional trace level and a
 * comma-separated category set. From them it derives the level of the "com.pelmevel" logger, the
 * loggers listed in yantra.custom.loggers, and the public verboseEnabled flag. Calls that change a
 * level or remove a traceable end in resetLevel, which restores the root level recorded by
 * configureLogging and lowers it to the lowest traceable level. Level and category questions first
 * honour the log-all setting, then consult YFCLogRegistry's per-transaction state and the matching
 * traceables. configureLogging sets up log4j from an XML or properties URL, and
 * configureFromSettings does so once from configuration.
 */
package com.pelmevel.yfc.log;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.logex.SCIAppender;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;

/**
 * Holds named traceables per type and derives the "com.pelmevel" logger level and verboseEnabled
 * from them.
 */
public class YFCLogManager {

	/**
	 * Keys are "name--type" from Traceable.getIdentifier; an entry whose level is unset still
	 * exists and still supplies categories.
	 */
	private static Map<String, Traceable> traceMap = new ConcurrentHashMap<String, Traceable>();
	/**
	 * Compiled regular expressions for RestService traceables, keyed by the raw name, which is
	 * itself the pattern; addTraceable and removeTraceable keep it in step with traceMap.
	 */
	private static final Map<String, Pattern> patternMap = Collections.synchronizedMap(new HashMap<String, Pattern>());
	/**
	 * True once any traceable has a non-empty category set; addTraceable can only raise it,
	 * removeTraceable recomputes it and clearAll lowers it.
	 */
	private static volatile AtomicBoolean categorybasedLoggingConfigured = new AtomicBoolean(false);
	/**
	 * Set by the first configureFromSettings call even when that call fails, so configuration from
	 * settings is attempted once.
	 */
	private static final AtomicBoolean configuredFromSettings = new AtomicBoolean(false);
	/**
	 * One trace target; a traceLevel of Integer.MAX_VALUE means tracing is off, and the manager
	 * treats it as "no level" throughout.
	 */
	static class Traceable {
		private String name;
		private String type;
		private int traceLevel;
		private Set<String> enabledCategoties = new HashSet<String>();
		private String strCategories;

		/**
		 * Utility function to get identifier
		 * 
		 * @param type
		 * @param name
		 * @return identifier
		 */
		static String getIdentifier(String type, String name) {
		  // Example: type "API" and name "createOrder" give "createOrder--API"; the capacity
		  // covers both parts plus the two-character separator.
		  return new StringBuilder(name.length() + type.length() + 2).append(name).append("--")
		      .append(type).toString();
		}

		Traceable(String nm) {
			this(null, nm);
		}

		Traceable(String tp, String nm) {
			this(tp, nm, null);
		}

		Traceable(String tp, String nm, String enabledCatagories) {
			this.name = nm;
			this.type = tp;
			this.traceLevel = Integer.MAX_VALUE;
			enableCategories(enabledCatagories);
		}

		boolean isCategoryTracingConfigured() {
			return ! this.enabledCategoties.isEmpty();
		}
		/**
		 * Keeps the raw string for getTraceables and adds each trimmed, non-void comma token, so
		 * "a, ,b" yields {a, b}.
		 */
		private void enableCategories(String categories) {
			this.strCategories = categories;
			if (!YFCCommon.isVoid(categories)) {
				final StringTokenizer tokenizer = new StringTokenizer(categories, ",");
				while (tokenizer.hasMoreTokens()) {
					final String token = tokenizer.nextToken();
					if (! YFCCommon.isVoid(token)) {
						enabledCategoties.add(token.trim());
					}
				}
			}
		}
		void resetCategories(String categories) {
			// A fresh set replaces the old one, so views handed out earlier by
			// getConfiguredCategories keep the old contents.
			this.enabledCategoties = new HashSet<String>();
			enableCategories(categories);
		}
		Set<String> getConfiguredCategories() {
			return Collections.unmodifiableSet(enabledCategoties);
		}
		int getLevel() {
			return traceLevel;
		}

		void clear() {
			this.traceLevel = Integer.MAX_VALUE;
		}

		boolean isTraceEnabled(int level) {
			// Lower numbers are less severe, so a traceable at DEBUG (10000) passes a TIMER
			// request (16000) but not a VERBOSE one (9000); Integer.MAX_VALUE passes nothing.
			return this.traceLevel <= level;
		}

		void setLevel(int level, boolean flag) {

			// Disabling discards the level rather than keeping it for a later enable.
			this.traceLevel = flag ? level : Integer.MAX_VALUE;
		}

	}
	/**
	 * 
	 * @return traceable list as a document
	 */
	
	public static Document getTraceables(String type) {
		// Builds a Traces element with one Trace child per traceable of the given type, or of
		// every type when type is null; unset levels are written as a single space.
		YFCDocument aDoc = YFCDocument.createDocument("Traces");
		if (traceMap == null) {
			return aDoc.getDocument();
		}
		
		YFCElement root = aDoc.getDocumentElement();
		Traceable aTrace;
		for (String key : traceMap.keySet()) {
			 aTrace = traceMap.get(key);
			 if(aTrace != null && (type == null || (type.equals(aTrace.type)))){
					YFCElement aElm = root.createChild("Trace"); 
					aElm.setAttribute("Name", aTrace.name); 
					aElm.setAttribute("Type", aTrace.type);  
					aElm.setAttribute("CategorySet", aTrace.strCategories); 
					if (aTrace.traceLevel != Integer.MAX_VALUE) {
						aElm.setAttribute("Level", YFCLogLevel.toLevel(aTrace.traceLevel).toString());
					}
					else {
						aElm.setAttribute("Level", " ");
					}
				}
		}	
		return aDoc.getDocument();
	}

	static Traceable getTraceable(String type, String aTraceable) {
		if (traceMap == null) {
			traceMap = new HashMap<String, Traceable>();
			return null;
		}
		if(traceMap.isEmpty()){
			return null;
		}
		// The exact key is tried first; for RestService the name may instead match a registered
		// pattern.
		final String key = Traceable.getIdentifier(type, aTraceable);
		Traceable ret = traceMap.get(key);
		if (ret != null) {
			return ret;
		} else if ("RestService".equals(type)) {
			// Pattern Matching for Rest Services trace
			for (Entry<String, Traceable> entry : traceMap.entrySet()) {
				String existingKey = entry.getKey();
				// The type is taken after the last "--", so names that themselves contain "--"
				// still split correctly.
				String existingType = existingKey.substring(existingKey.lastIndexOf("--") + 2, existingKey.length());
				if ("RestService".equals(existingType)) {
					String realTrace = existingKey.substring(0, existingKey.lastIndexOf("--"));
					Pattern _pattern = patternMap.get(realTrace);
					// matches() requires the whole name to fit the pattern, and the first matching
					// entry in map iteration order wins.
					Matcher m = _pattern.matcher(aTraceable);
					if (m.matches()) {
						return entry.getValue();
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * @param type
	 * @param aTraceable
	 * @return the trace level name, or an empty string if none is set
	 */
	public static String getTraceLevel(String type, String aTraceable) {
		// Returns "" both when no traceable matches and when its level is unset.
		Traceable oTrc = getTraceable(type, aTraceable);
		if (oTrc == null) {
			return "";
		}
		int pri = oTrc.getLevel();
		if (pri == Integer.MAX_VALUE) {
			return "";
		}
		return YFCLogLevel.toLevel(oTrc.getLevel()).toString();
	}

	/**
	 * @param type
	 *            , String
	 * @param aTraceable
	 *            (TranID)
	 */
	public static void addTraceable(String type, String aTraceable) {
		addTraceable(type, aTraceable, null);
	}

	public static void addTraceable(String type, String aTraceable, String enabledCategories) {
		// For RestService, a name matching an existing pattern resolves to that traceable; its
		// categories are then reset, and no new entry or pattern is added.
		Traceable oTrc = getTraceable(type, aTraceable);
		if (oTrc == null) {
			// New traceables start with tracing off, so the root level needs no reset here.
			oTrc = new Traceable(type, aTraceable, enabledCategories);
			String key = Traceable.getIdentifier(type, aTraceable);
			if ("RestService".equals(type)) {
				// Cache the pattern for pattern matching
				patternMap.put(aTraceable, Pattern.compile(aTraceable));
			}
			traceMap.put(key, oTrc);
		} else { // the traceable is already there
			oTrc.resetCategories(enabledCategories);
		}
		// Only moves the flag from false to true; clearing the categories of an existing traceable
		// does not lower it here.
		categorybasedLoggingConfigured.compareAndSet(false, oTrc.isCategoryTracingConfigured())  ;
	}

	/**
	 * @param type
	 *            , String
	 * @param aTraceable
	 *            (TranID)
	 */
	public static void removeTraceable(String type, String aTraceable) {
		Traceable oTrc = getTraceable(type, aTraceable);
		if (oTrc != null && traceMap != null) {
			// The key is built from the arguments, so only an entry stored under exactly this name
			// and type is removed.
			String key = Traceable.getIdentifier(type, aTraceable);
			traceMap.remove(key);
			if ("RestService".equals(type)) {
				// Remove cached pattern
				patternMap.remove(aTraceable);
			}
		}
		// The flag is recomputed from all remaining entries because the removed one may have been
		// the only one with categories.
		boolean catExists = false;
		for (String key : traceMap.keySet()) {
			Traceable oTrc1 = traceMap.get(key);
			if (oTrc1 != null && oTrc1.isCategoryTracingConfigured()) {
				catExists = true;
				break;
			}
		}
		categorybasedLoggingConfigured.set(catExists);
		resetLevel();
	}

	/**
	 * @param type
	 *            , String
	 * @param aTraceable
	 *            (TranID)
	 */
	public static void setTraceable(String type, String aTraceable, int level, boolean enable) {
		Traceable oTrc = getTraceable(type, aTraceable);
		if (oTrc != null) {
			// Only existing traceables are changed; unknown names are ignored without error.
			oTrc.setLevel(level, enable);
			resetLevel();
		}
	}

	public static void clearAll() {
		if (traceMap == null) {
			return;
		}
		Traceable oTrc;
		for (String key : traceMap.keySet()) {
			oTrc = traceMap.get(key);
			// Levels are dropped but entries and their category sets stay, while the category flag
			// is still set false.
			oTrc.clear();
		}
		categorybasedLoggingConfigured.set(false);
		resetLevel();
	}

	/**
	 * Configures as a merged rather than standalone setup, so XML files go through
	 * YFCLogMergeUtil.
	 */
	@SuppressWarnings("rawtypes")
	public static void configureLogging(URL url) {
		configureLogging(url, false);
	}
	
	public static void configureLogging(URL url, boolean standAlone) {
		LogService.initialize();
		
		/*
		 * If the loaded ConsoleAppender is not assignable to the Appender type visible here,
		 * it was loaded by a different class loader; in that case use the class loader of
		 * SCIAppender as the context class loader while configuring.
		 */
		ClassLoader customLoader = null;
		try {
			Class<?> aClass = Loader.loadClass("org.apache.log4j.ConsoleAppender");   //$NON-NLS-1$
			
			if (!Appender.class.isAssignableFrom(aClass)) {
				customLoader = SCIAppender.class.getClassLoader();
			}
		}
		catch (Exception e) {
			// A failure here only prints, and configuration continues with the current context
			// loader.
			e.printStackTrace();
		}
		
		ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
		try {
			if (customLoader != null) {
				Thread.currentThread().setContextClassLoader(customLoader);
			}
			
			/*
			 * Let Log4j configure itself from the "log4j.configuration" property.
			 */
			if (null != System.getProperty("log4j.configuration")) { //$NON-NLS-1$
				// Returning here skips the root-level capture and flag reset below; the finally
				// block still restores the loader.
				return;
			}

			if (url == null) {
				YFCException yex = new YFCException("YFC0005",
						"Cannot initialize Log4j, please check that your log4j.configuration property is correct.");
				throw yex;
			}

			String fileName = url.getFile();
			// The extension alone picks the format: ".xml" URLs are read as XML, anything else as
			// properties.
			if (fileName != null && fileName.endsWith(".xml")) //$NON-NLS-1$
			{
				if (standAlone) {
					DOMConfigurator.configure(url);
				}
				else {
					try {
						com.pelmevel.yfc.log.YFCLogMergeUtil.mergeURL(url);							
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				
			} else {
				PropertyConfigurator.configure(url);
			}


			YFCLogCategory oCat = getYantraRoot();
			// The level configured for "com.pelmevel" becomes the baseline that resetCategoryLevel
			// restores; an inherited level is pinned as explicit so later changes can be undone.
			rootLevel = oCat.getLevel();
			if (rootLevel == null) {
				rootLevel = oCat.getEffectiveLevel();
				oCat.setLevel(rootLevel);
			}
			resetFlags(rootLevel.toInt());

		}
		finally {
			if (customLoader != null) {
				Thread.currentThread().setContextClassLoader(oldLoader);
			}
		}
	}

	/**
	 * Configures log4j once, from the class path resource that the yfs setting log4j.configuration
	 * names; YFCLogCategory calls it before it makes a logger, so every program logs with it. While
	 * the configurator asks to abort on initialization failure, a failure here is thrown; otherwise
	 * it is logged.
	 */
	static void configureFromSettings() {
		if (!configuredFromSettings.compareAndSet(false, true)) {
			return;
		}
		try {
			String log4jConfig = Manager.getProperties(YFCConfigurator.NAMESPACE).getProperty("log4j.configuration");
			if (!YFCCommon.isVoid(log4jConfig)) {
				String name = log4jConfig.trim();
				// A leading "/" makes Class.getResource resolve from the class path root instead
				// of this package, so "log4j.xml" becomes "/log4j.xml". A missing resource gives
				// null, and configureLogging then throws the YFC0005 exception, which the catch
				// below handles.
				configureLogging(YFCLogManager.class.getResource(name.startsWith("/") ? name : "/" + name));
			}
		} catch (RuntimeException e) {
			if (YFCConfigurator.getInstance().isAbortOnIntializationFailure()) {
				throw e;
			}
			YFCLogCategory.instance(YFCLogManager.class).error("System properties could not be read", e);
		}
	}

	public static void configureLogging(String name) {

		URL url = null;
		try {
			// A string that is not a well-formed URL is treated as a class path resource name.
			url = new URL(name);
		} catch (MalformedURLException ex) {
			url = Loader.getResource(name);
		}

		configureLogging(url);

	}

	public static boolean isTransactionTracingConfigured() {
		Traceable traceable = getTraceable("TransactionTracing", "TransactionTracing");
		if (traceable != null) {
			// Side effect: a TransactionTracing traceable turns verboseEnabled on whenever this is
			// asked, including from resetFlags.
			verboseEnabled = true;
			return true;
		}
		return false;
	}
	public static Level getUserTracingConfiguredLevel(String userID) {
		Traceable traceable = getTraceable("UserTracing", userID);
		if (traceable != null) {
			// An unset level is Integer.MAX_VALUE, which log4j's lookup maps to OFF rather than
			// null.
			return YFCLogLevel.toLevel(traceable.getLevel());
		}
		return null;
	}
	/**
	 * @param  -  level(INFO,ERROR,WARN,DEBUG,TIMER,SQLDEBUG)
	 * @return  - boolean
	 * */
	public static boolean enableTransactionTracing(String strLevel) {
		if (!isValidLoggingLevel(strLevel)){
			return false;
		}
		// A null default makes unknown names return null instead of a level.
		Level level = YFCLogLevel.toLevel(strLevel, null);
		if (!YFCCommon.isVoid(level)){
			YFCLogRegistry.enableTraceForCurrentTransaction(level);
			return true;
		}
		return false;
	}
	/**
	 * @param  -  level(INFO,ERROR,WARN,DEBUG,TIMER,SQLDEBUG)
	 * @return  - boolean
	 * */
	public static boolean isValidLoggingLevel(String strLevel) {
		if(YFCCommon.isVoid(strLevel)){
			return false;
		}
		Level level = YFCLogLevel.toLevel(strLevel, null);
		if(YFCCommon.isVoid(level)){
			return false;
		}
		return true;
    }
    
    public static void disableTransactionTracing() {
        YFCLogRegistry.disableTraceForCurrentTransaction();
	}
	/**
	 * Returns whether category based logging is configured. When uncongigured (by passing 
	 * no or empty categories in configuration) all categories are enabled
	 * 
	 */
	static boolean isCategoryBasedLoggingConfiguredGlobally() {
		return categorybasedLoggingConfigured.get();
	}

    public static boolean isCategoryEnabled(final YFCLogCategory category) {
		// With no categories configured on any traceable, every category logs.
		if (!isCategoryBasedLoggingConfiguredGlobally()) {
			return true;
		}
		return YFCLogRegistry.isCategoryEnabled(category.getName());
	}
    /**
     * @param - level
     * @return - true if the level is enabled
     * */
	public static boolean isLevelEnabled(int level) {
		
		// Order matters: log-all wins, then a per-transaction answer from the registry, then the
		// traceables named in the registry context.
		if (isLogAllEnabled()){
			return true ;
		}
		
		Boolean returnVal = YFCLogRegistry.isCurrentTransactionLevelLessThanEqualTo(level);
		// A null answer means the current transaction has no level of its own.
		if (null != returnVal){
			return returnVal;
		}
		
		return checkLogRegistry(level);
	}

	public static String getTraceLevelForTheCurrentTransaction() {
		String tracelevel = null;
		
		tracelevel = YFCLogRegistry.getTraceLevelForTheCurrentTransaction();
		if (YFCObject.isVoid(tracelevel)) {
			tracelevel = getEnabledLogLevel();
		}
		return tracelevel;
	}
	public static String getEnabledLogLevel() {
		if (isLogAllEnabled()){
			return "VERBOSE" ;
		}
		return checkLogRegistryForLogLevel();
	 }
	
	
	
	static String checkLogRegistryForLogLevel() {
		
		Map<String, Set<String>> oMap = YFCLogRegistry.getLogContextMap();
		Iterator iterator = oMap.entrySet().iterator();
		
		// Only the first context entry in the map's iteration order is consulted.
		if (iterator.hasNext()) {
			Entry<String, Set<String>> entry = (Entry<String, Set<String>>) iterator.next();
			String type = entry.getKey();
			Set<String> aSet = entry.getValue();
			return checkLogSetForLevel(aSet, type);
		}
		return null;
	}
	
	private static String checkLogSetForLevel(Set<String> aSet, String type) {
		
		String logLevel=null;
		if (aSet == null) {
			return logLevel;
		}
		Traceable oTrc = null;
		for (String name : aSet) {
			oTrc = getTraceable(type, name);
			if (oTrc != null) {
				// Integer.MAX_VALUE also passes this test, so an unset traceable yields "OFF"; the
				// first name that has a traceable decides even if later names have levels.
				if(oTrc.getLevel()  > 0)
				 logLevel = YFCLogLevel.toLevel(oTrc.getLevel()).toString();
				return logLevel;
			}
		}
		return logLevel;
	}
	
	private static boolean debug = true;
    /**
     * When allowdynamic is true, the log-all settings are reread on every check; otherwise
     * staticLogAll, read once at class load, is used.
     */
    private static final boolean dynamicLogAll = YFCConfigurator.getInstance().getBooleanProperty("yfs.logall.allowdynamic", false); 
    private static final Boolean staticLogAll = getLogAll();
	private static boolean isLogAllEnabled() {
		if (dynamicLogAll){
			return getLogAll();
		}
		return staticLogAll;
	}
	
	@SuppressWarnings("rawtypes")
	private static boolean getLogAll() {
		
	      if(!debug){
	      	Properties oProp = System.getProperties();
	      	Iterator i = oProp.keySet().iterator();
	    		
	    		while(i.hasNext()){
	    			String s = (String) i.next();
	      	}
	    		debug = true;
	      }
		// The system property is checked first, then the configurator property, which must be
		// exactly "Y".
		if (Utils.isTrue(System.getProperty("yfs.logall"))){
			return  true;
		} 
		String sYFSLoagAll = YFCConfigurator.getInstance().getProperty("yfs.logall");
		if ("Y".equals(sYFSLoagAll)) {
			return true;
		}
		return false;
	}

	private static void resetCategoryLevel(YFCLogCategory oCat) {

		// Cleared first, so an early return leaves verbose logging off.
		verboseEnabled = false;

		// When configureLogging has not run, the logger's explicit level at the first reset
		// becomes the baseline; with none, levels are left alone.
		if (rootLevel == null) {
			rootLevel = oCat.getLevel();
		}
		if (rootLevel == null) {
			return;
		}

		int newLevel = getLowestLevel();
		// The configured root level is restored, and lowered below if a traceable needs it.
		oCat.setLevel(rootLevel);

		Level level = oCat.getLevel();
		if (level == null) {
			level = oCat.getEffectiveLevel();
		}
		// Example: with root INFO (20000), a traceable at DEBUG (10000) sets the logger to DEBUG;
		// once it is disabled, the lowest level is Integer.MAX_VALUE and the logger stays at INFO.
		if (level == null || newLevel < level.toInt()) {
			oCat.setLevel(YFCLogLevel.toLevel(newLevel));
		}

		resetFlags(Math.min(newLevel, rootLevel.toInt()));
	}

	private static void resetLevel() {
		YFCLogCategory oCat = getYantraRoot();
		resetCategoryLevel(oCat);
		resetCustomLoggers(oCat);
	}

	private static void resetCustomLoggers(YFCLogCategory oCat) {
		String customLoggers = YFCConfigurator.getInstance().getProperty("yantra.custom.loggers");
		if (YFCCommon.isVoid(customLoggers)) {
			return;
		}
		Level level = oCat.getLevel();
		if (level == null) {
			level = oCat.getEffectiveLevel();
		}
		// Each named logger copies this level, so they rise and fall with "com.pelmevel".
		int curLevel = level.toInt();
		StringTokenizer st = new StringTokenizer(customLoggers, ",");
		String logger;
		while (st.hasMoreTokens()) {
			logger = st.nextToken();
			if (YFCCommon.isVoid(logger)) {
				continue;
			}
			logger = logger.trim();
			YFCLogCategory oct = YFCLogCategory.instance(logger);
			oct.setLevel(YFCLogLevel.toLevel(curLevel));
		}
	}

	private static void resetFlags(int newLevel) {
		verboseEnabled = false;

		// Verbose is on only for log-all, a level of exactly VERBOSE (9000), or a
		// TransactionTracing traceable; DEBUG (10000) alone leaves it off.
		if (!(isLogAllEnabled()) && !(newLevel == YFCLogLevel.VERBOSE_INT) && !isTransactionTracingConfigured())
			return;
		verboseEnabled = true;
	}
	static boolean checkLogRegistry(int level) {
		
		Map<String, Set<String>> oMap = YFCLogRegistry.getLogContextMap();
		// Returns true as soon as any registry type has a name whose traceable is enabled at the
		// given level.
		for (Entry<String, Set<String>> entry : oMap.entrySet()) {
			String type = entry.getKey();
			Set<String> aSet = entry.getValue();
			if (checkLogSet(aSet, type, level)) {
				return true;
			}
		}
		return false;
	}
	private static boolean checkLogSet(Set<String> aSet, String type, int level) {
		if (aSet == null) {
			return false;
		}
		Traceable oTrc = null;
		for (String name : aSet) {
			oTrc = getTraceable(type, name);
			if (oTrc != null) {
				if (oTrc.isTraceEnabled(level)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * This initializer must stay above the static block, since static initialization runs in text
	 * order and a later initializer would overwrite the block's result with false.
	 */
	public static boolean verboseEnabled = false;
	static {
		// At class load no traceables exist and -1 matches no level, so verbose starts on only
		// when log-all is set.
		resetFlags(-1);
	}
	private static Level rootLevel = null;
	private static YFCLogCategory getYantraRoot() {
		return YFCLogCategory.instance("com.pelmevel");
	}
	private static int getLowestLevel() {
		// Stays Integer.MAX_VALUE when the map is empty or every level is unset, which never
		// lowers the root level.
		int lowestPri = Integer.MAX_VALUE;
		if (traceMap == null) {
			return lowestPri;
		}
		Traceable oTrc;
		for (String key : traceMap.keySet()) {
			oTrc = traceMap.get(key);
			if (oTrc.getLevel() < lowestPri) {
				lowestPri = oTrc.getLevel();
			}
		}
		
		return lowestPri;
	}
	
	public static TraceLevelCache getTraceLevelCache() {
		return YFCLogRegistry.getTraceLevelCache();
		
	}
	
	static String getCurrentTraceable() {
		 return YFCLogRegistry.getCurrentTraceable();		
	}
	
}
