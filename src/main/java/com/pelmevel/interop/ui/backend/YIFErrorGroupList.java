/*
 * Builds an XML list of integration error groups from the YFS_REPROCESS_ERROR_VW view, showing one
 * row per group. getErrorGroupList reads MaximumRecords and an optional nested QueueKey from the
 * input, and getFilterCriteria turns the input into a SQL where clause. Distinct EXCEPTIONGROUPID
 * values are then fetched up to the limit, and for each id the newest row is loaded. makeOutputXML
 * renders those rows, adding each group's Queue record when asked. The API template decides
 * whether the total count query runs and which elements are written.
 */
package com.pelmevel.interop.ui.backend;

import com.pelmevel.shared.dbclasses.ReprocessErrorViewDBHome;
import com.pelmevel.shared.dbclasses.YFS_QueueDBHome;
import com.pelmevel.shared.dbi.ReprocessErrorView;
import com.pelmevel.shared.dbi.YFS_Queue;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dblayer.YFCQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSEntityDBHome;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class YIFErrorGroupList {
	
    private static YFCLogCategory cat = YFCLogCategory.instance(YIFErrorGroupList.class);
    /**
     * Holds the State filter of the most recent call. getFilterCriteria writes it, using Initial
     * when the input has none, so its value is shared across calls on one instance.
     */
    public String state = null;
    
	public YIFErrorGroupList() { }

	public YFCDocument getErrorGroupList(YFSEnvironment oEnv, YFCElement root) 
	{
        YFSContext ctx = (YFSContext) oEnv;        		
		
        // Create output document 
        YFCDocument outDoc = YFCDocument.createDocument();
        outDoc.setLocale(ctx.getYFCLocale());
        // This output template steers the work: its root TotalNumberOfRecords attribute triggers
        // the count query, and its child elements decide what makeOutputXML writes.
        YFCDocument templDoc = YCPTemplateManager.getInstance().getAPITemplate(ctx,"getIntegrationErrorGroupList", root.getOwnerDocument(), null);
       
        // The limit stays at Integer.MAX_VALUE unless MaximumRecords is present and non-void.
        int maxRecords = Integer.MAX_VALUE;
        String sWhereClause = null;
	    if (root.hasAttribute("MaximumRecords")) 
	    {
	        if (!YFCCommon.isVoid(root.getAttribute("MaximumRecords"))) {
	            maxRecords = root.getIntAttribute("MaximumRecords");
	        } else {
	            maxRecords = Integer.MAX_VALUE;
	        }
	    }
	    
	    // Copies Queue/@QueueKey up to the root, so the where clause builder, which reads the root
	    // element, also filters on the queue. This must happen before getFilterCriteria runs.
	    YFCElement queueElem = root.getChildElement("Queue");
	    if (null != queueElem) {
	        String queueKey = queueElem.getAttribute("QueueKey");
	        if (!YFCCommon.isVoid(queueKey)) {
	            root.setAttribute("QueueKey", queueKey);
	        }
	    }
	    
	    sWhereClause = getFilterCriteria(ctx, root);

        // When the template does not request a total, totalRecords stays at MAX_VALUE and the
        // minimum below is just maxRecords. With a total of 40 and a maximum of 25, 25 ids are
        // fetched; with a total of 10 and a maximum of 25, 10 are fetched.
        int totalRecords = Integer.MAX_VALUE;
        if (templDoc.getDocumentElement().hasAttribute("TotalNumberOfRecords"))
        {
            totalRecords = getCountFromFilterClause(ctx, sWhereClause);
        }
        List distinctExceptionGroupIdList = getExceptionGroupIdListFromFilterClause(ctx, totalRecords < maxRecords ? totalRecords : maxRecords, sWhereClause);
        List displayedErrors = new ArrayList();
		String previousExceptionGroup = null;
        cat.debug("Size of the list for distinct exception group id is : " + distinctExceptionGroupIdList.size());
		for (int iCount = 0; iCount < distinctExceptionGroupIdList.size(); iCount++)
		{
			String exceptionGroupId = (String)distinctExceptionGroupIdList.get(iCount);
			// populate the selected error family
			List errorListForGroup = new ArrayList();
			// The group filter is added to the caller's where clause, so the shown row also meets
			// the other filters. ORDER BY ERRORTXNID DESC with a fetch count of 1 keeps only the
			// newest row of the group. fixDBString is applied to the id before it is quoted.
			String whereClauseForDisplay = sWhereClause + " AND EXCEPTIONGROUPID = '" 
											+ YFCEntityDBHome.fixDBString(exceptionGroupId) + "' ORDER BY ERRORTXNID DESC";
			ReprocessErrorViewDBHome.getInstance().listWithWhere(ctx, 
							whereClauseForDisplay, 
							errorListForGroup, 
							1);
			// The id came from the same where clause, so at least one row is expected, and get(0)
			// reads that row.
			cat.assertLog(!errorListForGroup.isEmpty(), "The retreived list cannot be empty");
			displayedErrors.add(errorListForGroup.get(0));
		}
		// Only the first (latest) record of each error group is displayed, so exactly one
		// record per distinct exception group id is expected.
		
		cat.assertLog(displayedErrors.size() == distinctExceptionGroupIdList.size(), "The size of the displayed errors is incorrect");
		makeOutputXML(ctx, totalRecords, displayedErrors, outDoc, templDoc.getDocumentElement());
		return outDoc; 
	}

	private String getFilterCriteria(YFSContext ctx, YFCElement root) {
		state = root.getAttribute("State");
        // The view's DB home converts the root element's attributes into query nodes, and
        // YFCQueryBuilder renders them as a where clause.
        YFCQueryBuilder.EntityNode entityNode = ReprocessErrorViewDBHome.getInstance().getWhereClauseNode(ctx, root);
        YFCQueryBuilder qb = new YFCQueryBuilder();
        String sWhereClause = qb.getWhereClause(entityNode);
        // Each clause excludes rows whose group id is a single blank. The text is joined with
        // "and" when the builder returned a clause, and starts with WHERE otherwise.
        if (!YFCCommon.isVoid(sWhereClause))
			sWhereClause += "and EXCEPTIONGROUPID <> ' ' ";
        else 
			sWhereClause =  "WHERE EXCEPTIONGROUPID <> ' ' " ;
		// Only this default branch adds a STATE equality condition to the clause here.
		if (YFCCommon.isVoid(state)) {
			state = "Initial" ;
			sWhereClause = sWhereClause + "and STATE = '"+state+"'";
		}
		// For Fixed, Modified and Ignored, the correlated NOT EXISTS drops any group that still
		// has a row in an earlier state. For example, asking for Fixed skips a group with one
		// Fixed row and one Initial row. Modified excludes Initial; Fixed excludes Initial and
		// Modified; Ignored excludes those and Fixed.
		if (state.equals("Fixed")) { 
			sWhereClause +=  " AND NOT EXISTS (SELECT b.EXCEPTIONGROUPID FROM YFS_REPROCESS_ERROR_VW b where b.EXCEPTIONGROUPID = YFS_REPROCESS_ERROR_VW.EXCEPTIONGROUPID AND STATE IN ('Initial', 'Modified')) " ;
		}         
		if (state.equals("Ignored")) { 
			sWhereClause +=  " AND NOT EXISTS (SELECT b.EXCEPTIONGROUPID FROM YFS_REPROCESS_ERROR_VW b where b.EXCEPTIONGROUPID = YFS_REPROCESS_ERROR_VW.EXCEPTIONGROUPID AND STATE IN ('Initial', 'Modified', 'Fixed')) " ;
		}         
		if (state.equals("Modified")) { 
			sWhereClause +=  " AND NOT EXISTS (SELECT b.EXCEPTIONGROUPID FROM YFS_REPROCESS_ERROR_VW b where b.EXCEPTIONGROUPID = YFS_REPROCESS_ERROR_VW.EXCEPTIONGROUPID AND STATE IN ('Initial')) " ;
		}         
		
		cat.debug("The Where clause is " + sWhereClause);
		return sWhereClause;
	}
	
	private int getCountFromFilterClause(YFSContext ctx, String whereClause) 
	{
		// The count runs over a derived table of distinct group ids, so it counts groups, not
		// rows.
		String countClause = " select " + YFSEntityDBHome.YANTRA_IDENTIFIER + " count(1) from" +
					" (  select distinct YFS_REPROCESS_ERROR_VW.EXCEPTIONGROUPID FROM YFS_REPROCESS_ERROR_VW YFS_REPROCESS_ERROR_VW " +
					whereClause+ ")";
					int dbType = ctx.getDBType("YFS_REPROCESS_ERROR_VW");                                
				// DB types 2, 3 and 8 (Derby) need a name on the derived table: tmptable.
				if(dbType==3|| dbType==2 || dbType==8)
                countClause+=" tmptable ";
        cat.debug("Count clause is : " + countClause);
		java.sql.Statement statement = null;
		try {
			// The statement is closed in finally, and a failure to close is printed, not rethrown.
			statement = ctx.getConnectionForTable("YFS_REPROCESS_ERROR_VW").createStatement();
			ResultSet rs = statement.executeQuery(countClause);
			// count(1) returns exactly one row, read from column 1.
			rs.next();
			int retVal = rs.getInt(1);
			rs.close();
			return(retVal);
		} catch (SQLException ex) {
			YFCDBException dbex = YFCEntityDBHome.getYFCException(ex,dbType);
			dbex.setSqlStatement(countClause);
			throw dbex;
		} finally {
			try {
				if (null != statement) statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the distinct group ids matching the where clause. The limit is applied while reading
	 * rows, not in the SQL, and since there is no ORDER BY, the ids come in whatever order the
	 * database returns.
	 */
	private List getExceptionGroupIdListFromFilterClause(YFSContext ctx, int maxRecords, String whereClause) 
	{
			final String distinctExceptionGroupIdClause = " select " + YFSEntityDBHome.YANTRA_IDENTIFIER + " distinct YFS_REPROCESS_ERROR_VW.EXCEPTIONGROUPID FROM YFS_REPROCESS_ERROR_VW YFS_REPROCESS_ERROR_VW " +
					whereClause;
			cat.debug("Exception Group Id clause is : " + distinctExceptionGroupIdClause);
			java.sql.Statement statement = null;
			List exceptionGroupIdList = new ArrayList();
			int count = 0 ; 
			try {
			statement = ctx.getConnectionForTable("YFS_REPROCESS_ERROR_VW").createStatement();
			ResultSet rs = statement.executeQuery(distinctExceptionGroupIdClause);
			while (count<maxRecords && rs.next()) {
					exceptionGroupIdList.add(rs.getString(1));
					count++ ;
				}
			rs.close();
			return exceptionGroupIdList;
		} catch (SQLException ex) {
			YFCDBException dbex = YFCEntityDBHome.getYFCException(ex, ctx.getDBType("YFS_REPROCESS_ERROR_VW"));
			dbex.setSqlStatement(distinctExceptionGroupIdClause);
			throw dbex;
		} finally {
			try {
				if (null != statement) statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Always appends an IntegrationErrorGroups root to outDoc and returns that same document.
	 * Group elements are written only when the template has an IntegrationErrorGroup child, and
	 * each one gets a Queue child when that template element has one.
	 */
	private YFCDocument makeOutputXML(YFSContext ctx,
							  int totalRecords,
							  List displayedErrors,
							  YFCDocument outDoc, 
							  YFCElement templElem)
	{

        YFCElement root = outDoc.createElement("IntegrationErrorGroups");
        if (templElem.hasAttribute("TotalNumberOfRecords")) {
            root.setAttribute("TotalNumberOfRecords", totalRecords);
        }

        ReprocessErrorView oErrorFamily = null;
        YFCElement errorNode = templElem.getChildElement("IntegrationErrorGroup");
        if (errorNode != null) 
        {
            for (int i=0; i<displayedErrors.size(); i++) {
            	oErrorFamily = (ReprocessErrorView)displayedErrors.get(i);
                YFCElement errorElem = oErrorFamily.getXML(outDoc, null, "IntegrationErrorGroup");
                
                YFCElement queueNode = errorNode.getChildElement("Queue");
                if (queueNode != null) {
                    appendQueue(ctx, errorElem);
                }
                root.appendChild(errorElem);
            }                       
		} 
		outDoc.appendChild(root);
		return outDoc; 
	}

    /**
     * Loads the queue whose key matches the error element's QueueKey, builds its XML in the error
     * element's document and appends it as a child.
     */
    private void appendQueue(YFSContext ctx, YFCElement errorElem) {
        String queueKey = errorElem.getAttribute("QueueKey");
        YFCElement templateQueue = YFCDocument.createDocument("Queue").getDocumentElement();
        templateQueue.setAttribute("QueueKey", queueKey);
        YFS_Queue queue = YFS_QueueDBHome.getInstance().selectWithKey(ctx, templateQueue);
        YFCElement queueElem = queue.getXML(errorElem.getOwnerDocument(), 
            YFCDocument.createDocument("Queue").getDocumentElement());
        errorElem.appendChild(queueElem);
    }

}
