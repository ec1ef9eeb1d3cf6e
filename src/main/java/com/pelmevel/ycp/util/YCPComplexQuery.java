package com.pelmevel.ycp.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Class : YCPComplexQuery Description: Purpose : Class used to build complex
 * query attributes
 */

public class YCPComplexQuery {

	/**
	 * Operator values written onto ComplexQuery elements.
	 */
	public static final String OPERATOR_AND = "AND";

	public static final String OPERATOR_OR = "OR";

	/**
	 * Creates a ComplexQuery child element with the operator set to AND.
	 * Ex: <ComplexQuery Operator="AND"> </ComplexQuery>
	 * 
	 * @param inpDocElem
	 *            the element to which the complexquery element is added
	 * @return The newly created complexquery element
	 */
	public static YFCElement createComplexQuery(YFCElement inpDocElem) {
		return createComplexQuery(inpDocElem, OPERATOR_AND);
	}

	/**
	 * Creates a ComplexQuery child element with the given operator, e.g. "OR"
	 * to group logical statements via an OR. Sample below ....
	 * <ComplexQuery Operator="OR"> </ComplexQuery> ...
	 * 
	 * @param inpDocElem
	 *            the element to which the complexquery element is to be
	 *            added
	 * @param outerjoin
	 *            the boolean logic used in this complex clause
	 * @return the complexquery element newly created
	 */

	public static YFCElement createComplexQuery(YFCElement inpDocElem,
			String outerjoin) {
		// Always appends a new child. Calling twice yields two ComplexQuery elements.
		YFCElement complexqry = inpDocElem.createChild("ComplexQuery");
		// The operator is written as given, with no check against AND or OR.
		complexqry.setAttribute("Operator", outerjoin);
		return complexqry;
	}

	/**
	 * Or group nested inside a ComplexQuery or another group.
	 */
	public static YFCElement createORElement(YFCElement complexqry) {
		return complexqry.createChild("Or");
	}

	/**
	 * And group nested inside a ComplexQuery or another group.
	 */
	public static YFCElement createAndElement(YFCElement complexqry) {
		return complexqry.createChild("And");
	}

	public static YFCElement createExpElement(YFCElement expparent,
			String name, String value) {
		// Produces an Exp element with no QryType attribute.
		return createExpElement(expparent, name, value, null);
	}

	/**
	 * This method is to create an Expression for the data and attach it to the
	 * specified ComplexQuery/Or/And element
	 * 
	 * An example is below ... ... <Exp Name="AttributeName" Value="AttributeValue"
	 * QryType="EQ"> ...
	 * 
	 * @param expparent
	 *            The ComplexQuery/Or/And element to which the Expression is to
	 *            be attached
	 * @param name
	 *            Value of Name attribute
	 * @param value
	 *            Value of Value attribute
	 * @param qryType
	 *            Value of QryType attribute
	 * @return The Expression element
	 */

	public static YFCElement createExpElement(YFCElement expparent,
			String name, String value, String qryType) {
		final String QRYTYPE = "QryType";
		YFCElement exprElemt = expparent.createChild("Exp");
		// Name and Value are always set, whatever their values.
		exprElemt.setAttribute("Name", name);
		exprElemt.setAttribute("Value", value);
		// QryType is left off entirely when void rather than written empty.
		if (!YFCObject.isVoid(qryType)) {
			exprElemt.setAttribute(QRYTYPE, qryType);
		}

		return exprElemt;

	}
}
