package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.yfc.util.YFCCommon;
import java.util.Iterator;

// Writes the source of an entity's DB home class: default values, list queries,
// result set mapping and column handling.
public class EntityDBHomeGenerator extends EntityGenerator {

	/**
	 * This must be set before any generate method runs, because every generator dereferences it.
	 */
	Entity entity = null;

	/**
	 * Emits code that assigns a field its default only while the field still equals its Java init
	 * value, so values already set are kept. Default values are written verbatim as Java source.
	 */
	void generateSetDefaults() {
		String structName = entity.getClassName();
		out.println("protected void setDefaults(YFCDBContext ctx, " + structName + "Base obj)  {");
		out.tab();
		Iterator i = entity.attributeIterator();
		while (i.hasNext()) {
			Attribute col = (Attribute)i.next();
			String type = col.getJavaType();
			String varName = col.getVariableName();
			String defaultValue = col.getJavaDefaultValue();
			if (!isVoid(defaultValue)) {
				out.println("if ( obj." + varName + " == " + col.getJavaInitValue()+") {");
				out.tab();
				// Long and Double defaults are boxed through valueOf unless the default is the
				// literal null. For example, Long with default 5 emits "obj.x = Long.valueOf(5);".
				if ("Long".equals(type) || "Double".equals(type)) {
					if("null".equals(defaultValue)){
						out.println("obj." + varName + " = " + defaultValue + ";");

					}
					else{
						out.println("obj." + varName + " = " + type + ".valueOf("
								+ defaultValue + ");");
					}
				}
				else {
					out.println("obj." + varName + " = " + defaultValue + ";");
				}
				out.untab();
				out.println("}");
				
			}else if ( !isVoid(col.getCaseSensitiveAttribute()) ){
				Attribute caseSensitiveAttribute = col.getCaseSensitiveAttribute();
				String sDefaultValue = caseSensitiveAttribute.getJavaDefaultValue();
				if ( !isVoid(sDefaultValue) ){
					out.println("if ( obj." + varName + " == " + col.getJavaInitValue()+") {");
					out.tab();
					out.println("obj." + varName + " = " + sDefaultValue.toLowerCase() + ";");
					out.untab();
					out.println("}");
				}
			}

		}
		out.untab();
		out.println("}");
	}

