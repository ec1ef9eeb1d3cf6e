package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.List;

/**
 * The records loaded for one table, kept by table name in the user object of the deployment
 * context.
 */
public class ConfigRecordList {
    private final List<YFCEntity> recordList;

    public ConfigRecordList(List<YFCEntity> recordList) {
        this.recordList = recordList;
    }

    public List<YFCEntity> getRecordList() {
        return recordList;
    }
}
