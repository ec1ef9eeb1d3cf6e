package com.pelmevel.yfc.dblayer;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE> extends YFCObject implements YFCDatabaseTypes {
	public static boolean isHintNeeded = false;

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCEntityDBHome.class);

   private static final boolean escapeLikeClauses;

	public int countWithWhereRS(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder) {
		Statement statement = null;
		StringBuffer sbuf = null;
		String select = null;
		try {
			int dbtype = ctx.getDBType(getTableCode());
			// DB type 5 counts with count(*), and every other type uses count(1).
			if (dbtype == 5) {
				sbuf = new StringBuffer("SELECT " + getSQLComment() + " count(*) from ");
			} else {
				sbuf = new StringBuffer("SELECT " + getSQLComment() + " count(1) from ");
			}
			sbuf.append(getTableName());
			sbuf.append(' ');
			// The table code is written as the alias, so the where clause can qualify columns with
			// it.
			sbuf.append(getTableCode());
			sbuf.append("  ");
			sbuf.append(pltQueryBuilder.getWhereClause());

			select = sbuf.toString();
			startTimer(getClass().getName() + ".countWithWhereRS");
			sqlLog(getFullSQL(select, pltQueryBuilder.getColumnValues(), false));

			if (pltQueryBuilder.isPreparedStatementStyle()) {
				statement = prepareCallForCount(ctx, select);
				setObjectsIntoPS(ctx, statement, pltQueryBuilder.getColumnValues());
				ResultSet rs = ((PreparedStatement) statement).executeQuery();
				// A count query returns exactly one row, so the result of next() is not checked.
				rs.next();
				int retVal = rs.getInt(1);
				rs.close();
				return retVal;
			} else {
				statement = createStatementForCount(ctx);
				ResultSet rs = statement.executeQuery(select);
				rs.next();
				int retVal = rs.getInt(1);
				rs.close();
				return retVal;
			}

		} catch (SQLException ex) {
			YFCDBException dbex = getYFCException(ctx, ex, ctx.getDBType(getTableCode()), getTableCode());
			// The SQL text is attached to the thrown exception without the bound values.
			dbex.setSqlStatement(sbuf.toString());
			throw dbex;
		} finally {
			// The timer is ended and the statement is closed on every path. Failures here are only
			// printed, so they never replace the result or the exception in flight.
			try {
				endTimer(getClass().getName() + ".countWithWhereRS", " ");
				if (statement != null)
					statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

  /**
	 * Adds a condition into the where clause provided for the given attribute in the db home to the attributes collection
	 * 
	 * @param pltBuilder
	 *            The where clause
	 * @param value1
	 *            The value for the attribute
	 * @param value2
	 *            The second value for the attribute if "BETWEEN" is the comparison key
	 * @param op
	 *            The logical operator - EQ, VOID, NOTVOID, FLIKE, ELIKE, LIKE, BETWEEN, ISNULL, NOTNULL, LE, GE, LT,
	 *            GT, NE
	 * @param colName
	 *            the attribute name
	 * @param type
	 *            the attribute type
	 * @param notFirst
	 *            whether the condition is joined to a preceding one
	 * @param condOper
	 *            the operator joining the condition to the preceding one
	 */
	public static boolean addCondition(PLTQueryBuilder pltBuilder, Object value1, Object value2, String op, String colName,
			String type, boolean nullable, boolean tsEnabled, boolean notFirst, String condOper) {

		// Uses the builder's current db home with no CHAR flag, so the virtual default check can
		// still apply.
		return addCondition(pltBuilder.getCurrentDBHome(), pltBuilder, value1, value2, op, colName, type, nullable,
				tsEnabled, notFirst, condOper, null);

	}

   public static String escapeForLike(String val, boolean[] requiresEscape) {
      if (escapeLikeClauses == false) {
         return val;
      }

      // Copies nothing until the first '%', '_' or '\' is found, then escapes that one and every
      // later one. For example "a_b%" becomes "a\_b\%". Input with none of these comes back as the
      // same string.
      int i = 0;
      while (i < val.length()) {
         char c = val.charAt(i);
         switch (c) {
            case '%':
            case '_':
            case '\\':
                requiresEscape[0] = true;
                StringBuilder buff = null;
                buff = new StringBuilder(val.length() + 5);
                buff.append(val.substring(0, i));
                for (int j = i; j < val.length(); j++) {
                   char c2 = val.charAt(j);
                   switch (c2) {
                      case '%':
                      case '_':
                      case '\\':
                        buff.append('\\').append(c2);
                         break;
                      default:
                        buff.append(c2);
                   }
                }
                return buff.toString();
         }
         i++;
      }
      return val;
   }

   public static String getEscapeSuffixForLike()
   {
      // DB type 4 gets no ESCAPE clause. Every other type names backslash as the escape character,
      // to match escapeForLike.
      if (YFCCommon.getDefaultDBType() == 4)
         return "";
      return " ESCAPE '\\' ";
   }

   /**
    * Adds a condition into the where clause provided for the given attribute in the db home to the
    * attributes collection
    *
    * @param pltBuilder
    *           The where clause
    * @param value1
    *           The value for the attribute
    * @param value2
    *           The second value for the attribute if "BETWEEN" is the comparison key
    * @param op
    *           The logical operator - EQ, VOID, NOTVOID, FLIKE, ELIKE, LIKE, BETWEEN, ISNULL,
    *           NOTNULL, LE, GE, LT, GT, NE
    * @param colName
    *           the attribute name
    * @param type
    *           the attribute type
    * @param notFirst
    *           whether the condition is joined to a preceding one
    * @param condOper
    *           the operator joining the condition to the preceding one
    * @param isCharField This indicates if the DB Field is a CHAR datatype. Value passed is true for CHAR, false otherwise.
    */
    public static boolean addCondition(PLTQueryBuilder pltBuilder, Object value1, Object value2, String op, String colName,
            String type, boolean nullable, boolean tsEnabled, boolean notFirst, String condOper, boolean isCharField) {

        // Passes no db home, so the virtual default value check never applies on this path.
        return addCondition(null, pltBuilder, value1, value2, op, colName, type, nullable, tsEnabled, notFirst,
                condOper, Boolean.valueOf(isCharField));

    }

   /**
    * Adds a condition into the where clause provided for the given attribute in the db home to the attributes collection
    * 
    * @param dbHome
    *           The db home
    * @param pltBuilder
    *           The where clause
    * @param value1
    *           The value for the attribute
    * @param value2
    *           The second value for the attribute if "BETWEEN" is the comparison key
    * @param op
    *           The logical operator - EQ, VOID, NOTVOID, FLIKE, ELIKE, LIKE, BETWEEN, ISNULL, NOTNULL, LE, GE, LT,
    *           GT, NE
    * @param colName
    *           the attribute name
    * @param type
    *           the attribute type
    * @param notFirst
    *           whether the condition is joined to a preceding one
    * @param condOper
    *           the operator joining the condition to the preceding one
    * @param isCharField This indicates if the DB Field is a CHAR datatype. Value passed is true for CHAR, false otherwise.
    */

   public static boolean addCondition(YFCEntityDBHome dbHome, PLTQueryBuilder pltBuilder, Object value1, Object value2, String op,
         String colName, String type, boolean nullable, boolean tsEnabled, boolean notFirst, String condOper, Boolean isCharField)
   {

      StringBuffer strBuff = new StringBuffer();
      String sqlOP = null;
      // This one-element array is an out parameter for escapeForLike. It is only ever set to true,
      // and then the ESCAPE suffix follows the placeholder.
      boolean addEscapeSuffix[] = new boolean[1];
      addEscapeSuffix[0] = false;
      boolean retVal = false;

      // Text Search Changes
      // Get Value of Search Option Global Setting
      String runTimeParam = YFCConfigurator.getInstance().getProperty("yfs.db.textsearch");

      // Get the Value of The CATSEARCH/CONTEXT Global Setting (Oracle Only)
      String indexType = YFCConfigurator.getInstance().getProperty("yfs.db.textsearch.oracle.contexttype");
      // End Of Text Search Changes

      boolean addSecond = false;
      String secondSQLOP = null;

      if ("EQ".equals(op)) {
         sqlOP = "=";
      } else if ("NOTVOID".equals(op)) {
         sqlOP = "!=";
         // set the value to a empty "String"
         value1 = "";
      } else if ("VOID".equals(op)) {
         sqlOP = "=";
         // set the value to a empty "String"
         value1 = "";
      } else if ("GE".equals(op)) {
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
         // Text Search Changes
         if (Utils.isTrue(runTimeParam) && tsEnabled) {
            int dbType = resolveTextSearchDBType();
            // The multi-DB check comes before the DB type, so multi-DB setups always use CONTAINS.
            if (ColonyUtil.isMultiDBTypeEnabled() || dbType == 3) {
               sqlOP = "CONTAINS";
               value1 = "%" + value1;
            } else if (1 == dbType) {

               if ("CONTEXT".equalsIgnoreCase(indexType)) {
                  sqlOP = "CONTAINS";
                  value1 = "%" + value1;
               } else {
                  sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);

               }

            } else if (2 == dbType) {
               // SQL Server
               // For time begin we will use LIKE query instead of CONTAINS
                  sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
            } else {
               // For Any Other Database
               sqlOP = "LIKE";
               value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
            }

         } else {
         sqlOP = "LIKE";
            value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
         }
         // End Of Text Search Changes
      } else if ("LIKE".equals(op)) {
         if (Utils.isTrue(runTimeParam) && tsEnabled) {

            int dbType = resolveTextSearchDBType();
            // CONTAINS values are not passed through escapeForLike, so no ESCAPE suffix is added
            // for them.
            if (ColonyUtil.isMultiDBTypeEnabled() || 2 == dbType
                  || 3 == dbType) {
               sqlOP = "CONTAINS";
               if (2 == dbType) {
                  // Type 2 gets a trailing "*" with no leading wildcard. The other CONTAINS forms
                  // wrap the value in '%'.
                  value1 = value1 + "*";
               } else {
                  value1 = "%" + value1 + "%";
               }
            } else if (1 == dbType) {

            if ("CTXCAT".equalsIgnoreCase(indexType)) {
                  // Static and shared by all homes and threads. It is set to true here, and
                  // nothing in this class sets it back to false.
                  isHintNeeded = true;
                  sqlOP = "CATSEARCH";
                  value1 = value1 + "*";
            } else if ("CONTEXT".equalsIgnoreCase(indexType)) {
               sqlOP = "CONTAINS";
               value1 = "%" + value1 + "%";
            } else {
                  sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";

            }
         } else {
               // For Any Other Database
               sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
            }

         } else {
         sqlOP = "LIKE";
            value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
         }
         // End Of Text Search FLAGS
      } else if ("BETWEEN".equals(op)) {
         addSecond = true;
         sqlOP = ">=";
         secondSQLOP = "<=";
      } else if ("ISNULL".equals(op)) {
         sqlOP = " IS NULL ";
         addSecond = false;
      } else if ("NOTNULL".equals(op)) {
         sqlOP = " IS NOT NULL ";
         addSecond = false;
      } else {
         // An unknown operator fails with the operator and column attached. Nothing has been
         // appended to the builder yet.
         YFCException yex = new YFCException("YFC0007");
         yex.setAttribute("QueryType", op);
         yex.setAttribute("ColumnName", colName);
         throw yex;
      }

      if ("ISNULL".equals(op) || "NOTNULL".equals(op)) {
         strBuff.append(colName);
         strBuff.append(' ');
         strBuff.append(sqlOP);
         strBuff.append(' ');
         retVal = true;
      }
      // VOID and NOTVOID compare against the empty string set above. For every other operator, a
      // void value1 adds no comparison.
      if (!YFCCommon.isVoid(value1) || "NOTVOID".equals(op) || "VOID".equals(op)) {

         // Text Search Changes
         if (!"CONTAINS".equals(sqlOP) && !"CATSEARCH".equals(sqlOP)) {
         strBuff.append(colName);
         strBuff.append(' ');
         strBuff.append(sqlOP);
         strBuff.append(' ');

         } else {
            strBuff.append(sqlOP);
            strBuff.append(' ');
            strBuff.append("(");
            strBuff.append(colName);
            strBuff.append(",");
         }
         // End Of Text Search Changes

         pltBuilder.getAttributeValueList().add(
               new PLTQueryBuilder.YFCAttrTypeRef(dbHome,colName.toUpperCase(), value1, type, true, isCharField));
       // Each "?" appended here pairs with the value just added to the attribute value list, and
       // the BETWEEN upper bound adds its own pair below. Placeholders and values must stay in the
       // same order, or values bind to the wrong columns.
       strBuff.append(" ").append("?").append(" ");
         if (addEscapeSuffix[0])
        strBuff.append(getEscapeSuffixForLike());

         // Text Search Changes
         if ("CONTAINS".equals(sqlOP) || "CATSEARCH".equals(sqlOP)) {
            int dbType = resolveTextSearchDBType();

            // The closing text must match the opening chosen above, and resolveTextSearchDBType is
            // read again here. Multi-DB gives "CONTAINS (col, ?) > 0", type 3 gives "= 1", CTXCAT
            // gives "CATSEARCH (col, ?,null) > 0", and type 2 only closes the parenthesis.
            if (ColonyUtil.isMultiDBTypeEnabled()) {
               strBuff.append(") > 0");
            } else if (3 == dbType) {
               strBuff.append(")");
               strBuff.append(" ");
               strBuff.append("=");
               strBuff.append(" ");
               strBuff.append("1");
            } else if (1 == dbType) {

               if ("CTXCAT".equalsIgnoreCase(indexType)) {
                  strBuff.append(",");
                  strBuff.append("null");
                  strBuff.append(")");
                  strBuff.append(" ");
                  strBuff.append(">");
                  strBuff.append(" ");
                  strBuff.append("0");
               } else {
                  strBuff.append(")");
                  strBuff.append(" ");
                  strBuff.append(">");
                  strBuff.append(" ");
                  strBuff.append("0");
               }

            } else if (2 == dbType) {
               strBuff.append(")");
               strBuff.append(" ");
            }
         }
         // End Of Text Search Changes
         strBuff.append(" ");

         retVal = true;
      }
      // BETWEEN treats each bound as optional. For 5 and 10 this yields "col >= ? AND col <= ?".
      // With only value2 it yields just "col <= ?", and the AND is written only when value1 was
      // present.
      if (addSecond && !YFCCommon.isVoid(value2)) {
         if (!YFCCommon.isVoid(value1)) {
            strBuff.append(" AND ");
         }

         strBuff.append(colName);
         strBuff.append(" ");
         strBuff.append(secondSQLOP);
         strBuff.append(" ");

         pltBuilder.getAttributeValueList().add(
               new PLTQueryBuilder.YFCAttrTypeRef(dbHome,colName.toUpperCase(), value2, type, true, isCharField));
         strBuff.append(" ").append("?").append(" ");
         strBuff.append(" ");
         retVal = true;
      }

      // nullable columns may need an additional IS NULL / IS NOT NULL clause,
      // e.g. for NE or when the value equals the attribute's virtual default value

      if (nullable) {

         Attribute attr = null;
         if (dbHome != null) {
            // Strips any alias prefix before the lookup, so "O.ORDER_NO" becomes "ORDER_NO". With
            // no db home, attr stays null and the virtual default check is skipped.
            attr = dbHome.getAttributeForColumnName(colName.substring(colName.lastIndexOf('.') + 1).trim());
         }

         boolean isVirtualDefVal = false;
         if (attr != null && attr.isNullable()) {

				if ("String".equalsIgnoreCase(type)
						&& YFCCommon.equals(String.valueOf(value1), attr.getVirtualDefaultValue())) {
            isVirtualDefVal = true;
         }
         }

         // Only String values equal to the attribute's virtual default value get here. EQ then
         // also matches rows where the column is NULL, and NE leaves those rows out.
         if (isVirtualDefVal && ("NE".equals(op) || "EQ".equals(op))) {
            cat.verbose("YFCEntityDBHome:Checking VirtualDefaultValue for Attribute:" + attr.getName() + " with value:" + value1);
            if ("EQ".equals(op))
               strBuff.append("OR ").append(colName).append(" IS NULL ");
            else
               strBuff.append("AND ").append(colName).append(" IS NOT NULL ");
            retVal = true;
         }

         // Otherwise NE also matches NULL rows, because a plain "<>" comparison never matches a
         // NULL column.
         if (!isVirtualDefVal && "NE".equals(op)) {
            strBuff.append(" OR " + colName + " IS NULL ");
            if (!retVal) {
               retVal = true;
            }
         }
      }
      if (nullable && "NOTVOID".equals(op)) {
         strBuff.append(" OR " + colName + " IS NOT NULL ");
         if (!retVal) {
            retVal = true;
         }
      }
      // Fragments are wrapped only when something was appended. For example, with condOper "AND":
      // " AND ( col = ?  ) ". When retVal is false, an empty string is appended.
      if (notFirst && retVal) {
         strBuff.insert(0, " " + condOper + " ( ");
         strBuff.append(" ) ");
      } else if (retVal) {
         strBuff.insert(0, " ( ");
         strBuff.append(" ) ");
      }

      // Set on every call, even when nothing was appended.
      pltBuilder.setEscapeNoncompatibleCharCheck(true);
      pltBuilder.append(strBuff.toString());
      return retVal;

   }

   /**
    * Resolve the DB Type to be used for the purpose of Text Search Related Query Generation.
    * 
    * @return int db Type
    */
   private static int resolveTextSearchDBType() {

      int dbType;
      // DB type forced by configuration, otherwise the default DB type
      String forceDbType = YFCConfigurator.getInstance().getProperty("yfs.dblogin.dbtype");
      // A configured DB type wins over the default, compared case-insensitively. ORACLE maps to 1,
      // DB2 to 3, and SQLSERVER or SQL_SERVER to 2.
      if ("ORACLE".equalsIgnoreCase(forceDbType)) {
         dbType = 1;
      } else if ("DB2".equalsIgnoreCase(forceDbType)) {
         dbType = 3;
      } else if ("SQLSERVER".equalsIgnoreCase(forceDbType) || "SQL_SERVER".equalsIgnoreCase(forceDbType)) {
         dbType = 2;
      } else {
         dbType = YFCCommon.getDefaultDBType();
      }

      return dbType;

   }

	/**
	 * Identifies whether this home is a history home whose db operations can be suppressed
	 */
	protected boolean isHistory() {
		return false;
	}
	
	/**
	 * Will check if the properties to suppress history are set for the call
	 */
	protected boolean suppressHistory(YFCDBContext ctx, String method) {
		// Only history homes can be suppressed.
		if (!isHistory())
			return false;
		YFCSuppressHistoryStruct struct = new YFCSuppressHistoryStruct(method, this,
				false);
		YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx,
				"YFCEntityDBHome.EP_SUPPRESS_HISTORY", struct);
		// An extension can force suppression, but it cannot prevent it.
		if (struct.suppressHistory)
			return true;
		if (ColonyUtil.isEnabled()) {
			String colony = ctx.getPoolResolver().getColonyId();
			String colonyProp = "yfs.api.history.disable.colony." + colony;
			String colonyPropVal = Manager.getProperty("yfs", colonyProp);
			// A non-empty colony-level value overrides the global setting either way.
			// Boolean.valueOf treats anything but "true" as false, so "no" turns suppression off
			// even when the global setting is on.
			if (!YFCCommon.isStringVoid(colonyPropVal)) {
				if (Boolean.valueOf(colonyPropVal))
					return true;
				else
					return false;
			}
		}
		// An absent property reads as false.
		if (Boolean.valueOf(Manager.getProperty("yfs", "yfs.api.history.disable"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets case-insensitive search mode for the column.<br>
	 * <br>
	 * The precedence order of getting the value would be column, table and global.
	 * Once there is a value at higher precedence, the lower precedence would be ignored.
	 * If values for all the precedences are null or empty, the mode is ENABLED.
	 * 
	 * <br><b>Example:</b><br>
	 * {<br>
	 * &nbsp;&nbsp;.<br>
	 * &nbsp;&nbsp;.<br>
	 * &nbsp;&nbsp;CaseInsensitiveSearch.Mode=ENABLED <b>(global, lowest precedence)</b><br>
	 * &nbsp;&nbsp;YFS_EVENT.CaseInsensitiveSearch.Mode=IGNORE_NON_ASCII <b>(table, middle precedence)</b><br>
	 * &nbsp;&nbsp;YFS_EVENT.EVENT_KEY.CaseInsensitiveSearch.Mode=DISABLED <b>(column, highest precedence)</b><br>
	 * &nbsp;&nbsp;.<br>
	 * &nbsp;&nbsp;.<br>
	 * }<br>
	 * 

	 * @param sColumnName
	 * 			Column name
	 * @return Mode of performing case-insensitive search
	 */
	protected final String getCaseInsensitiveSearchMode(
			final String sColumnName) {
		String sColumnLevel = YFCConfigurator.getInstance().getProperty(
				getTableName() + "." + sColumnName + ".CaseInsensitiveSearch.Mode");
		if (!isVoid(sColumnLevel)) {
			return sColumnLevel;
		}
		String sEntityLevel = YFCConfigurator.getInstance().getProperty(
				getTableName() + ".CaseInsensitiveSearch.Mode");
		if (!isVoid(sEntityLevel)) {
			return sEntityLevel;
		}
		String sGlobalLevel = YFCConfigurator.getInstance().getProperty(
				"CaseInsensitiveSearch.Mode");
		if (!isVoid(sGlobalLevel)) {
			return sGlobalLevel;
		}
		return "ENABLED";
	}
	
	/**
	 * The entity argument is ignored, and the whole pending batch is executed.
	 */
	public void executeBatch(YFCDBContext ctx, YFCEntity aDBObject) throws YFCDBException {
		executeBatch(ctx);
	}

	public void executeBatch(YFCDBContext ctx) throws YFCDBException {
		// A suppressed history home rejects the batch instead of silently skipping it.
		if (suppressHistory(ctx, "executeBatch"))
			throw new YFCException("YCP0441");
		if (cat.isVerboseEnabled())
			cat.beginTimer("executeBatch");
		
		// The partition pushed here is always popped in the finally block, even when a batch
		// fails.
		String partitionId = ctx.getPoolResolver().pushPartition("executeBatch");
		try {
			ctx.getPoolResolver().addFact("TableName", getTableCode());
			
			// Inserts always run before updates, and updates before deletes.
			processInsertBatch(ctx);

			processUpdateBatch(ctx);

			processDeleteBatch(ctx);
		} finally {
			ctx.getPoolResolver().popPartition(partitionId);
			
			if (cat.isVerboseEnabled())
				cat.endTimer("executeBatch");
		}
	}
}
