package com.pelmevel.tools.entityguru.generator;
import com.pelmevel.yfc.util.YFCCommon;
import java.util.Iterator;

public class EntityDBHomeGenerator extends EntityGenerator {

    /**
     * Every generator method dereferences this, so it must be set before generation starts.
     */
    Entity entity = null;


    private void generateGetColumnNames() {
        out.println("public  String  getOrgColumnName() {");
        out.tab();
        String orgColumnName = entity.getOrgColumnName();
        out.println("return \"" + orgColumnName + "\";");
        out.untab();
        out.println("}");
        out.println(1);

        out.println("public  String  getOrgColumnXMLName() {");
        out.tab();
        Attribute attr = entity.getAttributeByColumnName(orgColumnName);
        // This name is used when no attribute maps to the org column.
        String orgColumnXMLName = "OrganizationCode";
        if (!YFCCommon.isVoid(attr)) {
            orgColumnXMLName = attr.getXMLName();
        }
        out.println("return \"" + orgColumnXMLName + "\";");
        out.untab();
        out.println("}");
        out.println(1);

        out.println("public  String  getNodeColumnName() {");
        out.tab();
        out.println("return \"" + entity.getNodeColumnName() + "\";");
        out.untab();
        out.println("}");
        out.println(1);

    }

    private void generateBothCallingOrgAndOrgColumn() {
        out.println("public final  boolean  hasBothOrgColumnAndCallingOrg(YFCElement element) {");
        out.tab();

        out.println("if (element.hasAttribute(getOrgColumnXMLName()) && element.hasAttribute(\"CallingOrganizationCode\")) {");
        out.tab();
        out.println("return true;");
        out.untab();

        out.println("}");
        out.println("else {");
        out.tab();
        out.println("return false;");
        out.untab();
        out.println("}");

        out.untab();
        out.println("}");
        out.println(1);

    }


