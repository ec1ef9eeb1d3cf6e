package com.pelmevel.yfc.dblayer;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Home object for the entity layer in {@linkplain com.pelmevel.yfc.dblayer}
 */
public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE> extends YFCObject implements YFCDatabaseTypes {
    public static boolean isHintNeeded = false;

    public String getUniqueKey(YFCDBContext ctx, String serviceName) throws YFCDBException {
    	return getUniqueKey(ctx); 
    }

    public String getUniqueKey(YFCDBContext ctx) throws YFCDBException {
        String stmt  = "";
		String retVal = "";

        String dummyTableName = "";
		String pSeqName = "SEQ_YFS_TABLE_KEY";
        int dbID = ctx.getDBType(getTableCode());
		if (dbID == 2) {
  			stmt = "DECLARE @key VARCHAR(24); exec yfs_sp_getkey @key OUTPUT; select @key";
		} else if (dbID == 3 || dbID == 6) {
			dummyTableName = "SEQ_YFS_TABLE_KEY";
			stmt = "select concat(substr(char(CURRENT TIMESTAMP),1,19),char(NEXTVAL FOR " + pSeqName + ")) from SYSIBM.SYSDUMMY1";
		} else if (dbID == 1) {
			dummyTableName = "SEQ_YFS_TABLE_KEY";
			stmt  = 	"SELECT " + getSQLComment()  + " TO_CHAR(sysdate,'YYYYMMDDHH24MISS')|| TO_CHAR(" +  dummyTableName + ".NEXTVAL) from DUAL";
		} else if (dbID == 7) {
			stmt = "select {fn replace({fn replace( {fn replace ({ fn CONVERT( { fn now() },SQL_CHAR)} , ':' , '')}, '-','')},' ','')} || {fn CONVERT(SEQ_YFS_TABLE_KEY.nextval,SQL_CHAR)}";
		} else if (dbID == 8) {
			stmt = "values ( substr(cast (CURRENT_TIMESTAMP AS CHAR(40)),1,19) || (cast ( next value for SEQ_YFS_TABLE_KEY as char(20))))";
		} else if (dbID == 5) {
			dummyTableName = "SEQ_YFS_TABLE_KEY";
			stmt = "select replace(replace(replace(CURRENT YEAR to SECOND,':',''),'-',''),' ','') || " + dummyTableName + ".NEXTVAL  from systables where tabid = 1";
		} else if (dbID == 9) {
			return new SimpleDateFormat("yyyyMMddHHmmssSSS").format( new Date()) + String.format("%09d", (long)(Math.random() * 1000000000));
		} else if (dbID == 10) {
			return new SimpleDateFormat("yyyyMMddHHmmssSSS").format( new Date()) + String.format("%09d", (long)(Math.random() * 1000000000));
		}

		Statement updateStmt = null;
		ResultSet insertRs = null;
		Statement deleteStmt = null;
		Statement createStmt = null;
		ResultSet createRs = null;
		try {
			createStmt = createStatementForSequence(ctx, pSeqName);
			
			ColonyPool lastColonyPool = ctx.getLastColonyPool();

			if ((dbID == 2) && ctx.useGeneratedKeysForSqlServer()) {
				createStmt.execute(stmt);
				createRs = createStmt.getGeneratedKeys();
			} else {
			    createRs = createStmt.executeQuery(stmt);
			}
			createRs.next();
			retVal = createRs.getString(1);

			if (dbID == 8) {
				StringBuffer inSBuf  = new StringBuffer(retVal);
				replace(inSBuf, "-", "");
				replace(inSBuf, ".", "");
				replace(inSBuf, ":", "");
				replace(inSBuf, " ", "");
				retVal = inSBuf.toString().trim();
			}
			else if (dbID == 3 || dbID == 6) {
				StringBuffer inSBuf  = new StringBuffer(retVal);
				replace(inSBuf, "-", "");
				replace(inSBuf, ".", "");
				replace(inSBuf, " ", "");
				retVal = inSBuf.toString().trim();
			}
			retVal = addInstanceNoSuffix(new StringBuffer(retVal));
			retVal = addColonyPrefix(ctx,new StringBuffer(retVal));
			retVal = addKeyTypePrefix(ctx, new StringBuffer(retVal),lastColonyPool);
			return retVal;

		} catch (SQLException ex) {
			YFCDBException dex = new YFCDBException(ex);
			// Retrieve Isolation level attribute
			addIsolationLevelAttr(dex, ctx);
			throw dex;
		} finally {
			try {
				if (insertRs != null) {
					insertRs.close();
				}
				if (updateStmt != null) {
					updateStmt.close();
				}
				if (deleteStmt != null) {
					deleteStmt.close();
				}
				if (createRs != null) {
					createRs.close();
				}
				if (createStmt != null) {
					createStmt.close();
				}
			} catch (SQLException e1) {
				YFCDBException ex = new YFCDBException(e1);
				throw ex;
			}
		}
    }

		// This is to give more context
	private static void addIsolationLevelAttr(YFCDBException ex, YFCDBContext ctx) {
		try {
			if (ctx != null) {
				if (ctx.getConnection() != null) {
					addIsolationLevelAttr(ex, ctx.getConnection());
				}
			}
		} catch (Exception e) {
			//No handling required
		}
	}

	// This is to give more context
	private static void addIsolationLevelAttr(YFCDBException ex, Connection conn) {
		try {
			String isol = conn.getTransactionIsolation()+"";
			ex.setAttribute("TransactionIsolationLevel", isol);
		} catch (Exception e) {
			//No handling required
		}
	}


	/**
	* Replace string in the input string with another string
	*/
	private static void replace(StringBuffer inStr, String sStrToFind, String sStrToReplace) {
	    int iPos = inStr.toString().indexOf(sStrToFind);

	    while (iPos != -1 ) {
	        inStr.replace(iPos, iPos + sStrToFind.length(), sStrToReplace);
	        iPos = inStr.toString().indexOf(sStrToFind, iPos + sStrToReplace.length());
	    }
	}

	public static String escapeSqlReservedChars(String inputStr) {

		String retVal = "";
		int dbType = YFCCommon.getDefaultDBType();
		if (YFCCommon.isVoid(inputStr) || ((inputStr.indexOf('\'') == -1) && (!((dbType == 4) && (inputStr.indexOf('\\') != -1))))) {
        		retVal = inputStr;
        	} else {
	       		StringBuffer strBuf = new StringBuffer();
        		for (int i=0; i<inputStr.length(); i++) {
        			strBuf.append(inputStr.charAt(i));
				if (inputStr.charAt(i) == '\'') {
					strBuf.append('\'');
				}
				if (dbType == 4 ) {
					if (inputStr.charAt(i) == '\\') {
						strBuf.append('\\');
					}
				}
        		}
			retVal = strBuf.toString();
        	}
        	return retVal;
	}

	public static String fixDBString( String inputStr ) {
		if (inputStr == null) {
			inputStr = " ";
    		}
		String retVal = null;
    		retVal = escapeSqlReservedChars(inputStr);
    		if (retVal != null) {
    			retVal = retVal.trim();
    			retVal =  (retVal.length() == 0) ? " " : retVal;
		}
		return retVal;
	}

	public static String fixDBString( String inputStr, boolean forceUpper ) {
		if (inputStr == null) {
			inputStr = " ";
    		}
    		String retVal = null;
    		retVal = escapeSqlReservedChars(inputStr);
    		if (retVal != null) {
    			retVal = retVal.trim();
    			if (forceUpper)
    				retVal = retVal.toUpperCase();
    			retVal =  (retVal.length() == 0) ? " " : retVal;
    		}
	        return retVal;
	}

	/**
	* Use fixDBStringForPS if binds are used
	*/
	public static String fixDBStringForPS( String inputStr ) {
		if (inputStr == null) {
			inputStr = " ";
    		} else {
	    		inputStr = inputStr.trim();
    			inputStr =  (inputStr.length() == 0) ? " " : inputStr;
		}
		return inputStr;
	}

	public static String fixDBStringForPS( String inputStr, boolean forceUpper ) {
		if (inputStr == null) {
			inputStr = " ";
    		} else {
			if (forceUpper) {
		    		inputStr = inputStr.trim().toUpperCase();
			} else {
	    			inputStr = inputStr.trim();
			}
	    		inputStr =  (inputStr.length() == 0) ? " " : inputStr;
    		}
    		return inputStr;
	}

	public static String getDBCacheHashKey(Object[] args) {
		if (args == null || args.length == 0) {
			return String.valueOf(System.currentTimeMillis());
		} else {
        		StringBuffer retval = new StringBuffer();
        		for( int i = 0 ; i< args.length ; i++ )
        			retval.append(args[i]);
        		return retval.toString();
		}
	}

	public static void closeResultSet (ResultSet rs) throws YFCDBException
	{
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException ex) {				
				BaseUtil.noop();
			}
		}
	}

	public static void closeStatement (Statement stmt) throws YFCDBException
	{
		if(stmt != null){
			try {
				stmt.close();
			} catch (SQLException ex) {
				YFCDBException dex = new YFCDBException(ex);
				try {
				    if(stmt != null){
					    // Retrieve Isolation level attribute
					    addIsolationLevelAttr(dex, stmt.getConnection());
				    }
				} catch (SQLException e) {
					BaseUtil.noop();
				}				
				throw dex;
			}
		}
	}


	/**
	* Reset Isolation Level to Read committed
	**/
	protected static void resetIsolationLevel(Connection conn) throws YFCDBException {
		if( conn != null) {
			try {
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			}
			catch(SQLException ex) {
				YFCDBException dex = new YFCDBException(ex);
				throw dex;
			}
		}
	}

	public static void resetIsolationLevel(YFCDBContext ctx) throws YFCDBException {
		if( (ctx.getDBType() == 3) || (ctx.getDBType() == 2)) {
			ctx.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		}
	}

	public static boolean addCondition(StringBuffer sbuf, String value,
			String op, String colName, String type) {
		return addCondition(sbuf, value, null, op, colName, type);
	}
	public static boolean addCondition(StringBuffer sbuf, String value1,
			String value2, String op, String colName, String type) {

		return addCondition(sbuf, value1, value2, op, colName, type, false);
	}

	public static boolean addCondition(StringBuffer sbuf, String value,
			String op, String colName, String type, boolean nullable) {
		return addCondition(sbuf, value, null, op, colName, type, nullable);
	}
	public static boolean addCondition(StringBuffer sbuf, String value1,
			String value2, String op, String colName, String type, boolean nullable) {

		return addCondition(sbuf, value1, value2, op, colName, type, nullable, false);
	}
	public static boolean addCondition(StringBuffer sbuf, String value1,
			String value2, String op, String colName, String type, boolean nullable, boolean tsEnabled) {
	  String sqlOP = null;
	  boolean[] addEscapeSuffix = {false};

	  boolean retVal = false;
	  String runTimeParam = YFCConfigurator.getInstance().getProperty("yfs.db.textsearch");
	  String indexType= YFCConfigurator.getInstance().getProperty("yfs.db.textsearch.oracle.contexttype");

	  boolean addSecond = false;
	  String secondSQLOP = null;
	  if ("EQ".equals(op)) {
	    sqlOP = "=";
	  } else if ("NOTVOID".equals(op)) {
	    sqlOP = "!=";
	    value1 = "";
	  } else if ("VOID".equals(op)) {
	    sqlOP = "=";
	    value1 = "";
	  }
	  //GE and LE do not expect two values
	  else if ("GE".equals(op)) {
	    sqlOP = ">=";
	  } else if ("LE".equals(op)) {
	    sqlOP = "<=";
	  } else if ("GT".equals(op)) {
	    sqlOP = ">";
	  } else if ("LT".equals(op)) {
	    sqlOP = "<";
	  } else if ("NE".equals(op)) {
	    sqlOP = "<>";
	  } else if ("FLIKE".equals(op)) {
	    sqlOP = "LIKE";
	    value1 = escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
	  } else if ("ELIKE".equals(op)) {
	  	if (Utils.isTrue(runTimeParam) && tsEnabled) {
			int dbType = resolveTextSearchDBType();
			if (ColonyUtil.isMultiDBTypeEnabled() || 3 == dbType) {
				sqlOP = "CONTAINS";
					value1 = "%"+value1;
            }
            else{                            
                if ( 1 == dbType )
                {
                	if ("CONTEXT".equalsIgnoreCase(indexType)){
						sqlOP = "CONTAINS";
						value1 = "%"+value1;
					}else{
						sqlOP = "LIKE";
						value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
					}
                } else if( 2 == dbType ) {
                    sqlOP = "LIKE";
                    value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix); 
                 } else {
                	 sqlOP = "LIKE";
                	 value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
                }
            }
        }else{
        	sqlOP = "LIKE";
        	value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
        }

	} else if ("LIKE".equals(op)) {
		if (Utils.isTrue(runTimeParam) && tsEnabled) 
		{
			int dbType = resolveTextSearchDBType();
			if(ColonyUtil.isMultiDBTypeEnabled() || 2 == dbType || 3 == dbType) {
				sqlOP = "CONTAINS";
				if( 2 == dbType ) {
					value1 = value1 + "*";
				} else {
					value1 = "%" + value1 + "%";
					
				}
			} else {
				if ( 1 == dbType) {
					if ("CTXCAT".equalsIgnoreCase(indexType)){
						isHintNeeded = true;
						sqlOP = "CATSEARCH";
						value1 = value1 + "*";
					}else if("CONTEXT".equalsIgnoreCase(indexType)){
						sqlOP = "CONTAINS";
						value1 = "%"+value1 + "%";
					}else{
						sqlOP = "LIKE";
						value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
					}
				} else {
					sqlOP = "LIKE";
					value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
				}
			}
		}else {
			sqlOP = "LIKE";
			value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
		}
	}  else if ("BETWEEN".equals(op)) {
	    addSecond = true;
	    sqlOP = ">=";
	    secondSQLOP = "<=";
	  }
	  else if ("ISNULL".equals(op)) {
	    sqlOP = " IS NULL ";
	    addSecond = false;
	  }
	  else if ("NOTNULL".equals(op)) {
	    sqlOP = " IS NOT NULL ";
	    addSecond = false;
	  }
	  else{
		  YFCException yex = new YFCException("YFC0007");
		  yex.setAttribute("QueryType", op);
		  yex.setAttribute("ColumnName",colName);
		  throw yex;
	  }

	  // Determine if the single quot is required
	  boolean isQuoted = false;
		if ("String".equals(type) ){
			isQuoted = true;
		}
	  if(( "ISNULL".equals(op) || "NOTNULL".equals(op))) {
	    sbuf.append(colName);
	    sbuf.append(' ');
	    sbuf.append(sqlOP);
	    sbuf.append(' ');
	    retVal = true;
	  }

	  if (YFCCommon.isVoid(value1) && !("NOTVOID".equals(op) || "VOID".equals(op))) {
	    // Do nothing.
	  } else {
		if( "CONTAINS".equals(sqlOP) || "CATSEARCH".equals(sqlOP) ){
			sbuf.append(sqlOP);
			sbuf.append(' ');
			sbuf.append("(");
			sbuf.append(colName);
			sbuf.append(",");
		}else if( ("ISNULL".equals(op) || "NOTNULL".equals(op)) && (type.equals("YTimestamp") || type.equals("YDate") ||
						type.equals("YTime"))){
			// do nothing
		}else{
			sbuf.append(colName);
			sbuf.append(' ');
			sbuf.append(sqlOP);
			sbuf.append(' ');
		}
	    if(( "ISNULL".equals(op) || "NOTNULL".equals(op)) && (type.equals("YTimestamp") || type.equals("YDate") ||
						type.equals("YTime"))) {
			// do nothing
	    } else {
	    	if (isQuoted) {
	    		int dbType = resolveTextSearchDBType();
	    		if ((ColonyUtil.isMultiDBTypeEnabled() || 2 == dbType|| 3 == dbType) && "CONTAINS".equals(sqlOP)) {
			    		sbuf.append('\'');
					sbuf.append('"');
					sbuf.append(fixDBString(value1));
					sbuf.append('"');
					sbuf.append('\'');
	    		} else {
				    sbuf.append('\'');
				    sbuf.append(fixDBString(value1));
				    sbuf.append('\'');
					if(addEscapeSuffix[0]){
						sbuf.append(getEscapeSuffixForLike());
					}
	    		}
			} else {
				sbuf.append(value1);
			}
		}

		if( "CONTAINS".equals(sqlOP) || "CATSEARCH".equals(sqlOP) ){
			int dbType = resolveTextSearchDBType();
			if ( ColonyUtil.isMultiDBTypeEnabled() ) {
				sbuf.append(") > 0");
			} else if( 3 == dbType ) {
				sbuf.append(")");
				sbuf.append(" ");
				sbuf.append("=");
				sbuf.append(" ");
				sbuf.append("1");
			}else if( 1 == dbType ){
				if("CTXCAT".equalsIgnoreCase(indexType)){
					sbuf.append(",");
					sbuf.append("null");
					sbuf.append(")");
					sbuf.append(" ");
					sbuf.append(">");
					sbuf.append(" ");
					sbuf.append("0");
				}else{
					sbuf.append(")");
					sbuf.append(" ");
					sbuf.append(">");
					sbuf.append(" ");
					sbuf.append("0");
				}
			}else if( 2 == dbType) {
				sbuf.append(")");
				sbuf.append(" ");
			}
		}
	    sbuf.append(" ");
	    retVal = true;
	  }
	  if ((addSecond) && (!YFCCommon.isVoid(value2))) {
	    if (!YFCCommon.isVoid(value1)) sbuf.append(" AND ");
	    sbuf.append(colName);
	    sbuf.append(' ');
	    sbuf.append(secondSQLOP);
	    sbuf.append(' ');
	    if (isQuoted) {
		    sbuf.append('\'');
			    sbuf.append(fixDBString(value2));
		    sbuf.append('\'');
		}
		else
		    sbuf.append(value2);
	    sbuf.append(" ");
	    retVal = true;
	  }
	  if( nullable && "NE".equals(op)){
		  sbuf.append(" OR "+colName+" IS NULL ");
		  if( !retVal)
		  	retVal = true;
	  }
	  if( nullable && "NOTVOID".equals(op)){
		  sbuf.append(" AND "+colName+" IS NOT NULL ");
		  if( !retVal)
		  	retVal = true;
	  }
	  return retVal;
	}
 
	public static String getString(Reader reader) {
		if (reader == null)
			return null;
		try {
			char[] cbuf = new char[300];
			int cread = 0;
			StringWriter swr = new StringWriter();
			while((cread = reader.read(cbuf)) != -1) {
				swr.write(cbuf, 0, cread);
			}
			return swr.toString();
		} catch (IOException ex) {
			throw new YFCException(ex, "TODO -ERRORCODE");
		}
	}

}
