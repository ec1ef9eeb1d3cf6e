package com.pelmevel.tools.entityguru.generator;
import com.pelmevel.yfc.util.YFCCommon;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Writes the DB home source for one entity through out, where tab() and untab() only set
 * indentation. entity and entityRepository are dereferenced without null checks, so both must be
 * set before any generate method runs.
 */
public class EntityDBHomeGenerator extends EntityGenerator {
	EntityRepository	entityRepository	= null;
	Entity				entity				= null;

	/**
	 * Emits two methods. getWhereClauseNodeForMainTable filters only this table.
	 * getWhereClauseNode adds a child node for each non-virtual relationship whose XML element is
	 * present in the input.
	 */
	private void generateGetWCNodeExtn() {
		
		out.println("protected  YFCQueryBuilder.EntityNode  getWhereClauseNodeForMainTable(YFCDBContext ctx, YFCElement element, boolean useQryBldr) {");
		out.tab();
		out.println("YFCQueryBuilder.EntityNode retVal = null; ");
		
		// Build the where clause with a PLTQueryBuilder when requested, otherwise with a StringBuffer
		out.println("if ( useQryBldr ) {");
		out.tab();
			out.println("PLTQueryBuilder pltQueryBuilder = new PLTQueryBuilder(false);");
		  	out.println("pltQueryBuilder.appendQueryBuilder(getWhereClausePS(element));");

			// The calling-organization filter is emitted only for org/node-configured entities.
			// The builder branch below repeats the same logic with strings and must be kept in
			// step with this one.
			if (entity.isOrgNodeConfigured()) {		
				out.println("if (ctx != null && !hasBothOrgColumnAndCallingOrg(element)) {");
			
				out.tab();
		
				out.println("if (element.hasAttribute(\"CallingOrganizationCode\") || element.hasAttribute(\"CallingNodeKey\")) {");
				out.tab();
		
				// The generated code writes these attributes into the caller's element before
				// handing it to the config manager, so the input element is changed as a side
				// effect.
				out.println("element.setAttribute(\"TableName\", getTableName());");
				out.println("element.setAttribute(\"OrgColumnName\", getOrgColumnName());");
				out.println("element.setAttribute(\"NodeColumnName\", getNodeColumnName());");
				out.println("PLTQueryBuilder callingOrgQryBlrd= getConfigManagerInstance().getCallingOrgWhereClausePS(ctx,element);");
				out.println("if ( !isVoid(callingOrgQryBlrd) && callingOrgQryBlrd.hasQueryAdded())	{");
				out.tab();
				
				out.println("if (pltQueryBuilder.hasQueryAdded())");
				out.tab();
				out.println("pltQueryBuilder.appendAND();");
				out.untab();
		
				// The parentheses keep any OR inside the calling-org clause from binding to the
				// conditions before it. AND is added only when the builder already holds a
				// condition, so a lone calling-org clause does not start with AND.
				out.println("pltQueryBuilder.appendOpenParenthesis().appendQueryBuilder(callingOrgQryBlrd).appendCloseParenthesis();");
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
			}
			out.println("retVal = new YFCQueryBuilder.EntityNode(getTableName() +\"  \" + getTableCode(),pltQueryBuilder,null);");
			
		out.untab();
		out.println("}else {");
		
		out.tab();
		
		out.println("StringBuffer sWhereClause = new StringBuffer(getWhereClause(element));");
		
			if (entity.isOrgNodeConfigured()) {		
				out.println("if (ctx != null && !hasBothOrgColumnAndCallingOrg(element)) {");
			
				out.tab();
		
				out.println("if (element.hasAttribute(\"CallingOrganizationCode\") || element.hasAttribute(\"CallingNodeKey\")) {");
				out.tab();
		
				out.println("element.setAttribute(\"TableName\", getTableName());");
				out.println("element.setAttribute(\"OrgColumnName\", getOrgColumnName());");
				out.println("element.setAttribute(\"NodeColumnName\", getNodeColumnName());");
				out.println("String sCallingWhere= getConfigManagerInstance().getCallingOrgWhereClause(ctx,element);");
				out.println("if ( !isVoid(sCallingWhere))	{");
				out.tab();
		
				out.println("if (sWhereClause.length() > 0)");
				out.tab();
				out.println("sWhereClause.append(\" AND \");");
				out.untab();
		
				// Same rule as the builder branch: with an empty where clause this gives
				// "(clause)", and with "A = 1" it gives "A = 1 AND (clause)".
				out.println("sWhereClause.append(\"(\").append(sCallingWhere).append(\")\");");
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
				out.untab();
				out.println("}");
		
			}
		
			out.println("retVal = new YFCQueryBuilder.EntityNode(getTableName() +\"  \" + getTableCode(),sWhereClause.toString(),null);");
				
		out.untab();
		out.println("}");
		
		out.println("retVal.setContext(ctx);");
		out.println("retVal.setTableName(getTableName());");
					
		out.println("return retVal;");
		out.untab();
		out.println("}");
		out.println(1);
		out.println("public  YFCQueryBuilder.EntityNode  getWhereClauseNode(YFCDBContext ctx, YFCElement element, boolean useQryBldr) {");
		out.tab();

		boolean bHangoff = false;
		
		if (entity.hasHangoff() && !entity.isHangOff()) {			
			// eHangOff is declared only here. The blocks below that read it are emitted only when
			// the entity is not a hang-off, and they depend on this declaration being present.
			out.println("YFCElement eHangOff = element.getChildElement(\"Extn\");");
			bHangoff = true;
		}
		
		// Child nodes are added in relationship-iterator order after the main-table node exists,
		// so retVal is never null when addChild runs.
		out.println("YFCQueryBuilder.EntityNode retVal = getWhereClauseNodeForMainTable(ctx, element, useQryBldr);");
		
		Iterator i = entity.relationShipIterator();
		while (i.hasNext()) {

			RelationShip rs = (RelationShip) i.next();

			// Virtual relationships never contribute a join node.
			if ((rs.isVirtual() == true)) {
				continue;
			}

			// The parent and child checks are separate ifs, not if/else. A relationship that
			// satisfies both emits both blocks.
			if (isParent(entity, rs)) {//this entity is the parent

				if ("Bidirectional".equals(rs.getType())) {
					if (rs.getCardinality().equals("OneToMany")) {//also the Child in a bidi relationship with 1:M

						Entity child = entityRepository.getEntity(rs.getEntityName());
						
						//if PARENT is not HANGOFF and CHILD is HANGOFF => get value from the Extn field
						if (!entity.isHangOff() && rs.isHangOff()) {
							out.println("if(eHangOff != null) {");
							out.tab();
							out.println("YFCElement  " + rs.getChildListXMLName() + " = eHangOff.getChildElement(\"" + rs.getChildListXMLName() + "\") ;");
						} else {
							out.println("YFCElement  " + rs.getChildListXMLName() + " = element.getChildElement(\"" + rs.getChildListXMLName() + "\") ;");
						}
					

						out.println("if ( " + rs.getChildListXMLName() + " != null ) {");
						out.tab();

						// With ConsiderAllChildCriteria set, each matching child element becomes
						// its own node. Otherwise only the first child element is used.
						if (rs.isMultiChildCriteriaSupport()) {
							out.println("if ( " + rs.getChildListXMLName() + ".getBooleanAttribute(\"ConsiderAllChildCriteria\")) {");
							out.tab();
							out.println("YFCNodeList ListOf" + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getElementsByTagName(\"" + rs.getChildXMLName() + "\");");
							out.println("for (Iterator i = ListOf" + rs.getChildXMLName() + ".iterator(); i.hasNext();) {");
							out.tab();
							out.println("YFCElement " + rs.getChildXMLName() + " = (YFCElement)i.next();");
							out.println("if ( " + rs.getChildXMLName() + " != null ) {");
							out.tab();
							String relWC = getWhereClauseForRelationship(rs, child, entity);
							out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + child.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
							out.println(rs.getChildXMLName() + "Node.setMultiChildCriteriaSupport(\"true\");");
							out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
							String childCols = getRelationShipAttributes(rs, child, entity, "COLUMNS", false);
							String parentXMLNames = getRelationShipAttributes(rs, child, entity, "XMLNAMES", false);
							out.println(rs.getChildXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
							out.println(rs.getChildXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
							out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}else {");
							out.tab();
							out.println("YFCElement " + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getChildElement(\"" + rs.getChildXMLName() + "\") ;");
							out.println("if ( " + rs.getChildXMLName() + " != null ) {");
							out.tab();
							out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + child.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
							out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
							out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}");
							
							//if PARENT is not HANGOFF and CHILD is HANGOFF => close the IF 'Extn' ELEMENT
							if (!entity.isHangOff() && rs.isHangOff()) {
								out.untab(); 
								out.println("}");
							}
							
							out.untab();
							out.println("}");
						} else {
							out.println("YFCElement " + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getChildElement(\"" + rs.getChildXMLName() + "\") ;");
							out.println("if ( " + rs.getChildXMLName() + " != null ) {");
							out.tab();
							out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + child.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
							String relWC = getWhereClauseForRelationship(rs, child, entity);
							out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
							String childCols = getRelationShipAttributes(rs, child, entity, "COLUMNS", false);
							String parentXMLNames = getRelationShipAttributes(rs, child, entity, "XMLNAMES", false);
							out.println(rs.getChildXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
							out.println(rs.getChildXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
							out.println(rs.getChildXMLName() + "Node.setDBHome(" + child.getClassName() + "DBHome.getInstance());");
							out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
							out.untab();
							out.println("}");
							out.untab();
							out.println("}");
							
							//if PARENT is not HANGOFF and CHILD is HANGOFF => close the IF 'Extn' ELEMENT
							if (!entity.isHangOff() && rs.isHangOff()) {
								out.untab();
								out.println("}"); 
							}
						}
					} else //also the Child in 1:1
					if (rs.getCardinality().equals("OneToOne")) {
						Entity aChild = entityRepository.getEntity(rs.getEntityName());
						
						//if PARENT is not HANGOFF and CHILD is HANGOFF => get value from the Extn field
						if (!entity.isHangOff() && rs.isHangOff()) {
							out.println("if(eHangOff != null) {");
							out.tab();
							out.println("YFCElement  " + rs.getChildXMLName() + " = eHangOff.getChildElement(\"" + rs.getChildXMLName() + "\") ;");	
						} 
						else {
							out.println("YFCElement  " + rs.getChildXMLName() + " = element.getChildElement(\"" + rs.getChildXMLName() + "\") ;");
						}
						
						out.println("if ( " + rs.getChildXMLName() + " != null)  {");
						out.tab();
						String relWC = getWhereClauseForRelationship(rs, aChild, entity);
						out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = " + aChild.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getChildXMLName() + ",useQryBldr);");
						
						if (rs.isMultiChildCriteriaSupport()) {
							out.println(rs.getChildXMLName() + "Node.setMultiChildCriteriaSupport(\"true\");");
						}
						out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
						String childCols = getRelationShipAttributes(rs, aChild, entity, "COLUMNS", false);
						String parentXMLNames = getRelationShipAttributes(rs, aChild, entity, "XMLNAMES", false);
						out.println(rs.getChildXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
						out.println(rs.getChildXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
						out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
						out.println(rs.getChildXMLName() + "Node.setDBHome(" + aChild.getClassName() + "DBHome.getInstance());");
						out.untab();
						out.println("}");
						
						//if PARENT is not HANGOFF and CHILD is HANGOFF => close the IF 'Extn' ELEMENT
						if (!entity.isHangOff() && rs.isHangOff()) {	
							out.untab();
							out.println("}"); 
						}
					}
				}
			} //end of this entity is the parent

			if (isChild(entity, rs)) { //this entity is a Child

				// get the parent entity in this relationship
				Entity parent = entityRepository.getEntity(rs.getForeignEntity());

				out.println("YFCElement " + rs.getXMLName() + "Element = element.getChildElement(\"" + rs.getXMLName() + "\") ;");
				// The recursion into the parent's home passes a nested element each time, so it
				// stops once that element is absent. Without the null check, a bidirectional
				// parent and child would keep calling each other.
				out.println("// Should not get Parent if the element is null and this is a bidirectional relationship as the parent will try to get me => ...");
				out.println("if ( " + rs.getXMLName() + "Element != null)  {");
				out.tab();

				String relWC = getWhereClauseForRelationship(rs, entity, parent);
				out.println("YFCQueryBuilder.EntityNode " + rs.getXMLName() + "Node = " + parent.getClassName() + "DBHome.getInstance().getWhereClauseNode(ctx, " + rs.getXMLName() + "Element,useQryBldr);");

				if (rs.isMultiChildCriteriaSupport()) {
					out.println(rs.getXMLName() + "Node.setMultiChildCriteriaSupport(\"true\");");
				}
				out.println(rs.getXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
				String childCols = getRelationShipAttributes(rs, entity, parent, "COLUMNS", true);		
				String parentXMLNames = getRelationShipAttributes(rs, entity, parent, "XMLNAMES", true);
				out.println(rs.getXMLName() + "Node.setParentColumns(\"" + childCols + "\");");
				out.println(rs.getXMLName() + "Node.setChildXMLAttrs(\"" + parentXMLNames + "\");");
				out.println(rs.getXMLName() + "Node.setDBHome(" + parent.getClassName() + "DBHome.getInstance());");
				out.println("retVal.addChild(" + rs.getXMLName() + "Node);");
				out.untab();
				out.println("}");
			}//end of this entity is a Child

		} //end of all relationships
		out.println("return retVal;");
		out.untab();
		out.println("}");
		out.println(1);

	}
	
	/**
	 * Emits a helper that picks the unique index with the most attributes, all of which must be
	 * present in the element ("&&"). The strict "<" keeps the earlier index on a tie. For example,
	 * with (A) and (A,B) both fully present, (A,B) wins with matchedCardinality 2. The helper
	 * returns null when no unique index is complete.
	 */
	private void generateSelectWithKeyForTableWithSharedKeyAttributes() {
		out.println("private String getStrictestSelectWithKeyWhereClause(YFCDBContext ctx,YFCElement element) {");
		out.tab();
		out.println("String whereClause = null;");
		out.println("int matchedCardinality = 0;");
		
		Iterator i = entity.getIndices().iterator();
		while (i.hasNext()) {
			Index index = (Index)i.next();
			if (index.isUnique()) {
				index.getColumnNames();			
				Attribute[] attrs = index.getAttributes();
				out.println("if ( " + getXMLExistanceCheck(attrs,"element","&&") + " && matchedCardinality <" + attrs.length + ") {");
				out.tab();
				generateIsNullVariables(attrs,"element");
				out.println("whereClause =  " + getWC(attrs,"element") + " ;");
				out.println("matchedCardinality =  " + attrs.length + ";");
				out.untab();
				out.println("}");
			}
		}
		
		out.println("return whereClause;");
		out.untab();
		out.println("}");
	}
	
	/**
	 * The emitted selectWithKey is one if/else-if chain. It tries the primary key first, then the
	 * shared-key helper, then each other unique index in iterator order. The first key with any
	 * attribute present ("||") wins.
	 */
	private void generateSelectWithKey() {

		boolean entityHasSharedkeys = hasSharedKeyAttribute(this.entity);
		if(entityHasSharedkeys)
			generateSelectWithKeyForTableWithSharedKeyAttributes();
		
		out.println("public  " + entity.getClassName() + "     selectWithKey(YFCDBContext ctx,YFCElement element) {");
		out.tab();
		out.println("String whereClause = null;");
		if ( entity.usePreparedStmtForSelect() ) {
			out.println("Object [] arr = null; ");
		}
		
		boolean useColonyMap = entity.getColonyMap() != null;
		boolean usePkForColony = EntityClassGenerator.keyDeterminesColony(entity);
		boolean needsPartition = (useColonyMap || usePkForColony);
		
		if (useColonyMap) {
		    out.println("String colonyId = null;");
		}
		if (usePkForColony) {
		    out.println("String primaryKeyForColony = null;");
		}

		String[] pks = entity.getPrimaryKey();
		Attribute[] pkAttr = new Attribute[pks.length];
		for (int i = 0; i < pks.length; i++) {
			pkAttr[i] = entity.getAttribute(pks[i]);
		}

		if ( entity.usePreparedStmtForSelect() ) {
			out.println("if ( " + getXMLExistanceCheck(pkAttr, "element", "||") + " ){ ");
			out.tab();
			generateIsNullVariables(pkAttr, "element");
			out.println("whereClause =  " + getWCPS(pkAttr, "element") + " ;");
			genWCPSArr("arr", pkAttr, "element");

			// A colony id is looked up only when the key is a single column that is the colony-map
			// column.
			if (pkAttr.length == 1 && isColonyMapAttribute(pkAttr[0])) {
				generateGetColonyIdFromXML("colonyId", "element", pkAttr[0]);
			}

			if (usePkForColony) {
				// Only the first primary-key attribute is used to resolve the colony.
				out.println("primaryKeyForColony = element.getAttribute(\"" + pkAttr[0].getXMLName() + "\");");
			}
			
			out.untab();
			out.println("}");
		} else {
			out.println("if ( " + getXMLExistanceCheck(pkAttr, "element", "||") + " ) {");
			out.tab();
			generateIsNullVariables(pkAttr, "element");
			out.println("whereClause =  " + getWC(pkAttr, "element") + " ;");
			
			if (pkAttr.length == 1 && isColonyMapAttribute(pkAttr[0])) {
				generateGetColonyIdFromXML("colonyId", "element", pkAttr[0]);
			}

			if (usePkForColony) {
				out.println("primaryKeyForColony = element.getAttribute(\"" + pkAttr[0].getXMLName() + "\");");
			}
			
			out.untab();
			out.println("}");

		}

		if(entityHasSharedkeys) {
			// This must follow the primary-key block's closing brace directly, or the generated
			// else has no matching if. A match here returns straight away, without partition setup
			// or fallback lookup.
			out.println("else if (( whereClause=getStrictestSelectWithKeyWhereClause(ctx,element) ) != null) {");
			out.tab();
			out.println("return selectWithWhere(ctx,whereClause);");
			out.untab();
			out.println("}");
			
		}
			
		Iterator i = entity.getIndices().iterator();
		while (i.hasNext()) {
			Index index = (Index) i.next();
			if (index.isUnique()) {
				index.getColumnNames();
				Attribute[] attrs = index.getAttributes();
				// Arrays.equals compares element by element in order, so an index holding the
				// primary-key columns in a different order is still emitted.
				if (Arrays.equals(attrs, pkAttr)) {
					//PK covered above
					continue;
				}
				if ( entity.usePreparedStmtForSelect() ) {
					out.println("else if ( " + getXMLExistanceCheck(attrs, "element", "||") + " ) { ");
					out.tab();
					generateIsNullVariables(attrs, "element");
					out.println("whereClause = " + getWCPS(attrs, "element") + " ;");
					genWCPSArr("arr", attrs, "element");
					
					if (attrs.length == 1 && isColonyMapAttribute(attrs[0])) {
						generateGetColonyIdFromXML("colonyId", "element", attrs[0]);
					}
					
					out.untab();
					out.println("}");
				} else {
					out.println("else if ( " + getXMLExistanceCheck(attrs, "element", "||") + " ) {");
					out.tab();
					generateIsNullVariables(attrs, "element");
					out.println("whereClause = " + getWC(attrs, "element") + " ;");
					
					if (attrs.length == 1 && isColonyMapAttribute(attrs[0])) {
						generateGetColonyIdFromXML("colonyId", "element", attrs[0]);
					}
					
					out.untab();
					out.println("}");
				}

			}
		}

		// With no usable key, the generated method returns null without querying or pushing a
		// partition.
		out.println("if ( whereClause == null ){ ");
		out.tab();
		out.println("return null;");

		out.untab();
		out.println("}else {");
		out.tab();
		
		if (needsPartition) {
			out.println("String partitionId = null;");
			if(useColonyMap) {
				out.println("if(colonyId != null) {");
				out.tab();
				out.println("partitionId = ctx.getPoolResolver().pushPartition(\"" + entity.getTableName() + ".selectWithKey\");");
				out.println("ctx.getPoolResolver().addFact(\"ColonyId\", colonyId);");
				out.untab();
				out.println("}");
			}
			if (usePkForColony) {
				// When both apply, the colony map takes precedence over the primary key; only one
				// partition is pushed.
				out.println((useColonyMap ? "else " : "") + "if(primaryKeyForColony != null) {");
				out.tab();
				out.println("partitionId = ctx.getPoolResolver().pushPartition(\"" + entity.getTableName() + ".selectWithKey\", true);");
				out.println("ctx.getPoolResolver().addFact(\"PrimaryKey\", primaryKeyForColony);");
				out.untab();
				out.println("}");
			}
			
			out.println("try {");
			out.tab();
		}

		if ( entity.usePreparedStmtForSelect() ) {
			out.println("YFCEntity retVal = invokeSelect(ctx, element, whereClause, arr);");

			// Empty when the primary key does not determine the colony, so the fallback runs
			// whenever the first select finds nothing.
			String extraCondition = "";
			if (usePkForColony) {
				// No fallback lookup when the primary key determined the colony
				extraCondition = " && primaryKeyForColony == null"; 
			}
			
			out.println("if(retVal == null" + extraCondition + ") {");
			out.tab();
			out.println("retVal = invokeSelectFromFallback(ctx, element, whereClause, arr);");
			// End of if
			out.untab();
			out.println("}");
			out.println("return (" + entity.getClassName() + ")retVal;");
		} else {
			// arr is declared only on the prepared-statement path, so this path must not reference
			// it.
			out.println("return selectWithWhere(ctx,whereClause);");
		}

		if (needsPartition) {
			out.untab();
			out.println("} finally {");
			out.tab();
			// The pop is in finally so that a failing select does not leave the partition pushed.
			// The null check skips the pop when neither condition pushed one.
			out.println("if(partitionId != null) {");
			out.tab();
			out.println("ctx.getPoolResolver().popPartition(partitionId);");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}

		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}

	/**
	 * The emitted line refers to ctx, so it is valid only inside generated methods that take a ctx
	 * parameter. Callers reach it only after isColonyMapAttribute, which guarantees a non-null
	 * colony map.
	 */
	private void generateGetColonyIdFromXML(String colonyIdVar, String elemVar, Attribute attr) {
		String getAttr = elemVar + ".getAttribute(\"" + attr.getXMLName() + "\")";
		out.println(colonyIdVar + " = ColonyConfig.getInstance().getColonyIdMapping(ctx, \"" + entity.getColonyMap().getMapType() + "\", " + getAttr + ");");
	}

	private boolean isCharField (Attribute attr){
		// Only CHAR and NCHAR count; other types, such as VARCHAR, return false.
		return ("CHAR".equals(attr.getType()) || "NCHAR".equals(attr.getType()));
	}

	private boolean isColonyMapAttribute(Attribute attr) {
		// Attributes are matched by column name, not by XML name.
		if (entity.getColonyMap() != null && 
				YFCCommon.equals(entity.getColonyMap().getAttribute().getColumnName(), attr.getColumnName())) {
			return true;
		}

		return false;
	}

	private String getIsNullName ( Attribute attr) {
		// For example, XML name "OrderNo" gives "isOrderNoNull".
		return "is" + attr.getXMLName() + "Null" ;
	}

}
