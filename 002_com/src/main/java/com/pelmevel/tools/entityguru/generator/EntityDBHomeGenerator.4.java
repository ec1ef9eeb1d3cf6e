package com.pelmevel.tools.entityguru.generator;
import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.util.YFCException;
import java.util.Iterator;

public class EntityDBHomeGenerator extends EntityGenerator {
	
	EntityRepository entityRepository = null;
	
	Entity entity = null;
	
	
	/**
	 * Emits code that saves each parent object that obj refers to before obj itself, then copies
	 * the parent's key values into obj. Read-only, virtual and unresolvable relationships produce
	 * no code.
	 */
	private void generatePreUpdateRecursive(boolean forBatch)
	{
		try
		{
			ToolStream ts = getToolStream();
			String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
			Entity superclassEntity = null;
			if(entity.isSubclass())
				superclassEntity = entity.getSuperclassEntity();
			for(Iterator i=entity.relationShipsIncludingSuperclassIterator(); i.hasNext();)
			{
				RelationShip rs = (RelationShip) i.next();
				if (rs.isReadOnly())
					continue;
				if (rs.isVirtual())
					continue;
				Entity fn = (Entity)entityRepository.getEntity(rs.getForeignEntity());
				if (fn == null) {
					continue;
				}
				Entity ownerEntity = entity;
				// Inherited relationships are judged against the superclass, since that is where
				// they are declared.
				if(rs.isInherited())
				{
					ownerEntity = superclassEntity;
				}
				if(!isChild(ownerEntity, rs))
					continue;
				String varName = GenUtils.lcaseFirst(rs.getName());
				ts.println("if (obj." + varName + " != null ) {");
				ts.tab();
				ts.println("if(useBaseCopies) {");
				ts.tab();
				ts.println(fn.getClassName()  + "DBHome.getInstance()." + recMethodName + "(ctx, obj." + varName + ", true);");
				ts.untab();
				ts.println("} else {");
				ts.tab();
				ts.println("obj." + varName + "." + recMethodName + "();");
				ts.untab();
				ts.println("}");
				RelationShip.ColumnMap[] colMap = rs.getColMap();
				
				if ( colMap != null ) {
					for ( int j=0; j<colMap.length; j++ )
					{
						RelationShip.ColumnMap cm = colMap[j];
				String pname = cm.getParentName();
						String tval = null;
						// The value source follows the same rule as copyKeysIntoObject: a getter
						// when the parent has the attribute, a single space for a void name, else
						// the name itself as a string literal.
						if(fn.getAttribute(pname) != null){
							tval = "obj." + varName + ".get" + cm.getParentName() + "()";
				}else if( isVoid( pname ))
							tval = "\" \"";
				else
							tval = "\""  + pname + "\"";
						ts.println("obj.set" + cm.getName() + "(" + tval + ");");
			}
				
				}
				ts.untab();
			ts.println("}");
		}
		}
		catch (Exception e)
		{
			// Any failure is rethrown as a YFCException that names the table being generated.
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorGeneratingUpdateRecursive", "in Entity " + entity.getTableName());
			throw yex;
		}
	}	
	
