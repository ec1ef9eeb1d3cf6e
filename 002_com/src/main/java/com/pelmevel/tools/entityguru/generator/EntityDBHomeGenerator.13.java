package com.pelmevel.tools.entityguru.generator;
import java.util.Iterator;

public class EntityDBHomeGenerator extends EntityGenerator {
	/** The minimum number of columns to trigger optimized code generation */
    private static int iMinColumnsToTriggerOptimizedClassGeneration;

    EntityRepository entityRepository = null;
    Entity entity = null;

    
    /**
     * This method generates code to resolve hang off elements, using PS where clauses for the child entities.
     */
    private void generateGetWCForHanoffUsingPS() {
        out.println();
        out.println("YFCElement eHangoff = element.getChildElement(\"Extn\");");
        out.println("if(eHangoff != null) {");
        out.tab();
        for(Iterator i = entity.relationShipIterator(); i.hasNext();) {
            RelationShip rs = (RelationShip)i.next();
            if(rs.isVirtual() || !rs.isHangOff())
                continue;

            Entity child = entityRepository.getEntity(rs.getEntityName());

            // Only parent-side, bidirectional, one-to-many hang-off relationships produce a child
            // query node. All others are skipped without output.
            if(isParent(entity, rs) && "Bidirectional".equals(rs.getType()) && rs.getCardinality().equals("OneToMany")) {
                out.println("YFCElement " + rs.getChildListXMLName() + "= eHangoff.getChildElement(\"" + rs.getChildListXMLName() + "\");");
                out.println("if(" + rs.getChildListXMLName() + "!= null) {");
                out.tab();
                out.println("YFCElement " + rs.getChildXMLName() + " = " + rs.getChildListXMLName() + ".getChildElement(\"" + rs.getChildXMLName() + "\") ;");
                out.println("if ( " + rs.getChildXMLName() + " != null ) {");
                out.tab();
                if(child.isHasHistory()) {
                    out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = null;");
                    // The history-or-live choice happens in the generated code at run time, based
                    // on the caller's table code. Here it is not decided by the generator. Each
                    // table is aliased by its own name, as in "T_H T_H".
                    out.println("if(getTableCode().endsWith(\"_H\")){");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node = new YFCQueryBuilder.EntityNode(\"" + child.getTableName() + "_H " + child.getTableName() + "_H\", " + child.getClassName() + "_HDBHome.getInstance().getWhereClausePS(" + rs.getChildXMLName() + " ),null);");
                    out.println(rs.getChildXMLName() + "Node.setTableName(\"" + child.getTableName() + "_H\");");
                    out.untab();
                    out.println("}else{");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node = new YFCQueryBuilder.EntityNode(\"" + child.getTableName() + " " + child.getTableName() + "\", " + child.getClassName() + "DBHome.getInstance().getWhereClausePS(" + rs.getChildXMLName() + " ),null);");
                    out.println(rs.getChildXMLName() + "Node.setTableName(\"" + child.getTableName() + "\");");
                    out.untab();
                    out.println("}");
                } else {
                    out.println("YFCQueryBuilder.EntityNode " + rs.getChildXMLName() + "Node = new YFCQueryBuilder.EntityNode(\"" + child.getTableName() + " " + child.getTableName() + "\", " + child.getClassName() + "DBHome.getInstance().getWhereClausePS(" + rs.getChildXMLName() + " ),null);");
                    out.println(rs.getChildXMLName() + "Node.setTableName(\"" + child.getTableName() + "\");");
                }
                // Both clauses are built even though the generated code later picks only one. The
                // history variant is emitted only if the parent entity itself keeps history.
                String relWC = getWhereClauseForRelationship(rs, child, entity);
                String relWCForHist = getWhereClauseForRelationshipForHistory(rs, child, entity);
                if(entity.isHasHistory()) {
                    out.println("if(getTableCode().endsWith(\"_H\")){");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWCForHist + "\");");
                    out.untab();
                    out.println("}else{");
                    out.tab();
                    out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
                    out.untab();
                    out.println("}");
                } else {
                    out.println(rs.getChildXMLName() + "Node.setRelationShip(\"" + relWC + "\");");
                }
                // The node is attached only when both the list element and its child element are
                // present in the input.
                out.println("retVal.addChild(" + rs.getChildXMLName() + "Node);");
                out.untab();
                out.println("}");
                out.untab();
                out.println("}");
            }
        }

