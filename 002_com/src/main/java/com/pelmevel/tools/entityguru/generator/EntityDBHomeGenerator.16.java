package com.pelmevel.tools.entityguru.generator;
import com.pelmevel.yfc.util.YFCCommon;
import java.util.Iterator;

/**
 * Generates the DB home code of an entity.
 */
public class EntityDBHomeGenerator extends EntityGenerator {

	/**
	 * The entity to be Generated.
	 */
	Entity entity = null;
	
	
	/**
	 * Code for the setDBHouseKeepingFieldsForInsert(ctx, aDBObject) method.
	 * The body is only written when all house keeping attributes exist.
	 */
	private void generateSetDBHouseKeepingFieldsForInsert() {
		out.println("private void setDBHouseKeepingFieldsForInsert(YFCDBContext ctx, "
				+ entity.getClassName() + "Base aDBObject) {");
		{
			out.tab();
			Attribute modifyUserId = entity.getAttribute("ModifyUserId");
			Attribute modifyProgId = entity.getAttribute("ModifyProgId");
			Attribute createUserId = entity.getAttribute("CreateUserId");
			Attribute createProgId = entity.getAttribute("CreateProgId");
			Attribute modifyTS = entity.getAttribute("ModifyTS");
			Attribute createTS = entity.getAttribute("CreateTS");
			Attribute lockId = entity.getAttribute("LockId");
			// If any of the seven attributes is missing, the generated method has an empty body.
			// The timestamps are checked here but not set; processKeyForInsert sets them.
			if (!YFCCommon.isVoid(modifyUserId) && !YFCCommon.isVoid(modifyProgId) && !YFCCommon.isVoid(createProgId)
					&& !YFCCommon.isVoid(createUserId) && !YFCCommon.isVoid(modifyTS) && !YFCCommon.isVoid(createTS)
					&& !YFCCommon.isVoid(lockId)) {
				// A user or program id is only filled from the context when its flag is unset or
				// its value is void, so explicitly set values survive.
				out.println("if ( ! aDBObject.flags.get(" + modifyUserId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ modifyUserId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + modifyUserId.getName() + "(ctx.getUserID());");
					out.untab();
				}
				out.println("}");
				out.println("if ( ! aDBObject.flags.get(" + createUserId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ createUserId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + createUserId.getName() + "(ctx.getUserID());");
					out.untab();
				}
				out.println("}");
				out.println("if ( ! aDBObject.flags.get(" + modifyProgId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ modifyProgId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + modifyProgId.getName() + "(ctx.getProgID());");
					out.untab();
				}
				out.println("}");
				out.println("if ( ! aDBObject.flags.get(" + createProgId.getFlagId() + ") || YFCCommon.isVoid(aDBObject."
						+ createProgId.getVariableName() + ")){");
				{
					out.tab();
					out.println("aDBObject.set" + createProgId.getName() + "(ctx.getProgID());");
					out.untab();
				}
				out.println("}");
				// The lock id is always reset to 0 on insert, whatever the object held.
				out.println("aDBObject.set" + lockId.getName() + "(0);");
			}
			out.untab();
		}
		out.println("}");
	}
	
	
	/**
	 * Code for the preInsert(ctx, aDBObject) method.
	 * */	
	private void generatePreInsert() {
		out.println("private void preInsert(YFCDBContext ctx, "
				+ entity.getClassName() + "Base aDBObject) {");
		{
			out.tab();
			// Housekeeping fields are set before the defaults run.
			out.println("setDBHouseKeepingFieldsForInsert(ctx, aDBObject);");			
			out.println("setDefaults(ctx,aDBObject);");
			out.println("setStringDefaults(aDBObject);");
			out.println("setNumberDefaults(aDBObject);");
			out.untab();
		}
		out.println("}");
	}	
	
	
	/**
	 * Code for the processPreInsertColonyId(ctx, aDBObject) method, only for entities with a colony map.
	 * */	
	private void generateProcessPreInsertColonyId() {
		if(entity.getColonyMap() != null) {
			out.println("private String processPreInsertColonyId(YFCDBContext ctx, "
					+ entity.getClassName() + "Base aDBObject) {");
			{
				out.tab();
				// An existing assignment is kept. Otherwise the pool resolver's colony is used,
				// then the default colony, and null is returned when neither exists.
				out.println("String colonyId = aDBObject.getNewColonyAssignment();");
				out.println("if(YFCCommon.isVoid(colonyId)) {");
				{
					out.tab();
					out.println("colonyId = ctx.getPoolResolver().getColonyId();");
					out.println("if(colonyId == null) {");
					{
						out.tab();
						out.println("Colony c = ColonyConfig.getInstance().getDefaultColony(ctx);");
						out.println("if(c != null) {");
						out.println("colonyId = c.getColonyId();");
						out.println("}");
						out.untab();
					}
					out.println("}");
					out.println("aDBObject.setNewColonyAssignment(colonyId);");
					out.untab();
				}
				out.println("}");
				out.println("return colonyId;");
				out.untab();
			}
			out.println("}");
		}
	}
		
	
	
	/**
	 * Code for the preBatchInsert(ctx, entity) method.
	 * */	
	private void generatePreBatchInsert() {
		out.println("protected void preBatchInsert(YFCDBContext ctx, YFCEntity entity) {");
		{
			out.tab();
			out.println(entity.getClassName() + "Base aDBObject = (" + entity.getClassName() + "Base)entity;");
			// The key is processed before preInsert, so a compound-key failure throws before any
			// defaults are applied.
			out.println("processKeyForInsert(ctx, aDBObject);");
			out.println("preInsert(ctx, aDBObject);");
			if(entity.getColonyMap() != null) {
				out.println("processPreInsertColonyId(ctx, aDBObject);");
			}
			// Must come after the aDBObject declaration above, since the emitted tracking code
			// refers to it.
			trackUniqueKeyForInsert();
			out.untab();
		}
		out.println("}");
	}



	/**
	 * generateTracking("insertRecord");
	 * */	
	private void trackUniqueKeyForInsert() {
		if(entity.isTrackUniqueKeys()) {
			// Tracking is skipped at runtime for objects that allow duplicate ids.
			out.println("if(!aDBObject.allowDuplicateIds) {");
			{			
				out.tab();
				generateTracking("insertRecord");
				out.untab();
			}			
			out.println("}");
		}
	}

	
	
	

	/**
	 * Code for the<br>
	 * setValuesOnInsertPreparedStatement(PreparedStatement pstmt, YFCEntity entity) throws SQLException<br>
	 * method
	 */
	private void generateSetValuesOnInsertPreparedStatement() {
		out.println();
		out.println("protected void setValuesOnInsertPreparedStatement(PreparedStatement pstmt, YFCEntity entity) throws SQLException {");
		
		{
			out.tab();
			
			out.println(entity.getClassName() + "Base aDBObject = (" + entity.getClassName() + "Base)entity;");
			
			int paramIndex = 1;
			// Attributes are visited in attributeIterator order, and virtual ones are skipped
			// before paramIndex is incremented, so only persisted columns take a placeholder. For
			// attributes A, virtual V, B: A binds to 1 and B to 2.
			Iterator it = entity.attributeIterator();
			while (it.hasNext()) {
				Attribute col = (Attribute) it.next();

				if (col.isVirtual()) {
					continue;
				}

				String var = col.getVariableName();

				// The feature version check is emitted only when getValidateVersionArgs returns
				// arguments, and the generated code runs it only for a non-null value.
				String fValArgs = EntityClassGenerator.getValidateVersionArgs(col, true);
				if (fValArgs != null) {
					out.println("if ( aDBObject." + var + " != null ) {");
					{
						out.tab();
						out.println("validateFeatureVersion(aDBObject, "
								+ fValArgs + ");");
						out.untab();
					}
					out.println("}");
				}
				

				// CLOB columns are excluded here even when their Java type is String, so they fall
				// through to the CLOB branch and are streamed rather than bound with setString.
				if (col.getJavaType().equals("String") && !col.getType().equals("CLOB")) {
					if (col.isNullable()) {
						out.println("if ( aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.VARCHAR);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setString(" + paramIndex + ",fixDBStringForPS(aDBObject." + var
									+ "," + col.isInUpperCaseOnly() + "));");
							out.untab();
						}
						out.println("}");
					} else {
						out.println("pstmt.setString(" + paramIndex + ",fixDBStringForPS(aDBObject." + var
								+ "," + col.isInUpperCaseOnly() + "));");
					}
				} else if (col.getJavaType().equals("YDate")) {
					out.println("if (YFCCommon.isVoid(aDBObject." + var + ")){");
					{
						out.tab();
						// For nullable columns a void date is written as SQL NULL; otherwise it is
						// written as the YDate null date so the column still receives a value.
						if(col.isNullable()) {
							out.println("pstmt.setNull(" + paramIndex + ", Types.TIMESTAMP);");
						} else {
							out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(YDate.getNullDate().getTime()));");
						}
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(aDBObject." + var
								+ ".getTime()));");
						out.untab();
					}
					out.println("}");
				} else if (col.getJavaType().equals("YTimestamp")) {
					out.println("if (YFCCommon.isVoid(aDBObject." + var + ")){");
					{
						out.tab();
						if(col.isNullable()) {
							out.println("pstmt.setNull(" + paramIndex + ", Types.TIMESTAMP);");
						} else {
							out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
						}
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(aDBObject." + var
								+ ".getTime()));");
						out.untab();
					}
					out.println("}");
				} else if (col.getJavaType().equals("YTime")) {					
					// Unlike the YDate and YTimestamp branches, this only tests for null, not
					// isVoid.
					out.println("if (aDBObject." + var + " == null ) {");
					{
						out.tab();
						if(col.isNullable()) {
							out.println("pstmt.setNull(" + paramIndex + ", Types.TIMESTAMP);");
						} else {
							out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
						}
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("pstmt.setTimestamp(" + paramIndex + ",new Timestamp(aDBObject." + var
								+ ".getYTimestamp().getTime()));");
						out.untab();
					}
					out.println("}");
				} else if (col.getJavaType().equals("boolean")) {
					out.println("pstmt.setBoolean(" + paramIndex + ",aDBObject." + var + ");");
				} else if("CLOB".equals(col.getType())) {
					if (col.isNullable()) {
						out.println("if (aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.CLOB);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setCharacterStream(" + paramIndex + ",new java.io.StringReader(aDBObject." + var
									+ "),aDBObject." + var + ".length());");
							out.untab();
						}
						out.println("}");
					} else {
						out.println("pstmt.setCharacterStream(" + paramIndex + ",new java.io.StringReader(aDBObject." + var
								+ "),aDBObject." + var + ".length());");
					}
				} else if("BLOB".equals(col.getType())) {	
					// BLOBs are always null-checked, whether or not the column is nullable.
					out.println("if (aDBObject." + var + " == null ) {");
					{
						out.tab();
						out.println("pstmt.setNull(" + paramIndex + ", Types.BLOB);");
						out.untab();
					}
					out.println("}else{");
					{
						out.tab();
						out.println("byte[] buf = (byte[]) aDBObject." + var + ";");
						out.println("pstmt.setBinaryStream(" + paramIndex + ",new java.io.ByteArrayInputStream(buf),buf.length);");
						out.untab();
					}
					out.println("}");	

					} else if (col.getJavaType().equals("long")) {
					out.println("pstmt.setLong(" + paramIndex + ",aDBObject." + var + ");");
				} else if (col.getJavaType().equals("Long")) {
					if (col.isNullable()) {
						out.println("if (aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.DECIMAL);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setLong(" + paramIndex + ",aDBObject." + var + ".longValue());");
							out.untab();
						}
						out.println("}");
					} else {
						out.println("pstmt.setLong(" + paramIndex + ",aDBObject." + var + ".longValue());");
					}
				} else if (col.getJavaType().equals("double")) {
					// Doubles are rounded to the column's decimal digits before binding.
					out.println("pstmt.setDouble(" + paramIndex + ",YFCDoubleUtils.roundOff(aDBObject." + var + "," + col.getDecimalDigits() + "));");
				} else if (col.getJavaType().equals("Double")) {					
					if (col.isNullable()) {
						out.println("if (aDBObject." + var + " == null ) {");
						{
							out.tab();
							out.println("pstmt.setNull(" + paramIndex + ", Types.DECIMAL);");
							out.untab();
						}
						out.println("}else{");
						{
							out.tab();
							out.println("pstmt.setDouble(" + paramIndex + ",YFCDoubleUtils.roundOff(aDBObject." + var + ".doubleValue()," + col.getDecimalDigits() + "));");
							out.untab();
						}
						out.println("}");
					} else {
					out.println("pstmt.setDouble(" + paramIndex + ",YFCDoubleUtils.roundOff(aDBObject." + var + ".doubleValue()," + col.getDecimalDigits() + "));");
					}
					
				} else {
					// No code can be generated for any other Java type.
					throw new UnsupportedOperationException(
							"Found undefined type [" + col.getJavaType()
									+ "] for Entity [" + entity.getName()
									+ "] for Column name ["
									+ col.getColumnName()
									+ "] having datatype ["
									+ col.getDataType()
									+ "].\n");
				}
				paramIndex++;
			}
			
			out.untab();
		}
		out.println("}");
	}

	/**
	 * setValuesOnDeletePreparedStatement(YFCDBContext ctx, PreparedStatement pstmt,
	 * &lt;ClassName&gt;Base aDBObject) throws SQLException
	 * 
	 */
	private void generateSetValuesOnDeletePreparedStatement() {

		out.println();
		out.println("@Override");
		out.println("protected void setValuesOnDeletePreparedStatement(YFCDBContext ctx, PreparedStatement pstmt, "
				+ entity.getClassName() + "Base aDBObject) throws SQLException {");
		
		{
			out.tab();
			// For lockid check
			out.println("int parameterIndex = 1;");
			// The lock id, when present, always takes parameter 1 and the primary key columns
			// follow. With a lock id and two key columns the indexes are 1, 2, 3; without it they
			// are 1, 2. This order has to match the placeholders of the delete statement.
			out.println("boolean lockidCheck = aDBObject.getLockid() != YFCEntity.NO_LOCKID;");
			out.println("if (lockidCheck){");
			{
				out.tab();
				out.println("pstmt.setLong(parameterIndex++, aDBObject.getLockid());");
				out.untab();
			}
			out.println("}");

			String[] pks = entity.getPrimaryKey();
			for (int i = 0; i < pks.length; i++) {
				Attribute col = entity.getAttribute(pks[i]);
				// Only NUMBER keys are bound as longs; every other key type goes through
				// setStringIntoPS with the last colony pool.
				if ("NUMBER".equals(col.getType()))
					out.println("pstmt.setLong(parameterIndex++,aDBObject." + col.getVariableName() + ");");
				else
					out.println("setStringIntoPS(ctx,ctx.getLastColonyPool(),pstmt,parameterIndex++,aDBObject." + col.getVariableName() + ","
								+ col.isInUpperCaseOnly() + "," + isCharField(col) + ");");
			}
		
			out.untab();
		}
		out.println("}");
		out.println();
		
	}

	/**
	 * This outputs the method processKeyForInsert
	 * 
	 */
	private void generateProcessKeyForInsert() {
		Attribute modifyts = entity.getAttribute("ModifyTS");
		Attribute createts = entity.getAttribute("CreateTS");
		String keyType = entity.getKeyType();
		
		out.println("private void processKeyForInsert(YFCDBContext ctx, " + entity.getClassName() + "Base aDBObject) {");
		
		{
			out.tab();

			String[] pks = entity.getPrimaryKey();
			// Set when any primary key column is not a String. In that case no key is generated
			// for a single-column key, though the timestamps are still set.
			boolean isdartmart=false;
			for (Attribute pkAttr : entity.getPrimaryKeyAttributes()) {		
				   if(!(pkAttr.getJavaType().equals("String"))){
		       	   	    isdartmart=true;
		       	   }
			}
	
			for (int i = 0; i < pks.length; i++) {
				Attribute keyAttr = entity.getAttribute(pks[i]);
				// A single-column key is generated when it is void. CreateTS and ModifyTS are set
				// from the DB date only in that case, so a caller-supplied key leaves them
				// untouched.
				if (pks.length == 1) {
					out.println("if ( isVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					{
						out.tab();
						if(!isdartmart){
							if ("Random".equalsIgnoreCase(keyType))
							      	out.println("aDBObject.set" + keyAttr.getName()+ "(getKey(ctx,getTableName()));");
								else                
							     out.println("aDBObject.set" + keyAttr.getName()+ "(getKey(ctx,getTableName()));");
						}
					
						if (createts != null) {
							String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
							if (createts.getJavaType().equalsIgnoreCase("YDate")) {
								defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
							}
							out.println("aDBObject.set" + createts.getName()
									+ "(" + defaultVal + ");");
						}
						if (modifyts != null) {
							String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
							if (modifyts.getJavaType().equalsIgnoreCase("YDate")) {
								defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
							}
							out.println("aDBObject.set" + modifyts.getName()
									+ "(" + defaultVal + ");");
						}
						out.untab();
					}
					out.println("}");
				} else {

					// For compound keys nothing is generated; any void component makes the
					// generated code throw PLT_COMPOUND_PRIMARY_KEY_VALUE_BLANK, naming the column
					// and its value.
					if (keyAttr.getJavaType().equalsIgnoreCase("Long")) {
						out.println("if ( isLongVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					} else if (keyAttr.getJavaType().equalsIgnoreCase("Double")) {
						out.println("if ( isDoubleVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					} else {
						out.println("if ( isVoid(aDBObject.get" + keyAttr.getName() + "()) ) {");
					}

					{
						out.tab();
						out.println("YFCException ex = new YFCException(PLTErrorCodes.PLT_COMPOUND_PRIMARY_KEY_VALUE_BLANK);");
						
						out.println("ex.setAttribute(\"ColumnName\",\""
								+ keyAttr.getName() + "\");");
						out.println("ex.setAttribute(\"Value\",aDBObject.get"
								+ keyAttr.getName() + "() + \"\");");
						out.println("throw ex;");
						out.untab();
					}
					out.println("}");
				}
			}			
			out.untab();
		}
		out.println("}");
	}

	

	
	
	/**
	 * Outputs the registration of the existing house keeping columns.
	 */
	private void generateDBHouseKeepingColumns() {
		// LockId is not registered here; attributes the entity lacks are skipped.
		out.tab();		
		processHouseKeepingField(entity.getAttribute("ModifyUserId"));
		processHouseKeepingField(entity.getAttribute("ModifyProgId"));
		processHouseKeepingField(entity.getAttribute("CreateUserId"));
		processHouseKeepingField(entity.getAttribute("CreateProgId"));
		processHouseKeepingField(entity.getAttribute("ModifyTS"));
		processHouseKeepingField(entity.getAttribute("CreateTS"));
		out.untab();
	}
	
	
	
	/**
	 * Adds the XML name of the given attribute, if present, to dbHouseKeepingColumns.
	 */
	private void processHouseKeepingField(Attribute attr) {
		if(attr != null) {
			String attrXMLName = attr.getXMLName();
			out.println("dbHouseKeepingColumns.add(\"" + attrXMLName + "\");");
		}
	}
}
