/*
 * Declares how to build an exception-list where clause from an input element and how to turn a
 * result into the output document, in a String form and a PLTQueryBuilder form.
 */
package com.pelmevel.shared.ycp.em;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * This class is used to get the correct where clause as per the context
 *
 */
public interface YCPInboxUtilManager
{
    public String getExceptionWhereClause(YFSContext oContext,YFCElement xInXML);
    public YFCDocument getExceptionOutputDoc(YFSContext oContext,
                                            String sTotal,
                                            YFCDocument xOutXML,
                                            String WhereClause);
    
    /**
     * Query-builder form of getExceptionWhereClause; it pairs with the overload that takes a
     * PLTQueryBuilder and an order-by string.
     */
    PLTQueryBuilder getExceptionWhereClausePS(YFSContext context, YFCElement xInXML);

    YFCDocument getExceptionOutputDoc(YFSContext context, String sTotal,  YFCDocument xOutXML, PLTQueryBuilder oWhereClause, String sOrderBy);
    
}
