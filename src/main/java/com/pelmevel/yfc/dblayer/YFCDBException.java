package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.util.YFCException;

/**
 * A database failure; the executed statement is kept as an attribute of the error.
 */
public class YFCDBException extends YFCException {
    public static final String YFC_DB_INSERT_OPERATION_FAILED = "YFC0008";
    public static final String YFC_DB_UPDATE_OPERATION_FAILED = "YFC0009";
    public static final String YFC_DB_DELETE_OPERATION_FAILED = "YFC0010";

    public YFCDBException(Exception ex) {
        super(ex);
    }

    public YFCDBException(String errorCode) {
        super(errorCode);
    }

    public void setSqlStatement(String sql) {
        setAttribute("SqlStatement", sql);
    }
}