	/**
	 * Emits code for bidirectional relationships where the owner is the parent. Removed children
	 * are deleted before the current list is saved. If the owner is a hang-off, every relationship
	 * passes the filter; otherwise forHangoffMethod picks hang-off or plain relationships.
	 */
	private void generatePostUpdateRecursive(boolean forHangoffMethod, boolean forBatch)
	{
		try {
			ToolStream ts = getToolStream();
			String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
			String delRecMethodName = forBatch ? "addToBatchForDeleteRecursive" : "deleteRecursive";
			Entity superclassEntity = null;
			if(entity.isSubclass())
				superclassEntity = entity.getSuperclassEntity();
			// With base copies, hang-off relationships are saved before the others.
			ts.println("if (useBaseCopies){");
			ts.tab();
			ts.println("updateHangoffRecursive(ctx, obj, useBaseCopies);");
			ts.untab();
			ts.println("}");
			for(Iterator i=entity.relationShipsIncludingSuperclassIterator(); i.hasNext();)
			{
				RelationShip rs = (RelationShip)i.next();
				if(rs.isReadOnly())
						continue;
				if(rs.isVirtual())
					continue;
				if(!("Bidirectional".equals(rs.getType())))
									continue;
				
				Entity ownerEntity = entity;
				if(rs.isInherited())
				{
					ownerEntity = superclassEntity;
				}

				if ( ownerEntity.isHangOff() ||
							(forHangoffMethod && rs.isHangOff()) ||
							(!forHangoffMethod && !rs.isHangOff()))
				{
					if(!isParent(ownerEntity, rs))
									continue;
					if (rs.getCardinality().equals("OneToMany"))
					{
						Entity fe = (Entity)entityRepository.getEntity(rs.getEntityName());
						String listName = rs.getChildName() + "List";
						ts.println("if ( obj.deleted" + listName + " != null ) {");
				ts.tab();
						ts.println("for ( Iterator i = obj.deleted" + listName + ".iterator(); i.hasNext(); ) {");
				ts.tab();
						ts.println(fe.getClassName() + " cobj= (" + fe.getClassName() + ")i.next(); ");
						// For many-to-many, only the mapping row that joins both keys is deleted,
						// and the child row is kept.
						if (rs instanceof ManyToManyRelationShip)
				{
							ManyToManyRelationShip mrs = (ManyToManyRelationShip) rs;
							Entity mapEntity = mrs.getRelationShipEntity();
							out.println(mapEntity.getClassName() + " mapEntity = " + mapEntity.getClassName() + ".newInstance(ctx);");
							copyKeysIntoObject(rs.getColMap(), ownerEntity, "obj", "mapEntity");
							copyKeysIntoObject(mrs.getPeerRelation().getColMap(),fe,"cobj","mapEntity");
							out.println("mapEntity." + delRecMethodName + "();");
						} else {
										ts.println("cobj.setValidateDeleteCascade(obj.isValidateDeleteCascade());");
							ts.println("try{");
							ts.tab();
										ts.println("if(useBaseCopies) {");
										ts.tab();
										ts.println(fe.getClassName()  + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
										ts.untab();
										ts.println("} else {");
										ts.tab();
										ts.println("cobj." + delRecMethodName + "();");
										ts.untab();
										ts.println("}");
										ts.untab();
							ts.println("}");
							ts.println("catch(YFCException ex){");
										ts.tab();
										// In the generated code, a failed delete of a removed
										// child is ignored, and any other error is rethrown.
										ts.println("if (!YFCDBException.YFC_DB_DELETE_OPERATION_FAILED.equals(ex.getLastErrorCode())){");
										ts.tab();
										ts.println("throw ex;");
										ts.untab();
										ts.println("}");
										ts.untab();
							ts.println("}");
						}
						ts.untab();
				ts.println("}");
						ts.untab();
				ts.println("}");
						String listName1 = rs.getChildName() + "List";
						ts.println("if(obj." + listName1 + "!= null){");
						ts.tab();
				ts.println("for ( Iterator i = obj." + listName1 + ".iterator(); i.hasNext(); ) {");
				ts.tab();
							generateChildListUpdate(fe, rs, forBatch);
						ts.untab();
				ts.println("}");
				ts.untab();
						ts.println("}");
			}
					else if (rs.getCardinality().equals("OneToOne"))
			{
								Entity aChild = (Entity)entityRepository.getEntity(rs.getEntityName());
								String name = GenUtils.lcaseFirst(rs.getChildName());
								ts.println("if (obj." + name + " != null ) {");
								ts.tab();
								ts.println(aChild.getClassName() + " cobj = obj." + name + ";");
								copyKeysIntoObject(rs.getColMap(),ownerEntity,"obj","cobj");
								// The child's DBAction decides whether it is deleted or saved,
								// after the parent's keys have been copied into it.
								ts.println("String dbAction = cobj.getDBAction();");
								ts.println("if(useBaseCopies) {");
								ts.tab();
								ts.println("if( (YFCEntity.YFC_DELETE).equals(dbAction) ) {");
								ts.tab();
								ts.println(aChild.getClassName()  + "DBHome.getInstance()." + delRecMethodName + "(ctx, cobj, true);");
								ts.untab();
								ts.println(" } else { ");
								ts.tab();
								ts.println(aChild.getClassName()  + "DBHome.getInstance()." + recMethodName + "(ctx, cobj, true);");
								ts.untab();
								ts.println("}");
								ts.untab();
								ts.println("} else {");
								ts.tab();
								ts.println("if( (YFCEntity.YFC_DELETE).equals(dbAction) ) {");
								ts.tab();
								ts.println("cobj." + delRecMethodName + "();");
								ts.untab();
								ts.println(" } else { ");
								ts.tab();
								ts.println("cobj." + recMethodName + "();");
								ts.untab();
								ts.println("}");
								out.untab();
								out.println("}");
								ts.untab();
			ts.println("}");
		}
				}
				}
			}

		catch (Exception e)
		{
			YFCException yex = new YFCException(e);
			yex.setAttribute("ErrorGeneratingUpdateRecursive", " for Entity " + entity.getTableName() );
			throw yex;
		}
	}
	
	/**
	 * Writes the loop body that is placed inside an iterator loop named i. For many-to-many, a
	 * mapping row is added only for children that were new before this save, so existing links are
	 * not inserted twice.
	 */
	private void generateChildListUpdate(Entity fe, RelationShip rs, boolean forBatch)
	{
		String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
		boolean isManyToMany = false;
		ManyToManyRelationShip mrs = null;
		Entity mapEntity = null;
		if (rs instanceof ManyToManyRelationShip)
		{
			isManyToMany = true;
			mrs = (ManyToManyRelationShip) rs;
			mapEntity = mrs.getRelationShipEntity();
		}
		out.println(fe.getClassName() + " cobj= (" + fe.getClassName() + ")i.next(); ");
		if (isManyToMany)
		{
			// Read before the save so the value reflects the child's state on entry.
			out.println("boolean isNew = cobj.isNewRecord();");
			out.println("cobj." + recMethodName + "();");
			out.println("if ( isNew ) {");
			out.tab();
			out.println(mapEntity.getClassName() + " mapEntity = " + mapEntity.getClassName() + ".newInstance(ctx);");
			copyKeysIntoObject(rs.getColMap(), entity, "obj", "mapEntity");
			copyKeysIntoObject(mrs.getPeerRelation().getColMap(),fe,"cobj","mapEntity");		
					out.println("if(useBaseCopies) {");
					out.tab();
					out.println(mapEntity.getClassName() + "DBHome.getInstance()." + recMethodName + "(ctx, mapEntity, true);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("mapEntity." + recMethodName + "();");
			out.untab();
					out.println("}");
			out.untab();
			out.println("}");
		} else {
			copyKeysIntoObject(rs.getColMap(), entity, "obj", "cobj");
			out.println("if(useBaseCopies) {");
			out.tab();
			out.println(fe.getClassName()  + "DBHome.getInstance()." + recMethodName + "(ctx, cobj, true);");
			out.untab();
			out.println("} else {");
			out.tab();
			out.println("cobj." + recMethodName + "();");
			out.untab();
			out.println("}");
		}
	}

	/**
	 * Writes one setter call per column map entry, and nothing when colMap is null. Example:
	 * parent name OrderKey, name OrderHeaderKey, and en has OrderKey, which gives
	 * dest.setOrderHeaderKey(source.getOrderKey());
	 */
	private void copyKeysIntoObject(RelationShip.ColumnMap[] colMap, Entity en, String source, String dest)
	{
		if ( colMap != null )
		{
			for ( int j=0; j<colMap.length; j++ )
			{
				RelationShip.ColumnMap cm = colMap[j];
				String pname = cm.getParentName();
				String tval = null;
				if(en.getAttribute(pname) != null)
					tval = source + ".get" + cm.getParentName() + "()";
				else if( isVoid( pname ))
					tval = "\" \"";
				else
					tval = "\""  + pname + "\"";
				out.println(dest + ".set" + cm.getName() + "(" + tval + ");");
			}
		}
	}
	
	
	
	/**
	 * Emits both overloads of the recursive save. The two-argument form delegates with
	 * useBaseCopies false. The generated body saves related parents first, then inserts or updates
	 * this row, then saves children, so that each child can copy keys from an already saved
	 * parent.
	 */
	private void generateUpdateRecursive(boolean forBatch)
	{
		boolean setTableType = EntityClassGenerator.canShardRecords(entity)  || EntityClassGenerator.needsTableTypeSet(entityRepository, entity);		
		String recMethodName = forBatch ? "addToBatchRecursive" : "updateRecursive";
		String updMethodName = forBatch ? "addToBatch" : "update";
		String insMethodName = forBatch ? "addToBatchForInsert" : "insert";
		String inProgressBoolean = forBatch ? "addToBatchInProgress" : "updateInProgress";
		String hangoffInProgressBoolean = forBatch ? "addHangoffToBatchInProgress" : "updateHangoffInProgress";
		
		ToolStream ts = getToolStream();
		ts.println("public void " + recMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj) throws YFCDBException {");
		ts.tab();
		ts.println("" + recMethodName + "(ctx, obj, false);");
		ts.untab();
		ts.println("}");
		ts.println("@Override");
		ts.println("public final void " + recMethodName + "(YFCDBContext ctx," + entity.getClassName() + "Base obj, boolean useBaseCopies) throws YFCDBException {");
		ts.tab();
		// skip re-entrant calls while this object is already being processed
		ts.println("if ( obj." + inProgressBoolean + " || obj." + hangoffInProgressBoolean + " ) {");
		ts.tab();
		ts.println("return;");
		ts.untab();
		ts.println("}");
		if(setTableType)
		{
			// The partition is pushed before try and popped in finally, so every generated call
			// that pushes one also pops it.
			out.println("String partitionId = ctx.getPoolResolver().pushPartition(\""+ entity.getClassName()+"." + recMethodName +"\");");
		}
		ts.println("try {");
		ts.tab();
		if(setTableType)
		{
			out.println("if(obj.getResolvedPool() == null) {");
			out.tab();
			// With exactly one supported table type, that type is the routing fact; otherwise the
			// table code is used.
			if(entity.getSupportedTableTypes().length == 1)
			{
				out.println("ctx.getPoolResolver().addFact(\"TableType\", \"" + entity.getSupportedTableTypes()[0] + "\");");
			}
			else
			{
				out.println("ctx.getPoolResolver().addFact(\"TableName\", getTableCode());");
			}
			out.untab();
			out.println("} else {");
			out.tab();
			out.println("ctx.getPoolResolver().addColonyPool(obj.getResolvedPool());");
			out.untab();
			out.println("}");
		}
		// The flag is set inside try and cleared in finally, so the guard above ends cycles
		// between related objects even when a save throws.
		ts.println("obj." + inProgressBoolean + " = true;");
		generatePreUpdateRecursive(forBatch);
		// With useBaseCopies, the base copy is written instead of obj, unless obj already is one.
		ts.println(entity.getClassName() + "Base updObj = obj;");
			ts.println("if(useBaseCopies && !obj.isBaseCopy()) {");
			ts.tab();
			ts.println("updObj = obj.getBaseCopy();");
		ts.untab();
		ts.println("}");
		ts.println("if ( updObj.isNewRecord() ) {");
		ts.tab();
		ts.println("updObj.setDBContext(ctx);");
		ts.println("updObj." + insMethodName + "();");
		ts.untab();
		ts.println("} else {");
		ts.tab();
		// New records always get ctx, while existing records keep any context they already have.
		ts.println("if (updObj.getDBContext() == null ) {");
		ts.tab();
		ts.println("updObj.setDBContext(ctx);");
		ts.untab();
		ts.println("}");
		ts.println("updObj." + updMethodName + "();");
		ts.untab();
		ts.println("}");
		generatePostUpdateRecursive(false, forBatch);
		ts.untab();
		ts.println("} finally {");
		ts.tab();
		ts.println("obj." + inProgressBoolean + " = false;");
		if(setTableType)
		{
			out.println("ctx.getPoolResolver().popPartition(partitionId);");
		}
		ts.untab();
		ts.println("}");
		ts.untab();
		ts.println("}");
	}
	
	
	/**
	 * True on the first attribute of type CLOB, and false when the entity has none.
	 */
	private boolean containsClob() {
		for(Iterator i = entity.attributeIterator(); i.hasNext();)
		{
			Attribute col = (Attribute) i.next();
			if ("CLOB".equals(col.getType()))
				return true;
		}
		return false;
	}
	
	
	/**
	 * True on the first attribute of type BLOB, and false when the entity has none.
	 */
	private boolean containsBlob() {
		for(Iterator i = entity.attributeIterator(); i.hasNext();)
		{
			Attribute col = (Attribute) i.next();
			
			if ("BLOB".equals(col.getType()))
				return true;
		}
		return false;
	}
}
