package com.pelmevel.util;

/**
 * The error constants of the com.pelmevel.util helpers; YFCConsts holds the status codes they return.
 */
public interface YFCErrors {
}
