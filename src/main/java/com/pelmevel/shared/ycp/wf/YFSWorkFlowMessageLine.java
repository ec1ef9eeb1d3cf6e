/*
 * Carries one workflow message line: the pipeline key, the from status and the drop status, a map
 * of keys, a quantity, and a set of excluded transactions.
 */
package com.pelmevel.shared.ycp.wf;

import com.pelmevel.yfc.util.YFCStruct;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class YFSWorkFlowMessageLine extends YFCStruct
{
    
    public double getQuantity()
    {
        return dQuantity;
    }

    public void setQuantity(double dQuantity)
    {
        this.dQuantity = dQuantity;
    }

    public String getDropStatus()
    {
        return sDropStatus;
    }

    public void setDropStatus(String sDropStatus)
    {
        this.sDropStatus = sDropStatus;
    }

    public String getFromStatus()
    {
        return sFromStatus;
    }

    public void setFromStatus(String sFromStatus)
    {
        this.sFromStatus = sFromStatus;
    }

    public Map getKeyMap()
    {
        return mapKeys;
    }

    public void setKeyMap(Map mapKeys)
    {
        this.mapKeys = mapKeys;
    }

    public String getPipelineKey()
    {
        return sPipelineKey;
    }

    public void setPipelineKey(String sPipelineKey)
    {
        this.sPipelineKey = sPipelineKey;
    }

    /**
     * Defaults are empty strings, an empty map and zero quantity, so getters on a line whose
     * setters were never called return these values rather than null.
     */
    private String sPipelineKey = "";
    private String sFromStatus = "";
    private String sDropStatus = "";
    private Map mapKeys = new HashMap();
    private double dQuantity = 0;
    
    /**
     * There is no setter; the getter hands back this same set, so exclusions are added through it.
     */
    Set excludedTransactionsForTaskQ = new HashSet();

    public Set getExcludedTransactionsForTaskQ()
    {
        return this.excludedTransactionsForTaskQ;
    }

    
    
}
