/*
 * Holds one property definition as mutable state: string attributes such as category, group, base
 * name, override and value, a description built by appending, a list of distinct permissible
 * values, and a set of boolean flags. Apart from appendDescription and addToPermissibleValues,
 * every member is a plain getter or setter, so callers fill the object field by field and read it
 * back. The flags carry no logic in this class.
 */
package com.pelmevel.tools.property.converter;

import com.ibm.sterling.G11N;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * An object representation of a single property definition.
 */

class Property {

	private static final YFCLogCategory cat = YFCLogCategory.instance(Property.class);

	private String sModifiable;
	private String sModifiableAtRuntime;
	private String sServerOverride;
	private String sUserOverride;

	private String sPropertyType;

	/**
	 * Built up across appendDescription calls and capped at 1500 characters there. getDescription
	 * returns the current text, which is empty until something is appended.
	 */
	private StringBuilder sDesc = new StringBuilder();
	/**
	 * Kept free of duplicates and in first-seen order by addToPermissibleValues.
	 */
	private List<String> permissibleValues = new ArrayList<String>();

	// fields read from property metadata
	private String sCategory;
	private String sPropertyGroup;
	private String sBasePropertyName;
	private String sPropertyOverride;
	private String sPropertyOverrideName;
	private String sPropertyValue;

	private boolean bReadPropertyDesc = false;
	/**
	 * No setter exists for this flag, so getHasStarted returns true for every instance.
	 */
	private boolean bHasStarted = true;
	private boolean bHasEnded = false;
	private boolean bIsExtendedProperty  = false;
	private boolean bReadPropertyExtension = false;
	private boolean bReadPermissibleValues = false;
	/**
	 * Defaults to true, while the other flags start false.
	 */
	private boolean bIsDatabaseSupported = true;
	
	/**
	 * Reference to the file in which this property is defined
	 */
	private PropertyFile _fileReference; 
	
	public PropertyFile getFileReference() {
		return this._fileReference;
	}

	/**
	 * Only stored here; appendDescription reads it to name the file in its truncation warning.
	 */
	public void setFileReference(PropertyFile reference) {
		this._fileReference = reference;
	}

	private boolean propertyNameTagSpecified = false;
	/**
	 * Set by callers only; nothing in this class compares the name tag with the definition.
	 */
	private boolean propertyNameTagAndDefinitionMismatch = false;

	public void setModifiable(String modifiable) {
		sModifiable = modifiable;
	}

	public String getModifiable() {
		return sModifiable;
	}

	public void setModifiableAtRuntime(String modifiableAtRuntime) {
		sModifiableAtRuntime = modifiableAtRuntime;
	}

	public String getModifiableAtRuntime() {
		return sModifiableAtRuntime;
	}

	public void setServerOverride(String serverOverride) {
		sServerOverride = serverOverride;
	}

	public String getServerOverride() {
		return sServerOverride;
	}

	public void setUserOverride(String userOverride) {
		sUserOverride = userOverride;
	}

	public String getUserOverride() {
		return sUserOverride;
	}

	/**
	 * Adds text until the total reaches 1500 characters. For example, with 1400 characters held
	 * and a 300-character desc, only the first 100 are kept, a warning naming the file and
	 * property is logged, and the total becomes 1500. Any later call is then ignored without a
	 * warning. A null desc is ignored.
	 */
	public void appendDescription(String desc) {

		// descriptions are truncated once they exceed 1500 characters in total
		int maxLengthOfDesc = 1500;

		if (null != sDesc && sDesc.length() < maxLengthOfDesc && desc != null) {
			int oldDesLen = sDesc.length();
			if (desc.length() > (maxLengthOfDesc - oldDesLen)) {
				desc = desc.substring(0, (maxLengthOfDesc - oldDesLen));
				// The file name is blank in the warning when no file reference has been set.
				String propertyFileName = (getFileReference() != null) ? getFileReference().getPropertyFileName() : "";				
				cat.warn(G11N.getString("resources/afc", "{1} file, PROPERTY_DESCRIPTION tag value is truncated for {2} property", new String[]{propertyFileName, getBasePropertyName()}));
			}
			sDesc.append(desc);
		}
	}

	public String getDescription() {
		return sDesc.toString();
	}

	public void setReadPropertyDesc(boolean readPropDesc) {
		bReadPropertyDesc = readPropDesc;
	}

	public boolean getReadPropertyDesc() {
		return bReadPropertyDesc;
	}

	public void setPropertyType(String propertyType) {
		sPropertyType = propertyType;
	}

	public String getPropertyType() {
		return sPropertyType;
	}

	/**
	 * The contains check is a linear scan using equals, so adding "A", "B", "A" leaves ["A", "B"].
	 */
	public void addToPermissibleValues(String value) {
		if (!permissibleValues.contains(value))
			permissibleValues.add(value);
	}

	/**
	 * Returns the internal list itself, so changes made through it alter this property.
	 */
	public List<String> getPermissibleValues() {
		return permissibleValues;
	}

	public void setReadPermissibleValues(boolean readPermissibleValues) {
		bReadPermissibleValues = readPermissibleValues;
	}

	public boolean getReadPermissibleValues() {
		return bReadPermissibleValues;
	}
	
	public void setBasePropertyName(String basePropertyName) {
		sBasePropertyName = basePropertyName;
	}

	public String getBasePropertyName() {
		return sBasePropertyName;
	}

	public void setPropertyOverride(String propertyOverride) {
		sPropertyOverride = propertyOverride;
	}

	public String getPropertyOverride() {
		return sPropertyOverride;
	}

	public void setPropertyOverrideName(String propertyOverrideName) {
		sPropertyOverrideName = propertyOverrideName;
	}

	public String getPropertyOverrideName() {
		return sPropertyOverrideName;
	}

	public void setCategory(String category) {
		sCategory = category;
	}

	public String getCategory() {
		return sCategory;
	}

	public void setPropertyGroup(String group) {
		sPropertyGroup = group;
	}

	public String getPropertyGroup() {
		return sPropertyGroup;
	}

	public void setPropertyValue(String propertyValue) {
		sPropertyValue = propertyValue;
	}

	public String getPropertyValue() {
		return sPropertyValue;
	}

	public void setPropertyNameTagSpecified(boolean bPropertyNameTagSpecified) {
		propertyNameTagSpecified = bPropertyNameTagSpecified;
	}

	public boolean isPropertyNameTagSpecified() {
		return this.propertyNameTagSpecified;
	}

	public void setPropertyNameMismatch(boolean b) {
		this.propertyNameTagAndDefinitionMismatch = b;
	}

	public boolean isPropertyNameMismatch() {
		return this.propertyNameTagAndDefinitionMismatch;
	}

	public void setHasEnded(boolean hasEnded) {
		bHasEnded = hasEnded;
	}

	public boolean getHasEnded() {
		return bHasEnded;
	}
	
	public boolean getHasStarted(){
		return bHasStarted;
	}	

	public void setIsDatabaseSupported(boolean isDatabaseSupported) {
		bIsDatabaseSupported = isDatabaseSupported;
	}

	public boolean getIsDatabaseSupported() {
		return bIsDatabaseSupported;
	}

	
	public void setIsExtendedProperty(boolean isExtendedProperty) {
		bIsExtendedProperty = isExtendedProperty;
	}

	public boolean getIsExtendedProperty() {
		return bIsExtendedProperty;
	}


	public void setReadPropertyExtension(boolean readPropertyExtension) {
		bReadPropertyExtension = readPropertyExtension;
	}

	public boolean getReadPropertyExtension() {
		return bReadPropertyExtension;
	}


}
