/*
 * Enforces that a transaction's Tranid is unique among all transactions whose process types share
 * this one's document type. The comparison ignores case and anything from the first dot on. Each
 * of insert, insertNoKeyGen and update runs the check before delegating to the superclass, so a
 * duplicate aborts the write with YCP0239 before anything is stored.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Collection;
import java.util.Iterator;

/**
 * DB class for YFS_TRANSACTION.
 */

public class YFS_TransactionImpl
	extends YFS_Transaction
	implements PLTErrorCodes
{
	public YFS_Transaction readXML(YFCElement element)
	{
		return super.readXML(element);
	}

	public void update()
	  {
	    validateTranID();
	    super.update();
	  }

	  public void insert()
	  {
	    validateTranID();
	    super.insert();
	  }

	  public void insertNoKeyGen()
	  {
	    validateTranID();
	    super.insertNoKeyGen();
	  }

	  private void validateTranID()
	  {
	    String tranKey = getProcess_Type_Key();

	    // Get the Entity Object for Process Type
	    YFS_Process_Type processTypeEntityObj =  getTransactionList();
	    String docTypeForTheProcessType = processTypeEntityObj.getDocument_Type();

	    // Get list of Process Type keys which have the same document type
	    YFS_Process_TypeDBHome processTypeDBObj = YFS_Process_TypeDBHome.getInstance();
	    PLTQueryBuilder builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
	    builder.appendString("DOCUMENT_TYPE","=",docTypeForTheProcessType);
	    // Integer.MAX_VALUE as the row limit fetches every process type for the document type,
	    // since a partial list would let duplicates slip through.
	    Collection coll = processTypeDBObj.listWithWhere(getDBContext(), builder, Integer.MAX_VALUE);

	   //Construct the where clause to get list of transactions attached to the process types which have the same document type as current tran
	    String sWhereClauseForTransactionList = " WHERE PROCESS_TYPE_KEY IN ( \'";
	    // The query and the plain string are built in step. qryBuilder, with each key escaped by
	    // fixDBString, runs the query, while the unescaped string is only logged. For keys A and
	    // B, qryBuilder gives WHERE PROCESS_TYPE_KEY IN ('A', 'B' ).
	    PLTQueryBuilder qryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilderWithoutWhere();
	    qryBuilder.append(" WHERE PROCESS_TYPE_KEY IN (");
	    Iterator processTypesIt = coll.iterator();
	    int processTypeCount =0;
	    while(processTypesIt.hasNext())
	    {
	      YFS_Process_Type tProcessType = (YFS_Process_Type) processTypesIt.next();
	      processTypeCount++;
	      qryBuilder.append("\'"+YFCEntityDBHome.fixDBString(tProcessType.getProcess_Type_Key())+"\'");
	      sWhereClauseForTransactionList = sWhereClauseForTransactionList + tProcessType.getProcess_Type_Key() +"\'";
	      // The closing parenthesis is added after the key whose count equals the collection size;
	      // every earlier key is followed by a comma.
	      if(processTypeCount==coll.size())
	      {
	         sWhereClauseForTransactionList = sWhereClauseForTransactionList + " )";
	         qryBuilder.append(" )");
	      }
        else
        {
          sWhereClauseForTransactionList = sWhereClauseForTransactionList + ", \'";
          qryBuilder.append(", ");
        }
	    }

	    PLTQueryBuilderHelper.log("YFS_TransactionImpl",sWhereClauseForTransactionList);
	    boolean tranIdUnique = true;
	    String tranIdToBeCreated = getTranIdStrippedOfDocTypeAndDotEx(getTranid());

	    // Get the list of transactions tied to the process types that are participating in the document type

	    Collection transactionsList =  YFS_TransactionDBHome.getInstance().listWithWhere(getDBContext(), qryBuilder,Integer.MAX_VALUE);
	    Iterator transactionsIt = transactionsList.iterator();
	    while(transactionsIt.hasNext())
	    {
	      YFS_Transaction tranObj = (YFS_Transaction)transactionsIt.next();
	      // The row being saved is skipped by transaction key, so an update that keeps its own
	      // Tranid does not clash with itself.
	      if(!YFCCommon.equals(tranObj.getTransaction_Key(), getTransaction_Key())  )
	      {

	        if(getTranIdStrippedOfDocTypeAndDotEx(tranObj.getTranid()).equalsIgnoreCase(tranIdToBeCreated))
	        {
	          tranIdUnique = false;
	          break;
	        }
	      }

	    }

		 if(!tranIdUnique) {
			 YFCException ex   = new YFCException("YCP0239");
			 throw ex;
		 }
	 }

	 /**
	  * Keeps the part before the first dot, so SCHEDULE.0001 and schedule.0005 both reduce to the
	  * same word and, with the case-insensitive compare, conflict. tranId must be non-null.
	  */
	 private String getTranIdStrippedOfDocTypeAndDotEx(String tranId) {
	    if(tranId.indexOf("." ) == -1)
	      return tranId;
	    else
	      return tranId.substring(0, tranId.indexOf("."));
	  }
}
