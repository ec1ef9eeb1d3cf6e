package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.yfc.util.YFCCommon;
import java.util.Iterator;

/**
 * Writes the DB home class source for one entity. Both list-method groups are left out for
 * cacheable entities.
 */
public class EntityDBHomeGenerator extends EntityGenerator {
  Entity entity = null;

  /**
   * Emits indexedListWithWhere, the populateEntityListFromRS overloads and the exclude-columns and
   * housekeeping-free variants. Nothing is written unless the entity asks for it.
   */
  private void generateIndexedListMethods(){		  
      if ( !entity.generateIndexedListMethods() ) 
          return;     
      if ( entity.isCacheable() )
          return;
      
      String structName = entity.getClassName();     
      
      out.println();
      out.println("public SCIndexedEntityList<"+structName+"> indexedListWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, "
              + "int aMaxRows, Set columns, Set<String> columnsToIndex) {");
      out.tab();
      out.println("SCIndexedEntityList<"+structName+"> retVal = new SCIndexedEntityListImpl<"+structName+">();");
      out.println("retVal.setColumnsToIndex(columnsToIndex);");
      out.println("listWithWhere(ctx, pltQryBuilder, retVal, aMaxRows, columns);");
      out.println("return retVal;");
      out.untab();
      out.println("}");    
      out.println();
     
      out.println();      
      out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, SCIndexedEntityList oList, " +
      		"int aMaxRows) throws SQLException {");
      out.tab();
      out.println("int rnum = 0;");
      // With the new result-set method, the metadata is read once before the row loop and handed
      // to every row call, so rows do not each re-read it.
      if( entity.useNewResultSetMethod())
      {
  		out.println("ResultSetMetaData rsmd= null;");
  		out.println("rsmd=rs.getMetaData();");
      }
      // The row cap is tested before rs.next(), so the cursor never moves past the last kept row.
      // An aMaxRows of zero or less gives an empty list.
      out.println("while(rnum < aMaxRows && rs.next() ) {");
      out.tab();
      out.println(structName+"Base retVal = "+structName+".newInstance(ctx);");
      if(!entity.useNewResultSetMethod()){
      out.println("populateEntityListFromRS(ctx, rs, retVal, oList);");
      }
      else
      {
    	out.println("populateEntityListFromRS(ctx, rs, retVal, oList, rsmd);");      
      }
      out.println("rnum++;");
      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
      out.println();
      
      if (!entity.useNewResultSetMethod())
      {
        out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o, SCIndexedEntityList oList) throws SQLException {");
        out.tab();
        out.println("List columnNames = getColumns(rs.getMetaData());");
        out.println("populateEntityListFromRS(ctx, rs, o, oList, columnNames);");
        out.untab();
        out.println("}");
        out.println();
      
        // The metadata-based overload converts the metadata to column names once and delegates to
        // this name-list overload.
        out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o, SCIndexedEntityList oList, List colNames) throws SQLException {");            
      }
      else
      {
        out.println("protected void populateEntityListFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity o, SCIndexedEntityList oList, ResultSetMetaData rsmd) throws SQLException {");            
      }      
      out.tab();
      out.println(structName+"Base retVal = ("+structName+"Base)o ;");
    
