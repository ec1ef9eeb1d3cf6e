package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.util.YFCCommon;
import java.util.Iterator;

public class EntityDBHomeGenerator extends EntityGenerator {
	protected boolean genForUpgradeUtilityClass = false;

	Entity entity = null;
	
	/*
	 * Writes the update methods of the generated DB home class: updateNoCheck,
	 * updateWithLockid, the update overloads and updateWithWhere.
	 */
	void generateActualUpdate() {
		boolean hasClob = false;
		boolean hasBlob = false;
		Attribute lockId = entity.getAttribute("LockId");

		out.println("public void updateNoCheck(YFCDBContext ctx,"
				+ entity.getClassName()
				+ "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		out.println("return;");
		out.untab();
		out.println("}");
		if (!YFCCommon.isVoid(lockId)) {
			out.println("aDBObject.set" + lockId.getName()
					+ "(YFCEntity.NO_LOCKID);");
		}
		out.println("update(ctx, aDBObject, null);");
		out.untab();
		out.println("}");
		out.println(2);

		if (!YFCCommon.isVoid(lockId)) {
			out.println("/**");
			out.println(" * Updates the record while setting a specific lockid.");
			out.println(" * <p>");
			out.println(" * This method is only intended for use by the CDT, and should");
			out.println(" * <strong>not</strong> be used by normal business logic.");
			out.println(" */");
			out.println("public void updateWithLockid(YFCDBContext ctx,"
					+ entity.getClassName()
					+ "Base aDBObject) throws YFCDBException {");
			out.tab();
			out
					.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
			out.tab();
			out.println("return;");
			out.untab();
			out.println("}");
			out.println("Long oldLockid = (Long)aDBObject.getOldValue("
					+ entity.getClassName() + "Base."
					+ lockId.getName().toUpperCase() + ");");
			out.println("Long newLockid = Long.valueOf(aDBObject.get"
					+ lockId.getName() + "());");
			out.println("if(oldLockid == null) {");
			out.tab();
			out.println("aDBObject.set" + lockId.getName()
					+ "(YFCEntity.NO_LOCKID);");
			out.untab();
			out.println("} else {");
			out.tab();
			out.println("aDBObject.set" + lockId.getName()
					+ "(oldLockid.longValue());");
			out.untab();
			out.println("}");
			out.println("update(ctx, aDBObject, newLockid);");
			out.untab();
			out.println("}");
			out.println(2);
		}
		out
				.println("public void update(YFCDBContext ctx, YFCEntity aDBObject) throws YFCDBException {");
		out.tab();
		out.println("this.update(ctx, (" + entity.getClassName()
				+ "Base)aDBObject);");
		out.untab();
		out.println("}");
		out.println();

		out.println("public void update(YFCDBContext ctx,"
				+ entity.getClassName()
				+ "Base aDBObject) throws YFCDBException {");
		out.tab();
		out.println("if ( aDBObject.getDBContext() == null ){");
		out.tab();
		out.println("aDBObject.setDBContext(ctx);");
		out.untab();
		out.println("}");
		out.println("basicUpdate(ctx, aDBObject);");
		out.untab();
		out.println("}");
		out.println(2);
		
		
		
		out.println("protected void update(YFCDBContext ctx,"
				+ entity.getClassName()
				+ "Base aDBObject, Long newLockid) throws YFCDBException {");
		out.tab();
		out.println("aDBObject.beforeUpdate();");
	
		out.println("if ( suppressHistory(ctx, \"update\") ) {");
		out.tab();
		out
				.println("throw new YFCException(PLTErrorCodes.YCP_UPDATE_WHILE_HISTORY_SUPPRESSED);");
		out.untab();
		out.println("}");

		if (!entity.isHangOff()) {
			out.println("if (!aDBObject.isBaseCopy()){");
			out.tab();
			out.println("updateHangoffRecursive(ctx, aDBObject);");
			out.untab();
			out.println("}");
		}

		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		out.println("return;");
		out.untab();
		out.println("}");

		Attribute modifyUserId = entity.getAttribute("ModifyUserId");
		Attribute modifyProgId = entity.getAttribute("ModifyProgId");
		Attribute modifyTS = entity.getAttribute("ModifyTS");

		if (modifyProgId != null) {
			out.println("aDBObject.set" + modifyProgId.getName()
					+ "(ctx.getProgID());");

		}
		if (modifyUserId != null) {
			out.println("aDBObject.set" + modifyUserId.getName()
					+ "(ctx.getUserID());");
		}

		// Classes generated for the upgrade utility do not set ModifyTS here
		if (!genForUpgradeUtilityClass && modifyTS != null) {
			String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
			if (modifyTS.getJavaType().equalsIgnoreCase("YDate")) {
				defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
			}
			out.println("aDBObject.set" + modifyTS.getName() + "("
					+ defaultVal + ");");
				}
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out
				.println("invokeDataSecurityExtensions(ctx,YFCDSExtensionPointRegistry.DS_EP_BEFORE_UPDATE, aDBObject);");
		out
				.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_BEFORE_DB_UPDATE, aDBObject);");
		out.untab();
		out.println("}");
		
		if (!YFCCommon.isVoid(lockId)) {
			out.println("boolean lockidCheck = aDBObject.get"
					+ lockId.getName() + "() != YFCEntity.NO_LOCKID;");

		}
		out.println();
		out.println("StringBuffer updclause = new StringBuffer();");
		out.println("StringBuffer updclauseLog = new StringBuffer();");
		out.println();
		out.println("getPreparedStatementForUpdate(aDBObject, newLockid, updclause, updclauseLog);");
		out.println();
		out.println("updclause.deleteCharAt(0);");
		out.println();
		out
		.println("updclause.insert(0,\"update \" + getSQLComment() + \" \" + getTableName() + \"  set \" );");
		out.println("updclause.append(\" WHERE \");");
		out.println("updclauseLog.deleteCharAt(0);");
		out.println();
		out
		.println("updclauseLog.insert(0,\"update \" + getSQLComment() + \" \" + getTableName() + \"  set \" );");
		out.println("updclauseLog.append(\" WHERE \");");
		if (!YFCCommon.isVoid(lockId)) {
			out.println("if ( lockidCheck ) {");
			out.tab();
			out.println("updclause.append(\" LOCKID = ? \");");
			out.println("updclause.append(\" AND \");");
			out.println();
			out.println("updclauseLog.append(\" LOCKID = ? \");");
			out.println("updclauseLog.append(\" AND \");");
			out.untab();
			out.println("}");
		}

		StringBuffer sSelect = new StringBuffer();
		String[] pks = entity.getPrimaryKey();
		for (int i = 0; i < pks.length; i++) {
			Attribute col = entity.getAttribute(pks[i]);

			out.println("updclause.append(\"" + col.getColumnName()
					+ "= ? \");");
			out.println("updclauseLog.append(\"" + col.getColumnName()
					+ "= ? \");");
			if (i != pks.length - 1) {
				out.println("updclause.append(\" AND \");");
				out.println("updclauseLog.append(\" AND \");");
			}
			sSelect.append(",aDBObject." + col.getVariableName());
		}
		out.println("String updateLog = updclauseLog.toString();");
		out.println();
		out.println("startTimer(\""+entity.getClassName() + "DBHome.update\");");
		out.println("sqlLog(updateLog);");
		out.println();
		out.println("java.sql.PreparedStatement pstmt = null;");
		out.println("try {");
		out.tab();
		out
				.println("pstmt = prepareCall(ctx, aDBObject.getResolvedPool(), updclause.toString());");
		out
				.println("aDBObject.setResolvedPool(ctx.getLastColonyPool());");
		out.println("int paramIndex = 1;");
		boolean isTS = false;
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute col = (Attribute) i.next();
			if(col.isVirtual()) {
				continue;
			}
			String varName = col.getVariableName();
			isTS = col.getName().equalsIgnoreCase("createts") || col.getName().equalsIgnoreCase("modifyts"); 

			// For createTs and CreateProgid and createuserid we will never need
			// to update these fields
			if (col.getName().compareToIgnoreCase("CreateTS") != 0
					&& col.getName().compareToIgnoreCase("CreateProgId") != 0
					&& col.getName().compareToIgnoreCase("CreateUserId") != 0
					&& !col.isPrimaryKey()) {
				// Since the lock-id needs to be incremented and processed
				// differently, branch out for the update
				// of the incremented lockid here.
				if (!YFCCommon.isVoid(lockId)
						&& col.getName().compareToIgnoreCase("LockId") == 0) {
					out
							.println("long lock = newLockid == null ? getNextLockId(aDBObject."
									+ varName + ") : newLockid.longValue();");
					out.println("pstmt.setLong(paramIndex,lock);");
					out.println("paramIndex++ ;");
					out.println("aDBObject.fireLockIdChange(lock);");
					continue;
				}
				 if (col.getJavaType().equals("String") && !col.getType().equals("CLOB")) {
					generateUpdateCheck(col, varName);

					if (col.isNullable()) {
						// Allowed value is null so we store a null into the db
						out.println("if ( aDBObject." + varName + " == null ) {");
						out.tab();
						out.println("pstmt.setNull(paramIndex, Types.VARCHAR);");
						out.untab();
						out.println("} else {"); // not null
						out.tab();
						out.println("pstmt.setString(paramIndex,fixDBStringForPS(aDBObject." + varName + ","
								+ col.isInUpperCaseOnly() + "));");
						out.untab();
						out.println("}");
						out.println("paramIndex++ ;");
					} else {
						out.println("if ( aDBObject."
								+ varName
								+ " != null ) {");
						out.tab();
						out
								.println("pstmt.setString(paramIndex,fixDBStringForPS(aDBObject."
										+ varName
										+ ","+col.isInUpperCaseOnly()+"));");
						out.println("paramIndex++ ;");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YDate")) {
					generateUpdateCheck(col, varName);

					// Void dates are stored as null or as the null date
					out.println("if (YFCCommon.isVoid(aDBObject." + varName + ") ) {");
				out.tab();
					if (col.isNullable()) {
						out.println("pstmt.setNull(paramIndex, Types.TIMESTAMP);");
					out.println("paramIndex++ ;");
					} else {
					out.println("if ( aDBObject." + varName + " != null ) {");
					out.tab();
					out
								.println("pstmt.setTimestamp(paramIndex,new Timestamp(YDate.getNullDate().getTime()));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				}
						out.untab();
					 out.println("} else {");
					 out.tab();
					out.println("pstmt.setTimestamp(paramIndex,new Timestamp(aDBObject."
							+ varName + ".getTime()));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTimestamp")) {
					generateUpdateCheck(col, varName);

					// Void timestamps are stored as null or as the null timestamp
					   out.println("if (YFCCommon.isVoid(aDBObject." + varName + ") ) {");
					out.tab();
					if (col.isNullable()) {
						out
								.println("pstmt.setNull(paramIndex, Types.TIMESTAMP);");
						out.println("paramIndex++ ;");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
								.println("pstmt.setTimestamp(paramIndex,new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
						out.println("paramIndex++ ;");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("} else {");
					out.tab();
					out
							.println("pstmt.setTimestamp(paramIndex,new Timestamp(aDBObject."
									+ varName + ".getTime()));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTime")) {
				generateUpdateCheck(col, varName);
				
				// Null times are stored as null or as the null timestamp
				   out.println("if (aDBObject." + varName + " == null ) {");
				   out.tab();
				if (col.isNullable()) {
				   out
							   .println("pstmt.setNull(paramIndex, Types.TIMESTAMP);");
					out.println("paramIndex++ ;");
				} else {
				   out.println("if ( aDBObject." + varName + " != null ) {");
				   out.tab();
				   out
						   .println("pstmt.setTimestamp(paramIndex,new Timestamp(YTimestamp.getNullTimestamp().getTime()));");
				   out.println("paramIndex++ ;");
				   out.untab();
				   out.println("}");
				}
				   out.untab();
				   out.println("} else {");
				   out.tab();
				   out
						.println("pstmt.setTimestamp(paramIndex,new Timestamp(aDBObject."
								+ varName + ".getYTimestamp().getTime()));");
				   out.println("paramIndex++ ;");
				   out.untab();
				   out.println("}");
				   out.untab();
				   out.println("}");
				} else if (col.getJavaType().equals("boolean")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("pstmt.setBoolean(paramIndex,aDBObject."
							+ varName + ");");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if ("CLOB".equals(col.getType())) {
					generateUpdateCheck(col, varName);
					if (col.isNullable()) {
						out.println("if (aDBObject." + varName + " == null ) {");
						out.tab();
						out
								.println("pstmt.setNull(paramIndex, Types.CLOB);");
						out.untab();
						out.println("} else {");
						out.tab();
						out
								.println("pstmt.setCharacterStream(paramIndex,new java.io.StringReader(aDBObject."
										+ varName
										+ "),aDBObject."
										+ varName
										+ ".length());");
						out.untab();
						out.println("}");
					} else {
						out
								.println("pstmt.setCharacterStream(paramIndex,new java.io.StringReader(aDBObject."
										+ varName
										+ "),aDBObject."
										+ varName
										+ ".length());");
					}
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if ("BLOB".equals(col.getType())) {
					generateUpdateCheck(col, varName);
					out.println("if (aDBObject." + varName + " == null ) {");
					out.tab();
					out.println("pstmt.setNull(paramIndex, Types.BLOB);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("byte[] buf = (byte[]) aDBObject." + varName	+ ";");
					out.println("pstmt.setBinaryStream(paramIndex,new java.io.ByteArrayInputStream(buf),buf.length);");
					out.untab();
					out.println("}");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("long")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("pstmt.setLong(paramIndex,aDBObject."
							+ varName + ");");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("Long")) {
					generateUpdateCheck(col, varName);
					
					if (col.isNullable()) {
						out.println("if (aDBObject." + varName + " == null ) {");
						out.tab();
						out.println("pstmt.setNull(paramIndex, Types.DECIMAL);");
						out.untab();
					out.println("} else {");
					out.tab();
						out.println("pstmt.setLong(paramIndex,aDBObject."
							+ varName + ".longValue());");
					out.untab();
					out.println("}");
					} else {
						out.println("pstmt.setLong(paramIndex,aDBObject."
								+ varName + ".longValue());");
					}
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("double")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("pstmt.setDouble(paramIndex,YFCDoubleUtils.roundOff(aDBObject."
							+ varName + "," + col.getDecimalDigits()
							+ "));");
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("Double")) {
					generateUpdateCheck(col, varName);

					if (col.isNullable()) {
						out.println("if (aDBObject." + varName + " == null ) {");
						out.tab();
						out.println("pstmt.setNull(paramIndex, Types.DECIMAL);");
						out.untab();
					out.println("} else {");
					out.tab();
						out
								.println("pstmt.setDouble(paramIndex,YFCDoubleUtils.roundOff(aDBObject."
										+ varName
										+ ".doubleValue()," 
										+ col.getDecimalDigits()
										+ "));");
					out.untab();
					out.println("}");
					} else {
						out
						.println("pstmt.setDouble(paramIndex,YFCDoubleUtils.roundOff(aDBObject."
								+ varName
								+ ".doubleValue()," 
								+ col.getDecimalDigits()
								+ "));");
					}
					out.println("paramIndex++ ;");
					out.untab();
					out.println("}");
				} else {
					throw new UnsupportedOperationException("Found undefined type ["+col.getJavaType()+"] for Entity ["+entity.getName()+"] for Column name ["+col.getColumnName()+"] having datatype ["+ col.getDataType() +"].\n");
				}
			}
		}
		if (!YFCCommon.isVoid(lockId)) {
			out.println("if ( lockidCheck ) {");
			out.tab();
			out.println("pstmt.setLong(paramIndex++,aDBObject."
					+ lockId.getVariableName() + ");");
			out.untab();
			out.println("}");
		}
		for (int i = 0; i < pks.length; i++) {
			Attribute col = entity.getAttribute(pks[i]);
			if ( "NUMBER".equals(col.getType()) ) {
				out.println("pstmt.setLong(paramIndex++,aDBObject."
						+ col.getVariableName() + ");");
			} else {
				out.println("setStringIntoPS(ctx,aDBObject.getResolvedPool(),pstmt,paramIndex++,aDBObject."
						+ col.getVariableName() + ","+col.isInUpperCaseOnly()+","+isCharField(col) +" );");
			}
		}

		out.println("int euRetVal = pstmt.executeUpdate();");
		out.println("if ( euRetVal!= 1 ) {");
		out.tab();
		out.println("YFCException yex = new YFCException(YFCDBException.YFC_DB_UPDATE_OPERATION_FAILED);");
		out.println("yex.setAttribute(\"ErrorRelatedMoreInfo\",\"The Statement that was being executed is [\"+updateLog+\"]\");");
		out.println("throw yex;");
		out.untab();
		out.println("}");
		out.println("aDBObject.setFlags(false);");
		if (!YFCCommon.isVoid(lockId)) {
			out.println("aDBObject." + lockId.getVariableName() + " = lock;");
		}
		out.untab();
		out.println("} catch (SQLException ex) { ");
		out.tab();
		out.println(" YFCDBException dbex = getYFCException(ctx, ex, ctx.getDBType(this), getTableCode());");
		out.println(" dbex.setSqlStatement(updateLog);");
		out.println("throw dbex;");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("endTimer(\""+entity.getClassName() + "DBHome.update\", updateLog);");
		out.println("closeStatement(pstmt); ");
		out.untab();
		out.println("}");

		if (entity.isAuditRequired()) {
			out.println("handleUpdateAudit(ctx, aDBObject, false);");
		}
		if ( entity.getColonyMap() != null ) {
			ColonyMap map = entity.getColonyMap();
			String varName = map.getAttribute().getVariableName();
			out.println();
			out.println("String newColonyId = aDBObject.getNewColonyAssignment();");
			out.println("if(!YFCCommon.isVoid(newColonyId)) {");
			out.tab();
			out.println("PLTColonySync.getInstance().manageColonyMap(ctx, \""+ map.getMapType()+"\", aDBObject."+varName+", newColonyId);");
			out.println("aDBObject.resetNewColonyAssignment();");
			out.untab();
			out.println("}");
		}
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out.println("YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, EP_AFTER_DB_UPDATE, aDBObject);");
		out.untab();
		out.println("}");
		out.println("aDBObject.afterUpdate();");
		out.untab();
		out.println("}");
		out.println(2);
		// Update with a where clause
		out.println("/** ");
		out
				.println("* Updates the record based on the whereclause passed as String");
		out.println("* @param ctx YFCDBContext object");
		out.println("* @param aDBObject  - " + entity.getClassName() + "Base object for the entity");
		out.println("* @param pltQryBuilder the where clause as String.");
		out.println("* @return nothing int.");
		out.println("*");
		out.println("*/");
		out.println("public int updateWithWhere(YFCDBContext ctx,"
						+ entity.getClassName()
						+ "Base aDBObject, PLTQueryBuilder pltQryBuilder) throws YFCDBException {");
		out.tab();
		out
				.println("return updateWithWhere(ctx, aDBObject, pltQryBuilder, false);");
		out.untab();
		out.println("}");
		out.println(2); 
		
		
		out.println("public int updateWithWhere(YFCDBContext ctx,"
						+ entity.getClassName()
						+ "Base aDBObject, PLTQueryBuilder pltQryBuilder, boolean forceLockid) throws YFCDBException {");
		out.tab();
		out.println("List attributeList = new ArrayList();");
		out.println("if ( suppressHistory(ctx, \"updateWithWhere\") ) {");
		out.tab();
		out
				.println("throw new YFCException(PLTErrorCodes.YCP_UPDATE_WHILE_HISTORY_SUPPRESSED);");
		out.untab();
		out.println("}");
		out.println("if ( pltQryBuilder != null  ) {");
		out.tab();
		out.println("pltQryBuilder = pltQryBuilder.clone();");
		out.untab();
		out.println("}");
		
		if (!entity.isHangOff()) {
			out.println("updateHangoffRecursive(ctx, aDBObject);");
		}
		out.println("if ( aDBObject == null || !aDBObject.hasChanged() ) {");
		out.tab();
		out.println("return 0;");
		out.untab();
		out.println("}");

		if (modifyProgId != null) {
			out.println("aDBObject.set" + modifyProgId.getName()
					+ "(ctx.getProgID());");
		}
		if (modifyUserId != null) {
			out.println("aDBObject.set" + modifyUserId.getName()
					+ "(ctx.getUserID());");
		}

		// Classes generated for the upgrade utility do not set ModifyTS here
		if (!genForUpgradeUtilityClass && modifyTS != null) {
			String defaultVal = "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
			if (modifyTS.getJavaType().equalsIgnoreCase("YDate")) {
				defaultVal = "YDate.newDate(ctx.getDBDate().getTime())";
			}
			out.println("aDBObject.set" + modifyTS.getName() + "("
					+ defaultVal + ");");
		}
		
		out.println("if(!DISABLE_EXTENSIONS) {");
		out.tab();
		out
				.println("invokeDataSecurityExtensions(ctx,YFCDSExtensionPointRegistry.DS_EP_BEFORE_UPDATE_WITH_WHERE,pltQryBuilder);");
		out.untab();
		out.println("}");
		
		if (!YFCCommon.isVoid(lockId)) {
			out.println("boolean lockidCheck = aDBObject.get"
					+ lockId.getName() + "() != YFCEntity.NO_LOCKID;");
		}

		out.println("StringBuffer updclause = new StringBuffer();");
		out.println("List    clobList = null;");
		out.println("List blobList= null;");

		out.println("int euRetVal=0;");
		for (Iterator i = entity.attributeIterator(); i.hasNext();) {
			Attribute col = (Attribute) i.next();
			
			if(col.isVirtual()) {
				continue;
			}
			
			String varName = col.getVariableName();
			isTS = col.getName().equalsIgnoreCase("createts") || col.getName().equalsIgnoreCase("modifyts"); 

			if(col.getName().equalsIgnoreCase("LockId"))
			{
				out.println("if(forceLockid) {");
				out.tab();
			}
			// For createTs and CreateProgid and createuserid we will never need
			// to update these fields
			if (col.getName().compareToIgnoreCase("CreateTS") != 0
					&& col.getName().compareToIgnoreCase("CreateProgId") != 0
					&& col.getName().compareToIgnoreCase("CreateUserId") != 0
					&& !col.isPrimaryKey()) {
				 if (col.getJavaType().equals("String") && !"CLOB".equals(col.getType())) {
					if (col.isNullable() ) {
						generateUpdateCheck(col, varName);
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out.println("if ( aDBObject." + varName + "==null) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append('\\'');");
						out.println("updclause.append(fixDBString(aDBObject."
								+ varName + ","+col.isInUpperCaseOnly()+"));");
						out.println("updclause.append('\\'');");
						out.untab();
						out.println("}");
						out.untab();
						out.println("}");
						out.tab();
						out.untab();
					} else {
						generateUpdateCheck(col, varName);
						out.println("if ( aDBObject." + varName	+ " != null ) {");
						out.tab();
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out.println("updclause.append('\\'');");
						out.println("if ( aDBObject." + varName	+ ".length() != 0 ){ ");
						out.tab();
						out.println("updclause.append(fixDBString(aDBObject."
								+ varName + ","+col.isInUpperCaseOnly()+"));");
						out.untab();
						out.println("}else{");
						out.tab();
						out.println("updclause.append(' ');");
						out.untab();
			out.println("}");
						out.println("updclause.append('\\'');");
						out.untab();
						out.println("}");
						out.untab();
						out.println("}");
					}
				} else if (col.getJavaType().equals("YDate")) {
					// Handles null values and SQL supported dates and timestamps
					generateUpdateCheck(col, varName);
					if (col.isNullable() ) {
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out
								.println("if ( YFCCommon.isVoid(aDBObject."
										+ varName
										+ ")) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append(formatTimestamp(aDBObject."
								+ varName + "));");
						out.untab();
						out.println("}");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out
								.println("updclause.append(formatTimestamp(aDBObject."
										+ varName
										+ "));");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTimestamp")) {
					// For SQL supported timestamps and YTimestamps to null out the DB value
					generateUpdateCheck(col, varName);

					if (col.isNullable() ) {

						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out.println("if ( YFCCommon.isVoid(aDBObject."
										+ varName
										+ ")) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append(formatTimestamp(aDBObject."
								+ varName + "));");
						out.untab();
						out.println("}");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
								.println("updclause.append(\"," + col.getColumnName()
										+ " = \");");
						out
								.println("updclause.append(formatTimestamp(aDBObject."
										+ varName
										+ "));");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getJavaType().equals("YTime")) {
					// For SQL supported timestamps and YTime to null out the DB value
					generateUpdateCheck(col, varName);
					
					if (col.isNullable() ) {
						
						out
						.println("updclause.append(\"," + col.getColumnName()
								+ " = \");");
						out.println("if ( YFCCommon.isVoid(aDBObject."
								+ varName
								+ ")) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
						out.println("}");
						out.println("else {");
						out.tab();
						out.println("updclause.append(formatTimestamp(aDBObject."
								+ varName + "));");
						out.untab();
						out.println("}");
					} else {
						out.println("if ( aDBObject." + varName + " != null ) {");
						out.tab();
						out
						.println("updclause.append(\"," + col.getColumnName()
								+ " = \");");
						out
						.println("updclause.append(formatTimestamp(aDBObject."
								+ varName
								+ "));");
						out.untab();
						out.println("}");
					}
					out.untab();
					out.println("}");
				} else if (col.getType().equals("boolean")) {
					// The column is only set when its flag is set

					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()
							+ " = \");");
					out
							.println("updclause.append('\\'');updclause.append(aDBObject."
									+ varName + "?'1':'0');updclause.append('\\'');");
					out.untab();
					out.println("}");
				} else if ("CLOB".equals(col.getType())) {
					hasClob = true;
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("if ( aDBObject." + varName + " != null ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()
							+ " = \");");
					out.println("if ( aDBObject." + varName
							+ ".length() != 0 ) {");
					out.tab();
						out
						.println("updclause.append('?');");
					out
							.println("if ( clobList == null ) clobList = new ArrayList();");
					out
							.println("clobList.add(aDBObject." + varName + ");");
					out.println("if(attributeList == null) attributeList = new ArrayList();");
					out.println("YFCAttrType attribute = new YFCAttrType(\""
									+ col.getColumnName()
									+ "\",aDBObject."
									+ varName
									+ ",\"clob\");");
					out.println("attributeList.add(attribute);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("updclause.append('\\'');");
					out.println("updclause.append(' ');");
					out.println("updclause.append('\\'');");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if ("BLOB".equals(col.getType())) {
					hasBlob = true;
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()
							+ ") ) {");
					out.tab();
					out.println("if ( aDBObject." + varName + " != null ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()
							+ " = \");");
					out.println("if ( aDBObject." + varName
							+ ".length != 0 ) {");
					out.tab();
						out
						.println("updclause.append('?');");
					out
							.println("if ( blobList == null ) blobList = new ArrayList();");
					out
							.println("blobList.add(aDBObject." + varName + ");");
					out.println("if(attributeList == null) attributeList = new ArrayList();");
					out.println("YFCAttrType attribute = new YFCAttrType(\""
									+ col.getColumnName()
									+ "\",aDBObject."
									+ varName
									+ ",\"blob\");");
					out.println("attributeList.add(attribute);");
					out.untab();
					out.println("} else {");
					out.tab();
					out.println("updclause.append('\\'');");
					out.println("updclause.append(' ');");
					out.println("updclause.append('\\'');");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				} else if (col.isNullable() && ("Double".equals(col.getJavaType()) || "Long".equals(col.getJavaType())) ) {
					generateUpdateCheck(col, varName);
					out.println("updclause.append(\"," + col.getColumnName()
								+ " = \");");
					out.println("if ( aDBObject." + varName	+ "==null) {");
						out.tab();
						out.println("updclause.append(\" null \");");
						out.untab();
					out.println("} else {");
						out.tab();
					if ("Double".equals(col.getJavaType()) ) {
						out.println("updclause.append(YFCDoubleUtils.roundOff(aDBObject." + varName + ".doubleValue(),"+col.getDecimalDigits() + "));");
					} else {
						out.println("updclause.append(aDBObject." + varName + ");");
					}
							out.untab();
							out.println("}");
						out.untab();
						out.println("}");
				} else {
					out.println("if ( aDBObject.flags.get(" + col.getFlagId()	+ ") ) {");
					out.tab();
					out.println("updclause.append(\"," + col.getColumnName()	+ " = \");");
					if ("DOUBLE".equalsIgnoreCase(col.getJavaType()) ) {
						if ("Double".equals(col.getJavaType()) ) {
							out.println("updclause.append(YFCDoubleUtils.roundOff(aDBObject." + varName + ".doubleValue(),"+col.getDecimalDigits() + "));");
						} else {
						out.println("updclause.append(YFCDoubleUtils.roundOff(aDBObject." + varName + "," +col.getDecimalDigits() + "));");
					}
					} else {
						out.println("updclause.append(aDBObject." + varName + ");");
					}
					out.untab();
					out.println("}");
				}
			}

			if(col.getName().equalsIgnoreCase("LockId"))
			{
				out.untab();
				out.println("} else {");
				out.tab();
				out.println("updclause.append(\"," + col.getColumnName()
						+ " = " + col.getColumnName() + " + 1\");");
				out.untab();
				out.println("}");
				
			}
		}



		out.println("updclause.deleteCharAt(0);");
		out.println();
		out.println();
		out
				.println("updclause.insert(0,\"update \"+getSQLComment()+\" \"+getTableName()+\"  set \" );");
		out
				.println("if(!YFCCommon.isVoid(pltQryBuilder))");
		out.tab();
		out.println("updclause.append(pltQryBuilder.getWhereClause());");
		out.untab();
		
		out.println("startTimer(\""+entity.getClassName() + "DBHome.update\");");
		out.println("sqlLog(updclause);");
		
			out.println("PreparedStatement pstmt = null;");
		
		out.println("try {");
		out.tab();
		out.println("pstmt = prepareCall(ctx,aDBObject.getResolvedPool(),updclause.toString());");
		
		
		
		out.println("int attrCount=0;");
		out.println("YFCAttrType[] attrArray=null;");
		out.println("if(!YFCCommon.isVoid(pltQryBuilder)){");
		out.tab();
		out.println("for(int i=0; i<pltQryBuilder.getColumnValues().length;i++){");
		out.println("attributeList.add(pltQryBuilder.getColumnValues()[i]);}");
		
		
		out
		.println("attrArray = new YFCAttrType[attributeList.size()];");
		
		
		out.println("for(int i=0; i<attributeList.size(); i++){");
		out.tab();
		out.println("attrArray[i]=(YFCAttrType) attributeList.get(i);");
		out.println("}}");
		out.untab();

		out
		.println("super.setObjectsIntoPS(ctx, pstmt, attrArray);");
		out.untab();
		out.println("euRetVal = pstmt.executeUpdate();");
		out.println("aDBObject.setFlags(false);");
		out.untab();
		out.println("} catch (SQLException ex) { ");
		out.tab();
		out.println(" YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(this),getTableCode());");
		out.println(" dbex.setSqlStatement(updclause.toString());");
		out.println("throw dbex;");
		out.untab();
		out.println("} finally {");
		out.tab();
		out.println("endTimer(\""+entity.getClassName() + "DBHome.update\",updclause.toString());");
		out.println("closeStatement(pstmt); ");
		out.untab();
		out.println("}");
		
		
		out.untab();
		out.println("return euRetVal;");
		out.println("}");
		out.println(2);
		
	}

}
