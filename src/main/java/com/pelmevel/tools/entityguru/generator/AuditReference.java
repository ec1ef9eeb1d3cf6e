package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCXMLAwareSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An AuditReference offers a simple method of identifying non-foreign key columns that still need to be added as columns in audit table. It is a collection of Attributes.
 **/
public class AuditReference extends YFCXMLAwareSupport {
	// the ordered list of attributes on this entity
	private Attribute[] attributes = null;
	private List columnNames = new ArrayList();

	public AuditReference() {
	}

	/**
	 * With a null element, attributes stays null rather than an empty array.
	 */
	public AuditReference(Entity e, YFCElement element) {
		if (element == null) {
			return;
		}

		for (Iterator i = element.getChildren(); i.hasNext();) {
			YFCElement col = (YFCElement)i.next();

			// Only Reference children count. Their column names are upper-cased before lookup.
			if (YFCCommon.equals(col.getNodeName(), "Reference")) {			
				columnNames.add(col.getAttribute("ColumnName").toUpperCase());
			}
		}

		attributes = new Attribute[columnNames.size()];

		for (int index = 0; index < attributes.length; index++) {
			attributes[index] = e.getAttributeByColumnName((String)columnNames.get(index));

			// An unknown column aborts construction with an error naming the entity and the
			// column.
			if (attributes[index] == null) {
				throw new YFCException("Column not found in " + e.getName() + " definition : "
						+ (String)columnNames.get(index));
			}
		}
	}

	public Attribute[] getAttributes() {
		return attributes;
	}

}
