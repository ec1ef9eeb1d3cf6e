package com.pelmevel.yfc.dom;

import com.ibm.icu.util.TimeZone;
import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.obbenor.baseutil.HasGetString;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCIterableIterator;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfc.util.YFCTimeZone;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This is the YFC definition of an <code>Element</code>.
 * 
 * YFCElement represents an XML Element. It provides methods to obtain the
 * Element's Attributes, Text values, as well as children.
 */
public class YFCElement extends YFCNode implements HasGetString {
	Element target;

	/*
	 * Date pattern for xml dates in yantra, this is a general standard for dates in
	 * xml messages, and does not depend on user or server locale. Of course the
	 * display date format is locale specific
	 */
	public static String XML_DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

	/*
	 * Date pattern for xml dates in yantra, this is a general standard for dates in
	 * xml messages, and does not depend on user or server locale. Of course the
	 * display date format is locale specific
	 */
	public static String SMALL_XML_DATE_FORMAT = "yyyyMMdd";

	/**
	 * Creates an YFCElement based on a given w3c dom <code>Element</code> object. <br>
	 * <p>
	 * <b>Note: </b>Users should not be creating this object directly, but through
	 * the <code>YFCDocument</code> class.
	 * </p>
	 * @param aDoc owning YFCDocument
	 * @param aTarget w3c dom Element object
	 */
	public YFCElement(YFCDocument aDoc , Element aTarget) {
		super(aDoc, aTarget);
		this.target = aTarget;
	}


	/**
	 * Obtains the value of a given Attribute for the current Element. <br>
	 * <p>
	 * <b>Note: </b>If the element does not have the attribute, this method
	 * returns NULL.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return String value of the Attribute <br>
	 */
	public String getAttribute(String name) {
		// DOM getAttribute returns "" for an attribute that is not set. The hasAttribute test is
		// what lets callers tell "absent" (null) from "present but empty" ("").
		return hasAttribute(name) ? target.getAttribute(name) : null;
	}

	/**
	 * Obtains the value of a given Attribute for the current Element. This method
	 * returns the specified default value if the Element does not have the
	 * Attribute.
	 * @param name is the name of the Attribute
	 * @param sDefaultValue Default value to be returned If the Element does not
	 * have the Attribute
	 * @return String...
	 */
	public String getAttribute(String name, String sDefaultValue) {
		return hasAttribute(name) ? target.getAttribute(name) : sDefaultValue;
	}

	/**
	 * Obtains the value of a given Attribute for the current Element. <br>
	 * <p>
	 * <b>Note: </b><code>getAttributeBlindly</code> assumes the Element has the
	 * Attribute being requested. It does not validate whether the attribute exists
	 * or not; the value is taken directly from the underlying DOM element.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return String value of the Attribute
	 */
	public String getAttributeBlindly(String name) {
		// Per DOM, an absent attribute comes back as "", not null, so the blind readers convert ""
		// where the checked readers would pass null.
		return target.getAttribute(name);
	}

	/**
	 * Obtains the value of a given Attribute for the current Element in long data
	 * type. <br>
	 * <p>
	 * <b>Note: </b><code>getLongAttributeBlindly</code> assumes the Element
	 * has the Attribute being requested. It does not validate whether the attribute
	 * exists or not.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return long value of the Attribute
	 * @throws YFCException If a failure occurs converting.
	 */
	public long getLongAttributeBlindly(String name) {
		return getLongAttribute(name, true);
	}

	/**
	 * Obtains the value of a given Attribute for the current Element in int data
	 * type. <br>
	 * <p>
	 * <b>Note: </b><code>getIntAttributeBlindly</code> assumes the Element
	 * has the Attribute being requested. It does not validate whether the attribute
	 * exists or not.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return int value of the Attribute
	 * @throws YFCException If a failure occurs converting.
	 */
	public int getIntAttributeBlindly(String name) {
		// Narrowing from long keeps only the low 32 bits. For example, 4294967297 becomes 1.
		return (int) getLongAttributeBlindly(name);
	}

	/**
	 * Obtains the value of a given Attribute for the current Element in boolean
	 * data type. <br>
	 * <p>
	 * <b>Note: </b><code>getBooleanAttributeBlindly</code> assumes the Element
	 * has the Attribute being requested. It does not validate whether the attribute
	 * exists or not.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return boolean value of the Attribute
	 */
	public boolean getBooleanAttributeBlindly(String name) {
		// For an absent attribute, Utils.isTrue receives "" here.
		String value = getAttributeBlindly(name);
		return Utils.isTrue(value);
	}

	/**
	 * Obtains the value of a given Date Attribute for the current Element in
	 * YFCDate data type. <br>
	 * <p>
	 * <b>Note: </b><code>getDateAttributeBlindly</code> assumes the Element has
	 * the Attribute being requested. It does not validate whether the attribute
	 * exists or not.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return YFCDate value of the Attribute
	 * @throws YFCException If a failure occurs converting.
	 */
	public YFCDate getDateAttributeBlindly(String name) {
		return getDateAttribute(name, true);
	}

	/**
	 * Obtains the value of a given DateTime Attribute for the current Element in
	 * YFCDate data type. <br>
	 * <p>
	 * <b>Note: </b><code>getDateTimeAttributeBlindly</code> assumes the Element
	 * has the Attribute being requested. It does not validate whether the attribute
	 * exists or not.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return YFCDate value of the Attribute
	 * @throws YFCException If a failure occurs converting.
	 */
	public YFCDate getDateTimeAttributeBlindly(String name) {
		return getDateTimeAttribute(name, true);
	}

	public YDate getYDateAttributeBlindly(String name) {
		return getYDateAttribute(name, true);
	}

	public YTimestamp getYTimestampAttributeBlindly(String name) {
		return getYTimestampAttribute(name, true);
	}

	/**
	 * Obtains the value of a given Time Attribute for the current Element in
	 * YTime data type. <br>
	 * <p>
	 * <b>Note: </b><code>getTimeAttributeBlindly</code> assumes the Element has
	 * the Attribute being requested. It does not validate whether the attribute
	 * exists or not.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return YTime value of the Attribute
	 * @throws YFCException If a failure occurs converting.
	 */
	public YTime getTimeAttributeBlindly(String name) {
		return getTimeAttribute(name, true);
	}

	/**
	 * Obtains the value of a given Attribute for the current Element in double data
	 * type. <br>
	 * <p>
	 * <b>Note: </b><code>getDoubleAttributeBlindly</code> assumes the Element
	 * has the Attribute being requested. It does not validate whether the attribute
	 * exists or not.
	 * </p>
	 * @param name is the name of the Attribute
	 * @return double value of the Attribute
	 * @throws YFCException If a failure occurs converting.
	 */
	public double getDoubleAttributeBlindly(String name) {
		return getDoubleAttribute(name, true);
	}

