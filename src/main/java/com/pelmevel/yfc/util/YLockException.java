package com.pelmevel.yfc.util;

/**
 * A lock could not be obtained or was used after release.
 */
public class YLockException extends YFCException {
    public YLockException(String errorCode) {
        super(errorCode);
    }

    public YLockException(String errorCode, String moreInfo) {
        super(errorCode, moreInfo);
    }
}
