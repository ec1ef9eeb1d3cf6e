/*
 * Builds a validated map definition for an entity from one XML element. readXML(element) runs
 * first, then the single Attribute child is resolved against the entity, and validate checks
 * MapType and the optional colony reference last. The mapped attribute, and any reference, must
 * exist on the entity, must not be virtual, must not be marked CompressionSupported and must have
 * Java type String. Any YFCException raised by those checks gets the offending attribute name
 * attached before it is rethrown.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCXMLAwareSupport;

import java.util.Iterator;

public class ColonyMap extends YFCXMLAwareSupport {

	private String mapType;
	private String colonyReference = null;
	private Attribute mapAttribute;

	public ColonyMap(Entity e, YFCElement element) {
		readXML(element);
		parseAttribute(e, element);
		validate(e);
	}

	/**
	 * Exactly one Attribute child is accepted: none, or two or more, both throw, and this count is
	 * checked before Name is read.
	 */
	private void parseAttribute(Entity e, YFCElement element) {
		Iterator<YFCElement> iter = element.getChildren("Attribute");
		if (!iter.hasNext())
			throw new YFCException("Attribute element is required for ColonyMap");

		YFCElement eAttr = iter.next();

		if (iter.hasNext())
			throw new YFCException("Only one Attribute element is supported for ColonyMap");

		String attrName = eAttr.getAttribute("Name");
		if (attrName == null)
			throw new YFCException("Attribute/Name is required for ColonyMap");

		// The catch covers only the checks against the entity, so each of those failures carries
		// AttributeName, while the missing-Name error above is thrown without it.
		try {
			Attribute attr = e.getAttribute(attrName);
			if (attr == null)
				throw new YFCException("Attribute not found in ColonyMap");

			if (attr.isVirtual())
				throw new YFCException("ColonyMap Attribute cannot be virtual");

			if (attr.isCompressionSupported())
				throw new YFCException("ColonyMap Attribute cannot be marked CompressionSupported");

			if (!"String".equals(attr.getJavaType()))
				throw new YFCException("ColonyMap Attribute must be of type String");

			mapAttribute = attr;
		} catch (YFCException ex) {
			ex.setAttribute("AttributeName", attrName);
			throw ex;
		}

	}

	/**
	 * Runs after readXML and parseAttribute, so construction fails if mapType is still unset at
	 * this point; the reference checks are skipped entirely when colonyReference is null.
	 */
	private void validate(Entity e) {
		if (mapType == null)
			throw new YFCException("MapType attribute is required for ColonyMap");

		if (colonyReference != null) {
			try {
				Attribute attr = e.getAttribute(colonyReference);
				if (attr == null)
					throw new YFCException("Attribute Reference not found in ColonyMap");

				if (attr.isVirtual())
					throw new YFCException("ColonyMap Reference cannot be virtual");

				if (attr.isCompressionSupported())
					throw new YFCException("ColonyMap Reference cannot be marked CompressionSupported");

				if (!"String".equals(attr.getJavaType()))
					throw new YFCException("ColonyMap Reference must be of type String");

			} catch (YFCException ex) {
				ex.setAttribute("AttributeName", colonyReference);
				throw ex;
			}
		}
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public String getMapType() {
		return mapType;
	}

	public void setColonyReference(String colonyReference) {
		this.colonyReference = colonyReference;
	}

	public String getColonyReference() {
		return colonyReference;
	}

	public Attribute getAttribute() {
		return mapAttribute;
	}

}
