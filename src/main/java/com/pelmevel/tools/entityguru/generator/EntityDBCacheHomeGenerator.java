/*
 * Writes the Java source of a caching subclass for one entity's DB home. The emitted class extends
 * the entity's DBHome and routes select, list and count reads through three named CacheManager
 * caches, whose loaders query the database through super-accessor wrappers. Every emitted write
 * marks the caller's DB context dirty before it delegates. generate() opens the class, calls the
 * generateX methods in a fixed order (each appends members to the shared out writer), then closes
 * it, and every emitter reads the table, entity and cache names the constructor derives. When the
 * entity enables it, emitted reads also consult and fill the context's entity transaction cache.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.Generator;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;

/**
 * Generates the DBCacheHome class
 */
public class EntityDBCacheHomeGenerator extends Generator {

	/**
	 * Logger for the generator itself; the quoted code refers to the emitted class's own cat
	 * field, declared by generateCommonStuff under the same name.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(EntityDBCacheHomeGenerator.class);

	// -------------------------------------------------------------------------
	static final String HASHTBL_SUFF = "HashTbl";
	static final String SELECTWITH_PRE = "selectWith";
	static final String LISTWITH_PRE = "listWith";
	/**
	 * Group name passed to YFCCacheManager.register in the emitted static block.
	 */
	static final String DB_CACHE_GROUP = "Database";
 

	static final boolean DBG = true;

	// -------------------------------------------------------------------------
	EntityRepository entityRepository = null;
	/**
	 * Source of every name and flag the emitters read; set once in the constructor.
	 */
	Entity entity = null;

	String yfsClassName = null;
	/**
	 * Stays null until generate() sets it, and nearly every emitter concatenates it into the
	 * output, so the emit methods should only run from generate().
	 */
	String thisClassName = null;
	String thistablename = null;
	/**
	 * Starts true and is not changed in this class; while it is true, each read path emits a
	 * sendEntityToTransactionRecorder call.
	 */
	boolean recordEntity = true;

	String thisEntityName = null;
	String thisCacheName = null;
	/**
	 * These hold the identifiers of the emitted constants, not their string values, so emitted
	 * calls read like CacheManager.get(LIST_CACHE, key).
	 */
	final String listCacheName;
	final String selectCacheName;
	final String countCacheName;

	/**
	 * Throws YFCException when the entity has no table name, because the cache name, DB home key
	 * and transaction-cache property emitted later are all built from it.
	 */
	public EntityDBCacheHomeGenerator(EntityRepository gen, Entity anEntity) {
		super(gen);
		this.entityRepository = gen;
		this.entity = anEntity;
		yfsClassName = entity.getClassName();
		if (YFCCommon.isVoid(entity.getTableName())) {
			throw new YFCException("Table name not specified for Entity : "
					+ entity.getName());
		}
		thistablename = entity.getTableName().toUpperCase();
		thisEntityName = entity.getName().toUpperCase();
		// The cache name is the upper-cased table name for an entity without a superclass and the
		// upper-cased entity name otherwise; for example, table my_table with no superclass gives
		// the emitted LIST_CACHE value dbclasses/MY_TABLE/list.
		if (entity.getSuperclass() == null) {
			thisCacheName = thistablename;
		} else {
			thisCacheName = thisEntityName;
		}
		this.listCacheName = "LIST_CACHE";
		this.selectCacheName = "SELECT_CACHE";
		this.countCacheName = "COUNT_CACHE";
	}

	/**
	 * Import patterns for what the emitted code names directly: the cache and log packages,
	 * WeakReference for the object table, the cache manager, loader and size-resolver interfaces,
	 * and Optional for transaction-cache lookups.
	 */
	@Override
	protected String[] getNeededImports() {
		return new String[] { "com.pelmevel.yfc.cache.*",
				"com.pelmevel.yfc.log.*", "java.lang.ref.WeakReference",
				"com.obbenor.woodstock.util.frame.cache.CacheManager",
				"com.obbenor.woodstock.util.frame.cache.ICacheLoader",
				"com.obbenor.woodstock.util.frame.Manager",
				"com.obbenor.woodstock.util.frame.cache.ICachedSizeResolver",
				"com.google.common.base.Optional" };
	}

	/**
	 * A view returns before anything is written. Otherwise every member is emitted, in call order,
	 * into one class body between startJavaClass and the closing brace.
	 */
	public void generate() throws IOException {
		// Views get no cache class.
		if (entity.isView()) {
			System.out
					.println("No cache class will be generated for view "
							+ yfsClassName);
			return;
		}
		// For entity class X, the output is class XDBCacheHome extending XDBHome; it overrides the
		// DB home's reads and writes and calls super for the actual database work.
		String superClass = yfsClassName + "DBHome";
		thisClassName = yfsClassName + "DBCacheHome";
		if ( cat.isVerboseEnabled() ) cat.debug("Generating " + thisClassName);

		// YFCDBCacheable and YFCDBCacheListener are what let homes register with one another
		// through registerDBCacheChangeListener and notify one another through dbCacheChanged.
		startJavaClass(thisClassName,
				superClass,
				new String[] { "YFCCacheable",
						"YFCDBCacheListener",
						"YFCDBCacheable" });
		out.tab();
		generateCommonStuff();
		generateSelectWithWherePS(); 
		generateListWithWherePS(); 
		generateListWithWhere();
		generateCountWithWhere();
		generateCountWithWherePS();
		generateInsert();  
		generateUpdate();
		generateDelete(); 
		generateResetCache();
		generateBatchUpdate();
		generateBatchInsert();
		generateBatchDelete();
		generateTrace();
		generateCounts();
		generateGetCachedsize();
		generateListenerMethod();
		generateNotifyListenerMethod(); 
		generatedbCacheListenerRelatedCode();
		generateSelectContext(); 
		generateSuperAccessors(); 
		generateCountCacheInnerClass();
		generateSelectCacheInnerClass();
		generateListCacheInnerClass(); 
		generateMarkCacheDirty();
		// Close the class
		out.untab();
		out.println("}");
		out.flush();
		out.close();
	}

