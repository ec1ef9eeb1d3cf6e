package com.pelmevel.tools.entityguru.generator;

import java.util.Iterator;
import java.util.List;

/**
 * Emits the generated query and where-clause methods for database home classes:
 * custom method queries, attribute-based where clauses, group and hangoff handling,
 * and extended attribute where clauses.
 */
public class EntityDBHomeGenerator extends EntityGenerator {

  private static int iMinColumnsToTriggerOptimizedClassGeneration;
  EntityRepository entityRepository = null;
  Entity entity = null;

  private void generateOldCustomMethod(CustomMethod cm)
  {
    String name = cm.getName();
    List params = cm.getParams();
    out.println("MessageFormat wc"+name+ " = new MessageFormat(\""+cm.getWhereClause()+"\");");

    if ("select".equals(cm.getType())){
      out.println("public "+entity.getClassName()+" selectWith"+name+"(YFCDBContext ctx,");
    } else {
      out.println("public List listWith"+name+"(YFCDBContext ctx,");
    }
    out.tab();
    out.tab();
    for (int i=0;i< params.size(); i++){
      CustomMethod.Param p = (CustomMethod.Param)params.get(i);
      out.println((i!=0?",":"") + p.getType() + "  "+p.getName() );
    }
    if ("list".equals(cm.getType())){
      out.println(",int count");
    }
    out.untab();
    out.println(") {");
    out.untab();
    out.tab();

    out.println("Object[] args = new Object[] { ");
    out.tab();
    for (int i=0;i< params.size(); i++){
      CustomMethod.Param p = (CustomMethod.Param)params.get(i);
      out.println((i!=0?",":"") + p.getName() );
    }
    out.untab();
    out.println("};");
    for (int i=0;i< params.size(); i++){
      CustomMethod.Param p = (CustomMethod.Param)params.get(i);
      out.println("if ( isNull(args["+i+"]) ) ");
      out.tab();
      out.println("args["+i+"] = \"" + p.getColumnName() + "\";");
      out.untab();
      out.println("else {");
      out.tab();

      if ("YDate".equals(p.getType())){
        out.println("args["+i+"] = \"\" + formatTimestamp((YDate)args["+i+"]) +\"\";");
      }else if ("YTimestamp".equals(p.getType())){
        out.println("args["+i+"] = \"\" + formatTimestamp((YTimestamp)args["+i+"]) +\"\";");
      }else if ("YTime".equals(p.getType())){
        out.println("args["+i+"] = \"\" + formatTimestamp((YTime)args["+i+"]) +\"\";");
      }else{
        out.println("args["+i+"] = \"\'\" + String.valueOf(args["+i+"]).replace(\"\'\", \"\'\'\")+\"\'\";");
      }
      out.untab();
      out.println("}");
    }
    out.println("String whereClause = wc"+name+".format(args);");
    out.println("return "+cm.getType()+"WithWhere(ctx,whereClause"+ ("list".equals(cm.getType()) ? ",count" :"")+");");
    out.untab();
    out.println("}");
  }

  private void generateComplexQueryWC() {
    out.println();
    out.println("addAdvancedWhereClause(sbuf, element, tableCode);");
    out.println();
  }

