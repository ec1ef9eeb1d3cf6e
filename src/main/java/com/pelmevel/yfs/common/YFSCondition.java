package com.pelmevel.yfs.common;

import com.pelmevel.interop.client.ClientVersionSupport;
import com.pelmevel.shared.dbclasses.YFS_ConditionDBHome;
import com.pelmevel.shared.dbi.YFS_Condition;
import com.pelmevel.shared.dbi.YFS_Condition_Props;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCConsts;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.japi.YCPDynamicCondition;
import com.pelmevel.ycp.japi.YCPDynamicConditionEx;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;

/** 
* The applier class for condition. 
* The sequence goes as follows<br/>
* -> YFSCondition.checkMatch<br/> 
* -> YFSCondition.doCheck<br/>
* -> YFSCondition.applyDataSet<br/>
* -> YFSCondition.secondParseCondition<br/>
* -> YFSCondition.thirdParseCondition<br/>
*/

public class YFSCondition implements YFCConsts
{
	/**
	 * These are the operator texts that appear between the field name and the quoted literal. They
	 * are compared after trimming, and CONTAINS must match exactly.
	 */
	static final String YFS_EQUAL_OPERATOR = "=";
	static final String YFS_GREATER_OPERATOR = ">";
	static final String YFS_LESS_OPERATOR = "<";
	static final String YFS_NOT_EQUAL_OPERATOR = "<>";
	static final String YFS_GE_OPERATOR = ">=";
	static final String YFS_LE_OPERATOR = "<=";
	static final String YFS_CONTAINS_OPERATOR = "CONTAINS";
	private String _sClassName = "YFSCondition";
	private static YFCLogCategory cat = YFCLogCategory
            .instance(YFSCondition.class);