	/**
	 * Matches every descendant with this tag name, not just direct children.
	 */
	public YFCNodeList<YFCElement> getElementsByTagName(String elementName) {
		return new YFCNodeList<YFCElement>(document, target.getElementsByTagName(elementName));
	}

	/**
	 * Obtains the Tag Name of the current Element.
	 * @return String Tag name of the element
	 */
	public String getTagName() {
		return target.getTagName();
	}

	/**
	 * Checks if the Element has the Attribute which is passed
	 * @param name is the name of the Attribute
	 * @return true if Element has the passed Attribute
	 */
	public boolean hasAttribute(String name) {
		return target.hasAttribute(name);
	}

	/**
	 * Removes the Attribute from the Element and returns the value of the Attribute
	 * which is removed
	 * @param name is the name of the Attribute
	 * @return String attribute value of the removed attribute
	 */
	public String removeAttribute(String name) {
		// Per DOM getAttribute, removing an attribute that was never set returns "".
		String attrValue = target.getAttribute(name);
		target.removeAttribute(name);
		return attrValue;
	}

	/**
	 * adds an attribute to the element
	 * @param name is the name of the attribute
	 * @param value is the value of the attribute
	 */
	public void setAttribute(String name, String value) {
		// A null value is stored as "". Afterwards hasAttribute reports true and getAttribute
		// returns "" rather than null.
		if (value == null)
			value = "";
		target.setAttribute(name, value);
	}

	/**
	 * adds an attribute to the element which is YTime type
	 * @param name is the name of the attribute
	 * @param aTime is the yTime value of the attribute
	 */
	public void setAttribute(String name, YTime aTime) {
		if (aTime == null)
			setAttribute(name, "");
		else {
			// The document locale is passed on as is, and may be null.
			String value = aTime.getString(this.document.getLocale());
			setAttribute(name, value);
		}

	}

	/**
	 * adds an attribute to the element which is YFCDate type
	 * @param name is the name of the attribute
	 * @param aDate is the value of the attribute
	 */
	public void setAttribute(String name, YFCDate aDate) {
		if (aDate == null)
			setAttribute(name, "");
		else {
			String value = null;
			if (this.document.getLocale() == null)
				value = aDate.getDateString(null);
			else
				value = aDate.getDateString(this.document.getLocale());
			setAttribute(name, value);
		}
	}

	/**
	 * adds an attribute to the element which is long type
	 * @param name is the name of the attribute
	 * @param aInt is the value of the attribute
	 */
	public void setAttribute(String name, long aInt) {
		// Without a locale, plain digits are written. With a locale, the value is formatted for
		// it, falling back to plain digits if formatting throws. The readers de-format with the
		// same document locale, so values round-trip only while the locale is unchanged.
		if (this.document.getLocale() == null)
			this.setAttribute(name, String.valueOf(aInt));
		else
			this.setAttribute(name, formatLong(this.document.getLocale(), aInt));
	}

	/**
	 * adds an attribute to the element which is Long type
	 * @param name is the name of the attribute
	 * @param aLong is the value of the attribute
	 */
	public void setAttribute(String name, Long aLong) {
		if (aLong == null)
			setAttribute(name, "");
		else
			this.setAttribute(name, aLong.longValue());
	}

	/**
	 * adds an attribute to the element which is double type
	 * @param name is the name of the attribute
	 * @param aDouble is the value of the attribute
	 */
	public void setAttribute(String name, double aDouble) {
		if (document.getLocale() == null) {
			this.setAttribute(name, YFCCommon.stringfromDouble(aDouble));
		} else {
			this.setAttribute(name, formatDouble(document.getLocale(), aDouble));
		}
	}

	/**
	 * adds an attribute to the element which is Double type
	 * @param name is the name of the attribute
	 * @param aDouble is the value of the attribute
	 */
	public void setAttribute(String name, Double aDouble) {
		if (aDouble == null)
			setAttribute(name, "");
		else
			this.setAttribute(name, aDouble.doubleValue());
	}