  private void generateGetWC( String funcName, String conditionOp, boolean isWhereClause) {
    out.println("public  String  " + funcName + "(YFCElement element,String tableCode) {");
    out.tab();
    out.println("StringBuffer sbuf = new StringBuffer();");
    out.println("boolean notFirst = false;");

    // do regular attributes

    for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
      Attribute attr = (Attribute) j.next();
      if(attr.isExcludeFromQuery())
       {
             out.println("attributeExcludedFromQuery(element,\"" + attr.getXMLName() + "\" ); ");
             continue;
       }
      if (attr.getXMLGroup() == null && !attr.isVirtual() && !attr.isExtended()) {
        if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
              && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
         if(!attr.isQueryAllowed()) {
              out.println("validateCompressionAttribute(element,\"" + attr.getXMLName() + "\" ); ");
         }else{
          Attribute shadowattr = attr.getCaseInsensitiveAttribute();
          String shadow = "null";
          if ( shadowattr != null ) {
            shadow = "\"" + shadowattr.getColumnName() + "\"";
          }

          out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\",element,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
         }
          }
        else if("YTime".equalsIgnoreCase(attr.getJavaType())){
        		out.println("notFirst = addWhereClauseForYTime(false, \"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\",element,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
        }
        else if("YTimestamp".equalsIgnoreCase(attr.getJavaType())){
            out.println("notFirst = addWhereClauseForDates(false, \"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\",element,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
        }
      else if("YDate".equalsIgnoreCase(attr.getJavaType())){
          out.println("notFirst = addWhereClauseForDates(false, \"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\",element,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
      }
        else{
          System.out.println(attr.getJavaType());
          genGetWC(attr, "element", conditionOp);
          }
      }
    }

    Iterator i = entity.getXMLGroups().iterator();
    while ( i.hasNext() ) {
      String groupName = (String) i.next();
              if (isWhereClause) {
                  out.println("getWhereClauseFor"+groupName+"Group(sbuf, element, tableCode);");
                } else {
                  out.println("getIntersectWhereClauseFor"+groupName+"Group(sbuf, element, tableCode);");
                }

      out.println();
    }

    if ( isWhereClause ) {
        out.println("YFCElement intersect = element.getChildElement(\"Intersect\");");
      out.println("if (intersect !=null){");
      out.tab();
      out.println("String sIntersectWith = getIntersectingClause(intersect,tableCode);");
      out.println("if (!isVoid(sIntersectWith)){");
      out.tab();

      out.println("if (notFirst){");
      out.tab();
      out.println("sbuf.append(\" AND \").append( sIntersectWith ).append(\" \");");
      out.untab();
      out.println("}");
      out.println("else{");
      out.tab();
      out.println("sbuf.append(\" \").append( sIntersectWith ).append(\" \");");
      out.println("notFirst=true;");
      out.untab();
      out.println("}");

      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
    }

    if ( isWhereClause ) {
      generateComplexQueryWC();
    }

    out.println("if ( sbuf.length() > 0 )  { ");
    out.tab();
    out.println("sbuf.insert(0,\" ( \");");
    out.println("sbuf.append(\" ) \");");
    out.untab();
    out.println("}");
    if(!entity.isHangOff() && entity.hasHangoff()){
        if(entity.isHasHistory()){
          out.println("YFCQueryBuilder.EntityNode retVal = null;");
          out.println("if(getTableCode().endsWith(\"_H\")){");
          out.tab();
          out.println("retVal = new YFCQueryBuilder.EntityNode(\""+ entity.getTableName() + "_H "+ entity.getTableName()+ "_H\", sbuf.toString(), null);");
          out.untab();
          out.println("}else{");
          out.tab();
          out.println("retVal = new YFCQueryBuilder.EntityNode(\""+ entity.getTableName() + " "+ entity.getTableName()+ "\", sbuf.toString(), null);");
          out.untab();
          out.println("}");
      }else{
          out.println("YFCQueryBuilder.EntityNode retVal = new YFCQueryBuilder.EntityNode(\""+ entity.getTableName() + " "+ entity.getTableName()+ "\", sbuf.toString(), null);");
        }
      if (isWhereClause) {
        generateGetWCForHanoff();
      }
      out.println("YFCQueryBuilder qb = new YFCQueryBuilder();");
      out.println("String sWhere = qb.getWhereClause(retVal);");
      out.println("int iIndex = sWhere.indexOf(\"WHERE\");");
      out.println("if(iIndex == -1) {");
      out.tab();
      out.println("return sWhere;");
      out.untab();
      out.println("} else {");
      out.tab();
      out.println("return sWhere.substring(iIndex + 5);");
      out.untab();
      out.println("}");
    }else{
      out.println("return sbuf.toString();");
    }
    out.untab();
    out.println("}");


    for (Iterator i1 = entity.getXMLGroups().iterator(); i1.hasNext(); ) {
      String groupName = (String) i1.next();
             if (isWhereClause) {
          out.println("protected void getWhereClauseFor"+groupName+"Group(StringBuffer sbuf, YFCElement element, String tableCode) {");
        } else {
          out.println("protected void getIntersectWhereClauseFor"+groupName+"Group(StringBuffer sbuf, YFCElement element, String tableCode) {");
        }
      out.tab();
      out.println("YFCElement "+groupName+"Node = element.getChildElement(\""+ groupName +"\");");
      out.println("if ( "+ groupName +"Node != null ) {" );
      out.tab();
      out.println("boolean notFirst = (sbuf.length() == 0) ? false : true;");

      for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
        Attribute attr = (Attribute) j.next();
        if(attr.isExcludeFromQuery())
         {
               out.println("attributeExcludedFromQuery(element,\"" + attr.getXMLName() + "\" ); ");
               continue;
         }
        if (groupName.equals(attr.getXMLGroup())) {
          if ( !attr.isVirtual() ) {
            if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
               && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
                  Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                  String shadow = "null";
                  if ( shadowattr != null ) {
                    shadow = "\"" + shadowattr.getColumnName() + "\"";
                  }
              out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\","+groupName+"Node,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
            } else {
            genGetWC(attr, groupName+"Node", conditionOp);
            }
          }
        }
      }
      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
    }

  }

  private void generateGetWCForHanoff(){
    out.println();
    out.println("YFCElement eHangoff = element.getChildElement(\"Extn\");");
    out.println("if(eHangoff != null) {");
    out.tab();
    for (Iterator i = entity.relationShipIterator();i.hasNext();){
      RelationShip rs = (RelationShip)i.next();
      if (rs.isVirtual() || !rs.isHangOff()) continue;
      Entity child = entityRepository.getEntity(rs.getEntityName());
        if(isParent(entity,rs) && "Bidirectional".equals(rs.getType()) && rs.getCardinality().equals("OneToMany"))
          {
            out.println("YFCElement "+ rs.getChildListXMLName() + "= eHangoff.getChildElement(\""+ rs.getChildListXMLName() +"\");");
            out.println("if(" + rs.getChildListXMLName() +"!= null) {");
            out.tab();
            out.println("YFCElement "+rs.getChildXMLName() + " = "+ rs.getChildListXMLName() +".getChildElement(\""+ rs.getChildXMLName() + "\") ;");
            out.println("if ( "+ rs.getChildXMLName() +" != null ) {");
            out.tab();
            if(child.isHasHistory()){
               out.println("YFCQueryBuilder.EntityNode "+ rs.getChildXMLName() +"Node = null;");
               out.println("if(getTableCode().endsWith(\"_H\")){");
               out.tab();
               out.println(rs.getChildXMLName() +"Node = new YFCQueryBuilder.EntityNode(\""+ child.getTableName() + "_H "+ child.getTableName() + "_H\", "+ child.getClassName() +"_HDBHome.getInstance().getWhereClause("+ rs.getChildXMLName() +" ),null);");
               out.untab();
               out.println("}else{");
               out.tab();
               out.println(rs.getChildXMLName() +"Node = new YFCQueryBuilder.EntityNode(\""+ child.getTableName() + " "+ child.getTableName() + "\", "+ child.getClassName() +"DBHome.getInstance().getWhereClause("+ rs.getChildXMLName() +" ),null);");
               out.untab();
               out.println("}");
            }else{
                out.println("YFCQueryBuilder.EntityNode "+ rs.getChildXMLName() +"Node = new YFCQueryBuilder.EntityNode(\""+ child.getTableName() + " "+ child.getTableName() + "\", "+ child.getClassName() +"DBHome.getInstance().getWhereClause("+ rs.getChildXMLName() +" ),null);");
            }
            String relWC = getWhereClauseForRelationship(rs, child,entity);
            String relWCForHist = getWhereClauseForRelationshipForHistory(rs, child,entity);
            if(entity.isHasHistory()){
                 out.println("if(getTableCode().endsWith(\"_H\")){");
                 out.tab();
                 out.println(rs.getChildXMLName() +"Node.setTableName("+ child.getClassName() + "_HDBHome.getInstance().getTableName());");
                 out.println(rs.getChildXMLName() + "Node.setRelationShip(\""+ relWCForHist+ "\");");
                 out.untab();
                 out.println("}else{");
                 out.tab();
                 out.println(rs.getChildXMLName() +"Node.setTableName("+ child.getClassName() + "DBHome.getInstance().getTableName());");
                 out.println(rs.getChildXMLName() + "Node.setRelationShip(\""+ relWC + "\");");
                 out.untab();
                 out.println("}");
            }else{
                 out.println(rs.getChildXMLName() +"Node.setTableName("+ child.getClassName() + "DBHome.getInstance().getTableName());");
                 out.println(rs.getChildXMLName() + "Node.setRelationShip(\""+ relWC + "\");");
            }
            out.println("retVal.addChild("+ rs.getChildXMLName() +"Node);");
            out.untab();
            out.println("}");
              out.untab();
              out.println("}");
          }

    }
    out.untab();
    out.println("}");
    out.println();
  }

  private void generateGetExtendedWC(String funcName, String conditionOp, boolean isWhereClause) {
    out.println("public  String  " + funcName + "(YFCElement element,String tableCode) {");
    out.tab();
    out.println("StringBuffer sbuf = new StringBuffer();");
    out.println("boolean notFirst = false;");

    // do regular attributes

    for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
      Attribute attr = (Attribute) j.next();
      if (attr.getXMLGroup() == null && !attr.isVirtual() && attr.isExtended()) {
        if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
           && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
          Attribute shadowattr = attr.getCaseInsensitiveAttribute();
          String shadow = "null";
          if ( shadowattr != null ) {
            shadow = "\"" + shadowattr.getColumnName() + "\"";
          }

          out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\",element,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
        } else {
          genGetWC(attr, "element", conditionOp);
          }
      }
    }

    Iterator i = entity.getXMLGroups().iterator();
    while ( i.hasNext() ) {
      String groupName = (String) i.next();
      if (!"Extn".equalsIgnoreCase(groupName)) continue;

      out.println("YFCElement "+groupName+"Node = element.getChildElement(\""+ groupName +"\");");
      out.println("if ( "+ groupName +"Node != null ) {" );
      out.tab();

      for (Iterator j = entity.attributeIterator(); j.hasNext(); ) {
        Attribute attr = (Attribute) j.next();
        if (groupName.equals(attr.getXMLGroup()) && !attr.isVirtual() && attr.isExtended()) {
          if ( (attr.getJavaType().equalsIgnoreCase("String") || attr.getJavaType().equalsIgnoreCase("long") || attr.getJavaType().equalsIgnoreCase("double") )
             && entity.getAttributeCount() >= iMinColumnsToTriggerOptimizedClassGeneration ) {
                Attribute shadowattr = attr.getCaseInsensitiveAttribute();
                String shadow = "null";
                if ( shadowattr != null ) {
                  shadow = "\"" + shadowattr.getColumnName() + "\"";
                }
            out.println("notFirst = addWhereClauseForNonDateDT(\"" + attr.getJavaType() + "\",tableCode,sbuf, \"" + attr.getName() + "\",\""+ attr.getXMLName() +"\","+groupName+"Node,\""+conditionOp+"\",\"" + attr.getColumnName() + "\","+attr.isConfiguredForTS()+",\""+attr.getTSIndexName()+"\"," +attr.isNullable()+",notFirst,"+attr.isCaseInsensitiveSearchEnabled()+","+shadow +","+attr.isInUpperCaseOnly() +");");
          }else if("YTime".equalsIgnoreCase(attr.getJavaType())){
        		  out.println("notFirst = addWhereClauseForYTime(false,\"" + attr.getJavaType() + "\",tableCode,sbuf, \""+attr.getXMLName()+"\",element,\""+conditionOp+"\",\""+attr.getColumnName()+"\","+attr.isConfiguredForTS()+","+attr.isNullable() +",notFirst);");
          }
          else {
          genGetWC(attr, groupName+"Node", conditionOp);
          }
        }
      }
      out.untab();
      out.println("}");
    }

    if ( isWhereClause ) {
        out.println("YFCElement intersect = element.getChildElement(\"Intersect\");");
      out.println("if (intersect !=null){");
      out.tab();
      out.println("String sIntersectWith = getExtendedIntersectingClause(intersect,tableCode);");
      out.println("if (!isVoid(sIntersectWith)){");
      out.tab();

      out.println("if (notFirst){");
      out.tab();
      out.println("sbuf.append(\" AND \").append( sIntersectWith ).append( \" \");");
      out.untab();
      out.println("}");
      out.println("else{");
      out.tab();
      out.println("sbuf.append(\" \").append(sIntersectWith ).append( \" \");");
      out.println("notFirst=true;");
      out.untab();
      out.println("}");

      out.untab();
      out.println("}");
      out.untab();
      out.println("}");
    }

    out.println("if ( sbuf.length() > 0 )  { ");
    out.tab();
    out.println("sbuf.insert(0,\" ( \");");
    out.println("sbuf.append(\" ) \");");
    out.untab();
    out.println("}");
    out.println("return sbuf.toString();");

    out.untab();
    out.println("}");
  }
}
