/*
 * Carries what is read for one property: metadata strings, a description built by appending, a
 * list of permissible values and a reference to the property file it belongs to. Boolean flags
 * record reading state. They are only stored and returned here, and their meaning rests with the
 * callers that set them. Every member is a plain field access with no checks, so any validation
 * and any order of calls lie with the code that fills this object.
 */
package com.pelmevel.tools.property.converter;

import java.util.ArrayList;
import java.util.List;

class Property {
	// tag or attribute values to read
	private String sModifiable;
	private String sModifiableAtRuntime;
	private String sServerOverride;
	private String sUserOverride;
	private String sPropertyType;
	/**
	 * A builder, so repeated appendDescription calls join pieces with no separator. It starts
	 * empty, so getDescription never returns null.
	 */
	private StringBuilder sDesc = new StringBuilder();

	/**
	 * Starts empty and keeps duplicates in insertion order. getPermissibleValues returns this same
	 * list, not a copy, so a caller's changes to it show up here.
	 */
	private List<String> permissibleValues = new ArrayList<String>();
	private String sCategory;

	private String sPropertyGroup;
	private String sBasePropertyName;
	private String sPropertyOverride;
	private String sPropertyOverrideName;
	private String sPropertyValue;

	// flags for state handling
	private boolean bReadPropertyDesc = false;
	/**
	 * Starts true and has no setter, so getHasStarted always returns true.
	 */
	private boolean bHasStarted = true;
	private boolean bHasEnded = false;
	private boolean bIsExtendedProperty = false;
	private boolean bReadPropertyExtension = false;
	private boolean bReadPermissibleValues = false;
	/**
	 * Defaults to true, unlike the other flags, so a property counts as database supported until a
	 * caller sets it otherwise.
	 */
	private boolean bIsDatabaseSupported = true;
	
	/**
	 * The PropertyFile this property belongs to; null until setFileReference is called.
	 */
	private PropertyFile _fileReference;

	// methods to access attributes
	public PropertyFile getFileReference() {
		return _fileReference;
	}
	
	public void setFileReference(PropertyFile reference) {
		_fileReference = reference;
	}
	
	/**
	 * Both name flags start false and change only through their setters.
	 */
	private boolean propertyNameTagSpecified = false;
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
	 * StringBuilder appends a null argument as the text "null".
	 */
	public void appendDescription(String desc) {
		sDesc.append(desc);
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
	 * No null or duplicate check; values keep the order in which they were added.
	 */
	public void addToPermissibleValues(String value) {
		permissibleValues.add(value);
	}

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

	public void setPropertyGroup(String propertyGroup) {
		sPropertyGroup = propertyGroup;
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
	
	public void setPropertyNameTagSpecified(boolean bPropertyNameTagSpecified){
		propertyNameTagSpecified = bPropertyNameTagSpecified;
	}
	
	public boolean isPropertyNameTagSpecified(){
		return propertyNameTagSpecified;
	}
	
	public void setPropertyNameMismatch(boolean b){
		propertyNameTagAndDefinitionMismatch = b;
	}
	
	public boolean isPropertyNameMismatch(){
		return propertyNameTagAndDefinitionMismatch;
	}

	// methods to access flags
	public void setHasEnded(boolean hasEnded) {
		// Changes only this flag; nothing here resets the other state flags, which keep whatever
		// values were last set.
		bHasEnded = hasEnded;
	}

	public boolean getHasEnded() {
		return bHasEnded;
	}

	public boolean getHasStarted() {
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
