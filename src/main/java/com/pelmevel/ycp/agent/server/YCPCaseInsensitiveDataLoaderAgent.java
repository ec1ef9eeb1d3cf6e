/*
 * Finds rows in a table whose case-insensitive shadow columns are empty or out of step with their
 * case-sensitive parent columns, and queues one message per such row; executeJob then reloads each
 * queued row and writes it back. getJobs pages through the table by primary key: it resumes after
 * the PrimaryKey in the last message it created, selects keys greater than that in key order, and
 * fetches at most NumRecordsToBuffer rows. The SQL filter picks rows where some shadow column is
 * NULL or blank while its parent holds a value, and a second in-memory pass keeps a row only if
 * some non-empty parent value differs, ignoring case, from its shadow. Each message carries
 * TableName and PrimaryKey, and executeJob reads both back to find the row.
 */
package com.pelmevel.ycp.agent.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class YCPCaseInsensitiveDataLoaderAgent extends
    YCPAbstractAgent {

private static String className = YCPCaseInsensitiveDataLoaderAgent.class.getName();
/**
 * Log category keyed by this class's fully qualified name.
 */
private static YFCLogCategory cat = YFCLogCategory.instance(className);

public List getJobs(YFSEnvironment env,
    Document criteria, Document lastMessageCreated) {
  List<Document> messages = new ArrayList<Document>();
  // Stays empty when lastMessageCreated is null; otherwise it becomes the lower bound for the
  // primary key filter below.
  String lastPKProcessed = "";

  if (lastMessageCreated != null) {
    YFCDocument lastMssg = YFCDocument
        .getDocumentFor(lastMessageCreated);
    YFCElement lastElem = lastMssg.getDocumentElement();
    // Messages are built in primary-key order, so the last one created holds the highest key
    // queued so far.
    lastPKProcessed = lastElem.getAttribute("PrimaryKey");
  }
  cat.debug("last record processed : "+lastPKProcessed);

  YFCDocument docCriteria = YFCDocument.getDocumentFor(criteria);
  YFCElement elemCriteria = docCriteria.getDocumentElement();

  // Caps the rows fetched per call; 5000 is used when the attribute is not given.
  int iNumTasksToBuffer = elemCriteria.getIntAttribute("NumRecordsToBuffer", 5000);
  
  String sTableName = elemCriteria.getAttribute("TableName");
  Entity entity = ((EntityRepository)YFCEntityRepositoryImpl.getInstance()).getMainEntityByTableName(
      sTableName);
  List<com.pelmevel.yfc.dblayer.YFCEntity> entityList = new ArrayList<com.pelmevel.yfc.dblayer.YFCEntity>();
  List<Attribute> attrList = new ArrayList<Attribute>();
  String primayKeyColumn = "";
  // With no entity for the table, entityList and attrList stay empty, so the loop below adds
  // nothing and an empty list is returned.
  if(YFCObject.isVoid(entity)){
    cat.debug(" table : "+sTableName+" not found during getJobs");
    
  } else {
    cat.debug(" table being processed during getJobs : "+entity.getTableName());
    Attribute[] primaryKeyAttributes = entity.getPrimaryKeyAttributes();
    // Only the first primary key attribute is used for the range filter and the ordering.
    Attribute primaryKeyAttr = primaryKeyAttributes[0];
    primayKeyColumn = primaryKeyAttr.getColumnName();
    
    cat.debug(" primary key column : "+primayKeyColumn);
    
    
     attrList = entity.getCaseInsensitiveAttrList();
    cat.debug("table "+entity.getTableName()+" has "+attrList.size()+" case insensitive attributes");
    

    // 1<>1 is always false, so the group starts neutral and each attribute adds one OR branch;
    // with no case-insensitive attributes the group matches nothing. For shadow S and parent P, a
    // branch reads OR ( ( S is NULL OR S = ' ' ) AND P is not NULL AND P <> ' ' ).
    StringBuffer sWhereClause = new StringBuffer(" WHERE ( 1<>1 ");
    YFCEntityDBHome entityDBHome = YFCEntityDBHome.lookupDBHome(sTableName);
    for (Attribute attr : attrList) {
      Attribute parentAttr = attr.getCaseSensitiveAttribute();
      String sColumnName = attr.getColumnName();
      String sParentColumnName = parentAttr.getColumnName();
      sWhereClause.append(" OR ( ");
        sWhereClause.append("( ").append(sColumnName)
           .append(" is NULL OR ").append(sColumnName)
           .append(" = ' ' ) AND ");
      
      sWhereClause.append(sParentColumnName)
         .append(" is not NULL AND ");
      sWhereClause.append(sParentColumnName)
         .append(" <> ' ' )");
    }
    PLTQueryBuilder pltQry = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
    pltQry.append(sWhereClause);
    // Closes the parenthesis opened by " WHERE ( ", so the key filter below is ANDed with the
    // whole OR group rather than the last branch.
    pltQry.appendCloseParenthesis();
    pltQry.appendAND();
    pltQry.appendString(primayKeyColumn, ">", lastPKProcessed);
    pltQry.appendOrderBy(primayKeyColumn);
    // Returns at most iNumTasksToBuffer rows whose key is above lastPKProcessed, ordered by that
    // key.
    entityList = entityDBHome.listWithWhere((YFSContext)env,pltQry,iNumTasksToBuffer);
    
  }
  // The in-memory check is broader than the SQL: a shadow value of null or ' ' never equals a
  // non-empty parent, and a shadow that differs in more than case is also caught. For example,
  // parent "Abc" with shadow "ABC" is skipped, but parent "Abc" with shadow null is queued.
  for (com.pelmevel.yfc.dblayer.YFCEntity oEntity : entityList) {
    
    boolean processAttribute = false;
    for (Attribute attr : attrList) {
      Attribute parentAttr = attr.getCaseSensitiveAttribute();
      String sXMLName = parentAttr.getXMLName();
        // Extended attributes are stored under their XML name with an "Extn_" prefix, and the same
        // rule applies to the shadow name below.
        if(parentAttr.isExtended()){
          sXMLName = "Extn_" + sXMLName;
        }
        String parentValue = (String)oEntity.getAttrForXMLName(sXMLName);
        String sShadowXMLName = attr.getXMLName();
        if(attr.isExtended()){
          sShadowXMLName = "Extn_" + sShadowXMLName;
        }
        String shadowValue = (String)oEntity.getAttrForXMLName(sShadowXMLName);
        if(!YFCCommon.isStringVoid(parentValue) && 
            !parentValue.equalsIgnoreCase(shadowValue)) {
          processAttribute = true;
          break; //no need to check next attribute
        }
    }
    if(processAttribute){
      // Produces the shape that executeJob reads: an Entity root element with TableName and
      // PrimaryKey.
      YFCDocument doc = YFCDocument.createDocument("Entity");
      YFCElement elem = doc.getDocumentElement();
      elem.setAttribute("TableName",sTableName);
      elem.setAttribute("PrimaryKey", oEntity.getPrimaryKey());
      messages.add(doc.getDocument());  
    }
  } 
  if(!YFCObject.isVoid(entity)){
    cat.debug("total records to be processed for table "+entity.getTableName()+" is "+messages.size());
  }
  return messages;
}
  
  /**
   * Handles one message built by getJobs. A missing table or a row that no longer exists is only
   * logged, so the job ends without error.
   */
  public void executeJob(YFSEnvironment env, Document executionMessage) {
    YFCDocument docExecutionMessage = YFCDocument.getDocumentFor(executionMessage);
    YFCElement elemExecutionMessage = docExecutionMessage.getDocumentElement();

    String tableName = elemExecutionMessage.getAttribute("TableName");
    String primaryKey = elemExecutionMessage.getAttribute("PrimaryKey");

    Entity entity = ((EntityRepository) YFCEntityRepositoryImpl
        .getInstance()).getMainEntityByTableName(tableName);
    if(YFCObject.isVoid(entity)){
      cat.debug("table : "+tableName+" not found during executeJob");
    } else {
      cat.debug("table being processed during executeJob: "+entity.getTableName());
      YFCEntityDBHome entityDBHome = YFCEntityDBHome.lookupDBHome(tableName);
      YFCEntity yfcEntity = entityDBHome.selectEntityWithPK((YFSContext)env,primaryKey);
      if(YFCObject.isVoid(yfcEntity)) {
        cat.debug("no record found in table : "+ entity.getTableName() +" for primary key : "+primaryKey);  
      } else {
        cat.debug("updating record in table : "+ entity.getTableName() +" for primary key : "+primaryKey);
        List<Attribute> attrList =  entity.getCaseInsensitiveAttrList();
        
        for (Attribute attr : attrList) {
          Attribute parentAttr = attr.getCaseSensitiveAttribute();
          String sXMLName = parentAttr.getXMLName();
          if(parentAttr.isExtended()){
            sXMLName = "Extn_" + sXMLName;
          }
          // Each case-sensitive parent attribute is set to the value it already holds before the
          // update; the shadow attributes are not set here.
          yfcEntity.setAttrForXMLName(sXMLName, yfcEntity.getAttrForXMLName(sXMLName));       
        }
        // The update method is resolved by reflection because its parameter type depends on the
        // concrete entity class.
        update((YFCDBContext)env,entityDBHome,yfcEntity);    
      }
    }
 }

  /**
   * Looks up a public update(YFCDBContext, T) method on the home's runtime class, where T is the
   * grandparent class of the entity's runtime class, and invokes it. Any failure, such as a
   * missing method or an error thrown by the update, is wrapped in a YFCException that carries
   * Method and Class attributes.
   */
  private void update(YFCDBContext ctx, YFCEntityDBHome entityDBHome, YFCEntity yfcEntity) {
    
    Method oMth = null;
    try {
      oMth = entityDBHome.getClass().getMethod("update", 
          new Class[] {YFCDBContext.class,
                       yfcEntity.getClass().getSuperclass().getSuperclass()});


    if (oMth == null)
      throw new Exception("method update is null");

    oMth.invoke(entityDBHome,
        new Object[] { ctx, yfcEntity });
    return;
  } catch (Exception ex) {
    YFCException yex = new YFCException(ex);
    yex.setAttribute("Method", "update");
    yex.setAttribute("Class", entityDBHome.getClass().getName());
    throw yex;
    }

  }
}
