package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of data holders read from and written to XML. A subclass maps each public field it wants
 * with registerTag(fieldName, xmlName), and may name its own element with
 * registerTag(className, elementName); otherwise the element is named by the simple class name.
 * Fields that are not registered are never read or written.
 * <ul>
 * <li>String, number, boolean, YDate and YTimestamp fields are attributes of the element.</li>
 * <li>A YFCStruct field is a child element of its XML name.</li>
 * <li>A Map field is a child element whose attributes are the entries.</li>
 * <li>A list field "XList" is a child element with one child "X" per item: a struct is written as
 * its own element, any other value as X="value". On reading, each child gives its X attribute.</li>
 * </ul>
 * Fields of other types (database entities) are left to the caller.
 */
public class YFCStruct {

	private final Map<String, String> tags = new LinkedHashMap<String, String>();

	protected void registerTag(String sName, String sXMLName) {
		tags.put(sName, sXMLName);
	}

	protected String getTagName() {
		String sTag = tags.get(getClass().getName());
		return sTag == null ? getClass().getSimpleName() : sTag;
	}

	protected YFCStruct getInstance(Class<?> c, YFCDocument inDoc) {
		return getInstance(c, inDoc == null ? null : inDoc.getDocumentElement());
	}

	protected YFCStruct getInstance(Class<?> c, YFCElement inElem) {
		try {
			YFCStruct oStruct = (YFCStruct) c.getDeclaredConstructor().newInstance();
			oStruct.readXML(inElem);
			return oStruct;
		} catch (ReflectiveOperationException ex) {
			throw new YFCException(ex);
		}
	}

	public void readXML(YFCElement elem) {
		if (elem == null) return;
		for (Map.Entry<String, String> e : tags.entrySet()) {
			Field f = getField(e.getKey());
			if (f != null) readField(f, elem, e.getValue());
		}
	}

	/**
	 * Returns the element for o, which is a struct, a list or a map, named sTagName or, when that
	 * is void, after this struct (its tag, with "List" added for a list). It is appended to
	 * parent when parent is not null.
	 */
	public YFCElement getXML(Object o, YFCDocument doc, YFCElement parent, String sTagName) {
		YFCElement elem;
		if (o instanceof Collection) {
			String sItemTag = YFCObject.isVoid(sTagName) ? getTagName() : sTagName.replaceFirst("List$", "");
			elem = doc.createElement(YFCObject.isVoid(sTagName) ? sItemTag + "List" : sTagName);
			for (Object item : (Collection<?>) o) {
				if (item instanceof YFCStruct)
					((YFCStruct) item).getXML(item, doc, elem, sItemTag);
				else if (item != null)
					elem.createChild(sItemTag).setAttribute(sItemTag, String.valueOf(item));
			}
		} else if (o instanceof Map) {
			elem = doc.createElement(sTagName);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (e.getValue() != null) elem.setAttribute(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		} else {
			YFCStruct oStruct = (YFCStruct) o;
			elem = doc.createElement(YFCObject.isVoid(sTagName) ? oStruct.getTagName() : sTagName);
			oStruct.writeFields(doc, elem);
		}
		if (parent != null) parent.appendChild(elem);
		return elem;
	}

	private void writeFields(YFCDocument doc, YFCElement elem) {
		for (Map.Entry<String, String> e : tags.entrySet()) {
			Field f = getField(e.getKey());
			if (f == null) continue;
			String sTag = e.getValue();
			Object v;
			try {
				v = f.get(this);
			} catch (IllegalAccessException ex) {
				throw new YFCException(ex);
			}
			if (v instanceof YFCStruct || v instanceof Collection || v instanceof Map)
				getXML(v, doc, elem, sTag);
			else if (v instanceof YTimestamp)
				elem.setAttribute(sTag, (YTimestamp) v);
			else if (v instanceof YDate)
				elem.setAttribute(sTag, (YDate) v);
			else if (v instanceof Boolean)
				elem.setAttribute(sTag, ((Boolean) v).booleanValue());
			else if (v instanceof String || v instanceof Number)
				elem.setAttribute(sTag, String.valueOf(v));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void readField(Field f, YFCElement elem, String sTag) {
		Class<?> type = f.getType();
		try {
			Object v = null;
			if (YFCStruct.class.isAssignableFrom(type)) {
				YFCElement child = elem.getChildElement(sTag);
				if (child != null) v = getInstance(type, child);
			} else if (Map.class.isAssignableFrom(type)) {
				YFCElement child = elem.getChildElement(sTag);
				if (child != null) {
					Map m = (Map) newContainer(type, HashMap.class);
					m.putAll(child.getAttributes());
					v = m;
				}
			} else if (Collection.class.isAssignableFrom(type)) {
				YFCElement child = elem.getChildElement(sTag);
				if (child != null) {
					String sItemTag = sTag.replaceFirst("List$", "");
					Collection c = (Collection) newContainer(type, ArrayList.class);
					for (YFCElement item : child.getChildren()) {
						if (item.hasAttribute(sItemTag)) c.add(item.getAttribute(sItemTag));
					}
					v = c;
				}
			} else if (elem.hasAttribute(sTag)) {
				String sValue = elem.getAttribute(sTag);
				if (type == String.class) v = sValue;
				else if (YFCObject.isVoid(sValue)) v = null;
				else if (type == YTimestamp.class) v = elem.getYTimestampAttribute(sTag);
				else if (type == YDate.class) v = elem.getYDateAttribute(sTag);
				else if (type == Float.class || type == float.class) v = Float.valueOf(sValue);
				else if (type == Short.class || type == short.class) v = Short.valueOf(sValue);
				else if (type == BigDecimal.class) v = new BigDecimal(sValue);
				else v = YFCXMLAwareSupport.convert(sValue, type);
			}
			if (v != null) f.set(this, v);
		} catch (ReflectiveOperationException | RuntimeException ex) {
			YFCException yex = ex instanceof YFCException ? (YFCException) ex : new YFCException(ex);
			yex.setAttribute("XMLName", sTag);
			throw yex;
		}
	}

	private static Object newContainer(Class<?> type, Class<?> dflt) throws ReflectiveOperationException {
		Class<?> c = type.isInterface() || Modifier.isAbstract(type.getModifiers()) ? dflt : type;
		return c.getDeclaredConstructor().newInstance();
	}

	/** The public field of that name, or null (as for the class name registered as a tag). */
	private Field getField(String sName) {
		try {
			return getClass().getField(sName);
		} catch (NoSuchFieldException ex) {
			return null;
		}
	}
}
