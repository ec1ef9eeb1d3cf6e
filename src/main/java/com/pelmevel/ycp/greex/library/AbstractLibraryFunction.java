package com.pelmevel.ycp.greex.library;

import java.util.List;

/**
 * Base of the library functions: by default the parameters are valid when there are as many as the
 * function declares types for.
 */
public abstract class AbstractLibraryFunction implements LibraryFunction {

    public boolean validateParams(List paramValues) {
        return paramValues != null && paramValues.size() == getParamTypes().length;
    }

    public String toString() {
        return getName();
    }
}
