package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * Record helpers of the deployment.
 */
public class ConfigDBUtils {

    /**
     * The primary key of the record, which identifies it in the record lists of its table.
     */
    public static String getPrimaryKey(YFCEntity entity, String tableName) {
        return entity.getPrimaryKey();
    }
}