      out.println("retVal.setResolvedPool(ctx.getLastColonyPool());");
      out.println("oList.add(retVal, false);");
      out.println("retVal.setNewRecord(false);");      
      out.println("retVal.addPropertyChangeListener(oList);");
      out.println("if ( ctx.getAuditor() != null ) {");
      out.tab();
      out.println("retVal.addPropertyChangeListener(ctx.getAuditor());");
      out.untab();
      out.println("}");
      if (!entity.useNewResultSetMethod())
      {
        // JDBC column indexes start at 1, so i runs from 1 to the list size and the list is read
        // at i-1. For example, the first column is colNames.get(0) read with rs index 1.
        out.println("for (int i=1; i <= colNames.size(); i++){");
        out.tab();
        out.println("String colName = (String)colNames.get(i-1);");
        processResultSet(true);
        out.untab();
        out.println("}");
      }else{
    	  // The row overload can also be called directly with null metadata, so it fetches the
    	  // metadata itself in that case.
    	  out.println("if(rsmd==null){");
    	  out.tab();
          out.println("rsmd=rs.getMetaData();");
    	  out.untab();
          out.println("}");
          out.println("List<Column<"+structName +"Base>> columns =getColumns(rsmd);");
          // This loop is zero-based over the columns, so i+1 is passed as the JDBC index.
          out.println("for (int i=0; i < columns.size(); i++){");
          out.tab();
          out.println("Column<"+structName +"Base> column = columns.get(i);");
          out.println("column.setValue(rs, ("+structName +"Base)o, i+1);");
          out.println("column.addToList(("+structName +"Base)o,oList);");
          out.untab();
          out.println("}");
      }
      out.untab();
      out.println("}");
      out.println();
      out.println();
      out.println("public SCIndexedEntityList indexedListWithWhereExcludeColumns(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, "
              + "int aMaxRows, Set<String> columnsToExclude, Set<String> columnsToIndex) {");
      out.tab();
      out.println("Set<String> columns = getColumnSetAfterExclusion(columnsToExclude);");      
      out.println("return indexedListWithWhere(ctx, pltQryBuilder, aMaxRows, columns, columnsToIndex);");
      out.untab();
      out.println("}");
      out.println();      
      out.println();
      out.println("public SCIndexedEntityList indexedListWithWhereWithoutHKFields(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, "
              + "int aMaxRows, Set<String> columnsToIndex) {");
      out.tab();
      // Drops the housekeeping columns by reusing the exclude-columns variant.
      out.println("return indexedListWithWhereExcludeColumns(ctx, pltQryBuilder, aMaxRows, dbHouseKeepingColumns, columnsToIndex);");
      out.untab();
      out.println("}");
      out.println();
  }
  
  // Emits a switch on the column name that reads each non-virtual attribute from the result set.
  private void processResultSet( boolean createIndex ){
      out.println("switch(colName){");
      out.tab();
      
      Iterator i = entity.attributeIterator();
      while ( i.hasNext() ) {
          Attribute col = (Attribute) i.next();
          if ( col.isVirtual() )
              continue;
          
          String type = col.getJavaType();
          String varName = col.getVariableName();
          String mname = GenUtils.ucaseFirst(type);
         
          // YDate attributes of an entity with no module are read as YTimestamp.
          if ( YFCCommon.equals("YDate", mname) && YFCCommon.isVoid(entity.getModule()) )
              mname = "YTimestamp";
                   
          String name = col.getColumnName();
          // Case labels are upper-cased, so the switch matches only column names that the result
          // set reports in upper case.
          if ( !YFCCommon.isVoid(name) )
              name = name.toUpperCase();
              
          out.println("case \""+name+"\":{");
          out.tab();
          
          if ( mname.equals("String") && !"CLOB".equals(col.getType()) ) {
              if ( col.isNullable() ){
                  // Nullable strings are trimmed only after the null check, never before it.
                  out.println("retVal."+varName+" = rs.get"+mname+"(i);");
                  generateNullCheck(varName, false);
                  out.println("else {");
                  out.tab();
                  out.println("retVal."+varName+" = retVal."+varName+".trim();");
                  out.untab();
                  out.println("}");					
              } else {
                  out.println("retVal."+varName+" = rs.get"+mname+"(i).trim();");
              }					
   	      } else if ( "YTimestamp".equals(mname) ) {
              out.println("retVal."+varName+" = YTimestamp.newTimestamp(rs.getTimestamp(i));");
              if ( col.isNullable() )
                  generateNullCheck(varName, true);
          } else if ( "YDate".equals(mname) ) {
              out.println("java.sql.Timestamp t = rs.getTimestamp(i);");
              if ( col.isNullable() ) {
                  out.println("if ( t == null || rs.wasNull()){");
                  out.tab();
                  out.println("retVal."+varName+" = null;");
                  out.untab();
                  out.println("}else{");
                  out.tab();
                  out.println("retVal."+varName+" = YDate.newDate(t.getTime());");
                  out.untab();
                  out.println("}");
                              
              } else {
                  out.println("retVal."+varName+" = YDate.newDate(t.getTime());");
              }					
          } else if ( "YTime".equals(mname) ) {
              out.println("retVal."+varName+" = YTime.newTime(rs.getTime(i));");
              if ( col.isNullable() )
                  generateNullCheck(varName, false);                    
          } else if ( "CLOB".equals(col.getType())){
              out.println("retVal."+varName+" = getString(rs.getCharacterStream(i));");
              if ( col.isNullable() )
                  generateNullCheck(varName, true);					
          } else if ( "BLOB".equals(col.getType())){					
              out.println("retVal."+varName+" = getByteArray(rs.getBinaryStream(i));");					
          }else if ( "Long".equals(col.getJavaType())) {
          	// getLong and getDouble return 0 for SQL NULL, so nullable columns still go through
          	// the generated null check.
          	out.println("retVal."+varName+" = Long.valueOf(rs.getLong(i));");
          	if ( col.isNullable() )
              generateNullCheck(varName, false);                    
      }else if ( "Double".equals(col.getJavaType())) {
      	out.println("retVal."+varName+" = Double.valueOf(rs.getDouble(i));");
      	if ( col.isNullable() )
              generateNullCheck(varName, false);                    
		  } else {
              out.println("retVal."+varName+" = rs.get"+mname+"(i);");
              if ( col.isNullable() )
                  generateNullCheck(varName, false);                    
          }
          // The loaded flag is set for every column read, even when its value came back null.
          out.println("retVal.loadedFlags.set("+col.getFlagId()+");");
          // A virtual default replaces null only for nullable columns that declare one. It is
          // applied after the null check.
          if(col.isNullable() && !YFCCommon.isVoid(col.getVirtualDefaultValue())){
        	  out.println("if(retVal."+varName+"==null)");
        	  out.tab();
        	  out.println("retVal."+varName+"= "+ col.getJavaVirtualDefaultValue() +";");
        	  out.untab();
          }

              
          // Only String attributes with a non-empty value are added to the list index, keyed by
          // XML name.
          if ( createIndex && mname.equals("String")  ) {
            out.println("if ( !YFCCommon.isStringVoid(retVal."+varName+") ) {");
              out.tab();
              String xmlName = col.getXMLName();
              out.println("oList.add(\""+xmlName+"\", retVal."+varName+", retVal);");
              out.untab();
              out.println("}");
          }
          
          // The break stops one column's case from falling through into the next.
          out.println("break;");
          out.untab();
          out.println("}");
      }
      out.untab();
      out.println("}");
  }


  /**
   * Emits two distinctWithWhere overloads. The short one names the list tag "Distinct" plus the
   * list XML name and the child tag the entity XML name.
   */
  private void generateDistinctWithWhereMethod() {
      if ( !entity.generateDistinctWithWhereMethod() ) 
          return;     
      if ( entity.isCacheable() )
          return;
      String structName = entity.getClassName();
      out.println(1);      
      out.println("public YFCElement distinctWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQry, "
              + "int aMaxRows, Set<String> distinctColumns) {");
      out.tab();
      out.println("return distinctWithWhere(ctx, pltQry, aMaxRows, distinctColumns, \"Distinct\" + getListXMLName(), getXMLName());");
      out.untab();
      out.println("}");
      
      out.println(1);
      out.println(1);
      out.println("public YFCElement distinctWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQry, "
              + "int aMaxRows, Set<String> distinctColumns, String listTagName, String childTagName) {");
      out.tab();
      
      out.println(1);      
      out.println("YFCDocument doc = YFCDocument.createDocument();");               
      out.println("doc.appendChild(doc.createElement(listTagName));");
      out.println("YFCElement retVal = doc.getDocumentElement();");
      out.println(1);
      // The template is built from distinctColumns, so each child element carries only those
      // attributes.
      out.println("YFCElement template = newEntityInstance(null).getTemplate(distinctColumns);");
      out.println(1);
      out.println("List<"+structName+"> oList = new ArrayList<"+structName+">();");
      out.println("super.listEntitiesWithWhereClause(ctx, pltQry, oList, aMaxRows, distinctColumns, true);");
      out.println(1);
      out.println("for ( "+structName+" obj : oList) {");
      out.tab();
      out.println("YFCElement child = retVal.createChild(childTagName);");
      out.println("obj.getBaseCopy().getMyXML(child, template);");
      out.untab();
      out.println("}");
      out.println(1);
      out.println("return retVal;");
      out.untab();
      out.println("}");
  }
  

}
