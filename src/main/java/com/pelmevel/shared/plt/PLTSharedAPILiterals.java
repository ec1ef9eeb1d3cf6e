package com.pelmevel.shared.plt;

/**
 * XML names used in the input and output of the shared APIs.
 */
public interface PLTSharedAPILiterals {
}
