package com.pelmevel.yfc.dblayer;
import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.cache.YFCCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE> extends YFCObject implements YFCDatabaseTypes {
	private static Map oDbHomeMap = Collections.synchronizedMap(new HashMap());
	private static Map<String, YFCEntityDBHome> oDbHomeFullMap = Collections.synchronizedMap(new HashMap());

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCEntityDBHome.class);

	private static final Map<String, YFCEntityDBHome> oSubclassDBHomeMap =  new ConcurrentHashMap<String,YFCEntityDBHome>();
	private static final Map<String, YFCEntityDBHome> oSubclassDBHomeFullMap = new ConcurrentHashMap<String,YFCEntityDBHome>();


	private ThreadLocal IndexHintThreadLocal = new ThreadLocal() {
		protected Object initialValue() {
			return "";
		}
	};

	public static int debug;
	static SQLLogger sqlLogger;


	private static int keyInstanceNoOffset;	

	/**
	 * This property is read once, when the home is constructed, and defaults to "N".
	 */
	private String suffixKey_Property = YFCConfigurator.getInstance().getProperty("SUFFIX_KEY_WITH_INSTANCE_NO","N"); 

	private void listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, List aList, int startRow,int numRecords, Set columns, Object[] arr, PLTQueryBuilder qb, boolean applyDSG,boolean getDistinctRecords) {
		listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, startRow, numRecords, columns, arr, qb, applyDSG, getDistinctRecords, false);
	}

	public void listModifyTsWithWhereClausePSForDE(YFCDBContext ctx, PLTQueryBuilder qb, List aList){
		Set<String> columns  = new TreeSet<String>();
		columns.add(getPrimaryKeyAttrNames()[0]);
		columns.add("Modifyts");
		// With startRow 0 the row limit stays at Integer.MAX_VALUE, so every matching row is read
		// with only the first key column and Modifyts.
		listEntitiesWithWhereClausePS(ctx, qb.getWhereClauseWithoutCheck(), aList, 0, Integer.MAX_VALUE, columns, qb.getColumnValues(), qb,false,false,true);	
	}

	private void listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, List aList,	int startRow, int numRecords, Set columns, Object[] arr, PLTQueryBuilder qb, boolean applyDSG, boolean getDistinctRecords, boolean de) {
		ctx.addTableToAccessedList(getTableCode());
		
		// A negative count is rejected before it can shrink the row limit computed from startRow +
		// numRecords.
		if (numRecords < 0){
			YFCException ex = new YFCException("YFC0012");
			ex.setAttribute("MaximumRecordsPassed", ""+numRecords);
			throw ex;
		}
		int aMaxRows = startRow + numRecords;
		// For a shared table, the entity-name condition is appended and the bind array may grow to
		// match, so arr is reassigned.
		if (isSharingTable())
		{
			StringBuffer buffer = new StringBuffer(aWhereClause);
			arr = appendEntityName(buffer, arr);
			aWhereClause = buffer.toString();
		}

		String select = getSelectStmt(columns,getDistinctRecords) + aWhereClause;
		
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords,arr, qb, applyDSG,de);		
	}

	public void listEntitiesWithSelectPSForPagination(YFCDBContext ctx, String select, List aList,	int startRow, int numRecords, Object[] arr) {
		// Extensions are applied here to the select text, and applyDSG is passed as false below so
		// they are not applied a second time.
		if (applyDataSecurityExtensions((YFSContext)ctx)) {
			StringBuffer dseSelect = new StringBuffer(select);
			(YFCDSExtensionPointRegistry.getInstance()).invokeExtensions(ctx, "beforeList", dseSelect,getTableName());
			select = dseSelect.toString();
		}
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords,arr, null, false,false);
	}


	private void listEntitiesWithSelectPS(YFCDBContext ctx, String select, List aList, int startRow, int numRecords, Object[] arr, PLTQueryBuilder qb, boolean applyDSG, boolean de) {
		// Data security extensions may rewrite the SQL and add bind values, so both select and arr
		// are replaced with the builder's output.
		if(applyDSG && applyDataSecurityExtensions((YFSContext)ctx)) {
			if (qb == null) {
				PLTQueryBuilder newqb = new PLTQueryBuilder(select, arr);
				(YFCDSExtensionPointRegistry.getInstance()).invokeExtensions(ctx, "beforeList", newqb,getTableName());
				select = newqb.getWhereClauseWithoutCheck();
				arr = newqb.getColumnValues();
			} else {
				(YFCDSExtensionPointRegistry.getInstance()).invokeExtensions(ctx, "beforeList", qb,getTableName());
				select = qb.getWhereClauseWithoutCheck();
				arr = qb.getColumnValues();
			}				
		}
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords, arr, de);
	}


	protected void listEntitiesWithSelectPS(YFCDBContext ctx, String select, List aList,	int startRow, int numRecords, Object[] arr) {
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords, arr, false);
	}

	protected void listEntitiesWithSelectPS(YFCDBContext ctx, String select, List aList,	int startRow, int numRecords, Object[] arr, boolean de) {
		PLTQueryBuilder.checkForIllegalStrings(select);

		// The statement's row limit covers the skipped rows as well, because paging is done by
		// reading past rows here. For example, startRow 20 and numRecords 10 fetch at most 30 rows
		// and keep the last 10.
		int aMaxRows = startRow + numRecords;
		Statement stmt = null;
		//select operation on the Statement
		ResultSet rs = null;

		try
		{
			startTimer(getClass().getName()
					+ ".listWithWhere : "
					+ "Executing on EntityDBHome, Fetching from Database: "
					+ select);

			if(YFCLogUtil.isSqldebugEnabled() || sqlLogger != null || debug > 50)
			{
				// Values are substituted into the logged SQL only when sqldebug is on; otherwise
				// the template with '?' is logged.
				sqlLog(getFullSQL(select, arr, false));
			}

			// A PreparedStatement is used only when bind values exist; otherwise the SQL runs as a
			// plain Statement.
			if (arr != null && arr.length > 0)
			{
				stmt = createPreparedStatementForList(ctx,aMaxRows,select);
				setObjectsIntoPS(ctx, stmt, arr);
				rs = ((PreparedStatement) stmt).executeQuery();
			}
			else
			{
				stmt = createStatementForList(ctx, aMaxRows);
				rs =stmt.executeQuery(select);
			}

			startTimer(getClass().getName()	+ ".listWithWhere : "	+ "reading from ResultSet");
			int rnum=0;

			// skip the rows before startRow
			while ((rnum++<startRow)&&rs.next());

			rnum=0;
			boolean keepGoing = true;
			if(aList instanceof SCIndexedEntityList)
			{
				SCIndexedEntityList oList = (SCIndexedEntityList) aList;

				populateEntityListFromRS(ctx, rs, oList, aMaxRows);
			}
			else
			{
				getListFromRS(ctx, rs, aList, aMaxRows,de);
			}

			// Row counts for PLT_PROPERTY are logged only at verbose level.
			if(!"PLT_PROPERTY".equals(getTableName())||cat.isVerboseEnabled()) {
				cat.debug("listWithWhere result count: " + aList.size());
			}
			endTimer(getClass().getName() + ".listWithWhere : "+ "reading from ResultSet", " ");
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
			YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(getTableCode()), getTableCode());
			// The exception always gets the SQL with values filled in, even when sqldebug is off.
			dbex.setSqlStatement(getFullSQL(select, arr, true));

			throw dbex;
		}

		finally
		{
			endTimer(getClass().getName() + ".listWithWhere", " ");
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (SQLException e)
			{
				throw new YFCDBException(e);
			}
			closeStatement(stmt);
		}
	}

	protected String getFullSQL(String select, Object[] arr, boolean ignoresqldebugcheck)
	{
		if(arr == null || arr.length == 0 ) {
			return select;		
		}

		if((ignoresqldebugcheck) || (YFCLogUtil.isSqldebugEnabled())){
			// if arr and select are not properly matching, this will result in incorrect SQL.
			String sql = "Prepared Statement - "+select;			
			int startIndex = 0;		
			for(int i=0; i< arr.length; i++) {				 			
				int index = sql.indexOf("?",startIndex);
				if(index < 0) {
					return sql;
				}
				String partBefore = sql.substring(0,index);
				String partAfter = sql.substring(index+1);
				// Every bind value must be a YFCAttrType; any other type fails the cast here.
				YFCAttrType attr = (YFCAttrType)arr[i];
				String value = null;			
				if(attr.dataType.equals("String")) {
					value = "'"+(String)attr.value+"'"; 
				}
				else if(attr.dataType.equals("double")) {
					double adble = ((Double)attr.value).doubleValue();
					value = adble + "";
				}
				else if(attr.dataType.equals("long")) {
					long alng = ((Long)attr.value).longValue();
					value = alng + "";					
				}
				else if(attr.dataType.equals("YTimestamp") || attr.dataType.equals("YDate")) {
					YFCDate oTs = (YFCDate)attr.value;
					value = oTs.getString();
				}
				else if(attr.dataType.equals("YTime")) {
					com.pelmevel.yfc.date.YTime aT = (com.pelmevel.yfc.date.YTime)attr.value; 
					value = aT.getString();
				}
				else {
					value = attr.value.toString();
				}
				if(value != null) {
					// The search resumes after the inserted text, so a '?' inside a substituted
					// string value is never replaced. A bind value is consumed only when a '?' is
					// found; if the placeholders run out, the rest of the SQL is returned as built
					// so far.
					startIndex = index + value.length();
				}
				sql = partBefore + value + partAfter;
			}
			return sql;
		}
		return select;	
	}	

	protected final String getComplexWhereClause(YFCElement aElm, String tableCode) {
		YFCQuery oQuery = new YFCQuery(aElm, tableCode, this);
		String whereClause = oQuery.getWhereClause();
		return whereClause;
	}

	/**
	 * Appends the where clauses built from the DataSecurity and ComplexQuery child elements of the element.
	 * @param sbuf
	 * @param element
	 */
	protected final void addAdvancedWhereClause(StringBuffer sbuf, YFCElement element, String tableCode) {
		//Data Security
		addComplexQuery(sbuf, element, tableCode,"DataSecurity");

		addComplexQuery(sbuf, element, tableCode,"ComplexQuery");
	}

	private final void addComplexQuery(StringBuffer sbuf, YFCElement element, String tableCode,String nodeName){
		String datasecurityWhereClause;
		boolean notFirst = (sbuf.length() != 0);

		YFCElement datasecurity = element.getChildElement(nodeName);

		if (datasecurity != null) {
			datasecurityWhereClause = getComplexWhereClause(datasecurity, tableCode);

			if (!isVoid(datasecurityWhereClause)) {
				// A non-empty buffer means the clause is appended as given, so it must carry its
				// own leading connector.
				if (notFirst) {
					sbuf.append(" "+datasecurityWhereClause+" ");
				} else {
					// On an empty buffer, a leading AND needs a true left operand. Otherwise "(1
					// != 1)" is false, so a clause opening with OR reduces to the clause itself.
					if (datasecurityWhereClause.trim().startsWith("AND")) {
						// If a leading AND exists, have a preceding 1 = 1
						sbuf.append(" (1 = 1) "+datasecurityWhereClause+" ");
					}
					else {
						sbuf.append(" (1 != 1) " + datasecurityWhereClause+" ");
					}
				}
			}
		}
	}

	protected long accessCount = 0;
	protected long hitCount = 0;
	protected long count = 0;
	protected long cachedSize = 0;


	/**
	 * This method returns the accessCount.
	 */
	public long getAccessCount() {
		return accessCount;
	}

	public long getHitCount() {
		return hitCount;
	}

	public void clearCounts() {
		accessCount = 0;
		hitCount = 0;
	}


	public long getCachedCount() {
		return count;
	}


	public long getCacheSize() {
		return cachedSize;
	}


	public void setCacheSize(long cacheSize) {
		cachedSize = cacheSize;
	}
	public void registerCacheChangeListener(CacheChangeListener aListener) {
	}


	protected String getWhereClauseHashKey(YFCDBContext ctx, String s, Object[] arr, int startRow, int maxRows)
	{
		StringBuffer sBuf = new StringBuffer(s);
		if (arr != null)
		{
			for(int i=0; i<arr.length; i++)
			{
				YFCAttrType o = (YFCAttrType)arr[i];
				sBuf.append(o.toString());
			}
		}

		// Paging bounds are part of the key, so different pages of the same query never share an
		// entry.
		sBuf.append('|').append(startRow);
		sBuf.append('|').append(maxRows);

		// The pool id is read inside a pushed partition that is always popped, even when addFacts
		// fails. The key therefore separates identical SQL and paging run against different pools.
		String partitionId = ctx.getPoolResolver().pushPartition("getWhereClauseHashKey");
		try
		{
			addFacts(ctx);
			sBuf.append('|').append(ctx.getPoolResolver().getPoolId());
		}
		catch (SQLException e)
		{
			throw new YFCDBException(e);
		}
		finally
		{
			ctx.getPoolResolver().popPartition(partitionId);
		}

		return sBuf.toString();
	}


	public boolean isDataSecurityEnabled() {
		return false;
	}

	private String sPrimaryKeyCol = null;
	protected String getPrimaryKeyColumn() {
		// The first primary key attribute found is cached. If there is none, null is returned and
		// the attributes are scanned again on the next call.
		if(sPrimaryKeyCol == null){
			Iterator i = getAttributeNames().iterator();
			while(i.hasNext()) {
                String name = (String)i.next();
                Attribute a = getAttribute(name);
				if(a.primaryKey) {
					sPrimaryKeyCol = a.columnName;
					break;
				}
			}
		}
		return sPrimaryKeyCol;
	}


	public YFCEntity selectEntityWithPK(YFCDBContext ctx, String keyValue) throws YFCDBException {
		try {
			java.lang.reflect.Method oMth = getClass().getMethod("selectWithPK", new Class[] {com.pelmevel.yfc.dblayer.YFCDBContext.class, String.class });
			if(oMth == null){
				throw new Exception("method selectWithPK is null");
			}
			// Any failure, whether a missing selectWithPK method or an exception thrown inside it,
			// is rethrown as a YFCException carrying the method and class names.
			Object o = oMth.invoke(this, new Object[] {ctx, keyValue});
			YFCEntity entity = (YFCEntity) o;
			return entity;
		}
		catch (Exception ex) {
			YFCException yex =  new YFCException(ex);
			yex.setAttribute("Method", "selectWithPK");
			yex.setAttribute("Class", getClass().getName());
			throw yex;
		}
	}

	// This method must be overriden
	public YFCEntity selectWithKey(YFCDBContext ctx, YFCElement element) {
		throw new UnsupportedOperationException();
	}

	public final void registerChildDBCacheListeners(String whereClause)
	{
		List oList = getTablesToListenFor(whereClause);
		if (oList == null || oList.size() == 0)
		{
			return;
		}
	}


	protected List getTablesToListenFor(String whereClause)
	{
		YFCWhereClauseHandler oHndl =  new YFCWhereClauseHandler(whereClause);
		return oHndl.getTableListFromWhereClause();
	}



	protected static final synchronized void setDBHomeInstance(String tableName, YFCEntityDBHome dbHome){
		oDbHomeMap.put(tableName, dbHome);
	}
	public static YFCEntityDBHome getDBHomeInstance(String tableName){
		return (YFCEntityDBHome)oDbHomeMap.get(tableName);
	}

	protected static final synchronized void setBaseDBHomeInstance(String tableName, YFCEntityDBHome dbHome){
		oDbHomeFullMap.put(tableName, dbHome);
	}
	/**
	 * The table-specific registration takes precedence, and the base registration is used only
	 * when none exists.
	 */
	public static YFCEntityDBHome lookupDBHome(String tableName){
		YFCEntityDBHome dbHome =  getDBHomeInstance(tableName);
		if (dbHome == null)
		{
			return oDbHomeFullMap.get(tableName);
		}
		else {
			return dbHome;
		}
	}

	protected static final void setSubclassDBHomeInstance(String entityName, YFCEntityDBHome dbHome){
		oSubclassDBHomeMap.put(entityName, dbHome);
	}
	public static YFCEntityDBHome getSubclassDBHomeInstance(String entityName){
		return oSubclassDBHomeMap.get(entityName);
	}

	protected static final void setSubclassBaseDBHomeInstance(String entityName, YFCEntityDBHome dbHome){
		oSubclassDBHomeFullMap.put(entityName, dbHome);
	}
	public static YFCEntityDBHome lookupSubclassDBHome(String entityName){
		YFCEntityDBHome dbHome =  getSubclassDBHomeInstance(entityName);
		if (dbHome == null)
		{
			return oSubclassDBHomeFullMap.get(entityName);
		}
		else {
			return dbHome;
		}
	}

	/**
	 * This method checks whether the current entity is being cached.
	 */
	public boolean isBeingCached(){
		return YFCCacheManager.getInstance().isBeingCached("Database", getClass().getName());
	}

	public void setIndexHint (String indexHint) {
		IndexHintThreadLocal.set(indexHint);
	}
	/**
	 * Reading the hint also clears it, so a hint set on a thread applies to one read only.
	 */
	public String getIndexHint () {
		String indexHintTemp = (String)IndexHintThreadLocal.get();
		IndexHintThreadLocal.set("");
		return indexHintTemp;
	}

	public String getKey(YFCDBContext ctx,String serviceName) {
		String key = getUniqueKey(ctx,serviceName);
		return key;
	}

	private String addKeyTypePrefix(YFCDBContext ctx,StringBuffer oBuf, ColonyPool cp){
		String keyEnhancementBits = null;
		int keyOffset = 0;

		// Random keys get a random prefix, and node-based keys get the database node number. Any
		// other key type is returned unchanged, with no length adjustment.
		if (YFCEntityDBHome.this.getKeyType() == Entity.KeyType.random) {
			keyEnhancementBits  = getRandomPrefix();
			keyOffset = YFCEntityDBHome.this.getRandomKeyInsertionPoint();
		}
		else if(YFCEntityDBHome.this.getKeyType() == Entity.KeyType.nodebased) {
			keyOffset = YFCEntityDBHome.this.getNodebasedKeyInsertionPoint();
			keyEnhancementBits = getDBNodeNumberPrefix(ctx,YFCEntityDBHome.this.getTableCode(),cp);
		}
		else {
			return oBuf.toString();
		}
		// Add the key type enhancement bits:
		oBuf.insert(keyOffset,keyEnhancementBits);

		// Keep the number of digits constant
		if(oBuf.length() == 25) {
			oBuf.replace(15,16,"");
		}
		else if(oBuf.length() == 26){
			oBuf.replace(16,18,"");
		}
		else if(oBuf.length() == 27){
			oBuf.replace(17,20,"");
		}
		else if(oBuf.length() == 28){
			oBuf.replace(18,22,"");
		}

		return oBuf.toString();
	}

	// this method return the database node number
	public String getDBNodeNumberPrefix(YFCDBContext ctx, String tableName, ColonyPool cp){
		String dbNodeNumber;

		// Check if a Node number has already been associated with the current thread
		dbNodeNumber = ctx.getNodeNumber(cp);

		if (dbNodeNumber != null )
		{
			return dbNodeNumber;
		}

		String sql= null;

		if(ctx.getDBType(tableName) == 3) {
			sql = "SELECT CURRENT MEMBER";
		} else if (ctx.getDBType(tableName) == 1){
			sql = "SELECT sys_context('USERENV', 'INSTANCE') FROM dual";
		} else {
			//If oracle / DB2 use the above sqls to setDBNodeNumber else return null;
			return null;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = (PreparedStatement)createPreparedStatementForList(ctx, 1, sql);
			// Only when no rows come back is dbNodeNumber still null. In that case null is stored,
			// and the next call queries again.
			if(ps.execute()) {
				rs = ps.getResultSet();
				if(rs.next()) {
					dbNodeNumber =  rs.getString(1);
				}
			}
		}
		catch(SQLException e)
		{
			// After a query failure, "01" is stored for this pool, so later keys reuse it without
			// retrying.
			dbNodeNumber =  "01";
			cat.warn(G11N.getString("resources/afc", "KeyType is set to NodeBased,  but the queries for setting up Node Number are failing!  Setting Node Number to '01'."));
		}
		finally
		{
			if(rs != null) { try {rs.close();} catch (Exception e) {;}}
			if(ps != null) { try {ps.close(); } catch (SQLException e) {;}}
		}

		// Set the node number in the application context
		ctx.setNodeNumber(cp, dbNodeNumber);
		return dbNodeNumber;
	}

	private String addColonyPrefix(YFCDBContext ctx, StringBuffer oBuf) {
		String colonyId;
		if(ColonyUtil.isEnabled()) {
			colonyId = ctx.getPoolResolver().getColonyId();

			cat.verbose("ColonyId=" + colonyId);
			String colonyPKPrefix = "20"; //Default Prefix for the Default Colony.
			if (colonyId != null) {
				Colony colony = ColonyConfig.getInstance().getColony(ctx, colonyId);
				// If no colony is found in the config, this will be null.
				if (colony != null) {
					colonyPKPrefix = colony.getPkPrefix();
					// The first two characters are replaced only when colonies are enabled and the
					// colony is found in the configuration; otherwise the key keeps its existing
					// prefix.
					oBuf.replace(0,2,colonyPKPrefix);
				}
			}
		}
		return oBuf.toString();
	}

	private  String addInstanceNoSuffix(StringBuffer oBuf) {
		if(Utils.isTrue(suffixKey_Property)) {
			String instanceNo = YFCInstanceNoLoader.getInstanceNo();
			oBuf.insert(keyInstanceNoOffset,instanceNo);

			// This is done again to keep the digits constant

			if(!(getKeyType() == Entity.KeyType.random || getKeyType() == Entity.KeyType.nodebased)){
				if(oBuf.length() == 25) {
					oBuf.replace(16,17,"");
				}
				else if(oBuf.length() == 26){
					oBuf.replace(16,18,"");
				}
			}		
		}		
		return oBuf.toString().trim();
	}
}
