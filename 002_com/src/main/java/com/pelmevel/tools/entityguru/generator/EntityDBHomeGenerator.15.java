package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import java.util.Iterator;

/**
 * Writes the Java source of the DB home methods for one entity through the inherited out writer.
 * Every generate method reads entity, so it must be set before any of them runs.
 */
public class EntityDBHomeGenerator extends EntityGenerator {
	Entity entity = null;
	
	/**
	 * Emits four overloads, with a where string or a PLTQueryBuilder, each with or without forUpd
	 * and wait. Each resolves the query group to a column set and passes it to selectWithWhere.
	 */
	public void generateSelectWithWhereForQueryGroup () {
	
		String className = entity.getClassName();
		
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,String queryGroupName)" );
		out.tab();
		out.println("throws YFCDBException {");
		out.untab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx, aWhereClause, columns);");
		out.println("}");
		out.println(2);	
		
		// The forUpd and wait overloads are emitted without a throws clause.
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause, boolean forUpd, boolean wait,String queryGroupName){");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx,aWhereClause, forUpd, wait,columns);");
		out.untab();
		out.println("}");
		out.println(2);	
	
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder queryBuilder,String queryGroupName)" );
		out.tab();
		out.println("throws YFCDBException {");
		out.untab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx, queryBuilder, columns);");
		out.println("}");
		out.println(2);	
		
		out.println("public " + className + " selectWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder queryBuilder, boolean forUpd, boolean wait,String queryGroupName){");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return selectWithWhere(ctx,queryBuilder, forUpd, wait,columns);");
		out.untab();
		out.println("}");
		out.println(2);	
	}

	/**
	 * Emits three listWithWhere wrappers that restrict the selected columns to the named query
	 * group. Only the first one gets a generated doc comment.
	 */
	void generateListWithWhereForQueryGroup() {
		out.println("/**");
		out.println(" * Select a List of Items given a Where Clause ");
		out.println(" * @param aWhereClause the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @return the list of items.");
		out.println(" */");
		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,String sOrderBy , List aList, int aMaxRows,String queryGroupName) ");
		out.println("throws YFCDBException {");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx , aWhereClause , sOrderBy, aList , aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);	
		
		out.println("public List listWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,int aMaxRows,String queryGroupName) ");
		out.tab();
		out.println("throws YFCDBException {");
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return listWithWhere( ctx, aWhereClause, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);

		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,String aWhereClause,List aList, int aMaxRows,String queryGroupName){ ");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx,aWhereClause, aList, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);
	}

	/**
	 * Same as generateListWithWhereForQueryGroup, but the where clause comes from a
	 * PLTQueryBuilder.
	 */
	void generateListWithWhereForPSForQueryGroup() {
		out.println("/**");
		out.println(" * Select a List of Items given in pltQryBuilder object. ");
		out.println(" * @param pltQryBuilder containing the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @return the list of items.");
		out.println(" */");
		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String sOrderBy , List aList, int aMaxRows,String queryGroupName) ");
		out.println("throws YFCDBException {");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx , pltQryBuilder , sOrderBy, aList , aMaxRows,columns);");
		out.untab();	
		out.println("}");
		out.println(2);	

		
		out.println("public List listWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,String queryGroupName) ");
		out.tab();
		out.println("throws YFCDBException {");
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("return listWithWhere( ctx, pltQryBuilder, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);
		
		out.println("public void listWithWhereForQueryGroup(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows,String queryGroupName){ ");
		out.tab();
		out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");
		out.println("listWithWhere(ctx,pltQryBuilder, aList, aMaxRows,columns);");
		out.untab();
		out.println("}");
		out.println(2);
	}
	
	void generatePKSelectForQueryGroup() {	
			
		try {
			
			out.println(2);
			String[] pks = entity.getPrimaryKey();
			// The leading println(2) has already run. An entity without a primary key still gets
			// that output but none of the PK methods.
			if( pks == null || pks.length == 0) {
				return;
			}
		
			String structName = entity.getClassName();
		
			StringBuffer declParams = new StringBuffer();
			StringBuffer callParams = new StringBuffer();
		
			// declParams and callParams carry the key columns in primary key order. Two keys of
			// types String and int named x and y give "String x,int y" and "x,y".
			for ( int i = 0 ; i < pks.length ; i++) {
				Attribute a = entity.getAttribute(pks[i]);
				declParams.append( (i!=0 ? ",":"") +  a.getJavaType() + " " + a.getVariableName() );
				callParams.append( (i!=0 ? ",":"")+ a.getVariableName() );
			}
		
			out.println("public "+ structName + "  selectWithPKForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPK(ctx,"+callParams.toString()+",columns);" );
			out.untab();
			out.println("}");
			out.println(2);

			out.println("public "+ structName + "  selectWithPKForUpdForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPKForUpd(ctx,"+callParams.toString()+",columns);" );
			out.untab();
			out.println("}");
			out.println(2);

			out.println("public "+ structName + "  selectWithPKForUpdWaitForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPKForUpdWait(ctx,"+callParams.toString()+",columns);" );
			out.untab();
			out.println("}");
			out.println(2);

		
			// The overload taking forUpd and wait is emitted as private, so callers outside the
			// generated class use the three public variants.
			out.println("private "+ structName + "  selectWithPKForQueryGroup(YFCDBContext ctx,"+declParams.toString()+",boolean forUpd,boolean wait,String queryGroupName) throws YFCDBException {");
			out.tab();
			out.println("Set columns = getColumnSetForQueryGroup(queryGroupName);");	
			out.println("return selectWithPK(ctx,"+callParams.toString()+",forUpd,wait,columns);" );
			out.untab();
			out.println("}");
			out.println(2);

		} catch ( Exception e ) {
			YFCException yex = new YFCException (e);	
			yex.setAttribute("ErrorInSelectWithPK", entity.getTableName() );
			throw yex;
		}
	}

	/**
	 * Emits a method that renders the insert as text with the values inline, for logging. The
	 * columns and values follow attribute order, skipping virtual attributes.
	 */
	private void generateGetSQLLogForInsertNoKeyGen() {
		
		StringBuffer colNames = new StringBuffer();
		
		Iterator i = entity.attributeIterator();
		while(i.hasNext()) {
			
			Attribute col = (Attribute)i.next();

			if(col.isVirtual()) {
				continue;
			}

			colNames.append(col.getColumnName() + ",");

		}
		// There must be at least one non-virtual attribute. With none, colNames is empty and
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		colNames.deleteCharAt(colNames.length()-1);
		
		out.println("protected String getSQLLogForInsertNoKeyGen(YFCEntity entity) { ");
		String baseClass = entity.getClassName();

		out.tab();
		out.println(baseClass + "Base aDBObject = (" + baseClass + "Base)entity;");
		out.println("StringBuffer istmt = new StringBuffer(\"PREPARED STATEMENT - INSERT \").append(getSQLComment()).append(\" INTO \" ).append( getTableName()).append(\"("+ colNames.toString() + ") values\");");
		out.println("istmt.append(\" ( \");");		
		boolean first = true;
		// This second pass must use the same iterator order and the same virtual filter as the
		// first one. Otherwise the logged values no longer line up with the column list.
		Iterator i1 = entity.attributeIterator();
		while(i1.hasNext()) {
			
			Attribute col = (Attribute)i1.next();

			if(col.isVirtual()) {
				continue;
			}
			String colval = getColumnValue(col);

			// Only the first value gets no leading comma. String, YTime, YDate and YTimestamp
			// values are wrapped in single quotes. For a String column then an int column this
			// emits istmt.append("'").append(v1).append("'"); and istmt.append("," ).append(v2);.
			// Here v1 and v2 are the expressions from getColumnValue.
			if(!first) {

				if(col.getJavaType().equals("String") || col.getJavaType().equals("YTime") || col.getJavaType().equals("YDate") || col.getJavaType().equals("YTimestamp")){
					colval = "\",\" ).append(\"'\").append("+ colval + ").append(\"'\"";
				}
				else{
					colval = "\",\" ).append(" + colval;
				}

			}
			else {
				// A first, unquoted column keeps colval unchanged, emitting istmt.append(v1);.
				if(!(col.getJavaType().equals("String") || col.getJavaType().equals("YTime") || col.getJavaType().equals("YDate") || col.getJavaType().equals("YTimestamp"))){
				}
				else{
					colval = "\"\'\").append("+ colval + ").append(\"'\"";
				}
				
			}
			first = false;

			out.println("istmt.append(" + colval + ");");
		}				

		out.println("istmt.append(\"  ) \");");
		out.println(" return istmt.toString();");

		out.untab();
		out.println(" }");
	}
	private void generateGetPreparedStatementForUpdate()
    {
        // lockId is looked up once. It decides which column takes the lock branch and supplies its
        // column name there.
        Attribute lockId = entity.getAttribute("LockId");
        out.println((new StringBuilder()).append("private void getPreparedStatementForUpdate(").append(entity.getClassName()).append("Base aDBObject, Long newLockid, StringBuffer updclause, StringBuffer updclauseLog) { ").toString());
        out.tab();
        // The emitted "?" placeholders appear in attribute order and only under the flag and null
        // checks below. JDBC binds positionally, so whatever sets the values must follow the same
        // order and the same conditions.
        for(Iterator i = entity.attributeIterator(); i.hasNext();)
        {
            Attribute col = (Attribute)i.next();
            if(col.isVirtual())
                continue;
            String varName = col.getVariableName();
            // The unbraced ifs nest by dangling-else. CreateTS, CreateProgId and CreateUserId emit
            // nothing at all. Primary key columns are skipped. Only the LockId column, when the
            // entity has one, takes the final else branch. Every other column gets a SET fragment
            // guarded by its change flag. Adding braces carelessly changes which columns are
            // updatable.
            if(col.getName().compareToIgnoreCase("CreateTS") != 0 && col.getName().compareToIgnoreCase("CreateProgId") != 0 && col.getName().compareToIgnoreCase("CreateUserId") != 0)
                if(col.isPrimaryKey())
                    continue;
                else
				if(YFCCommon.isVoid(lockId) || col.getName().compareToIgnoreCase("LockId") != 0)
                {
                    // CLOB columns with a String Java type are kept out of this branch. They reach
                    // the CLOB branch further down, which logs a placeholder instead of the text.
                    if(col.getJavaType().equals("String") && !"CLOB".equals(col.getType()))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        if(col.isNullable())
                        {
                            // Every fragment starts with a comma, so the assembled updclause
                            // begins with one before the first column.
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" == null) {").toString());
                            out.tab();
                            out.println("updclauseLog.append(\" null \");");
                            out.untab();
                            out.println("} else { ");
                            out.tab();
                            out.println("updclauseLog.append('\\'');");
                            out.println((new StringBuilder()).append("updclauseLog.append(fixDBString(aDBObject.").append(varName).append(",").append(col.isInUpperCaseOnly()).append("));").toString());
                            out.println("updclauseLog.append('\\'');");
                            out.untab();
                            out.println("}");
                        } else
                        {
                            // For a non-nullable String the column is left out of the update when
                            // the value is null, even if its flag is set.
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" != null ) {").toString());
                            out.tab();
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            out.println("updclauseLog.append('\\'');");
                            // An empty non-nullable String is logged as a single space between
                            // quotes rather than as ''.
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(".length() != 0 ) { ").toString());
                            out.tab();
                            out.println((new StringBuilder()).append("updclauseLog.append(fixDBString(aDBObject.").append(varName).append(",").append(col.isInUpperCaseOnly()).append("));").toString());
                            out.untab();
                            out.println("} else { ");
                            out.tab();
                            out.println("updclauseLog.append(' ');");
                            out.untab();
                            out.println("}");
                            out.println("updclauseLog.append('\\'');");
                            out.untab();
                            out.println("}");
                        }
                        out.untab();
                        out.println("}");
                    } else
                    if(col.getJavaType().equals("YDate") || (col.getJavaType().equals("YTimestamp") || (col.getJavaType().equals("YTime"))))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        if(col.isNullable())
                        {
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            // The emitted date check uses YFCCommon.isVoid rather than == null, so
                            // both conditions lead to " null " in the log.
                            out.println((new StringBuilder()).append("if ( YFCCommon.isVoid(aDBObject.").append(varName).append(") ) {").toString());
                            out.tab();
                            out.println("updclauseLog.append(\" null \");");
                            out.untab();
                            out.println("} else {");
                            out.tab();
                            out.println((new StringBuilder()).append("updclauseLog.append(formatTimestamp(aDBObject.").append(varName).append("));").toString());
                            out.untab();
                            out.println("}");
                        } else
                        {
                            out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" != null ) {").toString());
                            out.tab();
                            out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                            out.println();
                            out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                            out.println((new StringBuilder()).append("updclauseLog.append(formatTimestamp(aDBObject.").append(varName).append("));").toString());
                            out.untab();
                            out.println("}");
                        }
                        out.untab();
                        out.println("}");
                    } else
                    if(col.getType().equals("boolean"))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println();
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                        out.println((new StringBuilder()).append("updclauseLog.append('\\'');updclauseLog.append(aDBObject.").append(varName).append("?'1':'0');updclauseLog.append('\\'');").toString());
                        out.untab();
                        out.println(" } ");
                    } else
                    if("CLOB".equals(col.getType()))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        // CLOB and BLOB contents are never written to the log; a fixed marker
                        // stands in for the value.
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = 'A-Clob-Value'\");").toString());
                        out.untab();
                        out.println("}");
                    } else
                    if("BLOB".equals(col.getType()))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = 'A-Blob-Value'\");").toString());
                        out.untab();
                        out.println("}");
                    } else
                    if(col.isNullable() && ("Double".equals(col.getJavaType()) || "Long".equals(col.getJavaType())))
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println();
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                        out.println((new StringBuilder()).append("if ( aDBObject.").append(varName).append(" == null ) {").toString());
                        out.tab();
                        out.println("updclauseLog.append(\" null \");");
                        out.untab();
                        out.println("} else {");
                        out.tab();
                        if("Double".equals(col.getJavaType()))
                            out.println((new StringBuilder()).append("updclauseLog.append(YFCDoubleUtils.roundOff(aDBObject.").append(varName).append(".doubleValue(),").append(col.getDecimalDigits()).append("));").toString());
                        else
                            out.println((new StringBuilder()).append("updclauseLog.append(aDBObject.").append(varName).append(");").toString());
                        out.untab();
                        out.println("}");
                        out.untab();
                        out.println("}");
                    } else
                    {
                        out.println((new StringBuilder()).append("if ( aDBObject.flags.get(").append(col.getFlagId()).append(") ) {").toString());
                        out.tab();
                        out.println((new StringBuilder()).append("updclause.append(\",").append(col.getColumnName()).append(" = ? \");").toString());
                        out.println();
                        out.println((new StringBuilder()).append("updclauseLog.append(\",").append(col.getColumnName()).append(" = \");").toString());
                        // The case-insensitive test matches both the Double wrapper and the
                        // primitive double. Only the wrapper needs doubleValue() before rounding.
                        if("DOUBLE".equalsIgnoreCase(col.getJavaType()))
                        {
                            if("Double".equals(col.getJavaType()))
                                out.println((new StringBuilder()).append("updclauseLog.append(YFCDoubleUtils.roundOff(aDBObject.").append(varName).append(".doubleValue(),").append(col.getDecimalDigits()).append("));").toString());
                            else
                                out.println((new StringBuilder()).append("updclauseLog.append(YFCDoubleUtils.roundOff(aDBObject.").append(varName).append(",").append(col.getDecimalDigits()).append("));").toString());
                        } else
                        {
                            out.println((new StringBuilder()).append("updclauseLog.append(aDBObject.").append(varName).append(");").toString());
                        }
                        out.untab();
                        out.println("}");
                    }
                } else
                {
                    out.println((new StringBuilder()).append("updclause.append(\",").append(lockId.getColumnName()).append(" = ? \");").toString());
                    // newLockid, when given, is used as is. Otherwise the next value comes from
                    // the object's current lock id. The value is only written to the log here; the
                    // clause gets a placeholder.
                    out.println("long lockTmp = newLockid == null ? getNextLockId(aDBObject.".concat(String.valueOf(String.valueOf(varName))).concat(") : newLockid.longValue();"));
                    out.println((new StringBuilder()).append("updclauseLog.append(\",").append(lockId.getColumnName()).append("=\").append( Long.toString(lockTmp));").toString());
                }
        }

        out.untab();
        out.println(" } ");
        out.println(2);
    }

    /**
     * Emits a delete keyed on the primary key columns. It also matches on the lock id when the
     * object carries one.
     */
    private void generateGetPreparedStatementForDelete()
    {
        out.println();
        out.println("@Override");
        out.println("protected PreparedStatement getPreparedStatementForDelete(YFCDBContext ctx, YFCEntity aDBObject) throws SQLException {");
        out.tab();
        out.println("StringBuffer deleteStmt = new StringBuffer(\"DELETE \").append(getSQLComment()).append(\"  FROM \").append(getTableName()).append(\" WHERE \");");
        // The LOCKID placeholder, when present, comes before the key placeholders. Binding must
        // put the lock id first.
        out.println("if(aDBObject.getLockid() != YFCEntity.NO_LOCKID){");
        out.tab();
        out.println("deleteStmt.append(\" LOCKID = ? AND \");");
        out.untab();
        out.println("}");
        // This expects a non-empty primary key, unlike generatePKSelectForQueryGroup, which
        // returns early when there is none.
        String pks[] = entity.getPrimaryKey();
        for(int i = 0; i < pks.length; i++)
        {
            Attribute col = entity.getAttribute(pks[i]);
            if(i != 0)
                out.println("deleteStmt.append(\" AND \");");
            out.println((new StringBuilder()).append("deleteStmt.append(\" ").append(col.getColumnName()).append("= ? \");").toString());
        }

        out.println("return prepareCall(ctx, aDBObject.getResolvedPool(), deleteStmt.toString());");
        out.untab();
        out.println("}");
    }

    private void generateInsertPreparedStatementString()
    {
        out.println();
        out.println("protected String getInsertPreparedStatementString() {");
        out.tab();
        StringBuffer colNames = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for(Iterator i = entity.attributeIterator(); i.hasNext();)
        {
            Attribute col = (Attribute)i.next();
            if(col.isVirtual())
                continue;
            colNames.append(col.getColumnName() + ",");
            values.append("?,");
        }

        // Columns and placeholders come from the same pass. Three non-virtual columns A, B, C give
        // "(A,B,C) values (?,?,?)". The order must match getSQLLogForInsertNoKeyGen and the value
        // binding. An entity with no non-virtual column throws here, as in the log method.
        colNames.deleteCharAt(colNames.length() - 1);
        values.deleteCharAt(values.length() - 1);
        out.println("String insertStmt = \"INSERT  \"+getSQLComment()+\"  INTO \"+getTableName()+\"(" + colNames.toString() + ") " +
                "values (" + values.toString() + ")\";");
        out.println("return insertStmt;");
        out.untab();
        out.println("}");
    }

    /**
     * The emitted insert is prepared on the object's resolved pool.
     */
    private void generateGetPreparedStatementForInsert()
    {
        out.println("protected PreparedStatement getPreparedStatementForInsert(YFCDBContext ctx, YFCEntity aDBObject) throws SQLException {");
        out.tab();
        // The insert text is built only in getInsertPreparedStatementString. Overriding that
        // method changes what gets prepared.
        out.println("String insertStmt = getInsertPreparedStatementString();");
        out.println("return prepareCall(ctx, aDBObject.getResolvedPool(), insertStmt);");
        out.untab();
        out.println("}");

    }
}
