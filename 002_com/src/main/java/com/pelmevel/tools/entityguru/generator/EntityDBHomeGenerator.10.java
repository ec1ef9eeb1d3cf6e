package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EntityDBHomeGenerator extends EntityGenerator {
	EntityRepository entityRepository = null;
	Entity  entity = null;
	
	/**
	 * Emits one "isNull" boolean per nullable attribute into the generated method. An attribute
	 * counts as null when it is missing or has an empty value, so "" and absent are treated alike.
	 * Code from getWCPS and genWCPSArr refers to these names, so this must be emitted first.
	 */
	private void generateIsNullVariables(Attribute [] attrs, String elementName)
	{	
		for( int i=0; i<attrs.length; i++) {
			if( !attrs[i].isNullable() ) continue;
			
			out.println("boolean " + getIsNullName(attrs[i]) + " = !" + elementName +
			  ".hasAttribute(\""+ attrs[i].getXMLName()+ "\") || " + elementName +
			  ".getAttribute(\""+ attrs[i].getXMLName()+ "\").length() == 0;");
		}
	}
	
  /**
   * Builds a parenthesised test that the named XML attributes are set, joined by the given
   * operator. For two attributes A and B with " && " this gives (!isVoid(e.getAttribute("A")) &&
   * !isVoid(e.getAttribute("B"))). An empty array gives "()".
   */
  private String getXMLExistanceCheck(Attribute [] attrs, String elementName, String operator) {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append('(');
    for ( int i=0; i<attrs.length; i++) {
      if ( i != 0 ) {
        sbuf.append(operator);
      }
      sbuf.append("!isVoid(");
      sbuf.append(elementName);
      sbuf.append(".getAttribute(\"");
      sbuf.append(attrs[i].getXMLName());
      sbuf.append("\"))");
    }
    sbuf.append(')');
    return sbuf.toString();
  }

	/**
	 * Emits code that fills the bind-value array for the WHERE clause built by getWCPS. Entries
	 * are added in the same attribute order and only where getWCPS emits "= ?", so the values line
	 * up with the placeholders.
	 */
	private void genWCPSArr (String arrName, Attribute[] attrs, String elementName) {
	 // The generated count starts at the attribute total and drops by one for each null nullable
	 // attribute. With three attributes, one of them nullable and null, the array gets length 2.
	 out.println( "int count = " + attrs.length + ";");
	 // Compute count
	 for( int i=0; i<attrs.length; i++) {
	   if( !attrs[i].isNullable() ) continue;
	  
	   out.println("if( " + getIsNullName(attrs[i]) + " ) { count--; }");
	 }
	 out.println(arrName + " = new Object [count];");
	 // Reset so the same variable can serve as the insert index while the array is filled.
	 out.println("count = 0;");
	 
	 for( int i=0; i<attrs.length; i++) {
	   Attribute attr = attrs[i];
	   String     slqType = attr.getType();
	   String 	jtype = attr.getJavaType();
	   boolean   isDate = false;	
	   boolean   isString = false;
	   String    methodName = null;
	   String    object = null;	
	   
	   if( "YDate".equals(jtype)) {
	     isDate = true;
	     isString = false;
	     methodName = elementName + ".getYDateAttribute(\"" + attr.getXMLName() + "\")";
	   } else if( "YTimestamp".equals(jtype)) {
	     methodName = elementName +".getYTimestampAttribute(\"" +attr.getXMLName() +"\")";
	     isDate = true;
	     isString = false;
	   } else if( "YTime".equals(jtype)) {
	     methodName = elementName +".getTimeAttribute(\""+attr.getXMLName()+"\")";
	     isDate = true;
	     isString = false;
	   } else if( "String".equals(jtype)) {
	     methodName = elementName + ".getAttribute(\"" + attr.getXMLName() + "\")";
	     isString = true;
	     object = attr.getXMLName();
	   } else if( "double".equals(jtype) || "Double".equals(jtype) ) {
	     methodName = "Double.valueOf(" + elementName + ".get" + GenUtils.ucaseFirst(jtype) + "Attribute(" +
	       "\"" +attr.getXMLName() + "\"))";
	   } else if( "long".equals(jtype) || "Long".equals(jtype) ) {
	     methodName = "Long.valueOf(" + elementName + ".get" + GenUtils.ucaseFirst(jtype) + "Attribute(" +
	       "\"" +attr.getXMLName() + "\"))";
	   } else {
	     methodName = "get" + GenUtils.ucaseFirst(jtype) + "Attribute";
	     isString = false;
	   }
	   
	   String newObjStr;
	   
	   // Only String values are routed through fixKeyAttribute, matching the String handling in
	   // getWC.
	   if( "String".equals(jtype) ) {
	     newObjStr = "new YFCAttrType(" +
	       entity.getClassName() + "." +
	       attr.getName().toUpperCase() + ", fixKeyAttribute(" +  methodName + "), \"" + jtype + "\")";
	   } else {
	     newObjStr = "new YFCAttrType(" +
	       entity.getClassName() + "." +
	       attr.getName().toUpperCase() + ", " +  methodName + ", \"" + jtype + "\")";	
	   }
	   	     	   
	   // Null nullable attributes are skipped because getWCPS emits IS NULL for them with no
	   // placeholder.
	   if( attr.isNullable() ) {
	     out.println("if( !" + getIsNullName(attrs[i]) + " ) {");
	     out.tab();
	     out.println(arrName + "[count++] = " + newObjStr + ";");
	     out.untab();
	     out.println("}");
	   } else {
	     out.println(arrName + "[count++] = " + newObjStr + ";");
	   }	   
	 }
	}	

	/**
	 * Returns Java source text, not SQL: a string expression that builds the WHERE clause at run
	 * time using getTableCode(). Nullable columns choose between " IS NULL" and " = ?" through
	 * their isNull variable.
	 */
	private String getWCPS(Attribute [] attrs, String elementName) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\" WHERE (\"");
		for( int i=0; i<attrs.length; i++) {
			if( i != 0 ) {
				sbuf.append(" AND \"");
			}
			Attribute attr = attrs[i];
			String jtype = attr.getJavaType();
			boolean isDate = false;
			boolean isString = false;
			sbuf.append("+ getTableCode()+\"." + attr.getColumnName());
			
			if( attr.isNullable() ) {
			  // Closes the literal, inserts the conditional, then reopens a literal so the next "
			  // AND " or ")" concatenates correctly.
			  sbuf.append("\" + (").append(getIsNullName(attr)).append(" ? \" IS NULL\" : \" = ?\")");
			  sbuf.append(" + \"");
			} else {
			  sbuf.append(" = ?");
			}
		}
		sbuf.append(")\"");
		return sbuf.toString();
	}

	/**
	 * Same as getWCPS, but the values are inlined instead of bound. Strings are wrapped in single
	 * quotes after fixKeyAttribute, and date and time types go through formatTimestamp.
	 */
	private String getWC(Attribute [] attrs, String elementName) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\" WHERE (");
		for( int i=0; i<attrs.length; i++) {
			if( i != 0 ) {
				sbuf.append("\" AND ");
			}
			Attribute attr = attrs[i];
			String type = attr.getJavaType();
			boolean quoted = false;
			boolean isDate = false;
			boolean isString = false;
			String methodName = null;
			
			if( "YDate".equals(type)) {
				methodName = "getYDateAttribute";
				isDate = true;
				isString = false;
			} else if( "YTimestamp".equals(type)) {
				methodName = "getYTimestampAttribute";
				isDate = true;
				isString = false;
			} else if( "YTime".equals(type)) {
				methodName = "getTimeAttribute";
				isDate = true;
				isString = false;
			} else if( "String".equals(type)) {
				methodName = "getAttribute";
				isString = true;
			} else {
				methodName = "get" + GenUtils.ucaseFirst(type) + "Attribute";
				isString = false;
			}
			sbuf.append(attr.getColumnName());
			
			if( attr.isNullable() ) {
			  // For a nullable column the whole "= value" part becomes the false branch of the
			  // conditional, closed by the "))" appended below.
			  sbuf.append("\" + (").append(getIsNullName(attr)).append(" ? \" IS NULL\" : (\"");
			}
			sbuf.append(" = \" +");
			if( isString ) {
				sbuf.append(" '\\'' + fixKeyAttribute(");
			}		
			if( isDate ){
				sbuf.append(" formatTimestamp(");
			}
			sbuf.append(elementName);
			sbuf.append('.');
			sbuf.append(methodName);
			sbuf.append("(\"" + attr.getXMLName() + "\")");
			if( isDate ){
				sbuf.append(")");
			}
			if( isString ) {
				sbuf.append(")+ '\\'' ");
			}
			if( attr.isNullable() ) {
			  sbuf.append("))");
			}
			// Each term ends with '+' so the next " AND " literal or the final ")" joins onto the
			// expression.
			sbuf.append('+');
		}
		sbuf.append("\")\"");
		return sbuf.toString();
	}

	/**
	 * Emits deleteRecursive, or the batch variant when forBatch is set, plus an overload that
	 * defaults useBaseCopies to false.
	 */
	private void generateDeleteRecursive (boolean forBatch) {
    boolean setTableType = EntityClassGenerator.needsTableTypeSet(entityRepository, entity);

	  String delRecMethod = forBatch ? "addToBatchForDeleteRecursive" : "deleteRecursive";
	  String delMethod = forBatch ? "addToBatchForDelete" : "delete";
	  String delHangOffRecMethod = forBatch ? "addHangoffToBatchForDeleteRecursive" : "deleteHangoffRecursive";
	  ToolStream ts = getToolStream();
    ts.println("public void " + delRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
      "Base obj) throws YFCDBException {");
    ts.tab();
    ts.println(delRecMethod + "(ctx, obj, false);");
    ts.untab();
    ts.println("}");

    ts.println("@Override");
    ts.println("public final void " + delRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
      "Base obj, boolean useBaseCopies) throws YFCDBException {");
    ts.tab();

	  // The partition is pushed before the try so the finally block pops only what was pushed.
	  if ( setTableType ) {
	    ts.println("String partitionId = ctx.getPoolResolver().pushPartition(\"" + entity.getClassName() + "." + delRecMethod +"\");");
	  }

    ts.println("try {");
    ts.tab();

	  if ( setTableType ) {
      // Only the first supported table type is registered as the fact.
      ts.println("ctx.getPoolResolver().addFact(\"TableType\", \"" + entity.getSupportedTableTypes()[0] + "\");");
	  }

    generatePreDelete(false, forBatch);

    ts.println("if (obj.getDBContext() == null ) {");
    ts.tab();
    ts.println("obj.setDBContext(ctx);");
    ts.untab();
    ts.println("}");
    //Use baseCopy for delete if useBaseCopies flag is true 
    ts.println(entity.getClassName() + "Base updObj = obj;");
    ts.println("if(useBaseCopies && !obj.isBaseCopy()) {");
    ts.tab();
    ts.println("updObj = obj.getBaseCopy();");
    ts.untab();
    ts.println("}");
    ts.println("updObj." + delMethod + "();");
    ts.untab();
    ts.println("} finally {");
    ts.tab();

	  if ( setTableType ) {
      ts.println("ctx.getPoolResolver().popPartition(partitionId);");
	  }

    ts.untab();
    ts.println("}");
    ts.untab();
    ts.println("}");
    ts.println();

    // The hang-off variant is generated only for a non-hang-off entity that has hang-offs. It runs
    // only the cascade step and does not delete obj itself.
    if ( !entity.isHangOff() && entity.hasHangoff() ) {
      ts.println("public void " + delHangOffRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
        "Base obj) throws YFCDBException {");
      ts.tab();
      ts.println(delHangOffRecMethod + "(ctx, obj, false);");
      ts.untab();
      ts.println("}");

      ts.println("private final void " + delHangOffRecMethod +"(YFCDBContext ctx," + entity.getClassName() +
        "Base obj, boolean useBaseCopies) throws YFCDBException {");
      ts.tab();
      generatePreDelete( true, forBatch );
      ts.untab();
      ts.println("}");
    }
  }
	
	/**
	 * Emits the cascade that runs before obj is deleted: child records and referenced blobs. Any
	 * failure is wrapped in a YFCException tagged with the table name.
	 */
	private void generatePreDelete(boolean deleteHangoff, boolean forBatch) {
	  try {
	    ToolStream ts = getToolStream();
	    String delRecMethodName = forBatch ? "addToBatchForDeleteRecursive" : "deleteRecursive";
	    
	    Entity superclassEntity = null;
	    if (entity.isSubclass()) {
	    	superclassEntity = entity.getSuperclassEntity();
	    }
	    // Process the relationships..
	    Iterator i = entity.relationShipsIncludingSuperclassIterator();
	    while ( i.hasNext() ) {
	      RelationShip rs = (RelationShip)i.next();
	      // Only delete-cascade, non-virtual relationships are followed, and only if they are
	      // bidirectional or blob references.
	      if (!rs.isDeleteCascade() || rs.isVirtual() ||
					!("Bidirectional".equals(rs.getType()) || rs.isBlobReference())) {
	        continue;
	      }
	      
	      Entity ownerEntity = entity;
	      // Inherited relationships are judged against the superclass entity.
	      if (rs.isInherited()) {
	      	ownerEntity = superclassEntity;
	      }

	      // For a non-hang-off owner, hang-off relationships go only into the hang-off method and
	      // the others only into the main delete. For a hang-off owner, all of them go into the
	      // main delete.
	      if (!ownerEntity.isHangOff() && ((deleteHangoff && !rs.isHangOff()) || (!deleteHangoff && rs.isHangOff()))) {
	      	continue;
	      }

	      // The blob key is taken from the first column of the relationship's column map. An empty
	      // or whitespace-only key deletes nothing.
	      if (rs.isBlobReference()) {
	      	String attrName = rs.getColMap()[0].getName();
	      	String keyName = "key" + attrName;
	      	String blobType = "YFCBlobHelper.BlobType." +
	      	  (rs.isConfigBlobRef() ? "CONFIGURATION" : "TRANSACTION");
	
					ts.println("String " + keyName + " = obj.get" + attrName + "();");
					ts.println("if(!isVoid(" + keyName + ")) {");
					ts.tab();
					ts.println("YFCBlobHelper.deleteBlob(ctx, " + blobType + ", " + keyName + ");"); 		
					ts.untab();
					ts.println("}");
					continue;
				}
	      
	      // Each child in the list is deleted recursively. With useBaseCopies this goes through
	      // the child's DBHome so base copies are used all the way down.
	      if ( isParent(ownerEntity, rs) && rs.getCardinality().equals("OneToMany"))
	      {
	        boolean isfirst = true;
	        Entity fe = entityRepository.getEntity(rs.getEntityName());
	        String listName =rs.getChildName() + "List";

	        ts.println("for ( Iterator i = (obj.get" + listName + "()).iterator(); i.hasNext(); ) {");
	        ts.tab();
	        ts.println(fe.getClassName() + " cobj= (" + fe.getClassName() + ")i.next(); ");

	        RelationShip.ColumnMap[] colMap = rs.getColMap();

            if ( colMap!= null ) {
                for (int j=0;j< colMap.length; j++){
                  RelationShip.ColumnMap cm = colMap[j];
                  String childName = null;
                  String childType = null;
                  String pname = cm.getParentName();
                  String tval = null;
                  if ( ownerEntity.getAttribute(pname) != null ) {
                    tval = "obj.get" + cm.getParentName() + "()";
                  } else {
                    //if not then it has to be an expression.
                    if ( !isVoid(pname)) {
                      tval = "\"" + pname + "\"";
                    } else {
                      tval = "\" \"";
                    }
                  }
                }
            }

	        
          // The child inherits the parent's delete-cascade validation setting.
          ts.println("cobj.setValidateDeleteCascade(obj.isValidateDeleteCascade());");
          ts.println("try{");
          ts.tab();
          ts.println("if(useBaseCopies) {");
          ts.tab();
          ts.println(fe.getClassName() + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
          ts.untab();
          ts.println("} else {");
          ts.tab();
	        ts.println("cobj." + delRecMethodName + "();");
          ts.untab();
          ts.println("}");
          ts.untab();
          ts.println("}");
		  // A delete-failed error from a child is swallowed so the remaining children and the
		  // parent are still processed. Any other error is rethrown.
		  ts.println("catch(YFCException ex){");
		  ts.tab();
          ts.println("if (!YFCDBException.YFC_DB_DELETE_OPERATION_FAILED.equals(ex.getLastErrorCode())){");
		  ts.tab();
          ts.println("throw ex;");
		  ts.untab();
          ts.println("}");
          ts.untab();
          ts.println("}");

	        ts.untab();
	        ts.println("}");
	        
	      } else if ( isParent(ownerEntity, rs) && rs.getCardinality().equals("OneToOne") ) {
	        Entity aChild = entityRepository.getEntity(rs.getEntityName());
	        
	        String aChildNameLc = GenUtils.lcaseFirst(rs.getChildName());
	        ts.println("if (obj.get" + rs.getChildName() + "() != null ) {");
	        ts.tab();
	        ts.println(aChild.getClassName() + " cobj= obj.get" +  rs.getChildName() + "();");
	        
          ts.println("cobj.setValidateDeleteCascade(obj.isValidateDeleteCascade());");
          ts.println("try{");
          ts.tab();
          out.println("if(useBaseCopies) {");
          out.tab();
          out.println(aChild.getClassName() + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
          out.untab();
          out.println("} else {");
          out.tab();
	        ts.println("cobj." + delRecMethodName + "();");
          out.untab();
          out.println("}");
          ts.untab();
          ts.println("}");
		  ts.println("catch(YFCException ex){");
		  ts.tab();
          ts.println("if (!YFCDBException.YFC_DB_DELETE_OPERATION_FAILED.equals(ex.getLastErrorCode())){");
		  ts.tab();
          ts.println("throw ex;");
		  ts.untab();
          ts.println("}");
          ts.untab();
          ts.println("}");

	        ts.untab();
	        ts.println("}");
	      }
	    }
	  } catch (Exception e) {
    	YFCException yex = new YFCException(e);
    	yex.setAttribute("ErrorInPreDelete", entity.getTableName());
    	throw yex;
    }
	}

	/**
	 * Entry-point names follow the pattern "dbclasses.<prefix><name>DBHome.<EVENT>". For prefix
	 * "P" and name "Item" this gives "dbclasses.PItemDBHome.BEFORE_DB_INSERT".
	 */
	private void generateConstants() {
		out.println("public String  getXMLName() { return \"" + entity.getXMLName() + "\";}");
		out.println("public String  getListXMLName() { return \"" + entity.getListXMLName() + "\";}");
		
		// Add EP Name related constants
		String name = entity.getPrefix() + entity.getName() + "DBHome";
		out.println("public static final String EP_BEFORE_DB_INSERT = \"dbclasses."+ name + ".BEFORE_DB_INSERT\";");
	  out.println("public static final String EP_BEFORE_DB_UPDATE = \"dbclasses."+ name + ".BEFORE_DB_UPDATE\";");
	  out.println("public static final String EP_BEFORE_DB_DELETE = \"dbclasses."+ name + ".BEFORE_DB_DELETE\";");
      out.println("public static final String EP_AFTER_DB_INSERT = \"dbclasses."+ name + ".AFTER_DB_INSERT\";");
	  out.println("public static final String EP_AFTER_DB_UPDATE = \"dbclasses."+ name + ".AFTER_DB_UPDATE\";");
	  out.println("public static final String EP_AFTER_DB_DELETE = \"dbclasses."+ name + ".AFTER_DB_DELETE\";");
	  // The no-key-gen entry points leave out the "DBHome" suffix, for example
	  // "dbclasses.PItem.BEFORE_INSERT_NO_KEY_GEN".
	  out.println("public static final String EP_BEFORE_INSERT_NO_KEY_GEN = \"dbclasses."+ entity.getPrefix()+entity.getName() + ".BEFORE_INSERT_NO_KEY_GEN\";");
	  out.println("public static final String EP_AFTER_INSERT_NO_KEY_GEN = \"dbclasses."+ entity.getPrefix()+entity.getName() + ".AFTER_INSERT_NO_KEY_GEN\";");

	  out.println("@Override");    	
    	out.println("public String getBeforeDBInsertEPName(){ return EP_BEFORE_DB_INSERT; }");
    	out.println("@Override");    	
    	out.println("public String getBeforeDBUpdateEPName(){ return EP_BEFORE_DB_UPDATE; }");
    	out.println("@Override");    	
    	out.println("public String getBeforeDBDeleteEPName(){ return EP_BEFORE_DB_DELETE; }");
      out.println("@Override");
      out.println("public String getBeforeInsertNoKeygenEPName(){ return EP_BEFORE_INSERT_NO_KEY_GEN; }");    	
      out.println("@Override");    	
      out.println("public String getAfterDBInsertEPName(){ return EP_AFTER_DB_INSERT; }");
      out.println("@Override");    	
      out.println("public String getAfterDBUpdateEPName(){ return EP_AFTER_DB_UPDATE; }");
      out.println("@Override");    	
      out.println("public String getAfterDBDeleteEPName(){ return EP_AFTER_DB_DELETE; }");
      out.println("@Override");      
      out.println("public String getAfterInsertNoKeygenEPName(){ return EP_AFTER_INSERT_NO_KEY_GEN; }");
    
	}
	
	/**
	 * Writes the entity's attribute metadata, keyed by XML name, as a serialized map to
	 * <ClassName>AttributeMap.ser in the output directory.
	 */
	private void generateAttributeMap() throws Exception {
		Map attributeMap = new HashMap();
    	for ( Attribute col : entity.allAttributes() ) {
			YFCEntityDBHome.Attribute ea = new YFCEntityDBHome.Attribute();
    		ea.setName( col.getXMLName() );
    		ea.setSize( col.getSize() );
    		ea.setDecimalDigits(col.getDecimalDigits());
    		ea.setColumnName(col.getColumnName());
    		ea.setJavaType(col.getJavaType());
    		ea.setType(col.getType());
    		ea.setVirtual(col.isVirtual());
			ea.setIndex(col.getFlagId());
			ea.setPrimaryKey(col.isPrimaryKey());
			ea.setDataType( col.getDataType() );
			ea.setConfiguredForTS(col.isConfiguredForTS());
			ea.setTSIndexName(col.getTSIndexName());
			ea.setNullable(col.isNullable());
			ea.setVirtualDefaultValue(col.getVirtualDefaultValue());
			// The lock id is recognised by attribute name regardless of case.
			ea.setIsLockid(col.getName().equalsIgnoreCase("LockId"));		
			// Extended attributes take the "Extn_" prefix in both the key and the stored name, so
			// an extension attribute does not collide with a base attribute of the same XML name.
			if ( col.isExtended() ) {
				ea.setName("Extn_" +col.getXMLName() );
				attributeMap.put("Extn_" + col.getXMLName(),ea );
			} else {
				attributeMap.put(col.getXMLName(), ea);
			}
    	}
    	File serFile = new File( new File(getOutputDirectory()),entity.getClassName() + "AttributeMap.ser");
    	ObjectOutputStream oout = new ObjectOutputStream( 
    	 new FileOutputStream(serFile));
    	oout.writeObject(attributeMap);
    	oout.close();
  	}

	/**
	 * Null and whitespace-only strings count as void. Any other non-null object never does.
	 */
	private boolean isVoid(Object o) {
	  if ( o == null ) {
	    return true;
	  }

	  if ( o instanceof String ) {
	    return (((String)o).trim().length() == 0);
	  }

	  return false;
	}

  /**
   * Emits the hang-off update methods. For a hang-off entity the body is empty.
   */
  private void generateUpdateRecursiveForCustomEntity(boolean forBatch) {
    ToolStream ts = getToolStream();

    String updHangoffRecMethodName = forBatch ? "addHangoffToBatchRecursive" : "updateHangoffRecursive";
    String hangoffInProgressBoolean = forBatch ? "addHangoffToBatchInProgress" : "updateHangoffInProgress";

    // Only the batch variant is marked @Override.
    if(forBatch) {
      out.println("@Override");
    }
    ts.println("protected void " + updHangoffRecMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj) throws YFCDBException {");
    ts.tab();
    ts.println("" + updHangoffRecMethodName + "(ctx, obj, false);");
    ts.untab();
    ts.println("}");

    if(forBatch) {
      out.println("@Override");
    }
    ts.println("protected void " + updHangoffRecMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj, boolean useBaseCopies) throws YFCDBException {");
    if ( !entity.isHangOff() ) {
      ts.tab();
      // The in-progress flag stops re-entry for the same object while its hang-offs are being
      // updated.
      ts.println("if ( obj == null || obj." + hangoffInProgressBoolean + " ) {");
      ts.tab();
      ts.println("return;");
      ts.untab();
      ts.println("}");
      ts.println("try {");
      ts.tab();
      ts.println("obj." + hangoffInProgressBoolean + " = true;");
      generatePostUpdateRecursive( true, forBatch);
      ts.untab();
      // The flag is cleared in finally so an exception does not leave the object blocked from
      // later updates.
      ts.println("} finally {");
      ts.tab();
      ts.println("obj." + hangoffInProgressBoolean + " = false;");
      ts.untab();
      ts.println("}");
      ts.untab();
    }
    ts.println("}");
  }

}
