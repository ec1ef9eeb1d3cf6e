/*
 * Holds one custom-interface method read from a Method XML element, with its mandatory Name and
 * Return, an optional Static flag and child Arg elements that each need a Name and a Class. The
 * constructor validates at once and throws a YFCException carrying the entity's table name when a
 * mandatory attribute is void. The method is then rendered as Java source in three forms. toString
 * gives the interface declaration, with the entity object as a leading value parameter.
 * toStringForBaseClass gives a base-class method that delegates to the custom interface, and
 * toStringForDbiClass gives an abstract or static declaration.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;

public class CustomInterfaceMethod {
	String name;
	String returnType;
	boolean isStatic;
	/**
	 * Raw list of the validated Arg elements in the order they were found; each render method
	 * reads their Name and Class attributes again.
	 */
	ArrayList argumentList = new ArrayList();
	Entity entity;
	CustomInterface customInterface;

	public CustomInterfaceMethod(YFCElement methodNode, Entity entity,
			CustomInterface customInterface) {
		this.entity = entity;
		this.customInterface = customInterface;
		validateAndSetData(methodNode);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReturnType() {
		return returnType;
	}
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	private void validateAndSetData(YFCElement methodNode) {
		String name = methodNode.getAttribute("Name");
		String returnType = methodNode.getAttribute("Return");

		// Both attributes must be non-void according to YFCCommon.isVoid; otherwise construction
		// stops with an exception, and nothing is set.
		if (YFCCommon.isVoid(name) || YFCCommon.isVoid(returnType)) {

			YFCException ex = new YFCException(" For element "
					+ "Method: Name and Return are mandatory parameters ");
			ex.setAttribute("Entity: ",
					(entity == null) ? "null" : entity.getTableName());
			throw ex;
		}

		setName(name);
		setReturnType(returnType);
		// A missing Static attribute leaves the method non-static, which makes toStringForDbiClass
		// emit an abstract declaration.
		isStatic = methodNode.getBooleanAttribute("Static", false);
		validateAndSetArguments(methodNode);
	}

	private void validateAndSetArguments(YFCElement methodNode) {
		YFCNodeList argList = methodNode.getElementsByTagName("Arg");
		for (int j = 0; j < argList.getLength(); j++) {
			YFCElement argNode = (YFCElement) argList.item(j);
			String argName = argNode.getAttribute("Name");
			String argType = argNode.getAttribute("Class");

			if (YFCCommon.isVoid(argName) || YFCCommon.isVoid(argType)) {
				YFCException exc = new YFCException(" For element "
						+ "Arg: Name and Class are mandatory parameters ");
				exc.setAttribute("Entity: ",
						(entity == null) ? "null" : entity.getTableName());
				throw exc;
			}
			// The element itself is stored, not its attribute values, and only after both of its
			// attributes have passed the check.
			argumentList.add(argNode);

		}
	}

	@Override
	public String toString() {
		StringBuffer sBuf = new StringBuffer();
		StringBuffer argBuffer = new StringBuffer();
		for (int j = 0; j < argumentList.size(); j++) {
			YFCElement argNode = (YFCElement) argumentList.get(j);
			String argName = argNode.getAttribute("Name");
			String argType = argNode.getAttribute("Class");
			// Every argument gets a leading ", " because the entity parameter always comes first.
			// For entity class Order and method int count with Arg String s, this yields "public
			// int count(Order value, String s);".
			argBuffer.append(", ").append(argType).append(" ").append(argName);
		}
		sBuf.append("public " + returnType + " " + name + "("
				+ entity.getClassName() + " value" + argBuffer.toString()
				+ ");");
		return sBuf.toString();
	}

	public String toStringForBaseClass() {
		StringBuffer sBuf = new StringBuffer();
		StringBuffer argBuffer = new StringBuffer();
		StringBuffer varBuffer = new StringBuffer();
		String argName = ""; 
		String argType = "";
		for (int j = 0; j < argumentList.size(); j++) {
			YFCElement argNode = (YFCElement) argumentList.get(j);
			argName = argNode.getAttribute("Name");
			argType = argNode.getAttribute("Class");
			argBuffer.append(", ").append(argType).append(" ").append(argName);
			varBuffer.append(", ").append(argName);
		}
		// The parameter list here has no leading entity parameter, so the first ", " is removed.
		// varBuffer keeps it because in the call the arguments follow the this argument.
		if(argBuffer.length()>2){
			argBuffer.delete(0,2);
		}
		// For entity Order, interface name X and Arg String s on a void method m, this produces
		// "public void m(String s) {" with the body "getX().m((Order)this, s);".
		sBuf.append("public " + returnType + " " + name + "("+argBuffer+")\t{").append("\n\t\t")
		.append("void".equals(returnType)?"":"return ")
		.append("get"+customInterface.getCustomInterfaceName()+"()."+name+"(("+ entity.getClassName() + ")this"+varBuffer.toString()+");")
		.append("\n\t}");
		return sBuf.toString();
	}


	/**
	 * The declaration in the entity's dbi class: an abstract method that the Impl class carries,
	 * or, for Static="Y", a static method that calls the one of the same name on the Impl class.
	 */
	public String toStringForDbiClass() {
		StringBuffer argBuffer = new StringBuffer();
		StringBuffer varBuffer = new StringBuffer();
		for (int j = 0; j < argumentList.size(); j++) {
			YFCElement argNode = (YFCElement) argumentList.get(j);
			// The separator is chosen by index, so nothing has to be trimmed afterwards. Two args
			// String a and int b give "String a, int b" and "a, b".
			String sep = j == 0 ? "" : ", ";
			argBuffer.append(sep).append(argNode.getAttribute("Class")).append(" ").append(argNode.getAttribute("Name"));
			varBuffer.append(sep).append(argNode.getAttribute("Name"));
		}
		if (!isStatic)
			return "public abstract " + returnType + " " + name + "(" + argBuffer + ");";
		// A static method forwards to the same-named method on the custom Impl class. For example,
		// int m(String a) becomes "public static int m(String a) { return <Impl>.m(a); }", and the
		// return keyword is dropped for void.
		return "public static " + returnType + " " + name + "(" + argBuffer + ")\t{\n\t\t"
				+ ("void".equals(returnType) ? "" : "return ") + customInterface.getCustomImplClass() + "." + name
				+ "(" + varBuffer + ");\n\t}";
	}

}
