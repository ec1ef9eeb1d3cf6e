package com.pelmevel.ycp.greex;

import com.pelmevel.ycp.greex.library.DateMax;
import com.pelmevel.ycp.greex.library.LibraryFunction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library functions rules can call, by name: the ones of the library package and those registered
 * (yfs.custom.greex.functions).
 */
public class LibraryFunctionFactory {
    private static final LibraryFunctionFactory instance = new LibraryFunctionFactory();
    private Map functions = new ConcurrentHashMap();

    private LibraryFunctionFactory() {
        registerFunction(new DateMax());
    }

    public static LibraryFunctionFactory getInstance() {
        return instance;
    }

    public void registerFunction(LibraryFunction function) {
        functions.put(function.getName(), function);
    }

    /**
     * @return the function of that name, or null
     */
    public LibraryFunction getLibraryFunction(String name) {
        return (LibraryFunction) functions.get(name);
    }
}