	/**
	 * Emits the shared static and instance state, the static registration block, and the members
	 * the other emitted methods rely on: refresh, init, the two limit checks and the object-table
	 * accessors.
	 */
	void generateCommonStuff() {
		// emit the class variables and methods

		out.println("private static YFCLogCategory cat = YFCLogCategory.instance("
				+ thisClassName + ".class);");
		// Each cache key string has the form dbclasses/<cache name>/<kind>; for example, cache
		// name ORDERS gives dbclasses/ORDERS/select for SELECT_CACHE.
		out.println("public final static String LIST_CACHE = \"dbclasses/"
				+ thisCacheName + "/list\";");
		out.println("public final static String SELECT_CACHE = \"dbclasses/"
				+ thisCacheName + "/select\";");
		out.println("public final static String COUNT_CACHE = \"dbclasses/"
				+ thisCacheName + "/count\";");

		// Registers the single instance with YFCCacheManager under the same string getName()
		// returns. It is also registered as the DB home for its table, or under its entity name
		// when it is a subclass.
		// The three caches load their misses through the nested loaders.
		out.println("static {");
		out.tab();
		// Java runs static initializers in textual order, so this block runs before the static
		// fields printed after it, such as cacheLimit and mainDBCacheDataTbl, receive their
		// initial values.
		out.println("setInstance(new " + thisClassName + "());");
		out.println("CacheManager.setLoader(" + selectCacheName + ", new SelectCache());");
		out.println("CacheManager.setLoader(" + listCacheName + ", new ListCache());");
		out.println("CacheManager.setLoader(" + countCacheName + ", new CountCache());");
		out.println("YFCCacheManager.getInstance().register(\""
				+ getPackageName() + "." + thisClassName + "\", \""
				+ DB_CACHE_GROUP + "\", (YFCCacheable) getInstance());");
		// The DB home key is the upper-cased table name for a non-subclass and the raw entity name
		// for a subclass; the cache name, by contrast, is chosen by getSuperclass() rather than
		// isSubclass().
		if (!entity.isSubclass()) {
			out.println("setDBHomeInstance(\"" + thistablename
					+ "\", getInstance());");

		} else {
			out.println("setSubclassDBHomeInstance(\"" + entity.getName()
					+ "\", getInstance());");
		}
		out.untab();
		out.println("}");
		out.println();
		out.println("private static int SIZE_INT=2;");
		out.println("protected static int MIN_CACHE_ROWS = 1;");
		// A cacheLimit of -1 turns the row limit off, because checkLimit acts only when cacheLimit
		// is at least MIN_CACHE_ROWS; cacheSizeLimit below uses -1 the same way in
		// checkSizeLimit's clearing test.
		out.println("protected static int cacheLimit = -1;");
		out.println("protected static boolean enabled = true;");
		out.println("protected static String ENABLED_PROP_NAME = \"enabled\";");
		out.println("protected static String LIMIT_ROWS_PROP_NAME = \"limit.rows\";");
		// Set to true around the refresh that checkLimit and checkSizeLimit trigger; while it is
		// true, select and list reads skip the shared caches and query the database.
		out.println("protected static volatile boolean cacheDirty = false;");
		// Maps each cached entity to a WeakReference to itself, so a lookup with any equal entity
		// returns the one shared instance, and an entry disappears once nothing else holds its
		// entity strongly.
		out.println("private static Map mainDBCacheDataTbl = Collections.synchronizedMap(new WeakHashMap());");
		out.println("public long clearCacheCount = 0; ");
		out.println("private List listenerList = new ArrayList();");
		out.println("//RQ-CAF-0000689");
		out.println("protected static int cacheSizeLimit = -1;");
		out.println("protected static boolean sizedBasedAlgo = false;");
		out.println("protected static String SIZE_ENABLED_PROP_NAME = \"sizedBasedAlgo\";");
		out.println("protected static String LIMIT_SIZE_PROP_NAME = \"limit.maxsize\";");
		// Computed once, when the class initializes: the global transaction-cache switch must be
		// on, and the per-table property <table>.entity.transactioncache.enabled, which defaults
		// to true, is ANDed with it. The table name is emitted as given, not upper-cased.
		out.println("protected static final boolean useEntityTransactionCacheForEntity = isEntityTransactionCacheEnabled() && YFCConfigurator.getInstance().getBooleanProperty(\"" + entity.getTableName() + ".entity.transactioncache.enabled\", true);");

		out.println();
		out.println("protected " + thisClassName + "() {");
		out.tab();
		out.untab();
		out.println("}");
		

		
		// Empty hooks emitted around each write's super call; because no finally wraps them,
		// postDBIO runs only when super returns normally.
		out.println("public void preDBIO() { ");
		out.println("}");
		out.println();
		out.println("public void postDBIO() { ");
		out.println("}");
		out.println();

		// refreshLock guards only the beingCleared flag. A refresh that starts while another is
		// running, or one reached again through the listener chain, returns at once instead of
		// clearing twice or recursing between mutually registered homes.
		out.println("private Object refreshLock = new Object();");
		out.println("private boolean beingCleared = false;");
		out.println("public void refresh() { ");
		out.tab();
	 
		
		out.println("synchronized(refreshLock) {");
		out.tab();
		out.println("if ( beingCleared) {");
		out.tab();
		out.println("return;");
		out.untab();
		out.println("}");
		out.println("beingCleared = true;");
		out.untab();
		out.println("}");
		// Under the size algorithm the warning reports cachedSize; otherwise it reports the
		// object-table entry count.
		out.println("if(sizedBasedAlgo){");
		out.tab();
		out.println("cat.warn(\"Clearing cache. Size cached=\"+cachedSize);");
		out.untab();
		out.println("}else{");
		out.tab();
		out.println("cat.warn(\"Clearing cache. Number cached=\"+mainDBCacheDataTbl.size());");
		out.untab();
		out.println("}");
		// Clears the object table and all three CacheManager caches, zeroes the statistics, then
		// notifies CacheChangeListeners and dependent DB homes, which refresh in turn through
		// dbCacheChanged.
		out.println("try {");
		out.tab();
		out.println("mainDBCacheDataTbl.clear();");
		out.println("CacheManager.clear("+selectCacheName+");");
		out.println("CacheManager.clear("+listCacheName+");");
		out.println("CacheManager.clear("+countCacheName+");");
		out.println("accessCount = 0;");
		out.println("hitCount = 0;");
		out.println("cachedSize = 0;");
		out.println("clearCacheCount++;");
		out.println("notifyListeners(this);");
		out.println("notifyDBClearListeners();");	 
		out.untab();
		out.println("}");  
		out.println("catch (UnsupportedOperationException ex) {");
		out.tab();
		
 
		out.println("trace(\"" + thisClassName
				+ ".refresh()\", \"UnsupportedOperationException : \" + ex.getMessage());");
		out.untab();
		// beingCleared is reset in finally, so later refreshes still run after an exception.
		// cacheDirty is cleared after that, which ends the bypass that checkLimit or
		// checkSizeLimit started.
		out.println("} finally {");
		out.tab();
		out.println("beingCleared = false;");
		out.untab();
		out.println("}");
		out.println("cacheDirty = false;");
		
		out.untab();
		out.println("}");
		out.println();

		// A non-numeric limit throws inside the try and is traced, which leaves that setting and
		// every later one in the method unchanged. For example, limit.rows = 500 sets cacheLimit
		// to 500, while 1 or a missing value keeps the previous limit, because the value must
		// exceed MIN_CACHE_ROWS.
		out.println("public void init(Map m) {");
		out.tab();
		out.println("try {");
		out.tab();
		out.println("String s = (String) m.get(LIMIT_ROWS_PROP_NAME);");
		out.println("cacheLimit = (s == null || Integer.valueOf(s).intValue() <= MIN_CACHE_ROWS? cacheLimit : Integer.valueOf(s).intValue());");
		// Any value other than false (ignoring case), including a missing one, enables caching,
		// whereas sizedBasedAlgo below needs an explicit true. Turning caching off also calls
		// refresh, which empties all the caches.
		out.println("s = (String) m.get(ENABLED_PROP_NAME);");
		out.println("enabled = !\"false\".equalsIgnoreCase(s);");
		out.println("String size = (String) m.get(LIMIT_SIZE_PROP_NAME);");
		out.println("cacheSizeLimit = (size == null || Integer.valueOf(size).intValue() <= 0? cacheSizeLimit : Integer.valueOf(size).intValue());");
		out.println("size = (String) m.get(SIZE_ENABLED_PROP_NAME);");
		out.println("sizedBasedAlgo = \"true\".equalsIgnoreCase(size);");
		out.println("CacheManager.setEnabled(" + selectCacheName + ", enabled);");
		out.println("CacheManager.setEnabled(" + listCacheName + ", enabled);");
		out.println("CacheManager.setEnabled(" + countCacheName + ", enabled);");
		out.println("if (!enabled) refresh();");
		out.println("trace(\""+thisClassName+".init()"+"\", \"Enabled: \"+(enabled?\"true\":\"false\")+\", Number limit:\"+ String.valueOf(cacheLimit) + \",SizeBasedAlgo: \" + (sizedBasedAlgo?\"true\":\"false\")+\", Size limit:\"+String.valueOf(cacheSizeLimit));");
		out.untab();
		out.println("}");
		out.println("catch (Exception ex) {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".init()"
				+ "\", ex.getMessage());");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");

		// Clears everything before new rows are added when the object table plus the incoming rows
		// would reach the limit. For example, cacheLimit 100, 98 entries and rows 2 gives 100 >=
		// 100, so refresh runs and the rows go into an empty table.
		out.println("protected void checkLimit(int rows) {");
		out.tab();
		out.println("if (cacheLimit >= MIN_CACHE_ROWS && ((mainDBCacheDataTbl.size()+rows) >= cacheLimit)) {");
		out.tab();
		out.println("cat.debug(\"--------------------- Max Limit \"+cacheLimit+\" reached. Clearing cache for \"+getName());");
		out.println("cacheDirty = true;");
		out.println("refresh();");
		out.println("cacheDirty = false;");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		// Clears when the running size plus the new object's size reaches cacheSizeLimit, then
		// adds the new size; refresh zeroes cachedSize first. For example, limit 1000, cachedSize
		// 900 and objectSize 150 gives 1050 >= 1000, so the cache is cleared and cachedSize ends
		// at 150.
		out.println("protected void checkSizeLimit(long objectSize) {");
		out.tab();
		out.println("if (cacheSizeLimit >= 0 && ((cachedSize+objectSize) >= cacheSizeLimit)) {");
		out.tab();
		out.println("cat.debug(\"---------------------- Max Size Limit \"+cacheSizeLimit+\" reached. Clearing cache for \"+getName());");
		out.println("cacheDirty = true;");
		out.println("refresh();");
		out.println("cacheDirty = false;");
		out.untab();
		out.println("}");
		out.println("if(objectSize>cacheSizeLimit){");
		out.tab();
		out.println("cat.warn(\"Size of an object or List is greater than maxSizeLimit. Increase maxSizeLimit for entity \"+getName()+\" for better performance\");");
		out.untab();
		out.println("}");
		out.println("cachedSize+=objectSize;");
		out.untab();
		out.println("}");

		out.println("protected void putDBCacheObject(Object obj) {");
		out.tab();
		out.println("mainDBCacheDataTbl.put(obj, new WeakReference(obj));");
		out.untab();
		out.println("}");
		out.println();

		// Returns null both when the key is absent and when its referent has been collected; the
		// loaders treat either case as a row not yet cached.
		out.println("protected Object getDBCacheObject(Object key) {");
		out.tab();
		out.println("WeakReference ref = (WeakReference)mainDBCacheDataTbl.get(key);");
		out.println("return ref == null ? null : ref.get();");
		out.untab();
		out.println("}");
		// Static, so the nested static loader classes can reach the singleton that the static
		// block registered.
		out.println("private static " + thisClassName + " getCacheInstance() {");
		out.tab();
		out.println("return (" + thisClassName + ")getInstance();");
		out.untab();
		out.println("}");
		return;
	} 
	   /**
	    * Each emitted write marks the context dirty before calling super, so reads in that context
	    * that check isCacheObjectDirty skip the shared caches even if the write then throws.
	    */
	   void generateInsert() {
	        out.println("public void insert(YFCDBContext ctx," + yfsClassName
	                + "Base aDBObject) throws YFCDBException {");
	        out.tab();
	        out.println("trace(\"" + thisClassName + ".insert\");");
	        out
	                .println("preDBIO();");
	        out.println("markCacheDirty(ctx);");
	        out.println("super.insert(ctx,aDBObject);");
	        out
	                .println("postDBIO();");
	        out.untab();
	        out.println("}");
	        out.println(2);
	        
	        
	        
	        // The same dirty-then-super wrapping, applied to the insert that does not generate a
	        // key.
	        out.println("public void insertNoKeyGen(YFCDBContext ctx," + yfsClassName
	                + "Base aDBObject) throws YFCDBException {");
	        out.tab();
	        out.println("trace(\"" + thisClassName + ".insertNoKeyGen\");");
	        out
	                .println("preDBIO();");
	        out.println("markCacheDirty(ctx);");
	        out.println("super.insertNoKeyGen(ctx,aDBObject);");
	        out
	                .println("postDBIO();");
	        out.untab();
	        out.println("}");
	    }

