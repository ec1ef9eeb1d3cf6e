/*
 * Adds to the entity key a list of workflow message lines and a set of excluded transactions.
 */
package com.pelmevel.shared.ycp.wf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YFSWorkFlowMessageData extends YFSMessageData
{
    public List getMessageLineList()
    {
        return colWorkFlowMessageLine;
    }

    public void setMessageLineList(List colWorkFlowMessageLine)
    {
        this.colWorkFlowMessageLine = colWorkFlowMessageLine;
    }

    
    List colWorkFlowMessageLine = new ArrayList();
    Set excludedTransactionsForTaskQ = new HashSet();

    /**
     * Returns the live set, and there is no setter, so callers add exclusions to it directly.
     */
    public Set getExcludedTransactionsForTaskQ()
    {
        return this.excludedTransactionsForTaskQ;
    }
    
}