	/**
	 * This is used to check whether the condition is satisfied for the XML
	 * document.
	 * 
	 * @param oEnv
	 *            YFSContext object.
	 * @param name
	 *            Name of the attribute to check.
	 * @param value
	 *            Value for the condition.
	 * @param condOperator
	 *            Condition operator.
	 * @param inXML
	 *            XML string the condition is evaluated against.
	 * 
	 * @return boolean Return True or False.
	 *  
	 */
	private boolean evaluateConditionInXML(YFSContext oEnv, String name,
			String value, String condOperator, String inXML) {
		try {
			cat.beginTimer("evaluateConditionInXML");
			if (cat.isVerboseEnabled()){
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + name + ":" + value + ":" + condOperator + ":" + inXML);
			}
			YFCDocument oDocument = YFCDocument.getDocumentFor(inXML);

			YFCElement oElement = oDocument.getDocumentElement();			

			String dataName = name;
			if(!YFCUtils.isVoid(condOperator))
			{
				condOperator = condOperator.trim();				
			}
			
			if(!YFCUtils.isVoid(value))
				value = value.trim();
			
			// A document without a root element never matches.
			if (oElement!= null && true == evaluateConditionForNode(oEnv, dataName, value, condOperator, oElement))
				return true;
			else
				return false;			
		} finally {
			cat.endTimer("evaluateConditionInXML");
		}
	}
	
	private boolean evaluateConditionForNode(YFSContext oEnv, String name,
		String value, String condOperator, YFCElement oElement )			
	{
		// This matches if this element or any descendant carries the attribute with a satisfying
		// value. Elements lacking the attribute are skipped, so "<>" is true if any element
		// differs.
		String valueFromXML = oElement.getAttribute(name);
		if (valueFromXML != null && evaluateOperator(condOperator,valueFromXML,value))
		{
			return true;
		} 
		
		Iterator itr = oElement.getChildren();
		while(itr.hasNext())
		{
			YFCElement e = ((YFCElement)itr.next());
			if (e!= null && true == evaluateConditionForNode(oEnv,name,value,condOperator,e))
				return true;
		}
		return false;
	}
		
	private boolean evaluateCondition(YFSContext oEnv, String name, String value, String condOperator, YFCDataBuf oDataBuf) {
		try {
			cat.beginTimer("evaluateCondition");
			if (cat.isVerboseEnabled()){
				cat.verbose("Parameters:" + name + ":" + value + ":" + condOperator + ":" + YFCLogUtil.toString(oDataBuf));
			}
			String valueFromDataBuf = null;
			// The client version comes from client properties, not from the data buffer. The
			// upper-case key is tried first, then the lower-case one.
			if ("SCUIClientVersion".equals(name)){
				if(oEnv instanceof com.pelmevel.interop.client.ClientVersionSupport){
					ClientVersionSupport client = (ClientVersionSupport)oEnv;
					HashMap propertyMap = client.getClientProperties();
					if (!YFCCommon.isVoid(propertyMap)){
						valueFromDataBuf = (String)propertyMap.get("PLAT_CLIENT_VERSION");
					if (YFCCommon.isVoid(valueFromDataBuf))
							valueFromDataBuf = (String)propertyMap.get("plat_client_version");
					}
				}
			}
			else{
				valueFromDataBuf = oDataBuf.getValue(name);
			}
			if(!YFCUtils.isVoid(condOperator))
			{
				condOperator = condOperator.trim();				
			}
			// Both sides are trimmed, so spaces around a literal or a stored value do not affect
			// the comparison.
			if(!YFCUtils.isVoid(valueFromDataBuf))
			{
				valueFromDataBuf = valueFromDataBuf.trim();				
			}
			if(!YFCUtils.isVoid(value))
				value = value.trim();
							
			if (!evaluateOperator(condOperator,valueFromDataBuf,value))
				return false;
			else
				return true;
		} finally {
			cat.endTimer("evaluateCondition");
		}
	}

	/**
	 * This functions checks if two input string values are equal
	 * after type casting them to doubles. If any of the strings
	 * is non numeric, or is void, then a character comparison is
	 * performed
	 * @param svalue1
	 * @param svalue2
	 * @return boolean flag indicating if the passed values are equal.
	 * Values are deemed to be equal if either is void or non numeric and 
	 * YFCCommon.equals(svalue1, svalue2) yields true, or if both can be 
	 * parsed into doubles and a comparison of the numbers shows them to be the same
	 * 
	 */
	private boolean equals (String svalue1, String svalue2)
	{
		// If either value is void, the values are compared as text. Numeric strings compare by
		// value, so "10" equals "10.00".
		if(YFCCommon.isVoid(svalue1) || YFCCommon.isVoid(svalue2)){
			return YFCCommon.equals(svalue1,svalue2);
		}
		try
		{
			double d1 = Double.parseDouble(svalue1.trim());
			double d2 = Double.parseDouble(svalue2.trim());
			return YFCCommon.equals(d1,d2);
		}
		catch(NumberFormatException e)
		{
			return YFCCommon.equals(svalue1,svalue2);
		}
	}
	/**
	 * evaluateOperator function
	 * 
	 * @param condOperator
	 * @param valueData
	 * @param value
	 * @return
	 */
	private boolean evaluateOperator(String condOperator, String valueData,
			String value) 
	{
		// An unknown or void operator never matches. Codes passed to evaluateNonEqualOperator: 1
		// is >, 2 is <, 3 is >=, 4 is <=, 5 is CONTAINS.
		if (YFCUtils.equals(condOperator, YFS_EQUAL_OPERATOR)) 
		{
			if (equals(value, valueData))
			{
				return true;
			}
		}		
		else if (YFCUtils.equals(condOperator, YFS_GREATER_OPERATOR)) 
		{
			if (evaluateNonEqualOperator (valueData,
					value, 1))
			{
				return true;
			}
		}		
		else if(YFCUtils.equals(condOperator, YFS_LESS_OPERATOR))
		{
			if (evaluateNonEqualOperator (valueData,
					value, 2)) 	
			{
				return true;
			}
		}		
		else if(YFCUtils.equals(condOperator, YFS_NOT_EQUAL_OPERATOR))  
		{
			if (!equals(valueData,value))		
			{
				return true;
			}
		}		
		else if(YFCUtils.equals(condOperator, YFS_GE_OPERATOR))  
		{
			if (evaluateNonEqualOperator (valueData,
					value, 3)) 	
			{
				return true;
			}
		}
		else if(YFCUtils.equals(condOperator, YFS_LE_OPERATOR))  
		{
			if (evaluateNonEqualOperator (valueData,
					value, 4)) 	
			{
				return true;
			}
		}
		else if(YFCUtils.equals(condOperator, YFS_CONTAINS_OPERATOR))  
		{
			if (evaluateNonEqualOperator (valueData,
					value, 5)) 	
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This function is used to evaluate the logical conditions on the
	 * boolean values. Takes sNum1, sNum2 as boolean values of 0 or 1 and
	 * applies a logical operations (specified by op) on them
	 *
	 * @param sNum1
	 * @param sNum2
	 * @param op
	 * @return
	 */
	private boolean evaluateLogicalCondition(String sNum1, String sNum2, String op)
	{									
		try{
			cat.beginTimer("evaluateLogicalCondition");
			if (cat.isVerboseEnabled()){
				cat.verbose("Parameters:" + sNum1 + ":" + sNum2 + ":" + op );
			}

			int iNum1 = 0;
			int iNum2 = 0;
			// Only the exact string "1" is true; any other value counts as 0.
			if(YFCUtils.equals(sNum1, "1"))
				iNum1 = 1;
			if(YFCUtils.equals(sNum2, "1"))
				iNum2 = 1;
			boolean result = false;
			if(YFCUtils.equals(op,"AND")) 
			{			
				result = (iNum1 == 0 || iNum2 == 0) ? false : true;			
			}
			else if(YFCUtils.equals(op, "OR")) {			
				result = (iNum1 == 0 && iNum2 == 0) ? false : true;			
			}
			else{  // NULL operator
				result =  (iNum1 == 0) ? false : true;			
			}
			return result;
		}
		finally{	
			cat.endTimer("evaluateLogicalCondition");
		}
	}	

	/**
	 * This function parses through a conditional phrase of YCP XPath syntax
	 * that has parenthesis and breaks it down to it's individual parts
	 *
	 * @param condition
	 * @param iSize
	 * @return the condition with each parenthesised group replaced by its result
	 */
	private String secondParseCondition(String condition, long iSize)
	{
		try{
			cat.beginTimer("secondParseCondition");
			if (cat.isVerboseEnabled()){
				cat.verbose("Parameters:" + condition + ":" + iSize);
			}

			int startPos=0, endPos=0;
			int i=0;
			for(i=0; i < iSize; i++)
			{
				char nextChar = condition.charAt(i);
				if (nextChar == '(')
				{
					startPos = i;
				}
				else if (nextChar == ')')
				{
					endPos = i;
					StringBuilder tmpsb= new StringBuilder(condition);
					// startPos is the last '(' seen before the first ')', so the innermost group
					// is reduced first. Example: "((1 AND 0) OR 1)" becomes "(0 OR 1)" and then
					// "1".
					String tempRes = thirdParseCondition(condition.substring(startPos+1,endPos), iSize);
					tmpsb.delete(startPos, endPos+1);
					tmpsb.insert(startPos, tempRes);
					condition = tmpsb.toString();
					// restart the scan from the first character
					i=-1;
					if(condition.indexOf(")") == -1) break;
					if(condition.length() < 3) break;
				}
			}
		return condition;
		}
		finally{
			cat.endTimer("secondParseCondition");
		}
	}

	/**
	 * This functions parses a phrase without parenthesis and cascades the results
	 * of logical operator comparisions for a multi condition phrase
	 *
	 * @param condition
	 * @param iSize
	 * @return
	 */	
	private String thirdParseCondition(String condition, long iSize)
	{
		try{
			cat.beginTimer("thirdParseCondition");
			if (cat.isVerboseEnabled()){
				cat.verbose("Parameters:" + condition + ":" + iSize);
			}
			String outStr = condition;
			boolean bFound = false;
			char nextChar;
			int i = 0;
			String op = "";
			int state = 1;
			String sNum1 = "";
			String sNum2 = "";
			// Operators are applied strictly left to right with no precedence. Example: "1 OR 0
			// AND 0" becomes "1 AND 0" and then "0".
			while(outStr.length() > 1)
			{
				for(i=0; i < outStr.length(); i++)
				{
					nextChar = outStr.charAt(i);
					String temp = "";
					bFound = false;
					switch (state)
						{
							case 1:
								// Only a single digit is read, so operands are the "0" or "1"
								// produced by applyDataSet.
								if(Character.isDigit(nextChar)) {
									sNum1 = String.valueOf(nextChar);
								}
								else if(Character.isLetter(nextChar))
								{
									state = 2;
									op += nextChar;
								}
								break;
							case 2:
								if(Character.isLetter(nextChar))
									op += nextChar;
								else if(Character.isDigit(nextChar)) {
									sNum2 = String.valueOf(nextChar);
									boolean bResult = evaluateLogicalCondition(sNum1, sNum2, op);
									op = "";
									if(bResult)									
										temp = "1 ";
									else
										temp = "0 ";
									state = 1;
									bFound = true;
								}
								break;
							case 3:
								boolean bResult = evaluateLogicalCondition(sNum1, sNum2, op);
								op = "";
								if(bResult) 
									temp = "1 ";
								else 
									temp = "0 ";
								state = 1;
								bFound = true;							
								break;
							default:
							// This should never happen
									break;
					}
					if(bFound) {
						// Everything up to and including the right operand is replaced by the
						// result, so the next pass reads the result as its left operand.
						if (i<= outStr.length()) 
							temp += outStr.substring(i+1);
						outStr = temp;
						outStr = outStr.trim();
						break;
					}
				}
			}
			return outStr;
		}
		finally{
			cat.endTimer("thirdParseCondition");
		}	
	}

	/**
	 * This function parses through a YCP XPath syntax string containing multiple phrases
	 * broken down by logical operator and parenthesis and returns a condition string of boolean values
	 * representing the binary comparision values of each phrase within team parenthesis contained
	 * together by logical operator values.
	 * e.g. FieldA = 'Value1' and FieldB = 'Value2'
     *      where case matters and literal values are enclosed in single quotes
	 *		is the basic format of acceptable string for this parser
	 *
	 * @param oEnv
	 * @param SQLStr
	 * @param oDataBuf
	 * @param BufType
	 * @param sData
	 * @param _cacheInstance
	 * @return
	 */
	private String applyDataSet(YFSContext oEnv, String SQLStr, YFCDataBuf oDataBuf, int BufType, String sData, YFSPipelineConditionCheckMatchCache _cacheInstance)
	{
		try{
			cat.beginTimer("applyDataSet");
			if (cat.isVerboseEnabled()){
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + SQLStr + ":" + YFCLogUtil.toString(oDataBuf) + ":" + BufType + ":" + sData );
			}

			char nextChar;
			StringBuilder fieldStr = new StringBuilder(), token = new StringBuilder(), literalStr = new StringBuilder(), operatorStr = new StringBuilder();
			StringBuilder outStr = new StringBuilder();
			int state = 1;
			boolean result;
			// Each comparison collapses to "1" or "0", while parentheses and logical operators are
			// copied. Example: "(A = 'x' AND B > '5') OR C <> 'y'" can become "(1 AND 0) OR 1".
			for(int i = 0; i < SQLStr.length(); i++)
			{
				nextChar = SQLStr.charAt(i);
				switch(state) {
					case 1:
						if(nextChar == '(') {	
							outStr.append(nextChar);
						}
						else if(Character.isLetter(nextChar)) {
							state = 2;
							token.append(String.valueOf(nextChar));
						}
						break;
					case 2:
						// The delimiter starts the operator token, so a space before the operator
						// yields e.g. " =". evaluateCondition trims it.
						if(nextChar == ' ' || nextChar == '\'' || nextChar == '=' || nextChar == '<' || nextChar == '>') {
							state = 3;
							fieldStr = token;						
							token = new StringBuilder(String.valueOf(nextChar));
						}
						else token.append(nextChar);
						break;
					case 3:
						if (nextChar == ' ' || nextChar == '\'')													
							;
						else token.append(nextChar);
						if(nextChar == '\'') {
							state = 4;
							operatorStr = token;
							token = new StringBuilder();							
						}	
						break;
					case 4:
						// A literal ends at the next quote; there is no escape for a quote inside
						// it.
						if(nextChar == '\'') {
							state = 5;
							literalStr = token;
							// The leading space separates the result digit from the logical
							// operator that follows, giving output such as "1 AND 0".
							token = new StringBuilder(" ");
							if (_cacheInstance != null){
								_cacheInstance.addConditionField(SQLStr, fieldStr.toString());
							}	
											
							// A field absent from oDataBuf yields false without evaluating, so
							// even "<>" gives 0 unless the sData fallback matches.
							if (YFCUtils.isVoid(oDataBuf.getValue(fieldStr.toString()))){
								result = false;
							}
							else{
								result = evaluateCondition(oEnv, fieldStr.toString(), literalStr.toString(), operatorStr.toString(), oDataBuf);			
							}
							if(result){
								outStr.append("1");
							}
							else if(!YFCUtils.isVoid(sData)) // fall back to the input data
							{
								if (0 == BufType){
									cat.debug("Calling evaluateCondition - " + sData);
									YFCDataBuf tempDataBuf = new YFCDataBuf(sData);
									result = evaluateCondition(oEnv, fieldStr.toString(), literalStr.toString(), operatorStr.toString(), tempDataBuf);
								}
								else{			
									StringBuffer sb = new StringBuffer(sData);
									cat.debug("Calling evaluateConditionInXML - " + sb.toString() );
									result = evaluateConditionInXML(oEnv,fieldStr.toString(), literalStr.toString(), operatorStr.toString(), sb.toString());
								}
								if(result) {
									outStr.append("1");
								}
								else
									outStr.append("0");
							}
							else 
								outStr.append("0");
						}
						else token.append(nextChar);
						break;
					case 5:
						if(Character.isLetter(nextChar)) {
							state = 6;
							token.append(nextChar);
						}
						if(nextChar == ')') {
							state = 7;
							outStr.append(nextChar);
							token = new StringBuilder(" ");
						}
						break;
					case 6:
						if(Character.isLetter(nextChar))
							token.append(nextChar);
						else {
							state = 1;						
							// The operator is emitted with a space on each side, keeping tokens
							// apart for thirdParseCondition.
							outStr.append(token).append(" ");
							token = new StringBuilder();
							fieldStr = new StringBuilder();
							literalStr = new StringBuilder();
							operatorStr = new StringBuilder();
						}
						break;
					case 7:
						if(Character.isLetter(nextChar)) {
							token.append(nextChar);
							state = 6;		
						}
						if(nextChar == '(') {
							state = 1;
							outStr.append(token).append(nextChar);
							token = new StringBuilder();
							fieldStr = new StringBuilder();
							literalStr = new StringBuilder();
							operatorStr = new StringBuilder();
						}
						if(nextChar == ')') {
							outStr.append(nextChar);
						}
						break;
				}
			}
			return outStr.toString();
		}
		finally{
			cat.endTimer("applyDataSet");
		}		
	}	
		
	/**
	 * This function parses through a YCP XPath syntax string containing multiple phrases
	 * broken down by logical operator and parenthesis and returns a boolean value
	 * representing the binary comparisions of each phrase within team parenthesis contained
	 * together by logical operator values.
	 * e.g. FieldA = 'Value1' and FieldB = 'Value2'
     *      where case matters and literal values are enclosed in single quotes
	 *		is the basic format of acceptable string for this parser
	 * @param env
	 * @param inDoc
	 * @param conditionKey
	 * @return
	 */
	public boolean checkMatch(YFSEnvironment env, YFCDocument inDoc, String conditionKey){
	    // Only a YFSContext can be evaluated. Its key map, when present, becomes the data buffer,
	    // and the document is passed as input data with BufType 1.
	    YFSContext ctx = null;
	    if(env instanceof YFSContext) {
	        ctx = (YFSContext) env;
	        Map keyMap = ctx.getKeyMap();
	        if(keyMap != null){
	            return checkMatch(ctx, new YFCDataBuf(keyMap), 1, inDoc, conditionKey);
	        }
	        else{
	            return checkMatch(ctx, new YFCDataBuf(), 1, inDoc, conditionKey);
	        }
	    }
	    else throw new YFCException("Environment passed is not an instance of YFSContext");	    
	}

	
	public boolean checkMatch(YFSContext oEnv, YFCDataBuf oDataBuf, int BufType, Object inData, String sConditionKey) {	
		try{
			cat.beginTimer("checkMatch");
			if (cat.isVerboseEnabled()){
				cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) +":" + YFCLogUtil.toString(oDataBuf) + ":" + BufType + ":" + YFCLogUtil.toString(inData) + ":" + sConditionKey);
			}

			YFCDocument inDoc=null;
			String SQLStr = "";
			String jclsname = "";
			YFS_Condition objCondition = null;
			String strData = "";

			// No condition key means no restriction, so it always matches.
			if(YFCUtils.isVoid(sConditionKey)){				
				return true;
			}

			try {
				objCondition = YFS_ConditionDBHome.getInstance().selectWithPK( oEnv, sConditionKey);
				
				if(objCondition == null){
					YFCException ex= new YFCException("YFS10001");
					ex.setAttribute("TABLE_NAME","YFS_Condition");
					ex.setAttribute("ConditionKey",sConditionKey);
					
					throw ex;
				}
				if(YFCUtils.equals(objCondition.getType(), "STATIC"))
					SQLStr = objCondition.getCondition_Value();
				else if(YFCUtils.equals(objCondition.getType(), "ADVANCED_XML"))
				{
					// ADVANCED_XML conditions need a YFCDocument input and are evaluated by the
					// helper, not by this parser.
					if(inData instanceof YFCDocument)
					{
						return YFSAdvancedConditionHelper.getInstance().evaluateBooleanCondition(objCondition,(YFCDocument)inData,oDataBuf);
					}
					else{
						throw new YFCException("YFS10190","The input should be of type YFCDocument.");
					}
				}
				else {
					jclsname = objCondition.getCondition_Value();

					if (YFCUtils.isVoid(jclsname)){
						throw new YFCException("YFS10384", YFSSystem.getString(oEnv.getYFCLocale(),"Dynamic_Class_Name_For_Condition_Key ")+ sConditionKey + YFSSystem.getString(oEnv.getYFCLocale(),"_is_not_defined"));
					}

					Object obj =  YFSSystem.createInstance(jclsname);

					if(obj != null){
						if(inData instanceof YFCDocument){
							inDoc = (YFCDocument)inData;
						}	
						else if( inData != null && 0 == BufType ){
							if(inData instanceof Map){
								strData = YFCLogUtil.toString(inData);
							}
						}
					}
					else{
						throw new YFCException("YFS10190",jclsname);
					}

					// The Ex interface is tested first, so a class implementing both interfaces
					// gets the DOM document and the properties.
					if (YCPDynamicConditionEx.class.isAssignableFrom(obj.getClass())) {
						YCPDynamicConditionEx jdynamiccondEx = (YCPDynamicConditionEx)obj;
						cat.debug("Dynamic class name is: " + jclsname);
						List condPropsList = objCondition.getCondition_PropsList();
						Properties p = new Properties();
						// setProperties is called only when the condition has at least one
						// property row.
						if (condPropsList != null && !condPropsList.isEmpty()){		
							cat.debug("Custom properties size is: " + condPropsList.size() );
							Iterator it = condPropsList.iterator();
							while(it.hasNext()){
								YFS_Condition_Props condProp = (YFS_Condition_Props)it.next();
								p.setProperty(condProp.getName(), condProp.getValue());
							}
							jdynamiccondEx.setProperties(p);
						}
						try {						
							Document doc = inDoc == null? null : inDoc.getDocument();
							return jdynamiccondEx.evaluateCondition(oEnv, objCondition.getCondition_Name(),
									 oDataBuf, doc);
						} catch (Exception e) {
							throw new YFCException(e);
						}
					}
					else if (YCPDynamicCondition.class.isAssignableFrom(obj.getClass())) {
						YCPDynamicCondition jdynamiccond = (YCPDynamicCondition)obj;
						try {
							if(inDoc!=null)
								strData = inDoc.getString();
							return jdynamiccond.evaluateCondition(oEnv, objCondition.getCondition_Name(),	oDataBuf, strData);
						} catch (Exception e) {
							throw new YFCException(e);
						}
					}
				}
			} catch (Exception ex) {
				YFCException yex=new YFCException(ex,"YFS10051");
				yex.setAttribute(_sClassName,"checkMatch");
				yex.setAttribute("TableName","YFS_Condition");
				yex.setAttribute("ConditionKey",sConditionKey);
				throw yex;
			}
			// An empty STATIC condition value matches everything.
			if(YFCUtils.isVoid(SQLStr)){
				return true;
			}
			return doCheck(oEnv, oDataBuf, BufType, inData, SQLStr);
		}
		finally{
			cat.endTimer("checkMatch");
		}
	}

	// When called from Txn transaction, inData can be an instance of YFCDocument or YFCDataBuf or Object
	public boolean doCheck(YFSContext oEnv, YFCDataBuf oDataBuf, int BufType, Object inData, String SQLStr)
	{
		int x;
		String sData = null;
		
		if (inData != null){

			// Since && binds tighter than ||, the BufType check applies only to String input. A
			// YFCDocument or YFCDataBuf is always turned into sData.
			if (((inData instanceof YFCDocument) || (inData instanceof YFCDataBuf)) || (inData instanceof String) && (BufType == 0 || BufType == 1))
				sData = inData.toString();
			YFSPipelineConditionCheckMatchCache _cacheInstance = null;
			// The cache key holds only the condition text and oDataBuf. The cache is therefore
			// used only when there is no sData, because the sData fallback could change the
			// result.
			if (YFCUtils.isVoid(sData)){

				_cacheInstance = YFSPipelineConditionCheckMatchCache.getInstance();
				// The returned map holds one entry. Key "Y" marks a hit and its value is the
				// cached result; any other key means evaluate and then store.
				Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>)_cacheInstance.isConditionInCache(SQLStr, oDataBuf).entrySet().iterator().next();
				if (cat.isDebugEnabled()) cat.debug("fetched an entry:"+ entry + " from pipeline cache for condition:"+SQLStr + "|for data:"+oDataBuf);
				if ((entry.getKey() != null) && entry.getKey().equals("Y")){ 
					return entry.getValue();
				}
			}
			String outStr = applyDataSet(oEnv, SQLStr, oDataBuf, BufType, sData,_cacheInstance);
			x = outStr.length();

			String resultStr;
			// A single-character output is already the final "1" or "0".
			if(x > 1)
			{
				String condition = secondParseCondition(outStr, x);
				condition = condition.trim();
				x = condition.length();
				if(x > 1) {
					resultStr = thirdParseCondition(condition, x);
					resultStr = resultStr.trim();
				}
				else
					resultStr = condition;
			}
			else
				resultStr = outStr;
			// Anything other than exactly "1" counts as no match, including an expression that was
			// not fully reduced.
			if(YFCUtils.equals(resultStr, "1")){
				if (_cacheInstance != null)
				{
					if (cat.isDebugEnabled()) cat.debug("adding TRUE in pipeline cache for condition:" + SQLStr + "|for data:" + oDataBuf);
					_cacheInstance.addConditionValue(SQLStr, oDataBuf, Boolean.TRUE);
				}
				return true;
			}
			if (_cacheInstance != null){
				if (cat.isDebugEnabled()) cat.debug("adding FALSE in pipeline cache for condition:" + SQLStr + "|for data:" + oDataBuf);
				_cacheInstance.addConditionValue(SQLStr, oDataBuf, Boolean.FALSE);}
			return false;				
		}
		else{
			throw new YFCException("Invalid data passed to the condition");
		}
	}	
	private boolean evaluateNonEqualOperator (String valueData, String value, int comparator)
	{
		// A void operand makes every ordering and CONTAINS comparison false.
		if (YFCObject.isVoid(valueData) || YFCObject.isVoid(value))
			return false;

		try 
		{
			// CONTAINS is a case-sensitive substring test on the raw strings, never a numeric one.
			if(comparator == 5 ) // Contains  	
			{		
				if (valueData.indexOf(value) == -1)				
					return false;				
				else 
					return true;
			}

			double dblvalueData = YFCUtils.doublefromString(valueData);
			double dblValue = YFCUtils.doublefromString(value);			
			switch (comparator)
			{
				case 1: 
					if (dblvalueData > dblValue )
						return true;
					else 
						return false;
				case 2:
					if (dblvalueData < dblValue)
						return true;
					else 
						return false;
				case 3: 
					if (dblvalueData >= dblValue )
						return true;
					else 
						return false;
				case 4:
					if (dblvalueData <= dblValue)
						return true;
					else 
						return false;
				default:
					return false;
			}
		}
		// if not a numeric value then do a string comparison
		catch (NumberFormatException ne)
		{			
			switch (comparator)
			{
			case 1: 				
				if(YFCCommon.compareStrings(valueData, value) > 0)
					return true;					
				return false;
			case 2:
				if(YFCCommon.compareStrings(valueData, value) < 0)
					return true;					
				return false;
			case 3: 
				if(YFCCommon.compareStrings(valueData, value) >= 0)					
					return true;					
				return false;
			case 4:
				if(YFCCommon.compareStrings(valueData, value) <= 0)
					return true;					
				return false;
			default:
				return false;				
			}					
		}
	}
		
}//end of Class YFSCondition
