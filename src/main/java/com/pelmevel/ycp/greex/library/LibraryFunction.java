/*
 * Contract of a rule-callable function: name, description, return and parameter types describe it,
 * validateParams checks the arguments, and invoke runs it with the evaluation context.
 */
package com.pelmevel.ycp.greex.library;

import com.pelmevel.ycp.greex.GreexContext;

import java.util.List;

/**
 * A function that rules call by name.
 */
public interface LibraryFunction {
    public Object invoke(GreexContext context, List functionParams);

    public boolean validateParams(List paramValues);

    public String getName();

    public String getDescription();

    public String getReturnType();

    public String[] getParamTypes();
}