        // This closes the "if(eHangoff != null)" block opened above. Every tab() in this method
        // must be matched by an untab().
        out.untab();
        out.println("}");
        out.println();
    }
    
    /**
     * Emits a method that adds conditions for extended attributes to a PLTQueryBuilder. The
     * generated flag notFirst records whether any condition has been added yet, so that later
     * parts know to prepend AND.
     */
    private void generateGetExtendedWCForPS(String funcName, String conditionOp, boolean isWhereClause) {
        out.println("public  PLTQueryBuilder  " + funcName + "(YFCElement element,String tableCode) {");
        out.tab();
        out.println("PLTQueryBuilder pltQueryBuilder = new PLTQueryBuilder(this, false);");
        out.println("boolean notFirst = false;");
        for(Iterator j = entity.attributeIterator(); j.hasNext();) {
            Attribute attr = (Attribute)j.next();
            // Attributes in an XML group are handled in the group loop below, read from that
            // group's child element instead of the root element.
            if(attr.getXMLGroup() != null || attr.isVirtual())
                continue;
        	if (attr.isExtended()) {
                // String, long and double compress into one runtime helper call once the entity
                // has enough columns. Dates and all other types always go through genGetWCPS.
                if ((attr.getJavaType().equalsIgnoreCase("String") ||
                		attr.getJavaType().equalsIgnoreCase("long") ||
                        attr.getJavaType().equalsIgnoreCase("double")) &&
                        (entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration)) {
                    Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                    String shadow = "null";
                    // The shadow column is emitted either as the Java literal null or as a quoted
                    // column name.
                    if(shadowattr != null)
                        shadow = "\"" + shadowattr.getColumnName() + "\"";
                    // The emitted argument order must match the helper's parameter list. The
                    // helper's return value replaces notFirst.
                    out.println("notFirst = addWhereClauseForNonDateDT(\"" + 
                    		attr.getJavaType() + "\",tableCode,pltQueryBuilder, \"" + 
                    		attr.getName() + "\",\"" + 
                    		attr.getXMLName() + "\",element,\"" +
                    		conditionOp + "\",\"" + 
                    		attr.getColumnName() + "\"," + 
                    		attr.isConfiguredForTS() + ",\"" + 
                    		attr.getTSIndexName() + "\"," + 
                    		attr.isNullable() + ",notFirst," + 
                    		attr.isCaseInsensitiveSearchEnabled() + "," + 
                    		shadow + "," + 
                    		attr.isInUpperCaseOnly() + "," + 
                    		isCharField(attr) + ");");
        			} else {
                    genGetWCPS(attr, "element", conditionOp);
        			}
        		}
        	}

        for(Iterator i = entity.getXMLGroups().iterator(); i.hasNext();) {
            String groupName = (String)i.next();
            // Only the "Extn" group is handled. Any other XML group produces no output here.
            if(!"Extn".equalsIgnoreCase(groupName))
                continue;
            out.println("YFCElement " + groupName + "Node = element.getChildElement(\"" + groupName + "\");");
            out.println("if ( " + groupName + "Node != null ) {");
            out.tab();
            for(Iterator j = entity.attributeIterator(); j.hasNext();) {
                Attribute attr = (Attribute)j.next();
                if(groupName.equals(attr.getXMLGroup()) && !attr.isVirtual()) {
                    if (attr.isExtended()) {
                        if ((attr.getJavaType().equalsIgnoreCase("String") ||
                        		attr.getJavaType().equalsIgnoreCase("long") ||
                                attr.getJavaType().equalsIgnoreCase("double")) &&
                                (entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration)) {
                            Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                            String shadow = "null";
                            if(shadowattr != null)
                                shadow = "\"" + shadowattr.getColumnName() + "\"";
                            out.println("notFirst = addWhereClauseForNonDateDT(\"" + 
                            		attr.getJavaType() + "\",tableCode,pltQueryBuilder, \"" + 
                            		attr.getName() + "\",\"" + 
                            		attr.getXMLName() + "\"," + 
                            		groupName + "Node,\"" + 
                            		conditionOp + "\",\"" + 
                            		attr.getColumnName() + "\"," + 
                            		attr.isConfiguredForTS() + ",\"" + 
                            		attr.getTSIndexName() + "\"," + 
                            		attr.isNullable() + ",notFirst," + 
                            		attr.isCaseInsensitiveSearchEnabled() + "," + 
                            		shadow + "," + 
                            		attr.isInUpperCaseOnly() + "," + 
                            		isCharField(attr) + ");");
                        } else {
                            genGetWCPS(attr, groupName + "Node", conditionOp);
                	}
                }
            }
            }
            out.untab();
            out.println("}");
        }
        // The intersect clause is joined with AND only if an earlier condition was added.
        // Otherwise it becomes the first condition and sets notFirst.
        if(isWhereClause) {
            out.println("YFCElement intersect = element.getChildElement(\"Intersect\");");
            out.println("if (intersect !=null){");
            out.tab();
            out.println("PLTQueryBuilder sIntersectWith = getExtendedIntersectingClausePS(intersect,tableCode);");
            out.println("if (!isVoid(sIntersectWith) && sIntersectWith.hasQueryAdded()){");
            out.tab();
            out.println("if (notFirst){");
            out.tab();
            out.println("pltQueryBuilder.appendAND().appendQueryBuilder( sIntersectWith);");
            out.untab();
            out.println("}");
            out.println("else{");
            out.tab();
            out.println("pltQueryBuilder.appendQueryBuilder( sIntersectWith);");
            out.println("notFirst=true;");
            out.untab();
            out.println("}");
            out.untab();
            out.println("}");
            out.untab();
            out.println("}");
        }
        out.println("return pltQueryBuilder;");
        out.untab();
        out.println("}");
    }

    private void generateIsHistory() {
        out.println(1);
        // The emitted method always returns false.
        out.println("public boolean isHistory() {");
        out.tab();
        out.println("return false;");
        out.untab();
        out.println("}");
        out.println(2);
    }
}
