/*
 * Reads one Method element of a custom interface. It requires Name and Return on the method and
 * Name and Class on each Arg, and keeps the Arg elements in order. toString renders an
 * interface-style declaration whose first parameter is the entity class, and CustomInterface uses
 * that text as its duplicate-detection key. toStringForBaseClass renders a method body that
 * delegates to the custom interface getter, passing this cast to the entity class.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;

/**
 * Maps the Custom Method element defined inside Entity XML.
 */
public class CustomInterfaceMethod {

    String name;
    String returnType;
	ArrayList argumentList = new ArrayList();
    Entity entity;
    CustomInterface customInterface;

    public CustomInterfaceMethod(YFCElement methodNode, Entity entity, CustomInterface customInterface) {
    	
    	this.entity = entity;
    	this.customInterface = customInterface;
        
        //Make sure all the validations are done
        validateAndSetData(methodNode);
        
    }

    public String getName(){
    	return this.name;
    }
    
    public void setName(String name){
    	this.name = name;
    }
    
    public String getReturnType(){
    	return this.returnType;
    }
    
    public void setReturnType(String returnType){
    	this.returnType = returnType;
    }
    
    private void validateAndSetData(YFCElement methodNode) {

        //Minimum Requirement
        String name = methodNode.getAttribute("Name");
        String returnType = methodNode.getAttribute("Return");

        //Name and Return are mandatory
        if (!YFCCommon.isVoid(name) && !YFCCommon.isVoid(returnType)) {
            
        	setName(name);
        	setReturnType(returnType);
        	
        	//Validate and set the arguments        	
        	validateAndSetArguments(methodNode);
            
        } else {

            YFCException ex = new YFCException(" For element Method: Name and Return are mandatory parameters ");
            // When entity is null, the message carries the text null instead of a table name.
            ex.setAttribute("Entity: ", (this.entity == null) ? "null" : this.entity.getTableName());
            throw ex;
        }
    }

	/**
	 * Every Arg must have both Name and Class; a single incomplete Arg throws and fails
	 * construction of the whole method.
	 */
	private void validateAndSetArguments(YFCElement methodNode) {
		
		//Create a list of arguments
        YFCNodeList argList = methodNode.getElementsByTagName("Arg");
        int size = argList.getLength();

		for (int j = 0; j < size; j++) {

		    YFCElement  argNode = (YFCElement)argList.item(j);
		    String argName = argNode.getAttribute("Name");
		    String argType = argNode.getAttribute("Class");

			//Minimum requirement check
	        if (!YFCCommon.isVoid(argName) && !YFCCommon.isVoid(argType)) {
		        
	            this.argumentList.add(argNode);
	            continue;
	        }
	        
	        //Throw Exception
	        else{
	        	
		        String s = " For element Arg: Name and Class are mandatory parameters ";
		        YFCException exc = new YFCException(s);
		        exc.setAttribute("Entity: ", (this.entity == null) ? "null" : this.entity.getTableName());
		        throw exc;
	        }
		    
		}//endfor		
		
	}

	@Override
	public String toString(){
		
		StringBuffer sBuf = new StringBuffer();
		StringBuffer argBuffer = new StringBuffer();
		
		for(int j=0; j < this.argumentList.size(); j++){
			
			YFCElement argNode = (YFCElement)this.argumentList.get(j);
		    String argName = argNode.getAttribute("Name");
		    String argType = argNode.getAttribute("Class");
		    
		    // Each argument is prefixed with a comma because the entity parameter named value
		    // always comes first.
		    argBuffer.append(", ").append(argType).append(" ").append(argName);
		}
		
		StringBuilder str = new StringBuilder();
		// Example: Return int, Name calc, one Arg x of class String and entity class Order give
		// public int calc(Order value, String x);
		str.append("public ").append(this.returnType).append(" ").append(this.name);
		str.append("(").append(this.entity.getClassName()).append(" ").append("value");
		str.append(argBuffer.toString()).append(");");
		
		sBuf.append(str.toString());
		return sBuf.toString();		
	}
	
	public String toStringForBaseClass(){
		
		StringBuffer sBuf = new StringBuffer();
		StringBuffer argBuffer = new StringBuffer();
		StringBuffer varBuffer = new StringBuffer();
		
		for(int j=0; j < this.argumentList.size(); j++){
			
			YFCElement argNode = (YFCElement)this.argumentList.get(j);
		    String argName = argNode.getAttribute("Name");
		    String argType = argNode.getAttribute("Class");
		    
		    argBuffer.append(", ").append(argType).append(" ").append(argName);
		    // varBuffer keeps its leading comma because the names follow the cast this in the
		    // delegated call.
		    varBuffer.append(", ").append(argName);
		}
		
		//Remove the leading ,
		if(argBuffer.length() > 2)
			argBuffer.delete(0, 2);
		
		StringBuilder str = new StringBuilder();
		str.append("public ").append(this.returnType).append(" ").append(this.name);
		str.append("(").append(argBuffer).append(")\t").append("{");
		
		sBuf.append(str.toString());
		
		sBuf.append("\n\t\t");
		// A void method gets no return keyword, so the delegated call is a plain statement.
		String returnStr = "void".equals(this.returnType) ? "" : "return ";
		// With the same example and interface name Pricing, the result is public int calc(String
		// x) and a tab and opening brace, then return getPricing().calc((Order)this, x); and a
		// closing brace, each on its own indented line.
		sBuf.append(returnStr).append("get"+ this.customInterface.getCustomInterfaceName() + "()." + this.name + "((" + this.entity.getClassName() + ")this" + varBuffer.toString() + ");");
		
		sBuf.append("\n\t}");
		return sBuf.toString();		
	}

}