	/**
	 * Emits listWithWhere. It tries the context's transaction cache first, then either bypasses
	 * LIST_CACHE or reads through it, and appends either fresh database rows or the cloned cache
	 * result to aList.
	 */
	void generateListWithWhere() {

		out.println("/**");
		out
				.println(" * Select a List of Items given a Where Clause ");
		out.println(" * @param aWhereClause the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @param aList list to which output is appended.");
		out.println(" * @return void.");
		out.println(" */");

		out.println("public void listWithWhere(YFCDBContext ctx,"
				+ "String aWhereClause,List aList, int aMaxRows, Set columns) throws YFCDBException {");
		out.tab();
		out.println("int startRow = 0;");
		// The hash key is built from the where clause with no bind values, start row 0 and
		// aMaxRows.
		out.println("String whereClauseHashKey = getWhereClauseHashKey(ctx, aWhereClause, null, startRow, aMaxRows);");

		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			// A non-null Optional means this context has already stored a result for the key. A
			// present value is appended, an absent one adds nothing, and the method returns either
			// way without touching the shared cache.
			out.println("Optional<Collection<? extends YFCEntity>> cacheEntry = ctx.getEntityTransactionCache().getEntityListFromCacheWithWhereClause(getTableCode(), whereClauseHashKey);");
			out.println("if (cacheEntry!=null){");
			out.tab();
			out.println("if (cacheEntry.isPresent()){");
			out.tab();
			out.println("aList.addAll(cacheEntry.get());");
			out.untab();
			out.println("}");
			out.println("return;");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out.println("boolean foundInCache = false;");
		out.println("List<YFCEntity> tmp = null;");
		out.println("SelectKey key = null;");
		out.println("try {");
		out.tab();
		// The shared cache is skipped while a limit-triggered refresh runs, when caching is off,
		// or when the context has marked this home dirty, whether through its own writes or a
		// write to a table its cached queries reference.
		out.println("if (cacheDirty || !enabled || ctx.isCacheObjectDirty(getName()))  { ");
		out.tab();
		out.println("tmp = new ArrayList<>();");
		out.println("super.listWithWhere(ctx,aWhereClause,tmp,aMaxRows, columns);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			// Records every table the clause names, so that this table's transaction-cache entries
			// are cleared when any of those tables changes.
			out.println("for (String tableName : new YFCWhereClauseHandler(aWhereClause).getTableListFromWhereClause()){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addRelatedCacheToClear(tableName, getTableCode());");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out
				.untab();
		out.println("}");
		out.println("else {");
		out.tab();
		out
				.println("if ( cat.isVerboseEnabled() ) cat.verbose(\"------------------------ listWithWhere: Processing: \" + aWhereClause);");
		out.println();

		// SelectContext carries this call's arguments to ListCache.load, which runs only on a
		// miss; the key itself matches on hashKey alone.
		out.println("SelectContext sc = new SelectContext();");
		out.println("sc.usePS = false;");
		out.println("sc.ctx = ctx;");
		out.println("sc.aWhereClause = aWhereClause;");
		out.println("sc.startRow = startRow;");
		out.println("sc.maxRows = aMaxRows;");
		out.println();
		out.println("key = new SelectKey();");
		out.println("key.hashKey = whereClauseHashKey;");
		out.println("key.sc = sc;");
		out.println();
		out
				.println("tmp = (List<YFCEntity>)CacheManager.get(" + listCacheName + ", key);");
		// A null from CacheManager.get is logged as an uninitialized manager, and the rows are
		// read from the database without being cached.
		out.println("if(tmp == null) {");
		out.tab();
		out
				.println("cat.debug(\"---- CacheManager is not initialized\");");
		out.println("tmp = new ArrayList<>();");
		out
				.println("super.listWithWhere(ctx,aWhereClause,tmp,aMaxRows, columns);");
		out.untab();
		out.println("}else{");
		out.tab();
		out.println("foundInCache = true;");
		// On a non-null result the key drops its context reference, and the list is passed through
		// clone(tmp, ctx) instead of being handed out directly. foundInCache is true here even
		// when the loader has just run the query.
		out.println("key.sc = null;");
		out.println("tmp = clone(tmp, ctx);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			// Runs on every path that reaches the database or the shared cache, before aList is
			// filled, using the same tmp that is later stored under the where clause.
			out.println("ctx.getEntityTransactionCache().syncListWithPKCache(getTableCode(), tmp);");
			out.untab();
			out.println("}");
		}
		out.println("aList.addAll(tmp);");
		
		
		if (this.recordEntity) {
			out.println();
			out.println("// configuration tracing for transaction ");
			out.println("this.sendEntityToTransactionRecorder(ctx, whereClauseHashKey, aList, foundInCache);");
			out.println();
			
		}
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			// An empty result is stored as null rather than as an empty list.
			out.println("ctx.getEntityTransactionCache().addEntityListToCacheWithWhereClause(getTableCode(), whereClauseHashKey, tmp.isEmpty()? null : Collections.unmodifiableList(tmp));");
			out.untab();
			out.println("}");
		}
		out.untab();
		out.println("}");
		out.println("catch(YFCException ex) {");
		out.tab();
		out.println("throw ex.addError(new YFCErrorDetails (ex.getLastErrorCode(),this.getClass().getName() + \".listWithWhere\"));");
		out.untab();
		out.println("} finally {");
		out.tab();
		// Clears key.sc on every path, including exceptions, so a key kept by CacheManager does
		// not retain the caller's context or bind values.
		out.println("if(key != null ) { key.sc = null; }");
		out.untab();
		out.println("}");

		out.untab();
		out.println("}");
	}
	
