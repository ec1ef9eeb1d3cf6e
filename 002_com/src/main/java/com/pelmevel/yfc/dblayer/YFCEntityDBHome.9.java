package com.pelmevel.yfc.dblayer;
import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.colony.util.PreviousShardResolver;
import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.transactiontracing.ITransactionEntityRecorder;
import com.pelmevel.yfc.util.YFCAuditHandler;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

/**
 * @see YFCEntity
 *
 */
public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE>extends YFCObject implements YFCDatabaseTypes{
	
	private static YFCLogCategory cat =YFCLogCategory.instance(YFCEntityDBHome.class);
	/**
	 * Extensions are disabled only when the system property is exactly "Y".
	 */
	protected static boolean DISABLE_EXTENSIONS = "Y".equals(System.getProperty("DISABLE_EXTENSIONS"));
		
	private static final boolean entityTransactionCacheEnabled = YFCConfigurator.getInstance().getBooleanProperty("entity.transactioncache.enabled", true);

	private static Map<String, YFCDocument> oIndexTemplates = new ConcurrentHashMap<String, YFCDocument>();
	private static final boolean oracleSupport;
	static {
		// Oracle support depends on the Oracle JDBC driver being on the classpath
		boolean support = true;
		try {
			Class.forName("oracle.jdbc.OraclePreparedStatement");
		} catch (ClassNotFoundException e) {
			cat.debug("Oracle support is not available");
			support = false;
		}
		oracleSupport = support;
	}
	private static Boolean bCatchAllFilterRequired = null;

	public static int debug = 50;

	/**
	 * Queues one delete on this table's shared batch statement. The row must already exist in the
	 * database, and the delete is refused when history is suppressed for this operation.
	 */
	private void internal_addToBatchForDelete(YFCDBContext ctx, BASE aDBObject) {
		cat.verbose("inside addToBatchForDelete for table " + getTableName());
		if (aDBObject.isNewRecord()) {
			throw new YFCException("PLT0571");
		}
		if (suppressHistory(ctx, "addToBatchForDelete")) {
			throw new YFCException("YCP0442");
		}

		PreparedStatement pstmt = null;
		// Data security and before-delete extensions run before the statement is bound, so they
		// see the object before it is queued.
		invokeDataSecurityExtensions(ctx, "beforeDelete", aDBObject);

		if( !DISABLE_EXTENSIONS && getBeforeDBDeleteEPName() != null  ) {
			YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getBeforeDBDeleteEPName(), aDBObject);
		}
		int maxBatchSize = getBatchSize(ctx);

		cat.verbose(" max batch size - " + maxBatchSize);
		int existingBatchSize = 0;
		Map<String, BatchHelper> batchDeleteMap = ctx.getMapForBatchDelete();

		// There is one batch helper per table name. Only the first delete for a table creates the
		// prepared statement and records the colony pool; later deletes reuse them.
		BatchHelper helper = batchDeleteMap.get(getTableName());
		try {
			if (helper == null) {
				cat.verbose(" creating new batch helper ");
				helper = new BatchHelper();
				pstmt = getPreparedStatementForDelete(ctx, aDBObject);
				helper.setResolvedColony(ctx.getLastColonyPool());
				helper.setPreparedStatement(pstmt);
				batchDeleteMap.put(getTableName(), helper);
			} else {
				cat.verbose(" found existing batch helper ");
				pstmt = helper.getPreparedStatement();
				existingBatchSize = helper.getCount();
			}
			// Audit is recorded as each row is added to the batch, not when the batch runs, so
			// rows audited here may still fail in executeBatch.
			setValuesOnDeletePreparedStatement(ctx, pstmt, aDBObject);
			pstmt.addBatch();
			existingBatchSize++;
			handleDeleteAudit(ctx, aDBObject, true);
			cat.verbose(" existing batch size " + existingBatchSize);
			// When the batch is full, pending inserts and updates for this table are flushed
			// first, so the database sees inserts, then updates, then deletes. For example, with a
			// batch size of 50, the 50th delete triggers the flush.
			if (existingBatchSize >= maxBatchSize) {
				processInsertBatch(ctx);
				processUpdateBatch(ctx);

				pstmt.executeBatch();

				// The helper stays in the map after a flush. The statement is kept open and only
				// cleared, so later deletes keep reusing it.
				existingBatchSize = 0;

				pstmt.clearBatch();
			}
			helper.setCount(existingBatchSize);
		} catch (SQLException e) {
			cat.error("Received SQLException: "
					+ e.getErrorCode() + ": " + e.getMessage());
			// Batch failures can carry more errors on getNextException, so each one in the chain
			// is logged before the first is converted.
			SQLException next = e.getNextException();
			while (next != null) {
				cat.error("Chained exception", next);
				next = next.getNextException();
			}
			YFCDBException dbex = getYFCException(ctx, e, ctx
					.getDBType(getTableCode()), getTableCode());
			throw dbex;
		}
		// After-delete extensions run only when queuing succeeded, because a SQLException has
		// already been rethrown above.
		if( !DISABLE_EXTENSIONS && getAfterDBDeleteEPName() != null  ) {
			YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getAfterDBDeleteEPName(), aDBObject);
		}
	}

	protected void setValuesOnInsertPreparedStatement(
			PreparedStatement pstmt, YFCEntity object) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected void setValuesOnDeletePreparedStatement(YFCDBContext ctx,PreparedStatement pstmt, BASE object) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected PreparedStatement getPreparedStatementForInsert(YFCDBContext ctx,
			YFCEntity aDBObject) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected PreparedStatement getPreparedStatementForDelete(YFCDBContext ctx,
			YFCEntity aDBObject) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected void preBatchInsert(YFCDBContext ctx, YFCEntity aDBObject) {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	/**
	 * The table's insert batch runs once and its map entry is always removed, even on failure, so
	 * a failed batch is never run again. A missing helper is skipped in processBatchHelper.
	 */
	protected void processInsertBatch(YFCDBContext ctx) throws YFCDBException {
		cat.verbose("Executing Insert Batch statements for tablename " + getTableName());
		startTimer("processInsertBatch");
		Map<String, BatchHelper> batchInsertMap = ctx.getMapForBatchInsert();
		try {
			BatchHelper helper = batchInsertMap.get(getTableName());
			processBatchHelper(ctx, helper);
		} finally {
			batchInsertMap.remove(getTableName());
			endTimer("processInsertBatch", " ");
		}
	}

	/**
	 * This function executes the update batch statements.
	 *
	 * @param ctx
	 * @throws YFCDBException
	 */

	private void processUpdateBatch(YFCDBContext ctx) throws YFCDBException {
		cat.verbose("Executing Update Batch statements for tablename " + getTableName());
		startTimer(getClass().getName() + ".processUpdateBatch");
		// Updates are held per table as a map of helpers, one for each distinct update statement.
		// Every helper is run, and then both levels of the map are cleared.
		Map<String, Map<String, BatchHelper>> batchUpdateMap = ctx.getMapForBatchUpdate();
		try {
			Map<String, BatchHelper> entityMap = batchUpdateMap.get(getTableName());
			if (entityMap != null) {
				for (BatchHelper helper : entityMap.values()) {
					processBatchHelper(ctx, helper);
				}
				entityMap.clear();
			}
		} finally {
			batchUpdateMap.remove(getTableName());
			endTimer(getClass().getName() + ".processUpdateBatch", " ");
		}
	}

	private void processDeleteBatch(YFCDBContext ctx) throws YFCDBException {
		if (cat.isVerboseEnabled()) {
			cat.beginTimer(getClass().getName() + ".processDeleteBatch");
		}
		Map<String, BatchHelper> batchDeleteMap = ctx.getMapForBatchDelete();
		try {
			BatchHelper helper = batchDeleteMap.get(getTableName());
			if (helper != null)
				processBatchHelper(ctx, helper);
		} finally {
			batchDeleteMap.remove(getTableName());
			if (cat.isVerboseEnabled()) {
				cat.endTimer(getClass().getName() + ".processDeleteBatch");
			}
		}
	}

	/**
	 * Runs the batch and always closes the statement. If close fails after a failed executeBatch,
	 * the exception from close replaces the one from executeBatch.
	 */
	private void processBatchHelper(YFCDBContext ctx, BatchHelper helper) {
		cat.verbose("Processing Batch Helper");
		if (helper != null) {
			PreparedStatement pstmt = helper.getPreparedStatement();
			if (pstmt != null) {
				startTimer("processBatchHelper - executeBatch");
				try {
					pstmt.executeBatch();
				} catch (SQLException ex) {
					YFCDBException dbex = getYFCException(ex, ctx.getDBType(getTableCode()));
					dbex.setSqlStatement(pstmt.toString());
					throw dbex;
				} finally {
					endTimer(
							"processBatchHelper - executeBatch",
							"");
					try {
						pstmt.close();
					} catch (SQLException ex) {
						YFCDBException dbex = getYFCException(ex, ctx.getDBType(getTableCode()));
						dbex.setSqlStatement(pstmt.toString());
						throw dbex;
					}
				}
			}
		}
	}

	/**
	 * This method returns all the column names except the ones specified as argument
	 *
	 * @param columnsToExclude
	 * @return set of Strings.
	 */
	protected Set<String> getColumnSetAfterExclusion(Set<String> columnsToExclude){
		// A null set is an error. An empty set returns every column.
		if(columnsToExclude==null){
			throw new YFCException("PLT0562");
		}
		Set<String> columnSet = getAttributeNames();
		// A copy is made, so the set returned by getAttributeNames is never changed by the
		// removal.
		Set<String> newColumnSet = new HashSet<String>(columnSet);
		newColumnSet.removeAll(columnsToExclude);
		return newColumnSet;
	}

	protected void populateEntityListFromRS(YFCDBContext ctx,ResultSet rs, SCIndexedEntityList oList,int aMaxRows) throws SQLException {
		throw new UnsupportedOperationException("This method must be overridden");
	}

	protected void populateEntityListFromRS(YFCDBContext ctx,
			ResultSet rs, YFCEntity o, SCIndexedEntityList oList)
			throws SQLException {
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public List listWithWhereExcludeColumns(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set<String> columnsToExclude){
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public List listWithWhereWithoutHKFields(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows){
		throw new UnsupportedOperationException("This method must be overridden");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public SCIndexedEntityList indexedListWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set columns,Set<String> columnsToIndex){
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public SCIndexedEntityList indexedListWithWhereExcludeColumns(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set<String> columnsToExclude,Set<String> columnsToIndex){
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public SCIndexedEntityList indexedListWithWhereWithoutHKFields(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set<String> columnsToIndex){
		throw new UnsupportedOperationException("This method must be overridden");
	}

	protected void postInsert(YFCDBContext ctx, YFCEntity aDBObject){
		postInsert(ctx, aDBObject, false);
	}

	protected void postInsert(YFCDBContext ctx, YFCEntity aDBObject, boolean batchInsert){
		handleInsertAudit(ctx, (BASE)aDBObject, batchInsert);
	}

	protected void handleInsertAudit(YFCDBContext ctx, BASE aDBObject, boolean batch){
		// The auditor gets the event directly only when it is not already a listener on the
		// entity, so it is never told twice. Any audit failure is wrapped in YFCException.
		if (ctx.getAuditor() != null && !aDBObject.hasPropertyChangeListener(ctx.getAuditor())) {
			java.beans.PropertyChangeEvent pev = new java.beans.PropertyChangeEvent(aDBObject, "INSERTED", null, aDBObject);
			ctx.getAuditor().propertyChange(pev);
		}
		aDBObject.setDBContext(ctx);
		if(aDBObject.isAudited()){
			try {
				YFCAuditHandler oAuditHandler = YFCAuditHandler.getInstance();
				oAuditHandler.createAuditForNewRecord(ctx, aDBObject, getTableCode(), batch);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	protected void handleUpdateAudit(YFCDBContext ctx, BASE aDBObject, boolean batch){
		if (ctx.getAuditor() != null && !aDBObject.hasPropertyChangeListener(ctx.getAuditor())) {
			java.beans.PropertyChangeEvent pev = new java.beans.PropertyChangeEvent(aDBObject, "UPDATED", null, aDBObject);
			ctx.getAuditor().propertyChange(pev);
		}
		aDBObject.setDBContext(ctx);
		if(aDBObject.isAudited()){
			try {
				YFCAuditHandler oAuditHandler = YFCAuditHandler.getInstance();
				oAuditHandler.createAuditForUpdatedRecord(ctx, aDBObject, getTableCode(), batch);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	protected void handleDeleteAudit(YFCDBContext ctx, BASE aDBObject, boolean batch){
		if (ctx.getAuditor() != null && !aDBObject.hasPropertyChangeListener(ctx.getAuditor())) {
			java.beans.PropertyChangeEvent pev = new java.beans.PropertyChangeEvent(aDBObject, "DELETED", null, aDBObject);
			ctx.getAuditor().propertyChange(pev);
		}
		aDBObject.setDBContext(ctx);
		if(aDBObject.isAudited()){
			try {
				YFCAuditHandler oAuditHandler = YFCAuditHandler.getInstance();
				oAuditHandler.createAuditForDeletedRecord(ctx, aDBObject, getTableCode(), batch);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	protected void resetFlagsPostInsert(YFCEntity aDBObject) {
		aDBObject.setFlags(false);
		aDBObject.setLoadedFlags(true);
		aDBObject.setNewRecord(false);
	}

	private String sLockidKeyCol = null;

	/**
	 * The column name is cached once found. When no attribute is a lockid, null is returned and
	 * the scan repeats on every call.
	 */
	protected String getLockidColumn() {
		if (sLockidKeyCol == null) {
			for (Iterator i = getAttributeNames().iterator(); i.hasNext();) {
				String name = (String) i.next();
				Attribute a = getAttribute(name);
				if (a.isLockid)
					return sLockidKeyCol = a.columnName;
			}
		}
		return sLockidKeyCol;
	}

	public YFCElement distinctWithWhere(YFCDBContext YFCContext, PLTQueryBuilder sqlBuilder,int maxRowCount,Set<String> oAttributesForDistinct) {
		throw new UnsupportedOperationException("This method must be overridden");
	}

	/**
	 * @param newElem
	 * @param xmlGroupElem
	 * @param elementsCloned
	 */
	protected static void appendElement(YFCElement newElem,
			YFCElement xmlGroupElem, boolean elementsCloned) {
		// The deep-clone flag decides whether child elements are copied. The clone is imported
		// into the document of newElem before it is appended.
		YFCElement clonedElem = (YFCElement) xmlGroupElem
				.cloneNode(elementsCloned);
		YFCElement ne = (YFCElement) newElem.importNode(clonedElem);
		newElem.appendChild(ne);
	}

	/**
	 * This interface can be implemented in order to log sql statements.
	 *
	 */
	 public interface SQLLogger{
		public void sqlLog(String sql);
	}
	 
	 static SQLLogger sqlLogger = null;
	 private static boolean _suppressSQLComment = false;
	private static int randupto = 99;
	private static int keyInstanceNoOffset = 12;
	 private static final boolean escapeLikeClauses = YFCConfigurator.getInstance().getBooleanProperty("api.escape.like.clauses", true);

	/**
	 * The recorder is per thread. A thread that registers one must call
	 * unRegisterTransactionEntityRecorder, or the recorder stays attached to that thread.
	 */
	static private ThreadLocal<ITransactionEntityRecorder> recorderStore = new ThreadLocal<ITransactionEntityRecorder>();
	public static void registerTransactionEntityRecorder(ITransactionEntityRecorder recorder){
		recorderStore.set(recorder);
	}
	public static void unRegisterTransactionEntityRecorder(){
		recorderStore.remove();
	}
	
	/**
	 * Recording needs both config data tracing on the context and a recorder on the current
	 * thread.
	 */
	protected boolean isEntityTransactionRecorderEnabled(YFCDBContext ctx) {
		return ctx.isConfigDataTraceEnabled() && recorderStore.get() != null;
	}

	protected void sendEntityToTransactionRecorder(YFCDBContext ctx, String key, Object entityObjectOrList, boolean foundInCache) {
		if (isEntityTransactionRecorderEnabled(ctx)) {
			if (entityObjectOrList instanceof YFCEntity) {
				recorderStore.get().recordEntityObject(key, getTableName(), (YFCEntity) entityObjectOrList, foundInCache);
			} else if (entityObjectOrList instanceof List) {
				recorderStore.get().recordEntityList(key, getTableName(), (List) entityObjectOrList, foundInCache);
			}
		}
	}
		
	/** Used to allow tracking of data moved from one shard to a new shard **/
	private static PreviousShardResolver prevShardResolver = null;
	/**
	 * Returns the resolver being replaced, so a caller can put it back afterwards.
	 */
	public static PreviousShardResolver registerPreviousShardResolver(PreviousShardResolver newResolver) {
		PreviousShardResolver ret = prevShardResolver;
		prevShardResolver = newResolver;
		return ret;
	}
	
	/**
	 * Returns an empty list, never null, when no resolver is registered.
	 */
	public static Collection<String> getPreviousColonies(YFCDBContext ctx, YFCEntityDBHome pdbh, YFCElement elem) {
		if (prevShardResolver != null) {
			return prevShardResolver.getPreviousColonies(ctx, pdbh, elem);	
		} else {
			return Collections.emptyList();
		}
	}
	
	static private boolean validatePKPrefix = false;
	static {
		// The system property, when set, overrides the framework property.
		if (System.getProperty("yfs.validatePKPrefix") != null) {
			validatePKPrefix = Utils.isTrue(System.getProperty("yfs.validatePKPrefix"));
		} else {
			validatePKPrefix = YFCConfigurator.getInstance().getBooleanProperty("db.validatePKPrefix", true);
		}
	}
	static private final boolean validatePKPrefixWarn = "warn".equals(YFCConfigurator.getInstance().getProperty("db.validatePKPrefix.mode", "error"));

	/**
	 * Check that the given primary key value starts with the expected colony prefix based on where it will be stored.
	 * A failure is determined if this primary key should belong to a specific colony and that colony has a pk prefix
	 * defined, but the primary key does not begin with this prefix.
	 * This behavior is determined by the system property "yfs.validatePKPrefix" or, if that is not set,
	 * the framework property "db.validatePKPrefix".
	 * 
	 * If "db.validatePKPrefix" is FALSE, the validation is skipped.
	 * If "db.validatePKPrefix" is TRUE, the validation is enforced and an error will be thrown.
	 * If "db.validatePKPrefix.mode" is set to "warn" instead of the default error, then the framework will only log a warning.
	 * 
	 * @param primaryKey Value to check
	 * @param colonyPool Colony it SHOULD belong to - checks if storage expects this value to determine colony
	 */
	protected void validatePrimaryKey(String primaryKey, ColonyPool colonyPool) {
		// Validation is skipped when turned off, when colonies are disabled, or when the key or
		// pool is null.
		if (!validatePKPrefix || !ColonyUtil.isEnabled() || primaryKey == null || colonyPool == null) {
			return;
		}
		
		// Only pools whose key picks a colony, and which are not shared, are checked. A colony
		// without a prefix accepts any key.
		if (colonyPool.keyDeterminesColony() && !colonyPool.isShared()) {
			Colony colony = colonyPool.getColony();
			if (colony != null && colony.getPkPrefix() != null) {
				if (!primaryKey.startsWith(colony.getPkPrefix())) {
					YFCException ex = new YFCException("PLT0601");
					ex.setAttribute("PrimaryKey", primaryKey);
					ex.setAttribute("ExpectedPrefix", colony.getPkPrefix());
					// In warn mode the mismatch is logged and the key is still accepted.
					if (!validatePKPrefixWarn) {
						throw ex;
					} else {
						cat.error(ex);
					}
				}
			}
		}
	}
	
	public static YFCDocument getIndexTemplate(String sIndexName) {
		YFCDocument oTemplate = oIndexTemplates.get(sIndexName);
		// Two threads may both load a missing template; the later put replaces the earlier one. A
		// template that cannot be loaded stays uncached, so every call tries to load it again.
		if (oTemplate == null) {
			loadIndexTemplate(sIndexName);
			oTemplate = oIndexTemplates.get(sIndexName);
			if (oTemplate == null)
				return null;
		}
		YFCDocument ret = null;
		// The cached document is shared, so callers always get a copy and can never change the
		// cache. Copies are taken one at a time under the lock.
		synchronized (lock) {
			ret = oTemplate.getCopy();
		}
		return ret;
	}

	public YFCDocument getIndexTemplate() {
		throw new UnsupportedOperationException("This method must be overridden");
	}

	private static YFCDocument loadIndexTemplate(String sIndexName) {
		YFCDocument doc = null;
		try {
			// Templates are read from the classpath. A missing resource or a parse error gives
			// null.
			InputStream is = YFCEntityDBHome.class.getResourceAsStream("/com/pelmevel/shared/index/" + sIndexName + ".xml");
			if (is == null)
				return null;
			doc = YFCDocument.parse(is);
			oIndexTemplates.put(sIndexName, doc);
		} catch (IOException ioe) {
			cat.error(ioe);
			return null;
		} catch (SAXException sae) {
			cat.error(sae);
			return null;
		}
		return doc;
	}

	private static Object lock = new Object();
	
	public boolean isUsedForIndexing() {
		return false;
	}
	
	protected final void validateFeatureVersion(YFCEntity entity, String attrName, String... featureVersions){
		entity.validateFeatureVersion(attrName, featureVersions);
	}
	
	/**
	 * This method has to be overridden with the data publisher class extending
	 * YFCDatabaseDataPublisher to publish the concrete entity classes
	 * 
	 * @return name of the publisher class with package
	 */
	public String getDataPublisherClazz(){
		return null;
	}
	
	/**
	 * This method should be overriden to return true to enable data publishing
	 * of the concrete entity class
	 * 
	 * @return true if data publishing is enabled, else false
	 */
	public boolean isDataPublishEnabled(){
		return false;
	}
	
	/**
	 * This method sends the data from the concrete entity to the publisher class
	 * configured
	 * 
	 * @param ctx
	 * @param aDBObject
	 */
	protected void sendDataToPublisher(YFCDBContext ctx,YFCEntity aDBObject){
		cat.verbose("sending DB data to publisher");
		
		// preBatchInsert runs first and throws unless the subclass overrides it, so publishing
		// needs that override.
		preBatchInsert(ctx, aDBObject);
		
		YFCElement element = aDBObject.basicGetLoadedXML(YFCDocument.createDocument());
		
		ctx.getContextPublisher().store(aDBObject.getPrimaryKey(),element, this);
	}

	/**
	 * This property defines if we want to use transaction cache
	 */
	public static boolean isEntityTransactionCacheEnabled(){
		return entityTransactionCacheEnabled;
	}
	
}
