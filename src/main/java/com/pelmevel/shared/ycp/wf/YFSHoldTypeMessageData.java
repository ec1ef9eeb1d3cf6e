package com.pelmevel.shared.ycp.wf;

import java.util.List;
import java.util.Map;

/**
 * A hold type change of one object: the task queue data type and key of the object, the hold
 * types it now carries and the status of each changed hold type, keyed by hold type.
 */
public class YFSHoldTypeMessageData extends YFSMessageData
{
    private String sDataType;
    private String sDataKey;
    private List colCurrentHoldTypeList;
    private Map holdTypeStatusMap;

    public YFSHoldTypeMessageData(String sDataType, String sDataKey, List colCurrentHoldTypeList, Map holdTypeStatusMap)
    {
        this.sDataType = sDataType;
        this.sDataKey = sDataKey;
        this.colCurrentHoldTypeList = colCurrentHoldTypeList;
        this.holdTypeStatusMap = holdTypeStatusMap;
    }

    public String getDataType()
    {
        return sDataType;
    }
    public String getDataKey()
    {
        return sDataKey;
    }
    /** List of YFS_Hold_Type. */
    public List getCurrentHoldTypeList()
    {
        return colCurrentHoldTypeList;
    }
    /** Hold type code to its status. */
    public Map getHoldTypeStatusMap()
    {
        return holdTypeStatusMap;
    }
}