	/**
	 * Emits both listEntitiesWithSelectPS overloads; the six-argument one is the seven-argument
	 * call with de set to false.
	 */
	void generateListWithWherePS() {
		out
				.println("/**");
		out
				.println(" * Select a List of Items given a Where Clause ");
		out.println(" * @param aWhereClause the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @param aList list to which output is appended.");
		out.println(" * @return void.");
		out.println(" */");
		out
				.println("public void listEntitiesWithSelectPS(YFCDBContext ctx,String selectStmt, List aList,  int startRow, int numRecords, Object [] arr) throws YFCDBException {");
		out.tab();
		out
				.println("listEntitiesWithSelectPS(ctx, selectStmt, aList, startRow, numRecords, arr, false);");
		out.untab();
		out.println("}");

		out.println();
		out
				.println("/**");
		out
				.println(" * Select a List of Items given a Where Clause ");
		out.println(" * @param aWhereClause the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @param aList list to which output is appended.");
		out.println(" * @param de flag signifying a data extract overload call");
		out.println(" * @return void.");
		out.println(" */");
		out
				.println("public void listEntitiesWithSelectPS(YFCDBContext ctx,String selectStmt, List aList,  int startRow, int numRecords, Object [] arr, boolean de) throws YFCDBException {");
		out.tab();
		// A data-extract call (de true) skips every cache, the transaction cache included, and
		// goes straight to super.
		out.println("if (de){");
		out.tab();
		out.println("super.listEntitiesWithSelectPS(ctx, selectStmt, aList, startRow, numRecords, arr, true);");
		out.println("return;");
		out
		.untab();
		out
		.println("}");
		// Here the hash key is built from the statement, its bind values, startRow and numRecords.
		out.println("String whereClauseHashKey = getWhereClauseHashKey(ctx, selectStmt, arr, startRow, numRecords);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("Optional<Collection<? extends YFCEntity>> cacheEntry = ctx.getEntityTransactionCache().getEntityListFromCacheWithWhereClause(getTableCode(), whereClauseHashKey);");
			out.println("if (cacheEntry!=null){");
			out.tab();
			out.println("if (cacheEntry.isPresent()){");
			out.tab();
			out.println("aList.addAll(cacheEntry.get());");
			out.untab();
			out.println("}");
			out.println("return;");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out.println("boolean foundInCache = false;");
		out.println("List<YFCEntity> tmp = new ArrayList<>() ; ");
		out.println("SelectKey key = null;");
		out.println("try {");
		out.tab();
		out.println("if (cacheDirty || !enabled || ctx.isCacheObjectDirty(getName()))  { ");
		out.tab();
		out.println("super.listEntitiesWithSelectPS(ctx,selectStmt,tmp, startRow, numRecords, arr, false);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("for (String tableName : new YFCWhereClauseHandler(selectStmt).getTableListFromWhereClause()){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addRelatedCacheToClear(tableName, getTableCode());");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out.untab();
		out.println("}else{");
		out.tab();
 
		// The verbose line, which renders the full SQL with its bind values through getFullSQL, is
		// not emitted for the YFS_Property class.
		if(!"YFS_Property".equals(yfsClassName)){
			out
			.println("if ( cat.isVerboseEnabled() ) cat.verbose(getClass().getName() + \".listWithWhere : Executing on DBCacheHome, Fetching from cache: \" + getFullSQL(selectStmt, arr, true));");
			out.println();
		}
		
		// With sc.usePS true, ListCache.load calls the PS super accessor using the stored arr,
		// startRow and maxRows.
		out.println("SelectContext sc = new SelectContext();");
		out.println("sc.usePS = true;");
		out.println("sc.ctx = ctx;");
		out.println("sc.aWhereClause = selectStmt;");
		out.println("sc.arr = arr;");
		out.println("sc.startRow = startRow;");
		out.println("sc.maxRows = numRecords;");
		out.println();
		out.println("key = new SelectKey();");
		out.println("key.hashKey = whereClauseHashKey;");
		out.println("key.sc = sc;");
		out.println();
		out
				.println("tmp = (List<YFCEntity>)CacheManager.get(" + listCacheName + ", key);");
		out.println("if(tmp == null) {");
		out.tab();
		out
				.println("cat.debug(\"---- CacheManager is not initialized\");");
		out.println("tmp = new ArrayList<>();");
		out
				.println("super.listEntitiesWithSelectPS(ctx,selectStmt,tmp, startRow, numRecords, arr, false);");
		out.untab();
		out.println("}");
		out.println("else{");
		out.tab();
		out.println("foundInCache = true;");
		out.println("key.sc = null;");
		out.println("tmp = clone(tmp, ctx);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().syncListWithPKCache(getTableCode(), tmp);");
			out.untab();
			out.println("}");
		}
		out.println("aList.addAll(tmp);");
		
		
		if (this.recordEntity) {
			out.println();
			out.println("// configuration tracing for transaction ");
			out.println("this.sendEntityToTransactionRecorder(ctx, whereClauseHashKey, aList, foundInCache);");
			out.println();
			
		}
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addEntityListToCacheWithWhereClause(getTableCode(), whereClauseHashKey, tmp.isEmpty()? null : Collections.unmodifiableList(tmp));");
			out.untab();
			out.println("}");
		}
		out.untab();
		out.println("}");
		out.println("catch(YFCException ex) {");
		out.tab();
		out.println("throw ex.addError(new YFCErrorDetails (ex.getLastErrorCode(),this.getClass().getName() + \".listWithWhere\"));");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("if(key != null ) { key.sc = null; }");
		out.untab();
		out.println("}");

		out.untab();
		out.println("}");
	}

	/**
	 * A null or unchanged object returns before anything is marked dirty, so a no-op update leaves
	 * the context's shared caches usable.
	 */
	void generateUpdate() {
		out.println("public void updateNoCheck(YFCDBContext ctx," + yfsClassName
				+ "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		out.println("return;");
		out.untab();
		out.println("}");
		out.println("trace(\"" + thisClassName + ".updateNoCheck\");");
		out
				.println("preDBIO();");
		out.println("markCacheDirty(ctx);");
		out.println("super.updateNoCheck(ctx,aDBObject);");
		out
				.println("postDBIO();");
		out.untab();
		out.println("}");
		out.println(2);
		out.println("public void update(YFCDBContext ctx," + yfsClassName
				+ "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		// For an entity that owns hang-offs and is not itself one, an unchanged parent is still
		// passed to updateHangoffRecursive before returning, without marking this home dirty.
		if (!entity.isHangOff() && entity.hasHangoff()) {
			out.println("updateHangoffRecursive(ctx, aDBObject);");
		}
		out.println("return;");
		out.untab();
		out.println("}");
		out.println("trace(\"" + thisClassName + ".update\");");
		out
				.println("preDBIO();");
		out.println("markCacheDirty(ctx);");
		out.println("super.update(ctx,aDBObject);");
		out
				.println("postDBIO();");
		out.untab();
		out.println("}");
	    out.println(2);
		out.println("public int updateWithWhere(YFCDBContext ctx,"
				+ yfsClassName + "Base aDBObject, PLTQueryBuilder queryBuilder, boolean forceLockid) throws YFCDBException {");
        out.tab();
        out
                .println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
        out.tab();
		if (!entity.isHangOff() && entity.hasHangoff()) {
			out.println("updateHangoffRecursive(ctx, aDBObject);");
		}
		out.println("return 0;");
        out.untab();
        out.println("}");
        out.println("trace(\"" + thisClassName + ".update\");");
        out
                .println("preDBIO();");
        out.println("markCacheDirty(ctx);");
        // Returns super's count unchanged; the unchanged-object branch above returns 0.
        out.println("int euRetVal=super.updateWithWhere(ctx,aDBObject,queryBuilder,forceLockid);");
        out.println("postDBIO();");
		out.println("return euRetVal;");
        out.untab();
        out.println("}");	
		out.println(2);
	}

	protected void generateDelete() {
		out.println("public void deleteNoCheck(YFCDBContext ctx," + yfsClassName
				+ "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".deleteNoCheck\");");
		out
				.println("preDBIO();");
		out.println("markCacheDirty(ctx);");
		out.println("super.deleteNoCheck(ctx,aDBObject);");
		out
				.println("postDBIO();");
		out.untab();
		out.println("}");
		out.println(2);

		out.println("public void delete(YFCDBContext ctx," + yfsClassName
				+ "Base aDBObject)  {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".delete\");");
		out
				.println("preDBIO();");
		out.println("markCacheDirty(ctx);");
		// delete calls loadRestIfDBHKFieldsNotSet after marking the cache dirty and before
		// super.delete.
		out.println("aDBObject.loadRestIfDBHKFieldsNotSet();");
		out.println("super.delete(ctx,aDBObject);");
		out
				.println("postDBIO();");
		out.untab();
		out.println("}");
		out.println(2);
		
		out.println("public int deleteWithWhere(YFCDBContext ctx, "
				+ "PLTQueryBuilder queryBuilder)  {");
        out.tab();
        out.println("trace(\"" + thisClassName + ".delete\");");
        out
                .println("preDBIO();");
        out.println("markCacheDirty(ctx);");
        out.println("int euRetVal=super.deleteWithWhere(ctx,queryBuilder);");
        out.println("postDBIO();");
        out.println("return euRetVal;");
        out.untab();
        out.println("}");
        out.println(2);
	}

	/**
	 * Emits the plain-where count. Its hash key has no bind values and start and max rows of 0,
	 * and a transaction-cache hit returns at once.
	 */
	public void generateCountWithWhere() {
		out.println("public int countWithWhere(YFCDBContext ctx,String aWhereClause) {");
		out.tab();
		out.println("String whereClauseHashKey = getWhereClauseHashKey(ctx, aWhereClause, null, 0, 0);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("Integer cacheEntry = ctx.getEntityTransactionCache().getCountFromCacheWithWhereClause(getTableCode(), whereClauseHashKey);");
			out.println("if (cacheEntry!=null){");
			out.tab();
			out.println("return cacheEntry.intValue();");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}

		// This bypass test checks only enabled and the context flag, not cacheDirty, so counts
		// keep going through COUNT_CACHE during a limit-triggered refresh.
		out.println("if (!enabled || ctx.isCacheObjectDirty(getName())) {");
		out.tab();
		out.println("int count = super.countWithWhere(ctx, aWhereClause);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addCountToCacheWithWhereClause(getTableCode(), whereClauseHashKey, count);");
			out.println("for (String tableName : new YFCWhereClauseHandler(aWhereClause).getTableListFromWhereClause()){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addRelatedCacheToClear(tableName, getTableCode());");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out.println("return count;");
		out.untab();
		out.println("}");
		out.println("SelectKey key = null;");
		out.println("Integer retval;");
		out.println("try {");
		out.tab();
		out.println();
		out.println("SelectContext sc = new SelectContext();");
		out.println("sc.usePS = false;");
		out.println("sc.ctx = ctx;");
		out.println("sc.aWhereClause = aWhereClause;");
		out.println();
		out.println("key = new SelectKey();");
		out.println("key.hashKey = whereClauseHashKey;");
		out.println("key.sc = sc;");
		out.println();
		out.println("Object obj = CacheManager.get("+countCacheName+", key);");
		out.println("if(obj == null) {");
		out.tab();
		out.println("cat.debug(\"---- CacheManager is not initialized\");");
		out.println("int count = super.countWithWhere(ctx, aWhereClause);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addCountToCacheWithWhereClause(getTableCode(), whereClauseHashKey, count);");
			out.untab();
			out.println("}");
		}
		out.println("return count;");
		out.untab();
		out.println("}");
		// retval is assigned only here, since the null case has already returned; after the
		// finally, the transaction cache stores the same value.
		out.println("key.sc = null;");
		out.println("retval = (Integer)obj;");
		out.untab();
		out.println("} catch(YFCException ex) {");
		out.tab();
		out.println("throw ex.addError(new YFCErrorDetails (ex.getLastErrorCode(),this.getClass().getName() + \".selectWithWhere\"));");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("if(key != null ) { key.sc = null; }");
		out.untab();
		out.println("}");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addCountToCacheWithWhereClause(getTableCode(), whereClauseHashKey, retval.intValue());");
			out.untab();
			out.println("}");
		}
		out.println("return retval.intValue();");
		out.untab();
		out.println("}");
	}
	
    /**
     * The same flow for a query builder: the hash key uses qb's where clause and column values,
     * and a transaction-cache hit returns at once.
     */
    public void generateCountWithWherePS() {
        out.println("public int countWithWhere(YFCDBContext ctx,PLTQueryBuilder qb) {");
        out.tab();
		out.println("String whereClauseHashKey = getWhereClauseHashKey(ctx, qb.getWhereClause(), qb.getColumnValues(), 0, 0);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("Integer cacheEntry = ctx.getEntityTransactionCache().getCountFromCacheWithWhereClause(getTableCode(), whereClauseHashKey);");
			out.println("if (cacheEntry!=null){");
			out.tab();
			out.println("return cacheEntry.intValue();");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}

        out.println("if (!enabled || ctx.isCacheObjectDirty(getName())) {");
        out.tab();
        out.println("int count = super.countWithWhere(ctx, qb);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addCountToCacheWithWhereClause(getTableCode(), whereClauseHashKey, count);");
			out.println("for (String tableName : new YFCWhereClauseHandler(qb.getWhereClause()).getTableListFromWhereClause()){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addRelatedCacheToClear(tableName, getTableCode());");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
        out.println("return count;");
        out.untab();
        out.println("}");
        out.println("SelectKey key = null;");
        out.println("Integer retval;");
        out.println("try {");
        out.tab();
        out.println();
        out.println("SelectContext sc = new SelectContext();");
        out.println("sc.usePS = true;");
        out.println("sc.ctx = ctx;");
        // sc carries qb so that CountCache.load calls the builder overload of superCountWithWhere;
        // sc.aWhereClause is still set because the loader registers dependent-table listeners from
        // it.
        out.println("sc.qb = qb;");
        out.println("sc.aWhereClause = qb.getWhereClause();");
        out.println();
        out.println("key = new SelectKey();");
        out.println("key.hashKey = whereClauseHashKey;");
        out.println("key.sc = sc;");
        out.println();
        out.println("Object obj = CacheManager.get("+countCacheName+", key);");
        out.println("if(obj == null) {");
        out.tab();
        out.println("cat.debug(\"---- CacheManager is not initialized\");");
        out.println("int count = super.countWithWhere(ctx, qb);");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addCountToCacheWithWhereClause(getTableCode(), whereClauseHashKey, count);");
			out.untab();
			out.println("}");
		}
        out.println("return count;");
        out.untab();
        out.println("}");
        out.println("key.sc = null;");
        out.println("retval = (Integer)obj;");
        out.untab();
        out.println("} catch(YFCException ex) {");
        out.tab();
        out.println("throw ex.addError(new YFCErrorDetails (ex.getLastErrorCode(),this.getClass().getName() + \".selectWithWhere\"));");
        out.untab();
        out.println("} finally {");
        out.tab();
        out.println("if(key != null ) { key.sc = null; }");
        out.untab();
        out.println("}");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addCountToCacheWithWhereClause(getTableCode(), whereClauseHashKey, retval.intValue());");
			out.untab();
			out.println("}");
		}
        out.println("return retval.intValue();");
        out.untab();
        out.println("}");
    }     

	 
	/**
	 * Counts object-table entries, not entries in the three CacheManager caches.
	 */
	public void generateCounts() {
		out.println("public long getCachedCount() {");
		out.tab();
		out.println("return mainDBCacheDataTbl.size();");
		out.untab();
		out.println("}");
		out.println(1);
	}

	/**
	 * In the emitted code, cachedSize grows only in checkSizeLimit, which runs only under
	 * sizedBasedAlgo, and refresh resets it to 0.
	 */
	public void generateGetCachedsize() {
		out.println("public long getCachedSize() {");
		out.tab();
		out.println("return cachedSize;");
		out.untab();
		out.println("}");
		out.println(1);
	}

	/**
	 * Listeners go into an unsynchronized ArrayList with no duplicate check, so a listener
	 * registered twice is told twice on each refresh.
	 */
	public void generateListenerMethod() {
		out
				.println("public void registerCacheChangeListener(CacheChangeListener aListener) {");
		out.tab();
		out.println("listenerList.add(aListener);");
		out.untab();
		out.println("}");
		out.println(1);
	}

	/**
	 * Called from refresh; each listener receives a CacheChangeEvent built from this home.
	 */
	public void generateNotifyListenerMethod() {
		out
				.println("protected void notifyListeners(YFCEntityDBHome aDbHome) {");
		out.tab();
		out
				.println("if ( listenerList.size() != 0 ) {");
		out.tab();
		out
				.println("for ( int i = 0; i < listenerList.size(); i++) {");
		out.tab();
		out
				.println("CacheChangeListener oObj = (CacheChangeListener)listenerList.get(i);");
		out.println("oObj.cacheChanged(new CacheChangeEvent(this));");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.println(1);
	}

	/**
	 * The hash key uses the bind values, start row 0 and max rows 1.
	 */
	public void generateSelectWithWherePS() {
		out.println("@Override");
		out.println("protected YFCEntity selectEntityWithWhereClausePS_Internal(YFCDBContext ctx,String aWhereClause, "
				+ " boolean forUpd, boolean wait, Set columns, Object[] arr) throws YFCDBException {");
		out.tab();
		out.println("String whereClauseHashKey = getWhereClauseHashKey(ctx, aWhereClause, arr, 0, 1);");
		
		if(entity.useEntityTransactionCache()){
			// The transaction cache is read and written only when forUpd is false; orNull turns a
			// stored no-row result into a null return.
			out.println("if (useEntityTransactionCacheForEntity && !forUpd){");
			out.tab();
			out.println("Optional<YFCEntity> cacheEntry = ctx.getEntityTransactionCache().getEntityFromCacheWithWhereClause(getTableCode(), whereClauseHashKey);");
			out.println("if (cacheEntry!=null){");
			out.tab();
			out.println("return cacheEntry.orNull();");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out.println("boolean foundInCache = false;");
		// Because forUpd is one of the bypass conditions, a select for update always goes to the
		// database and never returns a shared cached row.
		out
				.println("if (forUpd || cacheDirty || !enabled || ctx.isCacheObjectDirty(getName())) {");
		out.tab();
		out
				.println("YFCEntity retEntityObj = super.selectEntityWithWhereClausePS_Internal(ctx, aWhereClause, forUpd, wait, columns, arr);");
		
		if (this.recordEntity) {
			out.println();
			out.println("// configuration tracing for transaction ");
			// Only this path checks isEntityTransactionRecorderEnabled before recording; the other
			// paths call sendEntityToTransactionRecorder directly.
			out.println("if (isEntityTransactionRecorderEnabled(ctx)) {");
			out.tab();
			out.println("this.sendEntityToTransactionRecorder(ctx, null==whereClauseHashKey? getWhereClauseHashKey(ctx, aWhereClause, arr, 0, 1) : whereClauseHashKey, retEntityObj, foundInCache);");
			out.untab();
			out.println("}");
			out.println();
			
		}
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity && !forUpd){");
			out.tab();
			out.println("if (retEntityObj!=null){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addEntityToCacheWithPK(getTableCode(), retEntityObj.getPrimaryKey(), retEntityObj);");
			out.untab();
			out.println("}");
			// The where-clause entry is stored even when retEntityObj is null, recording that the
			// clause found no row; the primary-key entry is stored only when a row came back.
			out.println("ctx.getEntityTransactionCache().addEntityToCacheWithWhereClause(getTableCode(), whereClauseHashKey, retEntityObj);");
			out.println("for (String tableName : new YFCWhereClauseHandler(aWhereClause).getTableListFromWhereClause()){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addRelatedCacheToClear(tableName, getTableCode());");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
		out.println("return retEntityObj;");
		out.untab();
		out.println("}");
		out.println("SelectKey key = null;");
		out.println("try {");
		out.tab();
		out
				.println("if ( cat.isVerboseEnabled() ) cat.verbose(\"------------------------ selectWithWhere: Processing: \" + getFullSQL(aWhereClause, arr, true));");
		out.println();

		out.println("SelectContext sc = new SelectContext();");
		out.println("sc.usePS = true;");
		out.println("sc.ctx = ctx;");
		out.println("sc.aWhereClause = aWhereClause;");
		out.println("sc.forUpd = forUpd;");
		out.println("sc.wait = wait;");
		out.println("sc.arr = arr;");
		out.println();
		out.println("key = new SelectKey();");
		out.println("key.hashKey = whereClauseHashKey;");
		out.println("key.sc = sc;");
		out.println();
		out
				.println("Object obj = CacheManager.get(" + selectCacheName + ", key);");
		out.println("if(obj == null) {");
		out.tab();
		out
				.println("cat.debug(\"---- CacheManager is not initialized\");");
		out.println("YFCEntity retEntityObj = super.selectEntityWithWhereClausePS_Internal(ctx, aWhereClause, forUpd, wait, columns, arr);");
		if (this.recordEntity) {
			out.println();
			out.println("// configuration tracing for transaction ");
			out.println("this.sendEntityToTransactionRecorder(ctx, whereClauseHashKey, retEntityObj, foundInCache);");
			out.println();
			
		}
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("if (retEntityObj!=null){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addEntityToCacheWithPK(getTableCode(), retEntityObj.getPrimaryKey(), retEntityObj);");
			out.untab();
			out.println("}");
			out.println("ctx.getEntityTransactionCache().addEntityToCacheWithWhereClause(getTableCode(), whereClauseHashKey, retEntityObj);");
			out.untab();
			out.println("}");
		}
		out.println("return retEntityObj;");
		out.untab();
		out.println("}");
		
		
		out.println();
		out.println("// now setting found in cache as true");
		out.println("foundInCache = true;");
		out.println();
		
		out.println("key.sc = null;");
		// NullYFCEntity is the sentinel SelectCache.load stores for a clause with no row, so a
		// cached miss returns null without running a query.
		out
				.println("if(obj instanceof NullYFCEntity) {");
		out.tab();
 
		if (this.recordEntity) {
			out.println();
			out.println("// configuration tracing for transaction ");
			out.println("this.sendEntityToTransactionRecorder(ctx, whereClauseHashKey, null, foundInCache);");
			out.println();
			
		}
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addEntityToCacheWithWhereClause(getTableCode(), whereClauseHashKey, null);");
			out.untab();
			out.println("}");
		}
		

		out.println("return null;");
		out.untab();
		out.println("} else {");
		out.tab();
		// On this path the shared instance is not returned: getNewCopy makes the caller's copy,
		// which is then bound to ctx because the loader cleared the cached entity's context.
		out.println(yfsClassName + " ret = (" + yfsClassName + ")obj;");
		out
				.println("ret = ret.getNewCopy();");
		out.println("ret.setDBContext(ctx);");
		if (this.recordEntity) {
			out.println();
			out.println("// configuration tracing for transaction ");
			out.println("this.sendEntityToTransactionRecorder(ctx, whereClauseHashKey, ret, foundInCache);");
			out.println();
		}
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("if (ret!=null){");
			out.tab();
			out.println("ctx.getEntityTransactionCache().addEntityToCacheWithPK(getTableCode(), ret.getPrimaryKey(), ret);");
			out.untab();
			out.println("}");
			out.println("ctx.getEntityTransactionCache().addEntityToCacheWithWhereClause(getTableCode(), whereClauseHashKey, ret);");
			out.untab();
			out.println("}");
		}
		out.println("return ret;");
		out.untab();
		out.println("}");
		out.untab();
		out.println("} catch(YFCException ex) {");
		out.tab();
		out.println("throw ex.addError(new YFCErrorDetails (ex.getLastErrorCode(),this.getClass().getName() + \".selectWithWhere\"));");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("if(key != null ) { key.sc = null; }");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	/**
	 * Only marks the context and the dependent homes dirty; the shared caches keep their contents.
	 */
	private void generateResetCache() {
		out.println("public void resetCache(YFCDBContext ctx)  {");
		out.tab();
		out.println("markCacheDirty(ctx);");
		out.untab();
		out.println("}");
	} 
	public void generateTrace() {
		out.println("public void trace(" + "String s) {");
		out.tab();
		out
				.println("if ( cat.isVerboseEnabled() ) cat.verbose(s);");
		out.untab();
		out.println("}");
		out.println(1);
		out.println("public void trace(" + "String a, String b) {");
		out.tab();
		out.println("trace(a+\" \"+b);");
		out.untab();
		out.println("}");
		out.println(1);
		out.println("public void trace(Object o, String a, String b) {");
		out.tab();
		out.println("trace(o + \" \" + a + \" \" + b);");
		out.untab();
		out.println("}");
		out.println(2);
		// getName returns the fully qualified class name, the same string the static block
		// registers under and the key that ctx.markCacheDirty and isCacheObjectDirty use.
		out.println("public String getName() {");
		out.tab();
		out.println("return \"" + getPackageName() + "." + thisClassName
				+ "\";");
		out.untab();
		out.println("}");
		out.println(1);
	} 
	/**
	 * Emits the wiring between DB homes, which lets a change to one table refresh the caches of
	 * every home whose cached queries name that table.
	 */
	public void generatedbCacheListenerRelatedCode() { 
		// Maps a table code to a home that has cached a query naming this home's table; the first
		// home seen for a code is kept and later ones are ignored.
		out.println("Map  oDB = Collections.synchronizedMap(new HashMap());");
		// Adds this home to the oDB of each DB home whose table the clause names. For example, a
		// query here that joins table B registers this home with B's home, so a later refresh of B
		// calls this home's dbCacheChanged and clears it.
		out
				.println("public void\tregisterListenersForChildTables(String whereClause){");
		out.tab();
		out
				.println("YFCWhereClauseHandler oH = new YFCWhereClauseHandler(whereClause);");
		out.println("List oList = oH.getDBHomeList();");
		out.println("for (int i=0\t; i  < oList.size() ;i++ ) {");
		out.tab();
		out
				.println("YFCDBCacheable o = (YFCDBCacheable)oList.get(i);");
		out.println("o.registerDBCacheChangeListener(this);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out
				.println("public void registerDBCacheChangeListener(YFCDBCacheable dbHome){");
		out.tab();
		out.println("synchronized(oDB) {");
		out.tab();
		out
				.println("if ( !oDB.containsKey(dbHome.getTableCode())) {");
		out.tab();
		out.println("oDB.put(dbHome.getTableCode(), dbHome);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		// Any change event from a home this one depends on clears this entire cache, whatever the
		// event carries.
		out.println("public void dbCacheChanged(YFCDBCacheChangeEvent oEvent){");
		out.tab();
		out.println("refresh();");
		out.untab();
		out.println("}");
		out.println("public void notifyDBClearListeners(){");
		out.tab();
		// Dependents are dropped before they are notified. They register again when their loaders
		// next run a query that names this table.
		out.println("List oDBList;");
		// The snapshot and clear happen under the lock, while notification runs outside it, so a
		// dependent's own refresh and notify chain does not run while this oDB is locked.
		out.println("synchronized(oDB) {");
		out.tab();
		out.println("oDBList = new ArrayList(oDB.values());");
		out.println("oDB.clear();");
		out.untab();
		out.println("}");
		out
				.println("for (Iterator i = oDBList.iterator(); i.hasNext() ; ) {");
		out.tab();
		out.println("YFCDBCacheListener o = (YFCDBCacheListener)i.next();");
		out
				.println("o.dbCacheChanged(new YFCDBCacheChangeEvent(this));");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	/**
	 * The nested static loaders cannot call super on the instance, and calling the overridden
	 * methods would route them back through CacheManager; these final wrappers reach the DBHome
	 * implementations directly.
	 */
	void generateSuperAccessors() {
        out.println("final protected void superListWithWhere(YFCDBContext ctx,"
                + "String aWhereClause,List aList, int aMaxRows, Set columns) throws YFCDBException {");
		out.tab();

		out.println("super.listWithWhere(ctx,aWhereClause,aList,aMaxRows, columns);");
		out.untab();
		out.println("}");
		
		out.println();
		out
		.println("final protected void superListEntitiesWithSelectPS(YFCDBContext ctx,String selectStmt, List aList,  int startRow, int numRecords, Object [] arr) throws YFCDBException {");
		out.tab();

		out.println("super.listEntitiesWithSelectPS(ctx,selectStmt, aList, startRow, numRecords, arr, false);");
		out.untab();
		out.println("}");

		out.println();
		// The non-PS select that SelectCache uses when usePS is false.
		out.println("final protected " + yfsClassName
                + " superSelectWithWhere(YFCDBContext ctx,"
                + "String aWhereClause, boolean forUpd, boolean wait, Set columns) throws YFCDBException {");
		out.tab();
		out
				.println("return super.selectWithWhere(ctx, aWhereClause, forUpd, wait, columns);");
		out.untab();
		out.println("}");
		
		out.println();
		out.println("final protected YFCEntity superSelectEntityWithWhereClausePS(YFCDBContext ctx,String aWhereClause, "
				+ " boolean forUpd, boolean wait, Set columns, Object[] arr) throws YFCDBException {");
		out.tab();
		out
				.println("return super.selectEntityWithWhereClausePS_Internal(ctx, aWhereClause, forUpd, wait, columns, arr);");
		out.untab();
		out.println("}");
		
		out.println();
		out.println("final protected int superCountWithWhere(YFCDBContext ctx,String aWhereClause) {");
		out.tab();
		out.println("return super.countWithWhere(ctx, aWhereClause);");
		out.untab();
		out.println("}");
		
		out.println("final protected int superCountWithWhere(YFCDBContext ctx,PLTQueryBuilder qb) {");
		out.tab();
		out.println("return super.countWithWhere(ctx, qb);");
		out.untab();
		out.println("}");
		out.println();
		
	}
	
	/**
	 * Loads a missing count through the builder or plain-where overload chosen by sc.usePS,
	 * registers dependent-table listeners and returns a boxed Integer. refresh returns FAILURE,
	 * verifyKey accepts only SelectKey instances, and each entry reports the fixed size SIZE_INT.
	 */
	void generateCountCacheInnerClass() {
		out
				.println("public static class CountCache implements ICacheLoader, ICachedSizeResolver {");
		out.tab();
		out.println("public Object load(Object key) {");
		out.tab();
		out.println("SelectContext sc = ((SelectKey)key).sc;");
		out.println("if ( cat.isVerboseEnabled() ) cat.verbose(\"%%%%%%%%%% CountCache: Not in cache: \" + ((SelectKey)key).hashKey);");
		out.println("int ret;");
		out.println("if(sc.usePS) {");
		out.tab();
		out.println("ret = getCacheInstance().superCountWithWhere(sc.ctx, sc.qb);");
		out.untab();
		out.println("} else {");
		out.tab();
		out.println("ret = getCacheInstance().superCountWithWhere(sc.ctx, sc.aWhereClause);");
		out.untab();
		out.println("}");
		out.println("getCacheInstance().registerListenersForChildTables(sc.aWhereClause);");
		out.println("return new Integer(ret);");
		out.untab();
		out.println("}");
		out.println();
		out.println("public int refresh(Object key, Object obj) {");
		out.tab();
		out.println("return FAILURE;");
		out.untab();
		out.println("}");
		out.println();
		out.println("public Object verifyKey(Object key) {");
		out.tab();
		out.println("return key instanceof SelectKey ? key : null;");
		out.untab();
		out.println("}");
		out.println("public long getLastObjectSize() {");
		out.tab();
		out.println("return SIZE_INT;");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	/**
	 * Equality, hash and ordering use hashKey only, so keys from different contexts for the same
	 * query share one cache entry; sc rides along only to reach the loader and is nulled
	 * afterwards.
	 */
	void generateSelectContext() {
		out.println("private static class SelectKey implements Comparable {");
		out.tab();
		out.println("String hashKey;");
		out.println("SelectContext sc;");
		out.println("public int hashCode() { return hashKey.hashCode(); }");
		out.println("public boolean equals (Object o) {");
		out.tab();
		out
				.println("if(o==null || ! (o instanceof SelectKey)) { return false; }");
		out.println("return hashKey.equals(((SelectKey)o).hashKey);");
		out.untab();
		out.println("}");
		out.println("public int compareTo (Object o) {");
		out.tab();
		out.println("return hashKey.compareTo(((SelectKey)o).hashKey);");
		out.untab();
		out.println("}");
		out.println("public String toString() { return hashKey; }");
		out.untab();
		out.println("}");
		out.println();
		// Holds one call's arguments; qb is set only by the builder count, and startRow and
		// maxRows only by the list reads.
		out.println("private static class SelectContext {");
		out.tab();
		out.println("boolean usePS;");
		out.println("YFCDBContext ctx;");
		out.println("String aWhereClause;");
		out.println("PLTQueryBuilder qb;"); 
		out.println("boolean forUpd;");
		out.println("boolean wait;");
		out.println("Object[] arr;");
        out.println("int maxRows;");
        out.println("int startRow = 0;");
		out.untab();
		out.println("}");
		out.println();
	}

	/**
	 * currentObjectSize is reset at the start of each load, so getLastObjectSize reports the
	 * latest load only: 0 for no row, for a row already in the object table, or under the count
	 * algorithm.
	 */
	void generateSelectCacheInnerClass() {
		out
				.println("public static class SelectCache implements ICacheLoader, ICachedSizeResolver {");
		out.tab();
		out.println("long currentObjectSize=0;");
		out.println("public Object load(Object key) {");
		out.tab();
		out.println("currentObjectSize=0;");
		out.println("SelectContext sc = ((SelectKey)key).sc;");
		out.println("if ( cat.isVerboseEnabled() ) cat.verbose(\"%%%%%%%%%% SelectCache: Not in cache: \" + ((SelectKey)key).hashKey);");
		out.println(thisClassName + " instance = getCacheInstance();");
		out.println("Object entity;");
		out.println("if(sc.usePS) {");
		out.tab();
		out
				.println("entity = instance.superSelectEntityWithWhereClausePS(sc.ctx, sc.aWhereClause, sc.forUpd, sc.wait, null, sc.arr);");
		out.untab();
		out.println("} else {");
		out.tab();
		out
				.println("entity = instance.superSelectWithWhere(sc.ctx, sc.aWhereClause, sc.forUpd, sc.wait, null);");
		out.untab();
		out.println("}");
		// A null result is stored as the NullYFCEntity sentinel, because a null from
		// CacheManager.get is what sends callers to their uncached fallback.
		out.println("if(entity == null) {");
		out.tab();
		out.println("entity = NullYFCEntity.getInstance();");
		out.println("if ( cat.isVerboseEnabled() ) cat.verbose(\"%%%%%%%%%% SelectCache: Caching empty object for \" + ((SelectKey)key).hashKey);");
		out.untab();
		out.println("} else {");
		out.tab(); 
		out.println("instance.accessCount++;");
		// An equal entity already in the object table is reused, so the select and list caches
		// share one instance per row. A new entity is checked against the limit first, so any
		// limit-triggered refresh runs before the put.
		out.println("Object cached = instance.getDBCacheObject(entity);");
		out.println("if(cached == null) {");
		out.tab();
		out.println("if(sizedBasedAlgo){");
		out.tab();
		// Inside the quoted text, entity is the emitted local variable; the concatenated
		// entity.getClassName() is the generator's Entity and equals yfsClassName.
		out.println("currentObjectSize=((" + entity.getClassName() + ")entity).getObjectSize();");
		out.println("instance.checkSizeLimit(currentObjectSize);");
		out.untab();
		out.println("} else {");
		out.tab();
		out.println("instance.checkLimit(1);");
		out.untab();
		out.println("}");
		out.println("((" + yfsClassName + "Base)entity).unsetDBHKFields();");
		out.println("instance.putDBCacheObject(entity);");
		out.untab();
		out.println("} else {");
		out.tab();
		out.println("instance.hitCount++;");
		out
				.println("if( cat.isVerboseEnabled() ) cat.verbose(\"%%%%%%%%%% SelectCache: Found in dbobject cache: \" + ((" + yfsClassName + ")cached).getPrimaryKey());");
		out.println("entity = cached;");
		out.untab(); 
		out.println("}");
		// The context is cleared on the shared instance, so the cached entity does not keep the
		// loading caller's ctx.
		out
				.println("((YFCEntity)entity).setDBContext(null);");
		out.untab();
		out.println("}");
		// Listeners are registered on every load, including a no-row result, so a change to a
		// dependent table clears cached misses as well.
		out.println("getCacheInstance().registerListenersForChildTables(sc.aWhereClause);");
		out.println("return entity;");
		out.untab();
		out.println("}");
		out.println();
		out.println("public int refresh(Object key, Object obj) {");
		out.tab();
		out.println("return FAILURE;");
		out.untab();
		out.println("}");
		out.println();
		out.println("public Object verifyKey(Object key) {");
		out.tab();
		out.println("return key instanceof SelectKey ? key : null;");
		out.untab();
		out.println("}");
		out.println("public long getLastObjectSize() {");
		out.tab();
		out.println("return currentObjectSize;");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	/**
	 * Loads a list in two passes. The first measures only rows not yet in the object table and
	 * makes one limit check for the whole batch; the second stores the new rows and swaps in
	 * shared instances for known ones. For example, 10 rows with 3 already cached gives
	 * checkLimit(7) under the count algorithm.
	 */
	void generateListCacheInnerClass() {
		out
				.println("public static class ListCache implements ICacheLoader, ICachedSizeResolver {");
		out.tab();
		out.println("long currentObjectSize=0;");
		out.println("public Object load(Object key) {");
		out.tab();
		out.println("currentObjectSize=0;");
		out.println("SelectContext sc = ((SelectKey)key).sc;");
		out.println("if ( cat.isVerboseEnabled() ) cat.verbose(\"%%%%%%%%%% ListCache: Not in cache: \" + ((SelectKey)key).hashKey);");
		out.println(thisClassName + " instance = getCacheInstance();");
		out.println("List list = new ArrayList();");
		out.println("if(sc.usePS) {");
		out.tab();
		out.println("instance.superListEntitiesWithSelectPS(sc.ctx, sc.aWhereClause, list, sc.startRow, sc.maxRows, sc.arr); ");
		out.untab();
		out.println("} else {");
		out.tab();
        out
				.println("instance.superListWithWhere(sc.ctx, sc.aWhereClause, list, sc.maxRows, null);");
		out.untab();
		out.println("}");
		out.println("int recs = list.size();");
		// An empty list is cached too, as an empty list, so a repeated empty query is served from
		// LIST_CACHE.
		out.println("if(recs == 0) {");
		out.tab();
		out
				.println("if ( cat.isVerboseEnabled() ) cat.verbose(\"%%%%%%%%%% ListCache: Caching empty list for \" + ((SelectKey)key).hashKey);");
		out.untab();
		out.println("} else {");
		out.tab();
		out.println(yfsClassName + " entity;");
		out.println(yfsClassName + " existing;");
		out.println("long effectivelistSize=0;");
		out.println("int effectivelistCount=0;");
		
		out.println("//checking for exact size");
		out.println("for (int i=0;i<recs; i++) {");
		out.tab();
		out.println("entity = (" + yfsClassName + ") list.get(i);");
		out.println("existing = (" + yfsClassName + ") instance.getDBCacheObject(entity);");
		out.println("if (existing == null) {");
		out.tab();
		out.println("if(sizedBasedAlgo){");
		out.tab();
		out.println("effectivelistSize+=((" + yfsClassName + ")entity).getObjectSize();");
		out.untab();
		out.println("} else {");
		out.tab();
		out.println("effectivelistCount+=1;;");
		out.untab();
		out.println("}");
		
		
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.println(1);
		
		// Any refresh happens between the two passes, so after a clear the second pass finds no
		// existing rows and stores all of them.
		out.println("if(sizedBasedAlgo){");
		out.tab();
		out.println("instance.checkSizeLimit(effectivelistSize);");
		out.untab();
		out.println("} else {");
		out.tab();
		out.println("instance.checkLimit(effectivelistCount);");
		out.untab();
		out.println("}");
		
		// Under the count algorithm effectivelistSize stays 0, so the list reports a size of 0.
		out.println("currentObjectSize=effectivelistSize;");
		out.println(1);
		out.println("for (int i=0;i<recs; i++) {");
		out.tab();
		out.println("entity = (" + yfsClassName + ") list.get(i);");
		out.println("instance.accessCount++;");
		out.println("existing = (" + yfsClassName + ") instance.getDBCacheObject(entity);");
		out.println("if (existing == null) {");
		out.tab();
		// New rows are detached from the loading context and have their strings interned before
		// they become shared.
		out.println("entity.unsetDBHKFields();");
		out.println("entity.internStrings(); ");
		out.println("entity.setDBContext(null);"); 
		out.println("instance.putDBCacheObject(entity); ");
		out.untab();
		out.println("} else {");
		out.tab();
		out.println("instance.hitCount++;");
		out
				.println("if( cat.isVerboseEnabled() ) cat.verbose(\"%%%%%%%%%% ListCache: Found in dbobject cache: \" + existing.getPrimaryKey());");
		// Replacing the element with the canonical instance keeps one object per row across lists
		// and selects.
		out.println("list.set(i, existing);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
		out.println("getCacheInstance().registerListenersForChildTables(sc.aWhereClause);");
		out.println("return list;");
		out.untab();
		out.println("}");
		out.println();
		out.println("public int refresh(Object key, Object obj) {");
		out.tab();
		out.println("return FAILURE;");
		out.untab();
		out.println("}");
		out.println();
		out.println("public Object verifyKey(Object key) {");
		out.tab();
		out.println("return key instanceof SelectKey ? key : null;");
		out.untab();
		out.println("}");
		out.println("public long getLastObjectSize() {");
		out.tab();
		out.println("return currentObjectSize;");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}
	
	/**
	 * Batched writes mark the context dirty when they are queued, before the batch itself runs.
	 */
	void generateBatchInsert() {
	    out.println("@Override");
		out.println("public void addToBatchForInsert(YFCDBContext ctx, "
				+ entity.getClassName() + "Base oEntity) {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".addToBatchForInsert\");");
		out.println("markCacheDirty(ctx);");
		out.println("super.addToBatchForInsert(ctx, oEntity);");
		out.untab();
		out.println("}");
		out.println(2);
	}

	/**
	 * Both batch-update entry points mark the context dirty before delegating.
	 */
	void generateBatchUpdate() {
	    out.println("@Override");
		out.println("public void addToBatch(YFCDBContext ctx,"
				+ yfsClassName + "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".addToBatch\");");
		out.println("markCacheDirty(ctx);");
		out.println("super.addToBatch(ctx, aDBObject);");
		out.untab();
		out.println("}");
		out.println(2);

        out.println("@Override");
		out.println("public void addToBatchRecursive(YFCDBContext ctx,"
				+ yfsClassName + "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".addToBatchRecursive\");");
		out.println("markCacheDirty(ctx);");
		out.println("super.addToBatchRecursive(ctx, aDBObject);");
		out.untab();
		out.println("}");
		out.println(2);
	}

	/**
	 * Both batch-delete entry points, single and recursive, mark the context dirty before
	 * delegating.
	 */
	void generateBatchDelete() {
        out.println("@Override");
		out.println("public void addToBatchForDelete(YFCDBContext ctx,"
				+ yfsClassName + "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".addToBatchForDelete\");");
		out.println("markCacheDirty(ctx);");
		out.println("super.addToBatchForDelete(ctx, aDBObject);");
		out.untab();
		out.println("}");
		out.println(2);
		
        out.println("@Override");
		out.println("public void addToBatchForDeleteRecursive(YFCDBContext ctx,"
				+ yfsClassName + "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("trace(\"" + thisClassName + ".addToBatchForDeleteRecursive\");");
		out.println("markCacheDirty(ctx);");
		out.println("super.addToBatchForDeleteRecursive(ctx, aDBObject);");
		out.untab();
		out.println("}");
		out.println(2);
	}
	
	/**
	 * Marks this home by name on the context only while caching is enabled, and clears this
	 * table's transaction-cache entries when that feature is on; it then does the same for each
	 * dependent home in oDB.
	 */
	void generateMarkCacheDirty() {
		out.println(2);
		out.println("private void markCacheDirty(YFCDBContext ctx) {");
		out.tab();
		out.println("if (enabled){");
        out.tab();
        out.println("ctx.markCacheDirty(getName());");
        out.untab();
		out.println("}");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.handleDirtyEntityTransactionCache(getTableCode());");
			out.untab();
			out.println("}");
		}
		// Iterates a copy of oDB's values, so registrations made by concurrent loads cannot
		// disturb the loop.
		out.println("for (Iterator i = new ArrayList(oDB.values()).iterator(); i.hasNext() ; ) {");
		out.tab();
		out.println("YFCDBCacheable dbHome = (YFCDBCacheable)i.next();");
        out.println("if (enabled){");
        out.tab();
        out.println("ctx.markCacheDirty(dbHome.getName());");
        out.untab();
        out.println("}");
		if(entity.useEntityTransactionCache()){
			out.println("if (useEntityTransactionCacheForEntity){");
			out.tab();
			out.println("ctx.handleDirtyEntityTransactionCache(dbHome.getTableCode());");
			out.untab();
			out.println("}");
		}
        out.untab();
        out.println("}");
        out.untab();
		out.println("}");
	}
}
