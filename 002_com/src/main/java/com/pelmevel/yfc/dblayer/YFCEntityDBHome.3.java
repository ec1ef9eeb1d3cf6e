package com.pelmevel.yfc.dblayer;

import com.ibm.icu.util.ULocale;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.collate.DBCollationConfig;
import com.pelmevel.yfc.dblayer.collate.PLTDBCollator;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for table homes; attributes maps XML attribute names to Attribute definitions used to build
 * SELECT and ORDER BY SQL.
 */
public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE> extends YFCObject implements
		YFCDatabaseTypes {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFCEntityDBHome.class);

	private Map attributes = new HashMap<>();
	private Set<String> attributeNames = new HashSet<>();
	public static int debug;
	static SQLLogger sqlLogger;

	/**
	 * Utility function used to convert an InputStream into byte array.
	 */
	public static byte[] getByteArray(InputStream in) {
		// A null stream yields null, not an empty array.
		if (in == null)
			return null;
		try {
			// Reads in 300-byte chunks until end of stream. The stream is not closed here.
			byte[] buf = new byte[300];
			int cread = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((cread = in.read(buf)) != -1)
				bos.write(buf, 0, cread);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new YFCException(e, "TODO -ERRORCODE");
		}
	}

	public static YFCDBException getYFCException(SQLException e, int dbType) {
		return getYFCException(null, e, dbType, null);
	}

	public static YFCDBException getYFCException(YFCDBContext ctx,
			SQLException e, int dbType, String tableCode) {
		int eCode = e.getErrorCode();
		String yfcCode = null;
		// For dbType 3 with error -4229, the chained exception replaces the original, so code
		// resolution, the YFCDBException cause and the deadlock check all use the next exception's
		// error code.
		if (dbType == 3 && eCode == -4229 && e.getNextException() != null) {
			e = e.getNextException();
			eCode = e.getErrorCode();
		}
		YFCDBException dbEx = null;
		dbEx = new YFCDBException(e);
		if (dbType == 8) {
			yfcCode = YFCErrorCodeResolver.getYFCCodeFromSqlState(e
					.getSQLState(), 8);
		} else {
			yfcCode = YFCErrorCodeResolver.getYFCCode(eCode, dbType);
		}
		// Deadlock error code is 60
		if (dbType == 1 && eCode == 60) {
			YFCDeadLockHandler oDeadLock = new YFCDeadLockHandler();
			oDeadLock.handleDeadLock(ctx, tableCode, e, dbEx);
		}

		if (!YFCCommon.isVoid(yfcCode)) {
			dbEx.setAttribute("ErrorCode", yfcCode);
		}
		if (YFCErrorCodeResolver.isYFCCode(yfcCode)) {
			YFCDBException e1 = dbEx;
			String errorMessage = YFCDBException
			.getDescription(null, yfcCode);
			// Falls back to the code itself when no description exists.
			errorMessage=errorMessage==null?yfcCode:errorMessage;
			dbEx.setAttribute("ErrorDescription",
					errorMessage);
		}
		if(ctx != null) {
			addIsolationLevelAttr(dbEx,ctx);
		}
		// Set even when tableCode is null.
		dbEx.setAttribute("TableName",tableCode);
		return dbEx;
	}

	/**
	 * Builds the where part of an SQL statement.
	 * 
	 */
	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCElement input) {
		return getWhereClauseNode(null, input);
	}

	public YFCQueryBuilder.EntityNode getWhereClauseNodePS(YFCElement input) {
		return getWhereClauseNodePS(null, input);
	}

	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCDBContext ctx, YFCElement input) {

		return getWhereClauseNode(ctx, input, false);
	}

	public YFCQueryBuilder.EntityNode getWhereClauseNodePS(YFCDBContext ctx, YFCElement input) {

		return getWhereClauseNode(ctx, input, true);
	}

	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCDBContext ctx, YFCElement input,
			boolean useQryBldr) {
		YFCQueryBuilder.EntityNode entityNode = null;
		return entityNode;
	}

	public String getOrderByClause(YFCElement input) {
		return getOrderByClause(null, input);
	}

	public String getOrderByClause(YFCDBContext ctx, YFCElement input) {
		if (input == null)
			return "";

		YFCElement e1 = input.getChildElement("OrderBy");
		// Accepts either a parent holding an OrderBy child or the OrderBy element itself.
		if (e1 == null && "OrderBy".equals(input.getTagName())) {
			e1 = input;
		}

		StringBuilder buff = new StringBuilder();
		boolean first = true;

		if (e1 != null) {
			String localeCode = e1.getAttribute("Locale");
			ULocale locale = null;
			if (localeCode != null) {
				locale = ULocale.createCanonical(localeCode);
				if (ctx == null) {
					cat.debug("Requested a Locale-sensitive OrderBy, "
							+ "but no ctx is available for table "
							+ this.getTableCode());
				}
			}
			// Without a Locale attribute the collator gets a null locale.
			PLTDBCollator collator = DBCollationConfig.getCollator(ctx, this,
					locale);

			Iterator i = e1.getChildren();
			while (i.hasNext()) {
				YFCElement e2 = (YFCElement) i.next();
				if (first) {
					buff.append(" ORDER BY ");
					first = false;
				} else
					buff.append(",");

				String tagName = e2.getTagName();
				if ("Extn".equals(tagName)) {
					// The separator for this child was already appended above, so the Extn helper
					// only adds commas between its own attributes.
					getOrderByForExtendedColumn(buff, collator, locale, e2);
					continue;
				}

				String sXMLName = e2.getAttribute("Name");
				if (!YFCCommon.isVoid(sXMLName)) {
					Attribute attr = getAttribute(sXMLName);
					if (attr != null) {
						// Ascending unless Desc reads true.
						boolean isAscending = !e2
								.getBooleanAttribute("Desc");

						String column = getTableCode() + "."
								+ attr.getColumnName();
						collator.formOrderBy(locale, buff, attr, column,
								isAscending);
					} else {
						// Throw an exception if we have a
						// non-existing
						// column
						throwInvalidColumnException(sXMLName);
					}
				}
			}
		}
		return buff.toString();
	}

	private void throwInvalidColumnException(String sXMLName)
			throws YFCException {
		YFCException e = new YFCException("YFC0015");
		e.setAttribute("Column", sXMLName);
		e.setAttribute("Table", getTableName());
		throw e;
	}

	private String getOrderByForExtendedColumn(StringBuilder buff,
			PLTDBCollator collator, ULocale locale, YFCElement extnOrderByEle) {
		YFCNodeList<YFCElement> olst = extnOrderByEle
				.getElementsByTagName("Attribute");
		for (int i = 0; i < olst.getLength(); i++) {
			YFCElement e2 = olst.item(i);
			String sXMLName = e2.getAttribute("Name");
			if (!YFCCommon.isVoid(sXMLName)) {
				// Extended attributes are stored under an "Extn_" prefix, e.g. Name "Color" is
				// looked up as "Extn_Color".
				sXMLName = "Extn_" + sXMLName;
				Attribute attr = getAttribute(sXMLName);
				if (attr != null) {
					if (i > 0)
						buff.append(",");

					String column = getTableCode() + "."
							+ attr.getColumnName();
					boolean isAscending = !e2.getBooleanAttribute("Desc");
					collator.formOrderBy(locale, buff, attr, column,
							isAscending);
				} else {
					// Throw an exception if we have a non-existing
					// column
					throwInvalidColumnException(sXMLName);
				}
			}
		}
		return buff.toString();
	}

	public void setLockTimeoutForNoWait(YFCDBContext ctx) throws YFCException{
		YFCQueryLockUtil.setLockTimeoutForNoWait(ctx,this);
	}
	public void resetLockTimeout(YFCDBContext ctx) throws YFCException{
		YFCQueryLockUtil.resetLockTimeout(ctx,this);
	}
	/**
	 * Counts the rows matching the given where clause.
	 */
	public int countWithWhere(YFCDBContext ctx, String whereClause) {
		// A suppressed history count returns 0 without running a query.
		if (suppressHistory(ctx, "countWithWhere"))
			return 0;
		String partitionId;
		partitionId = addFacts(ctx);
		// The isolation state is captured before switching to uncommitted reads and is restored in
		// finally, even when the count fails.
		Object isolationState = ctx.getIsolationLevelState();
		try {
			StringBuffer dseWhereClause=new StringBuffer();
			if (whereClause!=null)	dseWhereClause=new StringBuffer(whereClause);			
			// Data security extensions may rewrite the where clause in the buffer before it is
			// used; a null where clause becomes empty.
			if (applyDataSecurityExtensions((YFSContext)ctx)){
				YFCDSExtensionPointRegistry registry = YFCDSExtensionPointRegistry.getInstance();
				registry.invokeExtensions(ctx,"beforeCount",dseWhereClause,getTableName());
			}
			whereClause=dseWhereClause.toString();
			setIsolationLevelUncommited(ctx);
			int val = countWithWhereRS(ctx, whereClause);
			
			return val;
		} finally {
			ctx.resetIsolationLevelState(isolationState);
			cleanFacts(ctx, partitionId);
		}
	}
	public static void setIsolationLevelUncommited(YFCDBContext ctx){
		ctx.setIsolationLevel(1, 3, 6, 2, 5);
	}
	public static int getTransactionIsolationLevel(YFCDBContext ctx) {
		if(ctx.getDBType()==3||ctx.getDBType()==6
				||ctx.getDBType()==2||ctx.getDBType()==5){
			return ctx.getTransactionIsolation();
		}
		// -1 marks a database type whose isolation level is not tracked; resetIsolationLevel
		// ignores those same types.
		return -1;

	}
	public static void resetIsolationLevel(YFCDBContext ctx,
			int isolationLevel) {
		if (ctx.getDBType() == 3
				|| ctx.getDBType() == 6
				|| ctx.getDBType() == 2
				|| ctx.getDBType() == 5) {
			ctx.setTransactionIsolation(isolationLevel);
		}
	}

	public int countWithWhereRS(YFCDBContext ctx, String whereClause) {
		// The where clause is concatenated into the SQL verbatim, so it is checked before any
		// statement is built.
		PLTQueryBuilder.checkForIllegalStrings(whereClause);
		Statement statement = null;
		StringBuffer sbuf = null;
		String select =  null;
		try {
			statement = createStatementForCount(ctx);

			int dbtype = ctx.getDBType(this.getTableCode());
			if (dbtype == 5) {
				sbuf = new StringBuffer("SELECT "+getSQLComment()+" count(*) from ");
			} else {
				sbuf = new StringBuffer("SELECT "+getSQLComment()+" count(1) from ");
			}
			sbuf.append(getTableName());
			sbuf.append(' ');
			
			sbuf.append(getTableCode());

			sbuf.append("  ");
			sbuf.append(whereClause);
			select = sbuf.toString();
			startTimer(getClass().getName() + ".countWithWhereRS");
			sqlLog(select);
			ResultSet rs = statement.executeQuery(select);
			rs.next();
			int retVal = rs.getInt(1);
			
			rs.close();
			return retVal;
		} catch (SQLException ex) {			
			YFCDBException dbex = getYFCException(ctx,ex, ctx.getDBType(this.getTableCode()),this.getTableCode());
			if (sbuf != null) {
				dbex.setSqlStatement(sbuf.toString());
			}
			throw dbex;
		} finally {
			try {
				endTimer(getClass().getName() + ".countWithWhereRS", " ");
				statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void sqlLog(StringBuffer log) {
		sqlLog(log.toString());
	}

	public void sqlLog(String log) {
		log = "Executing sql [" + log;
		// PLT_PROPERTY queries are logged only at verbose level.
		if(!"PLT_PROPERTY".equals(getTableName()) || cat.isVerboseEnabled()) {
			cat.sqldebug(log);
		}
		// A registered SQLLogger takes precedence; stdout is used only when debug is above 50.
		if (sqlLogger != null)
			sqlLogger.sqlLog(log);
		else if (debug > 50)
			System.out.println(log);
	}

	protected void startTimer(String name) {
		if (cat.isVerboseEnabled())
			cat.beginTimer(name);
	}

	protected void endTimer(String name, String param) {
		if (cat.isVerboseEnabled())
			cat.endTimer(name);
	}

	protected Statement createStatementForSequence(YFCDBContext ctx, String sequenceName) throws SQLException{
			String partitionId = addFacts(ctx);
			String currentTableType = ctx.getPoolResolver().getTableType();
			// The connection comes from the table type configured for the sequence, not
			// necessarily the current pool's type.
			String tableType = ColonyConfig.getInstance().getTableTypeForSequence(sequenceName,currentTableType);
			Statement stmt = ctx.getConnectionForTableType(tableType).createStatement();
			setMaxRows(stmt, 1);
			setFetchSize(stmt);
			cleanFacts(ctx, partitionId);
			return stmt;
	}
	private Statement createStatementForCount(YFCDBContext ctx) throws SQLException {
		Statement stmt = createStatement(ctx, null);
		if (ctx.getQueryTimeout() > 0) {
			cat.verbose("query timeout set to : " + ctx.getQueryTimeout());
			stmt.setQueryTimeout(ctx.getQueryTimeout());
		}
		return stmt;
	}

	protected Statement createStatement(YFCDBContext ctx, ColonyPool pool)
			throws SQLException {
				String partition = addFacts(ctx);
				Statement stmt = ctx.getConnection(pool).createStatement();
				ctx.registerCurrentColonyPool(pool);
				// Statements from here default to a single row; createStatementForList raises the
				// limit afterwards.
				setMaxRows(stmt, 1);
				setFetchSize(stmt);
				cleanFacts(ctx, partition);
				return stmt;
	}

	protected Statement createStatementForWhere(YFCDBContext ctx)
			throws SQLException {
		String partition = addFacts(ctx);
		// Unlike createStatement, no row limit is set here.
		Statement stmt = ctx.getConnection().createStatement();
		ctx.registerCurrentColonyPool(null);
		setFetchSize(stmt);
		cleanFacts(ctx, partition);
		return stmt;
	}

	public Statement createStatementForList(YFCDBContext ctx, int maxRows)
			throws SQLException {
		Statement stmt = createStatement(ctx, null);
		if (ctx.getQueryTimeout() > 0) {
			cat.verbose("query timeout set to : " + ctx.getQueryTimeout());
			stmt.setQueryTimeout(ctx.getQueryTimeout());			
		}		
		setFetchSize(stmt);
		setMaxRows(stmt, maxRows);
		return stmt;
	}
        
	private PreparedStatement createPreparedStatementForList(YFCDBContext ctx,
            int maxRows, String sql) throws SQLException {
        PreparedStatement stmt = prepareCall(ctx, null, sql);
        if (ctx.getQueryTimeout() > 0) {
            stmt.setQueryTimeout(ctx.getQueryTimeout());
        }
        setFetchSize(stmt);
        setMaxRows(stmt, maxRows);
        return stmt;
	}

	protected PreparedStatement prepareCallForCount(YFCDBContext ctx, String sql) throws SQLException {
		 PreparedStatement ps= prepareCall(ctx, null, sql);
		 if (ctx.getQueryTimeout() > 0) {
			 ps.setQueryTimeout(ctx.getQueryTimeout());
	        }
		 return ps;
	}

	protected PreparedStatement prepareCall(YFCDBContext ctx, ColonyPool pool, String sql)
	throws SQLException {
String partition = addFacts(ctx);
PreparedStatement pstmt = ctx.getConnection(pool).prepareStatement(sql);
ctx.registerCurrentColonyPool(pool);
setFetchSize(pstmt);
cleanFacts(ctx, partition);
return pstmt;
}
	/**
	 * Loads the serialized attribute map from the given stream.
	 */
	protected void loadAttributes(InputStream in) {
		try {
			ObjectInputStream oin = new ObjectInputStream(in);
			Map map = (Map) oin.readObject();
			// Replaces the whole map with a synchronized wrapper; attributeNames becomes a live
			// view of its keys.
			attributes = Collections.synchronizedMap(map);
			populateAttributesMapForColumnName();
			attributeNames = attributes.keySet();
			oin.close();
		} catch (Exception ex) {
			throw new YFCException(ex);
		}

	}

	public String getSelectStmt(Set columns) {
		return getSelectStmt(columns, false);

	}

	public String getSelectStmt(Set columns, boolean getDistinctRecords) {
		if (columns == null) {
			return " SELECT "+getSQLComment()+" "+getIndexHint()+"  " + getTableCode()
					+ ".* FROM " + getTableCode() + " " + getTableName()
					+ "    ";
		}

		String tableCode = getTableCode();

		StringBuffer sbuf = new StringBuffer(" SELECT "+getSQLComment()+" "+getIndexHint()+"  ");
		if (getDistinctRecords) {
			sbuf.append(" DISTINCT ");
		}
		String pkcol = getPrimaryKeyColumn();
		boolean pkadded = false;
		String lockidcol = getLockidColumn();
		boolean lockidadded = false;
		Attribute attr;
		for (Iterator i = columns.iterator(); i.hasNext();) {
            // Keys of the columns set are looked up as attribute names. Unknown or virtual entries
            // are skipped without error.
            attr = (Attribute) attributes.get(i.next());
            if(attr ==null || attr.isVirtual()) continue;
            sbuf.append(tableCode);
            sbuf.append('.');
            sbuf.append(attr.getColumnName());
            sbuf.append(',');
			if (attr.primaryKey || attr.getColumnName().equalsIgnoreCase(pkcol))
				pkadded = true;
			if (attr.isLockid || attr.getColumnName().equalsIgnoreCase(lockidcol))
                lockidadded = true;
        }

		// The primary key and lock id are added only for non-DISTINCT selects, because extra
		// columns would change which rows count as distinct.
		if (!pkadded && pkcol != null && !getDistinctRecords) {
			sbuf.append(tableCode);
            sbuf.append('.');
            sbuf.append(pkcol);
            sbuf.append(',');
		}

		if (!lockidadded && lockidcol != null && !getDistinctRecords) {
			sbuf.append(tableCode);
            sbuf.append('.');
            sbuf.append(lockidcol);
            sbuf.append(',');
		}
		
        // Every appended column ends with ',', so dropping the last character removes the trailing
        // comma.
        sbuf.deleteCharAt(sbuf.length() - 1);
		sbuf.append("  FROM " + getTableCode() + " " + getTableName() + "         ");

		return sbuf.toString();
	}

	public void loadRest(YFCEntity entity) {
		HashSet columnsToGet = new HashSet();
		BitSet loadedFlags = entity.getLoadedFlags();
		StringBuffer whereClause = new StringBuffer(" WHERE ");
		List bindList = new ArrayList();
		for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
			String xmlName = (String) i.next();

			Attribute attr = (Attribute) attributes.get(xmlName);
			// Columns already loaded or virtual are not selected again; getSelectStmt still adds
			// the primary key and lock id columns.
			if (!loadedFlags.get(attr.getIndex()) && !attr.isVirtual())
				columnsToGet.add(xmlName);

				if (attr.isPrimaryKey()) {
					whereClause.append(getTableCode());
                      whereClause.append('.');
                      whereClause.append(attr.getColumnName());
					whereClause.append("=");
					whereClause.append("?");
					// Bind values are added in the same order as the "?" placeholders, which
					// setObjectsIntoPS relies on.
					bindList.add(new YFCAttrType(attr.getColumnName().toUpperCase(), entity.getAttrForXMLName(attr.getName()), attr.getJavaType()));
					whereClause.append(" AND ");
				}
			
				// The lock id is matched only when it is already loaded, so a row whose lock id
				// has changed since the load finds no row and raises the "Could not find entity"
				// exception below.
				if (("LOCK_ID".equalsIgnoreCase(attr.getColumnName()) || "LOCKID".equalsIgnoreCase(attr.getColumnName()))
						&& loadedFlags.get(attr.getIndex())) {
					whereClause.append(getTableCode());
					              whereClause.append('.');
					              whereClause.append(attr.getColumnName());
					whereClause.append("=");
					whereClause.append("?");
					bindList.add(new YFCAttrType(attr.getColumnName().toUpperCase(), entity.getAttrForXMLName(attr.getName()), attr.getJavaType()));
					whereClause.append(" AND ");
				}
		}
		
		//remove the extra " AND "
		whereClause.setLength(whereClause.length()-4);
		String select = getSelectStmt(columnsToGet) + " "
				+ whereClause.toString();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			startTimer(getClass().getName() + ".selectWithWhere");

			// Integer.MAX_VALUE removes the one-row cap set by createStatement; only the first row
			// is read.
			stmt = createPreparedStatementForList(entity.getDBContext(), Integer.MAX_VALUE, select);

            Object params[] = bindList.toArray();
            setObjectsIntoPS(entity.getDBContext(), stmt, params);
            sqlLog(getFullSQL(select, params, false));

            rs = stmt.executeQuery();
            if (rs.next()) {
				getObjectFromRS(entity.getDBContext(), rs, entity);
			} else {
				throw getYFCException(entity.getDBContext(), new SQLException(
						"Could not find entity ( probably changed lockid) [" + select
								+ "]"), entity.getDBContext().getDBType(getTableCode()), getTableCode());
			}
			rs.close();
		} catch (SQLException ex) {
			YFCDBException dbex = getYFCException(entity.getDBContext(),ex,entity.getDBContext().getDBType(getTableCode()),this.getTableCode());                         
			dbex.setSqlStatement(select);                    
			throw dbex;                         
		} finally {
			endTimer(getClass().getName() + ".selectWithWhere", " ");
			closeResultSet(rs);
			closeStatement(stmt);
		}

	}

}
