/*
 * Captures, from one reflected method, its name, the full and simple class names of its return
 * type, and an ordered list of its arguments. Each argument gets a generated variable name made
 * from its parameter's simple class name with a lowered first letter plus a per-type counter.
 * Instances sort by method name alone.
 */
package com.pelmevel.interop.tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExposedApi implements Comparable<ExposedApi> {
	private String name;
	private String returnClassName;
	private String returnFullClassName;
        /**
         * Describes one parameter; its argument name stays unset until the ExposedApi constructor
         * assigns it.
         */
        public static class Arg
        {
          private String className;
          private String fullClassName;
          private String argumentName;
          public Arg(Class clz)
          {
            this.className = ExposedApi.getSimpleName(clz.getName());
            this.fullClassName = clz.getName();
          }
          public String getClassName() {
            return this.className;
          }
          public void setClassName(String className) {
            this.className = className;
          }
          public String getFullClassName() {
            return this.fullClassName;
          }
          public void setFullClassName(String fullClassName) {
            this.fullClassName = fullClassName;
          }
          public String getArgumentName() {
            return this.argumentName;
          }
          public void setArgumentName(String argumentName) {
            this.argumentName = argumentName;
          }
        }
	private List<Arg> argList = new ArrayList();

	ExposedApi(Method m) {
		name = m.getName();
		returnFullClassName = m.getReturnType().getName();
		returnClassName = getSimpleName(returnFullClassName);
		
		// Note: Possible to have two input arguments defined with the
		// same type
		Map<Class, Integer> paramList = new HashMap<Class, Integer>();
		for (Class argClass : m.getParameterTypes()) {
           Arg arg = new Arg(argClass);
			// Counts the parameters of this exact class seen so far, so repeated types get
			// distinct suffixes; e.g. (YFSEnvironment, Document, Document) yields env, document1,
			// document2.
			int count = paramList.get(argClass) != null ? paramList.get(argClass) : 0;
                        count++;
			// This local name shadows the field, which keeps the method name set above.
			String name = getSimpleName(argClass.getName());
			name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
			// Only the first YFSEnvironment parameter becomes env; a second one would be
			// yFSEnvironment2, and any other type always gets its counter, such as string1.
			if(count == 1 && "YFSEnvironment".equals(arg.className)) {
                                name = "env";
                        } else
                        {
                          name += count;
                        }
                        arg.setArgumentName(name);
                        argList.add(arg);
			paramList.put(argClass, count);
		}
	}

	public String getName() {
		return name;
	}

	public String getReturnClassName(){
		return returnClassName;
	}

        public String getReturnFullClassName(){
		return returnFullClassName;
	}

	public List<Arg>  getArgList() {
		return argList;
	}

	/**
	 * Drops everything up to the last dot; a name with no dot, such as int, comes back whole.
	 */
	private static final String getSimpleName(String className) {
		int pos = className.lastIndexOf('.');
		return className.substring(pos + 1);
	}

	/**
	 * Orders by method name only, so two overloads with the same name compare as equal.
	 */
	public int compareTo(ExposedApi o) {
		return this.name.compareTo(o.name);
	}
}
