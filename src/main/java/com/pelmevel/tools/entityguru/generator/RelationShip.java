package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCXMLAwareSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A relationship element of an entity: the entity that declares it (getEntityName) is the child,
 * ForeignEntity is the parent. Its Attribute children map each child attribute (Name) to the
 * parent attribute (ParentName). The parent side reads it through ChildName, ChildXMLName and
 * ChildListXMLName; the child side through Name and XMLName.
 */
public class RelationShip extends YFCXMLAwareSupport {

	/** One child attribute and the parent attribute it refers to. */
	public static class ColumnMap {
		private final String name;
		private final String parentName;
		private final boolean appendNullClauseForBlankParent;

		public ColumnMap(String name, String parentName) {
			this(name, parentName, false);
		}

		/** @param appendNullClause a blank parent value also matches a null child column */
		public ColumnMap(String name, String parentName, boolean appendNullClause) {
			this.name = name;
			this.parentName = parentName;
			this.appendNullClauseForBlankParent = appendNullClause;
		}

		public boolean isAppendNullClauseForBlankParent() {
			return appendNullClauseForBlankParent;
		}

		public String getName() {
			return name;
		}

		public String getParentName() {
			return parentName;
		}
	}

	private final String entityName;
	private String name;
	private String foreignEntity;
	private String parentTableName;
	private String type = "Unidirectional";
	private String cardinality = "OneToMany";
	private String XMLName;
	private String childName;
	private String childXMLName;
	private String childListXMLName;
	private boolean virtual;
	private boolean readOnly;
	private boolean deleteCascade;
	private boolean blobReference;
	private boolean configBlobRef;
	private boolean multiChildCriteriaSupport;
	private boolean hangOff;
	private boolean inherited;
	private ColumnMap[] colMap;

	/**
	 * @param entityName the entity that declares the element
	 * @param hangOff    whether the element is the Parent element of a hang-off entity
	 */
	public RelationShip(String entityName, YFCElement element, boolean hangOff) {
		this.entityName = entityName;
		this.hangOff = hangOff;
		readXML(element);
		List<ColumnMap> maps = new ArrayList<ColumnMap>();
		for (Iterator<YFCElement> i = element.getChildren("Attribute"); i.hasNext();) {
			YFCElement col = i.next();
			maps.add(new ColumnMap(col.getAttribute("Name"), col.getAttribute("ParentName"),
					col.getBooleanAttribute("AppendNullClauseForBlankParent")));
		}
		colMap = maps.toArray(new ColumnMap[maps.size()]);
		if (name == null || foreignEntity == null) {
			YFCException ex = new YFCException("RelationShip needs Name and ForeignEntity");
			ex.setAttribute("EntityName", entityName);
			throw ex;
		}
		if (XMLName == null)
			XMLName = name;
		if (childName == null)
			childName = entityName;
		if (childXMLName == null)
			childXMLName = childName;
		if (childListXMLName == null)
			childListXMLName = childXMLName + "List";
	}

	public String getEntityName() { return entityName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getForeignEntity() { return foreignEntity; }
	public void setForeignEntity(String foreignEntity) { this.foreignEntity = foreignEntity; }
	public String getParentTableName() { return parentTableName; }
	public void setParentTableName(String parentTableName) { this.parentTableName = parentTableName; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getCardinality() { return cardinality; }
	public void setCardinality(String cardinality) { this.cardinality = cardinality; }
	public String getXMLName() { return XMLName; }
	public void setXMLName(String XMLName) { this.XMLName = XMLName; }
	public String getChildName() { return childName; }
	public void setChildName(String childName) { this.childName = childName; }
	public String getChildXMLName() { return childXMLName; }
	public void setChildXMLName(String childXMLName) { this.childXMLName = childXMLName; }
	public String getChildListXMLName() { return childListXMLName; }
	public void setChildListXMLName(String childListXMLName) { this.childListXMLName = childListXMLName; }
	public boolean isVirtual() { return virtual; }
	public void setVirtual(boolean virtual) { this.virtual = virtual; }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public boolean isDeleteCascade() { return deleteCascade; }
	public void setDeleteCascade(boolean deleteCascade) { this.deleteCascade = deleteCascade; }
	public boolean isBlobReference() { return blobReference; }
	public void setBlobReference(boolean blobReference) { this.blobReference = blobReference; }
	public boolean isConfigBlobRef() { return configBlobRef; }
	public void setConfigBlobRef(boolean configBlobRef) { this.configBlobRef = configBlobRef; }
	public boolean isMultiChildCriteriaSupport() { return multiChildCriteriaSupport; }
	public void setMultiChildCriteriaSupport(boolean b) { this.multiChildCriteriaSupport = b; }
	public boolean isHangOff() { return hangOff; }
	public boolean isInherited() { return inherited; }
	/** Set on the copy a subclass entity gets of its superclass' relationship. */
	void setInherited(boolean inherited) { this.inherited = inherited; }
	public ColumnMap[] getColMap() { return colMap; }
}