    /**
     * Emits the where-clause fragment for one attribute into generated code. That code relies on
     * sbuf, notFirst, tableCode and isHintNeeded already being in scope. Every generated local is
     * prefixed with the attribute name, so two attributes with the same name would declare the
     * same variables twice in one method.
     */
    private void genGetWC(Attribute attr, String nodeName, String conditionOp) {
        String aname = attr.getName();
        String xmlName = attr.getXMLName();

        attr.isNullable();

        // The column name and search mode are declared first because both later branches refer to
        // them.
        if (attr.isCaseInsensitiveSearchEnabled()) {
            out.println("String " + aname + "Column = \"" + attr.getColumnName() + "\";");
            out.println("String " + aname + "CaseInsensitiveSearchMode = getCaseInsensitiveSearchMode(" + aname + "Column);");
        }

        // Date and time values are read with typed getters and turned into timestamp strings. An
        // absent attribute stays null rather than becoming a string.
        if ("YDate".equals(attr.getJavaType())) {
            out.println("YDate " + aname + "Value1 = " + nodeName + ".getYDateAttribute(\"" + xmlName + "\");");
            out.println("String  " + aname + "Value = " + aname + "Value1== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Value1);");
        } else if ("YTimestamp".equals(attr.getJavaType())) {
            out.println("YTimestamp " + aname + "Value1 = " + nodeName + ".getYTimestampAttribute(\"" + xmlName + "\");");
            out.println("String  " + aname + "Value = " + aname + "Value1== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Value1);");
        } else if ("YTime".equals(attr.getJavaType())) {
            out.println("YTime " + aname + "Value1 = " + nodeName + ".getTimeAttribute(\"" + xmlName + "\");");
            out.println("String  " + aname + "Value = " + aname + "Value1== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Value1);");
        } else {
            // Validate attributes for proper numeric values, so that invalid
            // characters in a numeric attribute throw a number format exception
            if ("long".equalsIgnoreCase(attr.getJavaType())) {
                out.println(nodeName + ".getLongAttribute(\"" + xmlName + "\"); // for Validation...");
            }
            if ("double".equalsIgnoreCase(attr.getJavaType())) {
                out.println(nodeName + ".getDoubleAttribute(\"" + xmlName + "\"); // for Validation...");
            }
            out.println("String " + aname + "Value = " + nodeName + ".getAttribute(\"" + xmlName + "\");");
        }

        // For attributes that cannot be queried, the generated code throws if a value is supplied.
        // Generation stops here, so no operator lookup or condition is emitted for that attribute.
        if (!attr.isQueryAllowed()) {
            out.println("if(!YFCCommon.isVoid(" + aname + "Value)) {");
            out.tab();
            out.println("YFCException ex = new YFCException(PLTErrorCodes.YCP_CANNOT_QUERY_COMPRESSED_ATTR);");
            out.println("ex.setAttribute(\"AttributeName\", \"" + xmlName + "\");");
            out.println("throw ex;");
            out.untab();
            out.println("}");
            out.println();
            return;
        }

        if (attr.isCaseInsensitiveSearchEnabled()) {
            // The lower-cased copy is taken before any upper-casing below, and a null value stays
            // null.
            out.println("String " + aname + "ValueLC = (" + aname + "Value == null) ? null : " + aname + "Value.toLowerCase();");
        }

        // Read the query type of the attribute.
        out.println("String " + aname + "OP = " + nodeName + ".getAttribute(\"" + xmlName + "QryType\");");

        if (attr.isInUpperCaseOnly()) {
            out.println("if(" + aname + "Value !=null ){");
            out.tab();
            out.println(aname + "Value = " + aname + "Value.toUpperCase();");
            out.untab();
            out.println(" }");
        }
        // If the "xmlName" matches with attribute in input then put the "="
        // operator for it.
        out.println("if ( (isVoid(" + aname + "OP) && !isVoid(" + aname + "Value)) ) {");
        out.tab();
        out.println("" + aname + "OP = \"EQ\";");
        out.untab();
        out.println("}");

        // A condition is built when both an operator and a value are present. It is also built for
        // BETWEEN, VOID and NOTVOID, which take no single value, and for DATERANGE on date and
        // time types. ISNULL and NOTNULL are accepted only for nullable attributes.
        out.println("if( ( !isVoid(" + aname + "OP) && !isVoid(" + aname + "Value)) ");
        out.tab();
        out.println("|| \"BETWEEN\".equals(" + aname + "OP) ");
        out.println("|| \"VOID\".equals(" + aname + "OP)");
        out.println("|| \"NOTVOID\".equals(" + aname + "OP)");
        if ("YDate".equals(attr.getJavaType()) || "YTimestamp".equals(attr.getJavaType()) || "YTime".equals(attr.getJavaType()))
            out.println("|| \"DATERANGE\".equals(" + aname + "OP)");
        if (attr.isNullable()) {
            out.println("|| \"ISNULL\".equals(" + aname + "OP)");
            out.println("|| \"NOTNULL\".equals(" + aname + "OP)");
        }
        out.untab();
        out.println(" ) {");
        out.tab();
        // The buffer length is recorded before this attribute writes anything, so the opening
        // parenthesis and the join operator can be inserted in front of its condition afterwards.
        out.println("int bufPosition = sbuf.length();");
        out.println("boolean addedCondition = true;");
        out.print(); // just for better code formatting

        out.print("if(\"BETWEEN\".equals(" + aname + "OP) ");

        // DATERANGE shares the range branch with BETWEEN, but only for date and time types.
        if ("YDate".equals(attr.getJavaType()) || "YTimestamp".equals(attr.getJavaType()) || "YTime".equals(attr.getJavaType()))
            out.print("|| \"DATERANGE\".equals(" + aname + "OP) ");
        out.print(") {");
        out.println();

        out.tab();
        // Add the BETWEEN value
        if (!"YDate".equals(attr.getJavaType()) && !"YTimestamp".equals(attr.getJavaType())) {

            if ("YTime".equals(attr.getJavaType())) {
                out.println("YTime " + aname + "Valuef = " + nodeName + ".getTimeAttribute(\"From" + xmlName + "\");");
                out.println("String  " + aname + "value1 = " + aname + "Valuef== null ? null : YFCEntityDBHome.formatTimestamp("
                        + aname + "Valuef);");

                out.println("YTime " + aname + "Valuet = " + nodeName + ".getTimeAttribute(\"To" + xmlName + "\");");
                out.println("String  " + aname + "value2 = " + aname + "Valuet== null ? null : YFCEntityDBHome.formatTimestamp("
                        + aname + "Valuet);");

            } else {
                // Validate attributes for proper numeric values, so that invalid
                // characters in a numeric attribute throw a number format exception
                if ("long".equalsIgnoreCase(attr.getJavaType())) {
                    out.println(nodeName + ".getLongAttribute(\"From" + xmlName + "\"); // for Validation...");
                    out.println(nodeName + ".getLongAttribute(\"To" + xmlName + "\"); // for Validation...");
                }
                if ("double".equalsIgnoreCase(attr.getJavaType())) {
                    out.println(nodeName + ".getDoubleAttribute(\"From" + xmlName + "\"); // for Validation...");
                    out.println(nodeName + ".getDoubleAttribute(\"To" + xmlName + "\"); // for Validation...");
                }
                out.println("String " + aname + "value1 = " + nodeName + ".getAttribute(\"From" + xmlName + "\");");
                out.println("String " + aname + "value2 = " + nodeName + ".getAttribute(\"To" + xmlName + "\");");
            }
        } else {
            String lType = attr.getJavaType();
            String method = "getDateTimeAttribute";

            // Only YDate and YTimestamp reach this branch.
            if (lType.equalsIgnoreCase("YDate")) {
                method = "getYDateAttribute";
            } else if (lType.equalsIgnoreCase("YTimestamp")) {
                method = "getYTimestampAttribute";
            }

            out.println(lType + " " + aname + "Valuef = " + nodeName + "." + method + "(\"From" + xmlName + "\");");

            // DateRange comparison with just date to check the entire date
            out.println("if( \"DATERANGE\".equals(" + aname + "OP) && " + aname + "Valuef != null ) {");
            out.tab();
            out.println(aname + "Valuef.removeTimeComponent();");
            out.untab();
            out.println("}");

            out.println("String  " + aname + "value1 = " + aname + "Valuef== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Valuef);");

            out.println(lType + " " + aname + "Valuet = " + nodeName + "." + method + "(\"To" + xmlName + "\");");

            out.println("if( \"DATERANGE\".equals(" + aname + "OP) ) {");
            out.tab();

            out.println(" if (  " + aname + "Valuet != null ) {");
            out.tab();

            out.println(aname + "Valuet.setEndOfDay();");

            out.untab();
            out.println("}");
            // The operator is rewritten to BETWEEN even when To is absent, so addCondition never
            // receives DATERANGE.
            out.println(aname + "OP = \"BETWEEN\";");

            out.untab();
            out.println("}");

            out.println("String  " + aname + "value2 = " + aname + "Valuet== null ? null : YFCEntityDBHome.formatTimestamp(" + aname
                    + "Valuet);");
        }

        if (attr.isCaseInsensitiveSearchEnabled()) {
            // Range bounds are lower-cased too, so they compare against the lower-cased search
            // column.
            out.println("String " + aname + "value1LC = (" + aname + "value1 == null) ? null : " + aname + "value1.toLowerCase();");
            out.println("String " + aname + "value2LC = (" + aname + "value2 == null) ? null : " + aname + "value2.toLowerCase();");
        }

        if (!attr.isCaseInsensitiveSearchEnabled()) {
            out.println("addedCondition = addCondition(sbuf," + aname + "value1," + aname + "value2," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\"," + attr.isNullable() + ");");

        } else {
            // ENABLED searches only the lower-cased column, MIXED ORs the original column with the
            // lower-cased one, and any other mode searches only the original column.
            out.println("if(" + aname + "CaseInsensitiveSearchMode.equals(\"ENABLED\")){");
            out.tab();

            out.println("addedCondition = addCondition(sbuf," + aname + "value1LC," + aname + "value2LC," + aname
                    + "OP,tableCode+\"." + attr.getCaseInsensitiveSearchColumn() + "\",\""
                    + attr.getCaseInsensitiveAttribute().getJavaType() + "\"," + attr.getCaseInsensitiveAttribute().isNullable()
                    + ");");
            out.untab();


            out.println("} else if(" + aname + "CaseInsensitiveSearchMode.equals(\"MIXED\")){");
            out.tab();

            out.println("addedCondition = addCondition(sbuf," + aname + "value1," + aname + "value2," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\"," + attr.isNullable() + ");");
            // In MIXED mode both conditions are joined by OR and then wrapped in one pair of
            // parentheses at bufPosition, so the OR stays inside this attribute's group.
            // addedCondition ends up holding the result of the second call only.
            out.println("sbuf = sbuf.append(\" OR \");");
            out.println("addedCondition = addCondition(sbuf," + aname + "value1LC," + aname + "value2LC," + aname
                    + "OP,tableCode+\"." + attr.getCaseInsensitiveSearchColumn() + "\",\""
                    + attr.getCaseInsensitiveAttribute().getJavaType() + "\"," + attr.getCaseInsensitiveAttribute().isNullable()
                    + ");");
            out.untab();

            out.println("} else{");
            out.tab();
            out.println("addedCondition = addCondition(sbuf," + aname + "value1," + aname + "value2," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\"," + attr.isNullable() + ");");
            out.untab();
            out.println("}");
        }

        out.untab();
        out.println("}else{");
        out.tab();

        if (!attr.isCaseInsensitiveSearchEnabled()) {
            out.println("addedCondition = addCondition(sbuf," + aname + "Value,null," + aname + "OP,tableCode+\"."
                    + attr.getColumnName() + "\",\"" + attr.getJavaType() + "\", " + attr.isNullable() + "," + attr.isConfiguredForTS() + ");");
            // The text index hint is applied at most once per generated query, because
            // isHintNeeded is cleared after the first hint is set.
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\"" + attr.getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");
        } else {
            out.println("if(" + aname + "CaseInsensitiveSearchMode.equals(\"ENABLED\")){");
            out.tab();

            out.println("addedCondition = addCondition(sbuf," + aname + "ValueLC,null," + aname + "OP,tableCode+\"."
                    + attr.getCaseInsensitiveSearchColumn() + "\",\"" + attr.getCaseInsensitiveAttribute().getJavaType() + "\", "
                    + attr.getCaseInsensitiveAttribute().isNullable() + "," + attr.getCaseInsensitiveAttribute().isConfiguredForTS() + ");");
            out.untab();
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
                    + attr.getCaseInsensitiveAttribute().getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");


            out.println("} else if(" + aname + "CaseInsensitiveSearchMode.equals(\"MIXED\")){");
            out.tab();
            out.println("addedCondition = addCondition(sbuf," + aname + "Value,null," + aname + "OP,tableCode+\"." + attr.getColumnName()
                    + "\",\"" + attr.getJavaType() + "\", " + attr.isNullable() + "," + attr.isConfiguredForTS() + ");");
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\"" + attr.getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");

            out.println("sbuf = sbuf.append(\" OR \");");


            out.println("addedCondition = addCondition(sbuf," + aname + "ValueLC,null," + aname + "OP,tableCode+\"."
                    + attr.getCaseInsensitiveSearchColumn() + "\",\"" + attr.getCaseInsensitiveAttribute().getJavaType() + "\", "
                    + attr.getCaseInsensitiveAttribute().isNullable() + "," + attr.getCaseInsensitiveAttribute().isConfiguredForTS() + ");");
            out.untab();
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\""
                    + attr.getCaseInsensitiveAttribute().getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");

            out.println("} else{");
            out.tab();
            out.println("addedCondition = addCondition(sbuf," + aname + "Value,null," + aname + "OP,tableCode+\"." + attr.getColumnName()
                    + "\",\"" + attr.getJavaType() + "\", " + attr.isNullable() + "," + attr.isConfiguredForTS() + ");");
            out.untab();
            out.println("if ( isHintNeeded ) {");
            out.tab();
            out.println(" String hint= YFCQueryBuilder.fetchTextIndexHint(tableCode,\"" + attr.getTSIndexName() + "\");");
            out.println("setIndexHint(hint);");
            out.println("isHintNeeded=false;");
            out.untab();
            out.println("}");
            out.println("}");
        }


        out.untab();
        out.println("}");
        // The first condition that is added gets only parentheses and sets notFirst. Every later
        // one is prefixed with conditionOp. With "AND" and two conditions the buffer reads " ( c1
        // ) " followed by " AND ( c2 ) ".
        out.println("if ( notFirst && addedCondition ) {");
        out.tab();
        out.println("sbuf.insert(bufPosition,\" " + conditionOp + " ( \");");
        out.println("sbuf.append(\" ) \");");
        out.untab();
        out.println("} else if (addedCondition){");
        out.tab();
        out.println("sbuf.insert(bufPosition,\" ( \");");
        out.println("sbuf.append(\" ) \");");
        out.println("notFirst = true;");
        out.untab();
        out.println("}");

        out.untab();
        out.println("}");
        out.println(1);
    }


    /**
     * Only the first enterprise-column attribute is used. When there is none, neither getter is
     * generated at all.
     */
    private void generateGetEnterpriseColName() {
        Attribute entCol = null;
        for (Iterator attrIter = entity.attributeIterator(); attrIter.hasNext();) {
            Attribute attrItem = (Attribute) attrIter.next();
            if (attrItem.isEnterpriseColumn()) {
                entCol = attrItem;
                break;
            }
        }
        if (entCol != null) {
            out.println("public final String getEnterpriseColName() {");
            out.tab();
            // This returns the attribute's name, not its column name.
            out.println("return \"" + entCol.getName() + "\";");
            out.untab();
            out.println("}");

            out.println(2);

            out.println("public final String getEnterpriseColXMLName() {");
            out.tab();
            out.println("return \"" + entCol.getXMLName() + "\";");
            out.untab();
            out.println("}");
        }
    }

}