	void generateListWithWhere() {		
		
		out.println("/**");
		out.println(" * Select a List of Items given a Where Clause ");
		out.println(" * @param aWhereClause the where clause.");
		out.println(" * @param aMaxRows the maximum no of rows to retrieve.");
		out.println(" * @return");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String orderBy , List aList, int aMaxRows)");
		out.println(" */");
		out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,String orderBy , List aList, int aMaxRows) ");
		out.println("throws YFCDBException {");
		out.println("\tlistWithWhere(ctx,aWhereClause,orderBy,aList,aMaxRows,null);");
		out.println("}");
		out.println();		
		
		out.println("/**");
		out.println(" * ");
		out.println(" * @param ctx");
		out.println(" * @param aWhereClause");
		out.println(" * @param sOrderBy");
		out.println(" * @param aList");
		out.println(" * @param aMaxRows");
		out.println(" * @param columns");
		out.println(" * @throws YFCDBException");
		out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,String sOrderBy , List aList, int aMaxRows,Set columns)");
		out.println(" */");
		out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,String sOrderBy , List aList, int aMaxRows,Set columns) ");
		out.println("throws YFCDBException {");
		out.tab();
			out.println("String orderBy = sOrderBy;");
				// A void sort order falls back to DEFAULT_ORDER_BY. If that is void too, nothing
				// is appended. Otherwise the order clause is appended after a space, so it lands
				// at the end of the where clause.
				out.println("if ( isVoid(orderBy) ){");
					out.tab();
					out.println("orderBy = DEFAULT_ORDER_BY;");
					out.untab();
				out.println("}");
				out.println("if ( ! YFCCommon.isVoid(orderBy)){");
					out.tab();
					out.println("aWhereClause += \" \" + orderBy;");
					out.untab();
				out.println("}");
			// This delegates to the overload that fills aList, which ends in
			// super.listEntitiesWithWhereClause.
			out.println("listWithWhere(ctx , aWhereClause , aList , aMaxRows,columns);");
			out.untab();
			out.println("}");
			out.println();
			
			
			out.println("/**");
			out.println(" * @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aMaxRows");
			out.println(" * @return List");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows)");
			out.println(" */");
			out.println("public List listWithWhere(YFCDBContext ctx,String aWhereClause,int aMaxRows) ");
			out.println("throws YFCDBException {");
			out.println("\treturn listWithWhere(ctx,aWhereClause,aMaxRows,null);");
			out.println("}");
			out.println();
			
			generateListWithWhereUncommited();
			
			
			out.println("/**");
			out.println(" * ");
			out.println(" * @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aMaxRows");
			out.println(" * @param columns");
			out.println(" * @return");
			out.println(" * @throws YFCDBException");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set columns) "); 
			out.println(" */");
			out.println("public List listWithWhere(YFCDBContext ctx,String aWhereClause,int aMaxRows,Set columns) ");
			out.tab();
			out.println("throws YFCDBException {");					
			out.println("List retVal = new ArrayList();");
			out.println("listWithWhere( ctx, aWhereClause, retVal,  aMaxRows,columns);");
			out.println("return retVal;");
			out.untab();
			out.println("}");
			out.println();
			
			
			out.println("/**");
			out.println("* @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aMaxRows");
			out.println(" * @throws YFCDBException");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows)");
			out.println(" */");
			out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,List aList, int aMaxRows) ");
			out.println("throws YFCDBException {");
			out.println("\tlistWithWhere(ctx,aWhereClause,aList,aMaxRows,null);");
			out.println("}");
			out.println();
			
			
			out.println("/**");
			out.println(" * ");
			out.println(" * @param ctx");
			out.println(" * @param aWhereClause");
			out.println(" * @param aList");
			out.println(" * @param aMaxRows");
			out.println(" * @param columns");
			out.println(" * @deprecated as of GLOUCESTERROAD, replaced by listWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,List aList, int aMaxRows,Set columns)");
			out.println(" */");
			// Every where-clause list overload ends here. The emitted signature has no throws
			// clause.
			out.println("public void listWithWhere(YFCDBContext ctx,String aWhereClause,List aList, int aMaxRows,Set columns){ ");
			out.tab();
			out.println("super.listEntitiesWithWhereClause(ctx,aWhereClause, aList, aMaxRows,columns);");
			out.untab();
			out.println("}");
			
		}

	private void generateListWithWhereUncommited() {
		out.println("/**");
		out.println("* ");
		out.println("* @param ctx");
		out.println("* @param aWhereClause");
		out.println("* @param aMaxRows");
		out.println(" * @return");
		out.println("* @deprecated as of GLOUCESTERROAD, replaced by listWithWhereUnCommited(YFCDBContext ctx,PLTQueryBuilder pltBuilder,int aMaxRows)");
		out.println("*/");
		out.println("public List listWithWhereUnCommited(YFCDBContext ctx,String aWhereClause,int aMaxRows) {");
		out.tab();
		// The isolation state is captured before it is changed and restored in finally, so it is
		// reset even when the listing throws.
		out.println("Object isolationState = ctx.getIsolationLevelState();");
		out.println("try {");
		out.tab();
		out.println("setIsolationLevelUncommited(ctx);");
		out.println("return listWithWhere(ctx,aWhereClause, aMaxRows);");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("ctx.resetIsolationLevelState(isolationState);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	
	
	
	
	/**
	 * The list loop and the getObjectFromRS overloads must use the same result set style, which is
	 * chosen by useNewResultSetMethod.
	 */
	void generateGetObjectListFromRS() {
		String structName = entity.getClassName();
		out.println("public void getListFromRS(YFCDBContext ctx,ResultSet rs, List objectlist, int aMaxRows) throws SQLException {");
		out.tab();
		out.println("int rnum = 0;");
		out.println("boolean keepGoing = true;");
		
		if ( !entity.useNewResultSetMethod() ) {
			out.println("ResultSetMetaData rsmd= rs.getMetaData();" );
			out.println("List columnNames = null;" );
			// rnum < aMaxRows is tested before rs.next(), so the cursor never moves past the last
			// row that is kept. With aMaxRows of 0 no row is read. The loop also stops when
			// List.add returns false.
			out.println("while(rnum < aMaxRows && rs.next() && keepGoing ) {");
			out.tab();
			// Columns are resolved once, on the first row, so an empty result set never reads
			// metadata.
			out.println("if(columnNames ==null){");
			out.tab();
			out.println("columnNames = getColumns(rs.getMetaData());");
			out.untab();
			out.println("}");
			out.println("keepGoing = objectlist.add(getObjectFromRS(ctx, rs, columnNames));" );
			out.println("rnum++;" );
			out.untab();
			out.println("}" );
			out.untab();
			out.println("}" );
			out.println();
		} else {
			out.println("List<Column<" + structName + "Base>> columns = null;" );
			out.println("while(rnum < aMaxRows && rs.next() && keepGoing ) {");
			out.tab();
			out.println("if(columns ==null){");
			out.tab();
			out.println("columns = getColumns(rs.getMetaData());");
			out.untab();
			out.println("}");
			out.println("keepGoing = objectlist.add(getObjectFromRS(ctx, rs, columns));" );
			out.println("rnum++;" );
			out.untab();
			out.println("}" );
			out.untab();
			out.println("}" );
			out.println();
		}
		
		generateObjectFromRS();
	}

	void generateObjectFromRS() {
		String structName = entity.getClassName();
		String superClass = "";
		Entity e = null;
		out.println();
		out.println("protected YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs, boolean forUpdate) throws SQLException {");
		out.tab();
		out.println(structName + " retVal = (" + structName + ")getObjectFromRS(ctx,rs);");
		out.println("return (" + structName + ") retVal;");
		out.untab();
		out.println("}");
		out.println();
		out.println("public YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs) throws SQLException {");
		out.tab();
		out.println(structName + "Base retVal = " + structName + ".newInstance(ctx);");
		// Objects built from a result set are existing rows, not new records. The auditor listener
		// is attached only when the context has one.
		out.println("retVal.setNewRecord(false);");
		out.println("if ( ctx.getAuditor() != null ) {");
		out.tab();
		out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
		out.untab();
		out.println("}");
		out.println(" getObjectFromRS(ctx,rs,retVal);");
		out.println(" return (" + structName + ") retVal;");
		out.untab();
		out.println("}");
		
		out.println();
		
		if ( entity.useNewResultSetMethod() ) {
			out.println();
			out.println("public YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs, List columns) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = " + structName + ".newInstance(ctx);");
			out.println("retVal.setNewRecord(false);");
			out.println("if ( ctx.getAuditor() != null ) {");
			out.tab();
			out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
			out.untab();
			out.println("}");
			out.println(" getObjectFromRS(ctx,rs,retVal,columns);");
			out.println(" return (" + structName + ") retVal;");
			out.untab();
			out.println("}");
			out.println();
		} else {
			out.println();
			out.println("public YFCEntity getObjectFromRS(YFCDBContext ctx,ResultSet rs, List colNames)\tthrows SQLException {");
			out.tab();
			out.println(structName + "Base retVal = " + structName + ".newInstance(ctx);");
			out.println("retVal.setNewRecord(false);");
			out.println("if ( ctx.getAuditor() != null ) {");
			out.tab();
			out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
			out.untab();
			out.println("}");
			out.println("getObjectFromRS(ctx,rs,retVal, colNames);");
			out.println("return (" + structName + ") retVal;");
			out.untab();
			out.println("}");
		}

		if ( !entity.useNewResultSetMethod() ) {
			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o)\tthrows SQLException {");
			out.tab();
			out.println("List columnNames = getColumns(rs.getMetaData());");
			out.println("getObjectFromRS(ctx,rs,o, columnNames);");
			out.untab();
			out.println("}");
	
			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o, List colNames) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = (" + structName + "Base)o;");
			// The resolved pool is recorded before any column value is read.
			out.println("retVal.setResolvedPool(ctx.getLastColonyPool());");
			// i is the 1-based result set index, and colNames is 0-based, hence i-1.
			out.println("for (int i=1; i <= colNames.size(); i++){");
			out.tab();
			out.println("String colName = (String)colNames.get(i-1);");
			processResultSet(false);
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
			out.println();
		} else {
			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = (" + structName + "Base)o;");
			out.println("List<Column<" + structName + "Base>> columns =" + "getColumns(rs.getMetaData());");
			out.println("getObjectFromRS(ctx, rs, retVal, columns);");
			out.untab();
			out.println("}");
			out.println();

			out.println("public void getObjectFromRS(YFCDBContext ctx,ResultSet rs,YFCEntity o, List<Column<" + structName + "Base>> columns) throws SQLException {");
			out.tab();
			out.println(structName + "Base retVal = (" + structName + "Base)o;");
			out.println("retVal.setResolvedPool(ctx.getLastColonyPool());");
			out.println("for (int i=0; i < columns.size(); i++){");
			out.tab();
			out.println("Column<" + structName + "Base> column = columns.get(i);");
			// JDBC columns are 1-based, so the list index is shifted by one.
			out.println("column.setValue(rs, retVal, i+1);");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
			out.println();
		}
	}
	
	/**
	 * The map exists only in the new result set style. getColumns looks up Column constants in it
	 * by uppercased column name.
	 */
	void generateColumnMap() {
		if ( !entity.useNewResultSetMethod() ) {
			return;
		}
		
		String structName = entity.getClassName();
		out.println();
		out.println("private static Map<String, Column<" + structName + "Base>> colMap = " + "new HashMap<String, Column<" + structName + "Base>>();");
		out.println("static {");
		out.tab();
		Iterator i = entity.attributeIterator();
		while ( i.hasNext() ) {
			Attribute col = (Attribute)i.next();
			// Virtual attributes have no result set column, so they get neither a map entry nor a
			// Column constant.
			if (col.isVirtual()) continue;
			
			String name = col.getColumnName();
			// Keys are uppercased to match the uppercased metadata names that getColumns looks up.
			// A void name is left as it is, so toUpperCase is never called on null.
			if (!YFCCommon.isVoid(name)) {
				name = name.toUpperCase();
			}
			String xmlName = col.getXMLName();
			if ( col.isExtended() ) xmlName = "Extn" + xmlName;
			out.println("colMap.put(\"" + name + "\", " + xmlName + "Column);");
		}
		
		out.untab();
		out.println("}");
		out.println();
	}
	

	/**
	 * Emits one anonymous Column per non-virtual attribute. Each one reads its value by index and
	 * can add it to an indexed list.
	 */
	void generateColumnClass() {
		if ( !entity.useNewResultSetMethod() ) {
			return;
		}
		
		String structName = entity.getClassName();
		boolean first = true;
		Iterator i = entity.attributeIterator();
		while ( i.hasNext() ) {
			Attribute col = (Attribute)i.next();
			if (col.isVirtual()) continue;
			
			String type = col.getJavaType();
			String varName = col.getVariableName();
			String mname = GenUtils.ucaseFirst(type);

			out.println();
			String xmlName = col.getXMLName();
			// The constant name built here must match the name generateColumnMap writes, because
			// colMap refers to these constants by name.
			if ( col.isExtended() ) xmlName = "Extn" + xmlName;
			out.println("private static final Column<" + structName + "Base> " +
					xmlName + "Column = new Column<" + structName + "Base>() { ");
			out.tab();
			out.println("@Override");
			out.println("public void setValue(ResultSet rs," + structName + "Base obj, int i) throws SQLException {");
			out.tab();

			// Entities with no module read YDate attributes as full timestamps, so they take the
			// YTimestamp branch below.
			if (YFCCommon.equals("YDate",mname) && YFCCommon.isVoid(entity.getModule()))
				mname="YTimestamp";

			String name = col.getColumnName();
			if (!YFCCommon.isVoid(name)) {
				name = name.toUpperCase();
			}
			
			// CLOB strings are excluded here and read through the character stream branch. On a
			// nullable column the wasNull check comes before trim, so trim never sees a null. A
			// non-nullable column is trimmed directly, so it relies on the database never
			// returning NULL.
			if (mname.equals("String") && !"CLOB".equals(col.getType())) {
				if ( col.isNullable() ) {
					out.println("obj." + varName + " = rs.get" + mname + "(i);");
					generateNullCheckForColumn(varName, false);
					out.println("else {");
					out.tab();
					out.println("obj." + varName + " = obj." + varName + ".trim();");
					out.untab();
					out.println("}");
				} else {
					out.println("obj." + varName + " = rs.get" + mname + "(i).trim();");
				}
			} else if ("YTimestamp".equals(mname)) {
				// The void check is turned on here, so both a void timestamp and SQL NULL end up
				// as null.
				out.println("obj." + varName + " = YTimestamp.newTimestamp(rs.getTimestamp(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, true);				
			} else if ( "YDate".equals(mname) ) {
				// Read as a timestamp rather than a date.
				out.println("java.sql.Timestamp t = rs.getTimestamp(i);");
				// t is checked before t.getTime() only on nullable columns. Non-nullable YDate
				// columns assume the timestamp is present.
				if ( col.isNullable() )  {
					out.println("if ( t == null || rs.wasNull()){");
					out.tab();
					out.println("obj." + varName + " = null;");
					out.untab();
					out.println("}else{");
					out.tab();
					out.println("obj." + varName + " = YDate.newDate(t.getTime());");
					out.untab();
					out.println("}");
				} else {
					out.println("obj." + varName + " = YDate.newDate(t.getTime());");
				}				
			} else if ( "YTime".equals(mname) ) {
				out.println("obj." + varName + " = YTime.newTime(rs.getTime(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			} else if ( "CLOB".equals(col.getType()) ) {
				// The void check is turned on, so an empty CLOB string is stored as null, the same
				// as SQL NULL.
				out.println("obj." + varName + " = getString(rs.getCharacterStream(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, true);				
			} else if ( "BLOB".equals(col.getType()) ) {
				out.println("obj." + varName + " = getByteArray(rs.getBinaryStream(i));");
				
			}else if ( "Long".equals(col.getJavaType()) ) {
				// For SQL NULL, JDBC getLong and getDouble return 0. The following wasNull check
				// is what turns that back into null for nullable columns.
				out.println("obj." + varName + " = Long.valueOf(rs.getLong(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			} else if ( "Double".equals(col.getJavaType()) ) {
				out.println("obj." + varName + " = Double.valueOf(rs.getDouble(i));");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			} else {
				out.println("obj." + varName + " = rs.get" + mname + "(i);");
				if ( col.isNullable() ) generateNullCheckForColumn(varName, false);				
			}
			
			// The loaded flag is set whether or not the value came back null.
			out.println("obj.loadedFlags.set(" + col.getFlagId() + ");");
			
			// This comes after the null check, so the virtual default replaces only a NULL read
			// from a nullable column.
			if ( col.isNullable() && !YFCCommon.isVoid(col.getVirtualDefaultValue()) ) {
				out.println("if(obj." + varName + "==null)");
				out.tab();
				out.println("obj." + varName + "= " + col.getJavaVirtualDefaultValue() + ";");
				out.untab();
			}
			
			out.untab();
			out.println("}");
	
			out.println("@Override");
			out.println("public void addToList(" + structName + "Base obj, SCIndexedEntityList oList) " +
					"throws SQLException {");
			out.tab();
			// A String value is added to the indexed list only when indexed list methods are
			// enabled and the entity is not cacheable. Void strings are never indexed.
			if (entity.generateIndexedListMethods()
			&& !entity.isCacheable()  && mname.equals("String")){
				out.println("if ( !YFCCommon.isStringVoid(obj." + varName + ") ) {");
				out.tab();
				out.println("oList.add(\""+ xmlName+ "\", obj." + varName + ", obj);");
				out.untab();
				out.println("}");
			}else{
				out.println("// This method body is generated only when  generateIndexedListMethods is set to true  ");
			}
			out.untab();
			out.println("}");
			out.untab();
			out.println("};");
			out.println();
			
			first = false;
			
		}
	}

	/**
	 * Both styles return one entry per result set column, in column order.
	 */
	void generateGetColumns() {
		if ( !entity.useNewResultSetMethod() ) {
		out.println("public List getColumns(ResultSetMetaData rsmd) throws SQLException{");
		out.tab();
			out.println("List l = new ArrayList();");
			out.println("int colCount = rsmd.getColumnCount();");
			out.println("for (int i = 1; i <= colCount; ++i) {");
			out.tab();
			out.println("String colName = rsmd.getColumnName(i);");
				// Metadata names are uppercased so they compare equal no matter how the driver
				// cases them.
				out.println("colName = (colName == null) ? null : colName.toUpperCase().intern();");
			out.println("l.add(colName);");
			out.untab();
			out.println("}");
			out.println("return l;");
			out.untab();
			out.println("}");
		} else {
			String structName = entity.getClassName();
			out.println();
			out.println(" public List<Column<" + structName + "Base>> getColumns(ResultSetMetaData rsmd) throws SQLException {");
			out.tab();
			out.println("List<Column<" + structName + "Base>> list= new ArrayList<Column<" + structName + "Base>>();");
			out.println("for(int i=1; i<=rsmd.getColumnCount(); i++) {");
			out.tab();
			out.println("String colName = rsmd.getColumnName(i);");
			out.println("colName=(colName==null) ? null : colName.toUpperCase().intern();");
			// Each result set column gets exactly one list entry, in result set order, so list
			// index i matches JDBC column i+1. A name not in colMap adds a null entry.
			out.println("list.add(colMap.get(colName));");
			out.untab();
			out.println("}");
			out.println("return list;");
			out.untab();
			out.println("}");
			out.println();
		}
	}
	
	/**
	 * This is the same check as generateNullCheckForColumn, but it writes to retVal instead of
	 * obj.
	 */
	private void generateNullCheck(String varName, boolean bCheckVoid) {
		if (!bCheckVoid ) {
			out.println("if (rs.wasNull()){");
		} else
			out.println("if (YFCCommon.isVoid(retVal." + varName
					+ ") || rs.wasNull()){");
		out.tab();
		out.println("retVal." + varName + "=null;");
		out.untab();
		out.println("}");
	}
	
	/**
	 * When bCheckVoid is true, a void value is nulled as well as SQL NULL. Only the if block is
	 * emitted, so callers may follow it with else.
	 */
	private void generateNullCheckForColumn(String varName, boolean bCheckVoid) {
		if (!bCheckVoid ) {
			out.println("if (rs.wasNull()){");
		} else
			out.println("if (YFCCommon.isVoid(obj." + varName
					+ ") || rs.wasNull()){");
		out.tab();
		out.println("obj." + varName + "=null;");
		out.untab();
		out.println("}");
	}

}