	/**
	 * Obtains the value from a node of the current Element <br>
	 * <p>
	 * <b>Note: </b><code>getNodeValue</code> basically gives value from the text
	 * nodes of the element.
	 * </p>
	 * @return String value of the XML node
	 */
	@Override
	public String getNodeValue() {
		// Joins every direct CharacterData child, which covers text, CDATA and comment nodes
		// alike. Text inside child elements is not included. Trimming is applied once to the
		// joined result. Example: a text node " 12" followed by a CDATA section "5 " gives "125".
		StringBuffer sbuf = new StringBuffer();
		for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof CharacterData) {
				CharacterData cd = (CharacterData) n;
				sbuf.append(cd.getData());
			}
		}

		if (sbuf.length() == 0) {
			return "";
		}

		return sbuf.toString().trim();
	}

	/**
	 * Obtains the value of a node of the current Element in double datatype <br>
	 * <p>
	 * <b>Note: </b><code>getDoubleNodeValue</code> basically gives double value
	 * from the text nodes of the element.
	 * </p>
	 * @return the value of the XML node in double data type
	 * @throws YFCException If a failure occurs converting.
	 */
	public double getDoubleNodeValue() {
		String value = this.getNodeValue();
		try {
			// Values are first parsed with the document locale. A value that does not match the
			// locale format is then tried as a plain number. Only if both attempts fail is
			// YFS10322 thrown, with the tag name and text attached.
			return YFCI18NUtils.getDeFormattedDouble(document.getLocale(), value);
		} catch (Exception ex) {
			try {
				// fall back to plain parsing for values not formatted for the locale
				return Double.parseDouble(value);
			} catch (Exception e) {
				// provided the correct tagName and nodeValue
				throw getNodeException(new YFCException(e, "YFS10322"), value);
			}
		}
	}

	/**
	 * Obtains the value of a node of the current Element in long datatype <br>
	 * <p>
	 * <b>Note: </b><code>getLongNodeValue</code> basically gives long value from
	 * the text nodes of the element.
	 * </p>
	 * @return the value of the XML node in long data type
	 * @throws YFCException If a failure occurs converting.
	 */
	public long getLongNodeValue() {
		String value = this.getNodeValue();
		try {
			return YFCI18NUtils.getDeFormattedLong(document.getLocale(), value);
		} catch (Exception ex) {
			try {
				// fall back to plain parsing for values not formatted for the locale
				return Long.parseLong(value);
			} catch (Exception e) {
				// provided the correct tagName and nodeValue
				throw getNodeException(new YFCException(e, "PLT0001"), value);
			}
		}
	}

	/**
	 * Obtains the value of a node of the current Element in YTime datatype <br>
	 * <p>
	 * <b>Note: </b><code>getTimeNodeValue</code> basically gives time value from
	 * the text nodes of the element.
	 * </p>
	 * @return YTime the value of the XML node in YTime data type
	 * @throws YFCException If a failure occurs converting.
	 */
	public YTime getTimeNodeValue() {
		String value = this.getNodeValue();
		// getNodeValue never returns null, so in practice this is the empty-text case. Empty text
		// yields null instead of a parse error.
		if (value == null || value.trim().length() == 0)
			return null;
		return YTime.getYTime(value, this.document.getLocale());
	}

	/**
	 * Obtains the value of a node of the current Element in YFCDate datatype <br>
	 * <p>
	 * <b>Note: </b><code>getDateNodeValue</code> basically gives YFCdate value
	 * from the text nodes of the element.
	 * </p>
	 * @return YFCDate the value of the XML node in YFCDate data type
	 * @throws YFCException If a failure occurs converting.
	 */
	public YFCDate getDateNodeValue() {
		String value = this.getNodeValue();

		if (value == null || value.trim().length() == 0) {
			return null;
		}

		if (this.document.getLocale() == null) {
			return YFCDate.getYFCDate(value);
		}

		return new YFCDate(value, this.document.getLocale(), true);
	}

	/**
	 * Obtains the value of a node of the current Element in getDateTimeNodeValue
	 * datatype <br>
	 * <p>
	 * <b>Note: </b><code>getDateTimeNodeValue</code> basically gives
	 * getDateTimeNodeValue value from the text nodes of the element.
	 * </p>
	 * @return YFCDate the value of the XML node in getDateTimeNodeValue data type
	 * @throws YFCException If a failure occurs converting.
	 */
	public YFCDate getDateTimeNodeValue() {
		// Reads the node the same way as getDateNodeValue, unlike the attribute readers, which use
		// different parsing for date and date-time.
		return getDateNodeValue();
	}

	/**
	 * adds a value to a node of the current Element <br>
	 * <p>
	 * <b>Note: </b><code>setNodeValue</code> basically add a value to the text
	 * nodes of the element.
	 * </p>
	 * @param aValue String
	 */
	@Override
	public void setNodeValue(String aValue) {
		// Replaces only the direct TEXT_NODE children. CDATA sections, comments and child elements
		// stay where they are, and the new text node is appended after all of them.
		Text text = document.target.createTextNode(aValue);
		List<Node> l = new ArrayList<Node>();

		// Nodes are gathered first and removed afterwards, because removing a node inside this
		// loop would cut it off from its next sibling and end the walk early.
		for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE) {
				l.add(n);
			}
		}

		Iterator<Node> i = l.iterator();
		while (i.hasNext()) {
			Node n = i.next();
			target.removeChild(n);
		}

		target.appendChild(text);
	}

	/**
	 * adds a YTime value to a node of the current Element <br>
	 * <p>
	 * <b>Note: </b><code>setNodeValue</code> basically add a value to the text
	 * nodes of the element.
	 * </p>
	 * @param aTime YTime
	 */
	public void setNodeValue(YTime aTime) {
		if (aTime == null) {
			this.setNodeValue("");
		} else {
			String value = aTime.getString(this.document.getLocale());
			this.setNodeValue(value);
		}
	}

	/**
	 * adds a YFCDate value to a node of the current Element <br>
	 * <p>
	 * <b>Note: </b><code>setNodeValue</code> basically add a value to the text
	 * nodes of the element.
	 * </p>
	 * @param aDate YFCDate
	 */
	public void setNodeValue(YFCDate aDate) {
		if (aDate == null) {
			this.setNodeValue("");
		} else {
			String value = null;
			if (this.document.getLocale() == null)
				value = aDate.getDateString(null);
			else
				value = aDate.getDateString(this.document.getLocale());
			this.setNodeValue(value);
		}
	}

	/**
	 * adds a YFCDate value to a node of the current Element <br>
	 * <p>
	 * <b>Note: </b><code>setDateTimeNodeValue</code> basically add a value to the
	 * text nodes of the element.
	 * </p>
	 * @param aDate YFCDate
	 */
	public void setDateTimeNodeValue(YFCDate aDate) {
		if (aDate == null) {
			this.setNodeValue("");
		} else {
			String value = null;
			if (this.document.getLocale() == null) {
				value = aDate.getDateTimeString(null);
			} else {
				// The time-zone shift is applied to a clone, so the caller's YFCDate keeps its
				// value. The date is moved from the default locale's zone to the document locale's
				// zone before formatting. With no locale, no shift is made.
				YFCDate cDate = (YFCDate) aDate.clone();
				YFCTimeZone oZone = new YFCTimeZone(YFCLocale.getDefaultLocale(), cDate);
				oZone.adjustToTimeZone(TimeZone.getTimeZone(this.document.getLocale().getTimezone()), cDate);
				value = cDate.getDateTimeString(this.document.getLocale());
			}
			this.setNodeValue(value);
		}
	}

	/**
	 * adds a long value to a node of the current Element <br>
	 * <p>
	 * <b>Note: </b><code>setNodeValue</code> basically add a value to the text
	 * nodes of the element.
	 * </p>
	 * @param aInt long
	 */
	public void setNodeValue(long aInt) {
		String value = null;
		if (this.document.getLocale() == null)
			value = String.valueOf(aInt);
		else
			value = formatLong(this.document.getLocale(), aInt);
		this.setNodeValue(value);
	}

	/**
	 * adds a double value to a node of the current Element <br>
	 * <p>
	 * <b>Note: </b><code>setNodeValue</code> basically add a value to the text
	 * nodes of the element.
	 * </p>
	 * @param aDouble double
	 */
	public void setNodeValue(double aDouble) {
		String value = null;
		// Without a locale, the text comes from String.valueOf. With a locale, it is formatted for
		// that locale.
		if (this.document.getLocale() == null)
			value = String.valueOf(aDouble);
		else
			value = formatDouble(this.document.getLocale(), aDouble);
		this.setNodeValue(value);
	}

	/**
	 * allows to pass attribute map and set them all to the current Element <br>
	 * @param map map of key and values
	 */
	public void setAttributes(Map<String, ?> map) {
		// The order of these checks matters. setAttribute(YDate) and setAttribute(YTimestamp) cast
		// their argument to YFCDate, so those types are YFCDates and must be matched before the
		// YFCDate branch to reach their own locale-free formatting.
		for (Map.Entry<String, ?> mapEntry : map.entrySet()) {
			String key = mapEntry.getKey();
			Object ob = mapEntry.getValue();
			if (ob instanceof YDate) {
				this.setAttribute(key, (YDate) ob);
			} else if (ob instanceof YTimestamp) {
				this.setAttribute(key, (YTimestamp) ob);
			} else if (ob instanceof YTime) {
				this.setAttribute(key, (YTime) ob);
			} else if (ob instanceof String) {
				this.setAttribute(key, (String) ob);
			} else if (ob instanceof Integer) {
				this.setAttribute(key, ((Integer) ob).intValue());
			} else if (ob instanceof Double) {
				this.setAttribute(key, ((Double) ob).doubleValue());
			} else if (ob instanceof Long) {
				this.setAttribute(key, ((Long) ob).longValue());
			} else if (ob instanceof YFCDate) {
				this.setAttribute(key, (YFCDate) ob);
			} else {
				// we'll assume it's a string
				this.setAttribute(key, (String) ob);
			}
		}
	}

	/**
	 * Obtains a child element of the current Element <br>
	 * <p>
	 * Returns the first child element found with the passed name
	 * </p>
	 * @param elementName
	 */
	public YFCElement getChildElement(String elementName) {
		return getChildElement(elementName, false);
	}

	/**
	 * Obtains a child element of the current Element <br>
	 * <p>
	 * Returns the first child element found with the passed name
	 * </p>
	 * @param elementName
	 * @param create to indicate whether the element should be created if it doesnt
	 * exist already
	 */
	public YFCElement getChildElement(String elementName, boolean create) {
		// Searches only direct children, unlike getElementsByTagName, which searches all
		// descendants. Names are matched against getNodeName, which includes any namespace prefix.
		// When create is set and nothing matches, the new element is appended as the last child.
		for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(elementName))
				return (YFCElement) document.getYFCObject(n);
		}
		if (create) {
			YFCElement retVal = document.createElement(elementName);
			appendChild(retVal);
			return retVal;
		}
		return null;
	}

	/**
	 * Obtains the first child element of the current Element <br>
	 * @return YFCElement first child element of the current element
	 */
	public YFCElement getFirstChildElement() {
		for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (YFCElement) document.getYFCObject(n);
		}
		return null;
	}

	/**
	 * Obtains the comments in a node of the current Element <br>
	 * @return String[] comments in a node of the current Element
	 */
	public String[] getCommentsNode() {
		List<String> l = new ArrayList<String>();
		for (Node n = target.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.COMMENT_NODE) {
				l.add(n.getNodeValue());
			}
		}
		// When there are no comment children, an empty array is returned, never null.
		String[] comments = new String[l.size()];
		l.toArray(comments);
		return comments;
	}

	/**
	 * Returns the XML of this element in the String form
	 * @return the serialized XML of this element
	 */
	public String getString() {
		return getString(true);
	}

	public String getString(boolean verbose) {
		try {
			final StringWriter wr = new StringWriter();
			final OutputFormat format = new OutputFormat();

			// A single flag switches indentation, the XML declaration, comments and the doctype
			// together. getString() and toString() always use the verbose form.
			format.setIndenting(verbose);
			format.setOmitXMLDeclaration(!verbose);
			format.setOmitComments(!verbose);
			format.setOmitDocumentType(!verbose);

			final XMLSerializer serializer = new XMLSerializer(wr, format);
			serializer.serialize(target);

			return wr.toString();
		} catch (final Exception ex) {
			// Any serializer failure is rethrown as a YFCException.
			throw new YFCException(ex);
		}
	}

	/**
	 * @param name for the long value of the attribute
	 * @return long value of the attribute
	 */
	public long getLongAttribute(String name) {
		return getLongAttribute(name, false);
	}

	/**
	 * @param name for the long value of the attribute
	 * @param blindly if "true" does not check for existence of attribute
	 * @return long value of the attribute
	 */
	private long getLongAttribute(String name, boolean blindly) {
		// The blind path hands "" to the converter for a missing attribute, the checked path hands
		// null. The two variants can therefore behave differently on absent attributes.
		String value = (blindly) ? getAttributeBlindly(name) : getAttribute(name);
		return convertToLong(name, value);
	}

	/**
	 * gives long attribute of the Element. If the attribute is not present, this
	 * method returns the specified default value.
	 * @param name of the attribute
	 * @param lDefault specifying the default value of the attribute
	 * @return long value of the given attribute
	 */
	public long getLongAttribute(String name, long lDefault) {
		// The default applies only when the attribute is absent. A present but empty attribute is
		// still converted.
		return hasAttribute(name) ? getLongAttributeBlindly(name) : lDefault;
	}

	/**
	 * gives int value of a given attribute from the element.
	 * @param name of the given attribute
	 * @return int value of the given attribute
	 */
	public int getIntAttribute(String name) {
		return (int) getLongAttribute(name);
	}

	/**
	 * gives the int value of a given attribute. If the attribute is not present,
	 * this method returns the specified default value.
	 * @param name of the given attribute
	 * @param iDefault default value for the Attribute
	 * @return int value of the given attribute
	 */
	public int getIntAttribute(String name, int iDefault) {
		return (int) getLongAttribute(name, iDefault);
	}

	/**
	 * gives double value of a given attribute from the element.
	 * @param name of the attribute
	 * @return double value of a given attribute
	 * @throws YFCException If a failure occurs converting.
	 */
	public double getDoubleAttribute(String name) {
		return getDoubleAttribute(name, false);
	}

	/**
	 * @param name for the double value of the attribute
	 * @param blindly if "true" does not check for existence of attribute
	 * @return double value of the attribute
	 */
	private double getDoubleAttribute(String name, boolean blindly) {
		String value = (blindly) ? getAttributeBlindly(name) : getAttribute(name);
		return convertToDouble(name, value);
	}

	/**
	 * gives double value of a given attribute. If the attribute is not present,
	 * this method returns the specified default value.
	 * @param name is the name of the given attribute
	 * @param dDefault is the default value to be set
	 * @return double value of the given attribute
	 */
	public double getDoubleAttribute(String name, double dDefault) {
		return hasAttribute(name) ? getDoubleAttributeBlindly(name) : dDefault;
	}

	/**
	 * gives boolean value of a given attribute from the element.
	 * @param name of the given attribute
	 * @return boolean value of the given attribute
	 */
	public boolean getBooleanAttribute(String name) {
		// For an absent attribute, Utils.isTrue receives null here.
		String value = getAttribute(name);
		return Utils.isTrue(value);
	}

	/**
	 * gives boolean value of a given attribute. If the attribute is not present,
	 * this method returns the specified default value.
	 * @param name of the given attribute
	 * @param bDefault is the default value
	 * @return boolean value of the given attribute
	 */
	public boolean getBooleanAttribute(String name, boolean bDefault) {
		return hasAttribute(name) ? getBooleanAttributeBlindly(name) : bDefault;
	}

	/**
	 * adds an attribute to the element
	 * @param name is the name of the attribute
	 * @param value is the value of the attribute
	 */
	public void setAttribute(String name, boolean value) {
		// Booleans are stored as "Y" or "N".
		setAttribute(name, (value) ? "Y" : "N");
	}

	/**
	 * gives YTime value of an attribute from the given element.
	 * @param name of the given attribute
	 * @return YTime value of the attribute
	 */
	public YTime getTimeAttribute(String name) {
		return getTimeAttribute(name, false);
	}

	/**
	 * gives YTime value of an attribute from the given element.
	 * @param name of the given attribute
	 * @param blindly if "true" does not check for existence of attribute
	 * @return YTime value of the attribute
	 */
	private YTime getTimeAttribute(String name, boolean blindly) {
		String value = (blindly) ? getAttributeBlindly(name) : getAttribute(name);
		return convertToTime(name, value);
	}

	/**
	 * gives YFCDate value of an attribute from the element.
	 * @param name of the given attribute
	 * @return YFCDate value of the given attribute
	 */
	public YFCDate getDateAttribute(String name) {
		return getDateAttribute(name, false);
	}

	/**
	 * gives YFCDate value of an attribute from the given element.
	 * @param name of the given attribute
	 * @param blindly if "true" does not check for existence of attribute
	 * @return YFCDate value of the attribute
	 */
	private YFCDate getDateAttribute(String name, boolean blindly) {
		String value = (blindly) ? getAttributeBlindly(name) : getAttribute(name);
		return convertToDate(name, value);
	}


	/**
	 * @param name is the name of the attribute
	 * @param dtDefault - default Time
	 * @return YTime of specified attribute
	 */
	public YTime getTimeAttribute(String name, YTime dtDefault) {
		return hasAttribute(name) ? getTimeAttributeBlindly(name) : dtDefault;
	}

	/**
	 * @param name is the name of the attribute
	 * @param dtDefault is the YFCDate default value
	 * @return YFCDate of the specified attribute
	 */
	public YFCDate getDateAttribute(String name, YFCDate dtDefault) {
		return hasAttribute(name) ? getDateAttributeBlindly(name) : dtDefault;
	}

	/**
	 * gives YFCDate value of an attribute from the element.
	 * @param name of the given attribute
	 * @return YFCDate value of the given attribute
	 */
	public YFCDate getDateTimeAttribute(String name) {
		return getDateTimeAttribute(name, false);
	}

	/**
	 * gives YFCDate date-time value of an attribute from the given element.
	 * @param name of the given attribute
	 * @param blindly if "true" does not check for existence of attribute
	 * @return YFCDate value of the attribute
	 */
	private YFCDate getDateTimeAttribute(String name, boolean blindly) {
		String value = (blindly) ? getAttributeBlindly(name) : getAttribute(name);
		return convertToDateTime(name, value);
	}

	/**
	 * @param name is the name of the attribute
	 * @param dtDefault is the YFCDate default value
	 * @return YFCDate of the specified attribute
	 */
	public YFCDate getDateTimeAttribute(String name, YFCDate dtDefault) {
		return hasAttribute(name) ? getDateTimeAttributeBlindly(name) : dtDefault;
	}

	/**
	 * adds an attribute to the element
	 * @param name is the name of the attribute
	 * @param aInt is the value of the attribute
	 */
	public void setIntAttribute(String name, int aInt) {
		setAttribute(name, aInt);
	}

	/**
	 * adds an attribute to the element which is double type
	 * @param name is the name of the attribute
	 * @param aDouble is the value of the attribute
	 */
	public void setDoubleAttribute(String name, double aDouble) {
		setAttribute(name, aDouble);
	}

	/**
	 * adds an attribute to the element which is YFCDate type
	 * @param name is the name of the attribute
	 * @param aDate is the value of the attribute
	 */
	public void setDateAttribute(String name, YFCDate aDate) {
		setAttribute(name, aDate);
	}

	/**
	 * adds an attribute to the element which is YTime type
	 * @param name is the name of the attribute
	 * @param aTime is the value of the attribute
	 */
	public void setTimeAttribute(String name, YTime aTime) {
		setAttribute(name, aTime);
	}

	/**
	 * adds an attribute to the element which is YFCDate type
	 * @param name is the name of the attribute
	 * @param aDate is the value of the attribute
	 */
	public void setDateTimeAttribute(String name, YFCDate aDate) {
		if (aDate == null) {
			this.setAttribute(name, "");
		} else {
			String value = null;
			if (this.document.getLocale() == null) {
				value = aDate.getDateTimeString(null);
			} else {
				// Same zone shift as setDateTimeNodeValue: the clone is moved from the default
				// locale's zone to the document locale's zone, leaving the argument unchanged.
				YFCDate cDate = (YFCDate) aDate.clone();
				YFCTimeZone oZone = new YFCTimeZone(YFCLocale.getDefaultLocale(), cDate);
				oZone.adjustToTimeZone(TimeZone.getTimeZone(this.document.getLocale().getTimezone()), cDate);
				value = cDate.getDateTimeString(this.document.getLocale());
			}
			this.setAttribute(name, value);
		}
	}

	/** To Set Qty attributes. The value is written as a double or a long
	 * depending on the isDoubleQuantity flag
	 * @param name is the name of the attribute
	 * @param aDbl is the value of the attribute
	 */
	public void setQtyAttribute(String name, Double aDbl) {
		// A null quantity is written as "", whatever the quantity mode.
		if (aDbl == null)
			this.setAttribute(name, "");
		else if (YFCDocument.isDoubleQuantity())
			this.setAttribute(name, aDbl.doubleValue());
		else
			this.setAttribute(name, aDbl.longValue());
	}

	/** To Set Qty attributes. The value is written as a double or a long
	 * depending on the isDoubleQuantity flag
	 * @param name is the name of the attribute
	 * @param aDbl is the value of the attribute
	 */
	public void setQtyAttribute(String name, double aDbl) {
		// When quantities are not doubles, longValue truncates toward zero. For example, 2.9 is
		// written as 2 and -2.9 as -2.
		if (YFCDocument.isDoubleQuantity()) {
			this.setAttribute(name, new Double(aDbl).doubleValue());
		} else {
			this.setAttribute(name, new Double(aDbl).longValue());
		}
	}

	/** To Set Price attributes. The value is written as a double
	 * @param name is the name of the attribute
	 * @param aDbl is the value of the attribute
	 */
	public void setPriceAttribute(String name, double aDbl) {
		// Prices are always written as doubles, whatever the quantity mode.
		setAttribute(name, aDbl);
	}

	/** To Set Price attributes. The value is written as a double
	 * @param name is the name of the attribute
	 * @param aDbl is the value of the attribute
	 */
	public void setPriceAttribute(String name, Double aDbl) {
		// A null price is written as "".
		if (aDbl != null) {
			this.setAttribute(name, aDbl.doubleValue());
		} else {
			this.setAttribute(name, "");
		}
	}

	/**
	 * @param elementName to create a child element
	 * @return YFCElement
	 */
	public YFCElement createChild(String elementName) {
		YFCElement retVal = document.createElement(elementName);
		appendChild(retVal);
		return retVal;
	}

	/**
	 * @param oChildElemToRename child element which needs to be renamed to sNewElementName
	 * @param sNewElementName is the new name of the child
	 * @return the renamed child element
	 */
	public YFCElement renameChildElement(YFCElement oChildElemToRename, String sNewElementName) {
		// The replacement is appended as the last child, so the renamed element does not keep its
		// original position among its siblings.
		YFCElement renamedElem = this.createChild(sNewElementName);
		renamedElem.setAttributes(oChildElemToRename.getAttributes());
		// getChildren returns a snapshot list, so moving each child into the new element does not
		// disturb this loop. Only element children are carried over; text directly under the old
		// element is removed along with it.
		for (Iterator<YFCElement> iter = oChildElemToRename.getChildren().iterator(); iter.hasNext();) {
			YFCElement oChildElem = (YFCElement) iter.next();
			renamedElem.importNode(oChildElem);
		}
		this.removeChild(oChildElemToRename);
		return renamedElem;
	}

	// Formats the long
	private String formatLong(YFCLocale ylocale, long aInt) {
		// If locale formatting throws, plain digits are written instead of failing.
		try {
			return YFCI18NUtils.getFormattedLong(ylocale, aInt);
		} catch (Exception ex) {
			return String.valueOf(aInt);
		}
	}

	// Formats the double
	private String formatDouble(YFCLocale ylocale, double aDouble) {
		// If locale formatting throws, String.valueOf output is written instead of failing.
		try {
			return YFCI18NUtils.getFormattedDouble(ylocale, aDouble);
		} catch (Exception ex) {
			return String.valueOf(aDouble);
		}
	}

	@Override
	public YFCIterable<YFCElement> getChildren() {
		// Narrows the inherited children to element nodes only.
		return getChildren(null);
	}

	/**
	 * Returns a NodeList containing Child Nodes of this Element having the given
	 * name.
	 * @param tagName Name of the Element
	 * @return A NodeList containing Child Nodes of this Element having the given
	 * name.
	 */
	public YFCIterable<YFCElement> getChildren(String tagName) {
		List<YFCElement> l = new ArrayList<YFCElement>();
		for (YFCNode n : super.getChildren()) {
			// Don't remove the null check unless you change the code in YFCNodeList to
			// avoid null values.
			if (n == null)
				continue;

			if (n.getNodeType() == Node.ELEMENT_NODE) {
				YFCElement elem = (YFCElement) n;
				// A null tagName selects every element child.
				if (tagName == null || YFCCommon.equals(tagName, elem.getTagName())) {
					l.add((YFCElement) n);
				}
			}
		}

		// The result is a snapshot. Children added or removed later are not reflected in it.
		return new YFCIterableIterator<YFCElement>(l);
	}

	/**
	 * Appends the xml specified by the string into the node.
	 * @param xml is the xml string to be appended.
	 * @throws YFCException When there is a failure
	 */
	public void addXMLToNode(String xml) throws YFCException {
		// The string is parsed into a separate document. A deep copy of its root is then imported
		// into this document before appending, because a node owned by another document cannot be
		// appended directly.
		YFCDocument doc = YFCDocument.getDocumentFor(xml);
		YFCElement root = doc.getDocumentElement();
		YFCElement child = document.importNode(root, true);
		appendChild(child);
	}

	/**
	 * Simply calls appendChild() on this element, but uses importNode() to make
	 * sure the node is owned by the same document. Returns aNode to stay
	 * compatible with appendChild().
	 * @param aNode
	 * @return aNode (appended)
	 */
	public YFCNode importNode(YFCNode aNode) {
		YFCDocument doc = getOwnerDocument();
		// The owner documents are compared by reference. When they differ, a deep copy is appended
		// and returned, and the node passed in stays in its own document.
		if (doc != aNode.getOwnerDocument()) {
			aNode = doc.importNode(aNode, true);
		}
		appendChild(aNode);
		return aNode;
	}

	/**
	 * To set the node value with the <code>Quantity</code> value
	 * @param aDbl the quantity; it is written as a double or a long depending on
	 * the isDoubleQuantity flag
	 */
	public void setQtyNodeValue(double aDbl) {
		// Same truncation rule as setQtyAttribute. For example, 7.6 is written as 7 when
		// quantities are not doubles.
		if (YFCDocument.isDoubleQuantity()) {
			this.setNodeValue(new Double(aDbl).doubleValue());
		} else {
			this.setNodeValue(new Double(aDbl).longValue());
		}
	}

	/**
	 * Orders elements by the listed attributes in turn; the first attribute whose values differ
	 * decides, and elements equal on all of them compare as 0. Because Collections.sort is stable,
	 * such ties keep their document order.
	 */
	static class XMLNodeComparer implements Comparator<YFCElement> {
		boolean ascendingSort = true;

		// array of attributes to be compared.
		String[] attributes;

		boolean numeric = false;

		final boolean caseSensitive;

		XMLNodeComparer(boolean direction, String[] attrNames, boolean numeric, boolean caseSensitive) {
			super();
			this.ascendingSort = direction;
			this.attributes = attrNames;
			this.numeric = numeric;
			this.caseSensitive = caseSensitive;
		}

		@Override
		public int compare(YFCElement ele1, YFCElement ele2) {
			for (int i = 0; i < attributes.length; i++) {
				int val = 0;
				// Numeric mode reads each value with getDoubleAttribute without a default. A
				// missing attribute therefore goes through conversion with a null value instead of
				// being treated as a null key.
				if (numeric) {
					Double l1 = new Double(ele1.getDoubleAttribute(attributes[i]));
					Double l2 = new Double(ele2.getDoubleAttribute(attributes[i]));
					val = safeCompare(l1, l2);
				} else {
					String attr1 = ele1.getAttribute(attributes[i]);
					if (!caseSensitive) {
						if (attr1 != null)
							attr1 = attr1.toLowerCase();
					}
					String attr2 = ele2.getAttribute(attributes[i]);
					if (!caseSensitive) {
						if (attr2 != null)
							attr2 = attr2.toLowerCase();
					}
					val = safeCompare(attr1, attr2);
				}
				if (val != 0) {
					return val;
				}
			}
			return 0;
		}

		// This method will handle nulls.
		private <T> int safeCompare(Comparable<T> attr1, T attr2) {
			// Missing attributes (null) sort after present ones when ascending. The direction
			// multiplier flips the whole result, so nulls come first when descending. Example:
			// ascending "B", null, "A" gives A, B, null; descending gives null, B, A.
			return ((ascendingSort) ? 1 : -1)
					* (attr1 == null ? (attr2 == null ? 0 : 1) : (attr2 == null ? -1 : attr1.compareTo(attr2)));
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	}

	public void sortNumericChildren(String[] attrNames) {
		sortChildren(attrNames, true, true);
	}

	public void sortChildren(String[] attrNames) {
		sortChildren(attrNames, true);
	}

	public void sortNumericChildren(String[] attrNames, boolean ascending) {
		sortChildren(attrNames, ascending, true);
	}

	public void sortChildren(String[] attrNames, boolean ascending) {
		sortChildren(attrNames, ascending, false);
	}

	public void sortChildren(String[] attrNames, boolean ascending, boolean numeric) {
		sortChildren(attrNames, ascending, numeric, true);
	}

	/**
	 * Only element children are sorted. Text and comment children are not in the list, so they
	 * stay in place and the sorted elements end up after them.
	 */
	public void sortChildren(String[] attrNames, boolean ascending, boolean numeric, boolean caseSensitive) {
		ArrayList<YFCElement> children = new ArrayList<YFCElement>();
		Iterator<YFCElement> itr = getChildren();
		while (itr.hasNext()) {
			children.add(itr.next());
		}
		Collections.sort(children, new XMLNodeComparer(ascending, attrNames, numeric, caseSensitive));
		// All elements are detached before any is re-appended, so appendChild rebuilds the order
		// exactly as the sorted list.
		for (int i = 0; i < children.size(); i++) {
			this.removeChild(children.get(i));
		}
		for (int i = 0; i < children.size(); i++) {
			this.appendChild(children.get(i));
		}

	}

	/**
	 * Non-element siblings such as text and comments are skipped.
	 */
	public YFCElement getNextSiblingElement() {
		for (Node n = target.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (YFCElement) document.getYFCObject(n);
		}

		return null;
	}

	/**
	 * To get the previous sibling YFCElement of the current YFCElement
	 * @return YFCElement the previous sibling YFCElement
	 */
	public YFCElement getPreviousSiblingElement() {
		for (Node n = target.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (YFCElement) document.getYFCObject(n);
		}

		return null;
	}

	/**
	 * To get the last child of the current YFCElement as a YFCElement
	 * @return YFCElement the last child Element of the current YFCElement
	 */
	public YFCElement getLastChildElement() {
		for (Node n = target.getLastChild(); n != null; n = n.getPreviousSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (YFCElement) document.getYFCObject(n);
		}

		return null;
	}

	/**
	 * To get the parent YFCElement of the current YFCElement
	 * @return YFCElement the parent Element of the current YFCElement
	 */
	public YFCElement getParentElement() {
		Node n = target.getParentNode();
		if (n == null)
			return null;
		// The root element's parent is the Document node, so for the root this returns null.
		if (n.getNodeType() == Node.ELEMENT_NODE)
			return (YFCElement) document.getYFCObject(n);

		return null;
	}

	/**
	 * To get the YFCElement as a string in XML form
	 * @return String the element as a string in XML form
	 */
	@Override
	public String toString() {
		return getString();
	}

	public static void main(String[] args) {
		YFCDocument doc = YFCDocument.createDocument("Test");

		YFCElement root = doc.getDocumentElement();

		root.setDateTimeAttribute("MyDate", YFCDate.getYFCDate("20031223T04:05:06"));

		G11N.printString("resources/afc", "YFDoc is {1}", new Object[] { doc.getString() });

		YFCDate oDate = root.getDateTimeAttribute("MyDate");

		G11N.printString("resources/afc", "Date obtained is {1}", new Object[] { oDate });
	}

	public YDate getYDateAttribute(String name) {
		return getYDateAttribute(name, false);
	}

	private YDate getYDateAttribute(String name, boolean blindly) {
		String value = (blindly) ? getAttributeBlindly(name) : getAttribute(name);
		return convertToYDate(name, value);
	}

	/**
	 * adds an attribute to the element which is YDate type
	 * @param name is the name of the attribute
	 * @param aDate is the value of the attribute
	 */
	public void setAttribute(String name, YDate aDate) {
		// With a locale, formatting goes through the YFCDate overload, which also turns null into
		// "". Without a locale, the YDate's own string form is written.
		if (this.document.getLocale() != null)
			this.setAttribute(name, (YFCDate) aDate);
		else {

			if (aDate == null)
				setAttribute(name, "");
			else {
				String value = aDate.getString();
				setAttribute(name, value);
			}
		}
	}

	public YTimestamp getYTimestampAttribute(String name) {
		return getYTimestampAttribute(name, false);
	}

	private YTimestamp getYTimestampAttribute(String name, boolean blindly) {
		String value = (blindly) ? getAttributeBlindly(name) : getAttribute(name);
		return convertToYTimestamp(name, value);
	}

	/**
	 * adds an attribute to the element which is YTimestamp type
	 * @param name is the name of the attribute
	 * @param aTimestamp is the value of the attribute
	 */
	public void setAttribute(String name, YTimestamp aTimestamp) {
		// With a locale, the timestamp is written through the YFCDate overload. Without one, its
		// locale-free timestamp string is written.
		if (this.document.getLocale() != null)
			this.setAttribute(name, (YFCDate) aTimestamp);
		else {
			if (aTimestamp == null)
				setAttribute(name, "");
			else {
				String value = aTimestamp.getTimestampString(null);
				setAttribute(name, value);
			}
		}
	}

	/**
	 * An existing YFCException is reused rather than wrapped, so its error code is kept. The
	 * element and attribute names are added, and the value only when it is non-null.
	 */
	private YFCException getAttributeException(Exception e, String attributeName, String value) {
		YFCException ret = (e instanceof YFCException) ? (YFCException) e : new YFCException(e);
		ret.setAttribute("ElementTagName", getTagName());
		ret.setAttribute("AttributeName", attributeName);
		if (value != null)
			ret.setAttribute("AttributeValue", value);
		return ret;
	}

	/**
	 * Same pattern as getAttributeException, recording the node text instead of an attribute name.
	 */
	private YFCException getNodeException(Exception e, String value) {
		YFCException ret = (e instanceof YFCException) ? (YFCException) e : new YFCException(e);
		ret.setAttribute("ElementTagName", getTagName());
		if (value != null)
			ret.setAttribute("NodeValue", value);
		return ret;
	}

	public double convertToDouble(String attrName, String doubleStr) {
		try {
			return YFCI18NUtils.getDeFormattedDouble(this.document.getLocale(), doubleStr);
		} catch (Exception e) {
			throw getAttributeException(e, attrName, doubleStr);
		}
	}

	public long convertToLong(String attrName, String longStr) {
		try {
			return YFCI18NUtils.getDeFormattedLong(this.document.getLocale(), longStr);
		} catch (Exception e) {
			throw getAttributeException(e, attrName, longStr);
		}
	}

	/**
	 * Empty or blank input yields null rather than an error.
	 */
	public YTime convertToTime(String attrName, String timeStr) {
		if (timeStr == null || timeStr.trim().length() == 0)
			return null;
		try {
			return YTime.getYTime(timeStr, this.document.getLocale());
		} catch (Exception ex) {
			// Only the name, value and locale code are attached here; the parse exception itself
			// is not kept as the cause.
			YFCException yex = new YFCException("YFC0004");
			yex.setAttribute("XMLName", attrName);
			yex.setAttribute("XMLValue", timeStr);
			if (this.document.getLocale() != null) {
				yex.setAttribute("Locale", (this.document.getLocale() == null) ? "null" : this.document.getLocale().getLocaleCode());
			}
			throw yex;
		}
	}

	public YDate convertToYDate(String attrName, String timeStr) {
		if (this.document.getLocale() != null) {
			YDate aDt = null;
			YFCDate aDate = null;
			if (timeStr == null || timeStr.trim().length() == 0)
				aDate = null;
			try {
				if (this.document.getLocale() == null)
					aDate = YFCDate.getYFCDate(timeStr);
				else
					aDate = new YFCDate(timeStr, this.document.getLocale(), true);

			} catch (Exception ex) {
				YFCException yex = new YFCException("YFC0004");
				yex.setAttribute("XMLName", attrName);
				yex.setAttribute("XMLValue", timeStr);

				if (this.document.getLocale() != null) {
					yex.setAttribute("Locale", (this.document.getLocale() == null) ? "null" : this.document.getLocale().getLocaleCode());
				}
				throw yex;
			}

			if (aDate != null)
				aDt = YDate.newDate(aDate.getTime());

			return aDt;
		} else {
			// Without a locale, blank input yields null and anything else is parsed by YDate
			// directly.
			if (timeStr == null || timeStr.trim().length() == 0)
				return null;
			try {
				return YDate.newDate(timeStr);
			} catch (Exception ex) {
				YFCException yex = new YFCException("YFC0004");
				yex.setAttribute("XMLName", attrName);
				yex.setAttribute("XMLValue", timeStr);

				if (this.document.getLocale() != null) {
					yex.setAttribute("Locale", (this.document.getLocale() == null) ? "null" : this.document.getLocale().getLocaleCode());
				}
				throw yex;
			}
		}
	}

	public YTimestamp convertToYTimestamp(String attrName, String yTimeStampStr) {
		if (this.document.getLocale() != null) {
			YTimestamp aTs = null;
			YFCDate aDate = null;
			if (yTimeStampStr == null || yTimeStampStr.trim().length() == 0)
				aDate = null;
			try {
				if (this.document.getLocale() == null)
					aDate = YFCDate.getYFCDate(yTimeStampStr);
				else
					aDate = new YFCDate(yTimeStampStr, this.document.getLocale(), false);

			} catch (Exception ex) {
				YFCException yex = new YFCException(ex);
				yex.setAttribute("XMLName", attrName);
				yex.setAttribute("XMLValue", yTimeStampStr);

				if (this.document.getLocale() != null) {
					yex.setAttribute("Locale", (this.document.getLocale() == null) ? "null" : this.document.getLocale().getLocaleCode());
				}
				throw yex;
			}
			if (aDate != null)
				aTs = YTimestamp.newTimestamp(aDate.getTime());
			return aTs;
		} else {
			// Without a locale, blank input yields null and anything else is parsed by YTimestamp
			// directly.
			if (yTimeStampStr == null || yTimeStampStr.trim().length() == 0)
				return null;
			try {
				return YTimestamp.newTimestamp(yTimeStampStr);
			} catch (Exception ex) {
				YFCException yex = new YFCException("YFC0004");
				yex.setAttribute("XMLName", attrName);
				yex.setAttribute("XMLValue", yTimeStampStr);

				if (this.document.getLocale() != null) {
					yex.setAttribute("Locale", (this.document.getLocale() == null) ? "null" : this.document.getLocale().getLocaleCode());
				}
				throw yex;
			}
		}
	}

	public int convertToInt(String attrName, String intStr) {
		return (int) convertToLong(attrName, intStr);
	}

	public boolean convertToBoolean(String attrName, String booleanStr) {
		return Utils.isTrue(booleanStr);
	}

	/**
	 * Empty or blank text yields null. A document with a locale parses with that locale; one
	 * without uses the locale-free parser.
	 */
	public YFCDate convertToDate(String attrName, String dateStr) {
		if (dateStr == null || dateStr.trim().length() == 0)
			return null;
		try {
			if (this.document.getLocale() == null)
				return YFCDate.getYFCDate(dateStr);
			else
				return new YFCDate(dateStr, this.document.getLocale(), true);
		} catch (Exception ex) {
			YFCException yex = new YFCException("YFC0004");
			yex.setAttribute("XMLName", attrName);
			yex.setAttribute("XMLValue", dateStr);

			if (this.document.getLocale() != null) {
				yex.setAttribute("Locale", (this.document.getLocale() == null) ? "null" : this.document.getLocale().getLocaleCode());
			}
			throw yex;
		}
	}

	public YFCDate convertToDateTime(String attrName, String dateTimeStr) {
		if (dateTimeStr == null || dateTimeStr.trim().length() == 0)
			return null;
		try {
			if (this.document.getLocale() == null)
				return YFCDate.getYFCDate(dateTimeStr);
			else
				// Addes the time if not present
				return new YFCDate(dateTimeStr, this.document.getLocale(), false);
		} catch (Exception ex) {
			// Unlike convertToDate, this wraps the parse exception itself, so its cause is kept.
			YFCException yex = new YFCException(ex);
			yex.setAttribute("XMLName", attrName);
			yex.setAttribute("XMLValue", dateTimeStr);

			if (this.document.getLocale() != null) {
				yex.setAttribute("Locale", (this.document.getLocale() == null) ? "null" : this.document.getLocale().getLocaleCode());
			}
			throw yex;
		}
	}

	public String convertToString(String attrName, String string) {
		return string;
	}

}
