/*
 * Builds the generator's model of one entity column from its XML definition element, then fills in
 * the derived names and types and checks that they fit together. The constructor first runs the
 * inherited readXML on the element. It then applies a column-name override chosen by the DB_VENDOR
 * system property, sets the flags, resolves DataType through YFCDataTypeRepository into Type, Size
 * and DecimalDigits, maps that to Java and XML types in calculateHigherType, and ends with
 * validate. Extension elements later go through mergeExtensions or mergeVirtualDefaultExtensions,
 * which reapply selected attributes and validate again. The getJava*DefaultValue methods turn
 * stored default strings into Java source expressions for generated code, and
 * equalsIgnoreColumnCase compares columns after normalizing type, size and default.
 */
package com.pelmevel.tools.entityguru.generator;

import com.ibm.sterling.Utils;
import com.pelmevel.tools.util.GenUtils;
import com.pelmevel.yfc.dblayer.dbi.IAttribute;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCXMLAwareSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All data related to an Entity attribute is stored in the class. This includes
 * attributes like name,type,primary key,nullable etc.
 */
public class Attribute extends YFCXMLAwareSupport implements IAttribute,
		Cloneable {
    
    
    /**
     * These constants describe the synthetic entity-name column that createClassNameAttribute
     * builds for an entity.
     */
    public static final String ClassNameAttributeName="Entity_Name";
    public static final String ClassNameAttributeXMLName="EntityName";
    public static final String ClassNameAttributeDataType="CommonCode";
    /**
     * The value is already wrapped in single quotes, so addQuotesToDefault returns it unchanged
     * when defaults are compared.
     */
    public static final String ClassNameAttributeDefaultValue="' '";
    private static final String searchIndexElementName = "UsedForIndexing";
    /**
     * Builds a throwaway XML element for the entity-name column and runs it through the normal
     * constructor, so the same type resolution and validation apply. The entity is attached only
     * after construction, so nothing in the constructor can rely on getEntity for this attribute.
     */
    protected static Attribute createClassNameAttribute(EntityRepository er,Entity entity){
        YFCDocument doc = YFCDocument.createDocument("ClassNameAttribute");
        YFCElement element = doc.createElement("Attribute");
        element.setAttribute("ColumnName", "ENTITY_NAME");
        element.setAttribute("DataType", ClassNameAttributeDataType);
        element.setAttribute("DefaultValue",ClassNameAttributeDefaultValue);
        element.setAttribute("Name", ClassNameAttributeName);
        element.setAttribute("XMLName", ClassNameAttributeXMLName);
        boolean generateDBClassFor=true;
        // Class generation stays on unless Utils.isFalse accepts the entity's GenerateDBClass
        // value, so a missing or unrecognised value keeps the strict generation checks.
        if(Utils.isFalse(entity.getGenerateDBClass())){
            generateDBClassFor=false;
        }
        Attribute attrib=new Attribute(er,element,generateDBClassFor);
        attrib.setEntity(entity);
        return attrib;
    }
	private static YFCLogCategory cat = YFCLogCategory
			.instance(Attribute.class);

	/**
	 * True only when generation was requested and the DBVerify system property is not true. It
	 * turns on the nullable-type check in validate and the rejection of unknown types in
	 * calculateHigherType.
	 */
	private boolean _requiresEntityClassDataTypeSupport = false;

	private boolean virtual;

	private boolean orgColumn;
	private boolean enterpriseColumn;
	private boolean nodeColumn;

	/**
	 * -1 marks a column outside the primary key; isPrimaryKey tests against exactly this value.
	 */
	private int primaryKeyOrder = -1;

	private String virtualDefaultValue;

	private String defaultValue;
	private int decimalDigits;
	private int size;

	private String type;
	private String javaType;
	private Class<?> javaTypeClass;

	private boolean nullable;

   	private String sqlserverdatatype;
        
        private boolean ConsiderOracleDateTimeAsTimeStamp;
        
	private String name;

	private String columnName;
	private String defaultColumnName;

	private String variableName;

	private int flagId;

	private String XMLGroup;

	private Entity entity;

	private String XMLName;

	private boolean inherited;

	private boolean extended;

	private boolean hasSkewedData;

	private String XMLType;

        private String DB2ClobSize;    
        
	private String dataType;

	private boolean localized;

	private boolean resizeForMultibyte;

	private boolean canTranslate;

	private boolean inUpperCaseOnly;

	private String description;

	private boolean overrideDescription;

	private String descriptionRows;

	private boolean isConfiguredForTS;

	private String tsIndexName;

	private boolean compressionSupported;

	private boolean compressionEnabled;

	/**
	 * Null means no explicit choice was made; isQueryAllowed then falls back to whether
	 * compression is supported.
	 */
	private Boolean allowQuery = null;

	private boolean excludeFromQuery = false;

	/**
	 * @return the excludeFromQuery
	 */
	public boolean isExcludeFromQuery() {
		return excludeFromQuery;
	}

	/**
	 * @param excludeFromQuery the excludeFromQuery to set
	 */
	public void setExcludeFromQuery(boolean excludeFromQuery) {
		this.excludeFromQuery = excludeFromQuery;
	}

	private String factName = null;

	private boolean mySQLBinary;

	private boolean mySQLUTF8;
        
	private String localizedDescriptionForEntity;
        
	private String dataSecurityUsageType = null;
        
        
        @Override
        public String getDataSecurityUsageType() {
		return dataSecurityUsageType;
	}

	/**
	 * Besides storing the value, this registers the attribute in the owning entity's data-security
	 * list, so the entity must already be set or the call fails with a NullPointerException.
	 * mergeExtensions calls it each time the attribute is present, and each call registers again.
	 */
	private void setDataSecurityUsageType(String sDataSecurityUsageType) {
		this.dataSecurityUsageType = sDataSecurityUsageType;
                getEntity().addToDataSecurityColumnList(this);
	}

	private boolean supportsOverride;

	public boolean isSupportsOverride() {
		return supportsOverride;
	}

	public void setSupportsOverride(boolean supportsOverride) {
		this.supportsOverride = supportsOverride;
	}

	/**
	 * Keyed by CustomOverrideObject.getType(); a later override element with the same type
	 * replaces the earlier entry.
	 */
	private HashMap customOverrideMap = new HashMap();

	public HashMap getCustomOverrideMap() {
		return customOverrideMap;
	}

	/**
	 * Null means the column feeds no search index; readSearchIndexElement sets it back to null
	 * when Ignore is set or every name is removed.
	 */
	private Set<String> searchIndexNames = null;
        
        private final EntityRepository er;
        
	public Set<String> getSearchIndexNames() {
            return searchIndexNames;
        }
        
        public void setSearchIndexNames(Set<String> searchIndexNames) {
            setSearchIndexNames(searchIndexNames,true);
        }
        /**
         * With override false, the given names are added into the existing set, which is changed
         * in place, or the given set is adopted when none exists. With override true the reference
         * is simply replaced. Example: existing {A} plus {B} with override false leaves the same
         * set object holding {A, B}.
         */
        public void setSearchIndexNames(Set<String> searchIndexNames, boolean override) {
            if(override==false){
                if(this.searchIndexNames!=null){
                    this.searchIndexNames.addAll(searchIndexNames);
                
                }else{
                    this.searchIndexNames=searchIndexNames;
                }
            }else{
               this.searchIndexNames=searchIndexNames;
            
            }
            
            
        }   
        
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Passes newMode true, so DataType lookup and the check that Type is set both run.
	 */
	public Attribute(EntityRepository er,YFCElement anElement,boolean requiresClassGeneration) {

		this(er,anElement, true,requiresClassGeneration);
	}

	/**
	 * Records the element's column name before any override, so getDefaultColumnName still returns
	 * it. The method returns early when DB_VENDOR is unset or empty.
	 */
	private void handleColumnNameOverride(YFCElement anElement) {
		String dbType;
		defaultColumnName = this.columnName;
		dbType = System.getProperty("DB_VENDOR");
		if (dbType == null || "".equals(dbType))
			return;

		YFCNodeList<YFCElement> dbtypeColumnOverride = anElement
				.getElementsByTagName("DBType");
		// getElementsByTagName searches all descendants. Every DBType whose Name equals the vendor
		// overwrites columnName, so the last match wins.
		for (YFCElement override : dbtypeColumnOverride) {
			if (dbType.equals(override.getAttribute("Name"))) {
				columnName = override.getAttribute("ColumnName");
			}
		}
	}

	/**
	 * Steps run in a fixed order. readXML comes first so later steps see the read values, and the
	 * name is derived from columnName before XMLName is derived from the name. Custom overrides
	 * need the final name. Types must be resolved before validate. With newMode false, DataType is
	 * not looked up, and Type must already be present or the void-type check throws.
	 */
	public Attribute(EntityRepository er,YFCElement anElement, boolean newMode,boolean requiresClassGeneration) {
	    this.er=er;
		_requiresEntityClassDataTypeSupport = requiresClassGeneration
				&& !Utils.isTrue(System.getProperty("DBVerify"));

		readXML(anElement);

		
		handleColumnNameOverride(anElement);

		// With DataTypeMandatory=Y, the element may not carry Size, DecimalDigits or Type, because
		// these must come from the DataType definition.
		if ("Y".equals(System.getProperty("DataTypeMandatory"))) {
			validateAttributeElement(anElement);
		}

		if (getName() == null) {
			setName(GenUtils.getVarName(columnName, true));
		}
		if (this.getXMLName() == null) {
			setXMLName(GenUtils.stripUnderScores(this.getName()));
		}

		if (cat.isVerboseEnabled()) {
			cat.debug("Processing Attribute For Column :" + getName());
		}

		handleCustomOverride(anElement);
		setOrgcolumn(anElement.getBooleanAttribute("IsOrgColumn"));
		setEnterpriseColumn(anElement.getBooleanAttribute("IsEnterpriseColumn"));
		setNodecolumn(anElement.getBooleanAttribute("IsNodeColumn"));
		this.canTranslate = anElement.getBooleanAttribute("CanTranslate");
		this.resizeForMultibyte = anElement
				.getBooleanAttribute("ResizeForMultibyte");
		this.inUpperCaseOnly = anElement.getBooleanAttribute("ForceUpperCase",
				false);
		mySQLBinary=anElement.getBooleanAttribute("MySQLBinary");
		// The field is assigned directly rather than through setDataSecurityUsageType, so the
		// entity's data-security list is not updated at construction.
		dataSecurityUsageType=anElement.getAttribute("DataSecurityUsageType");
		mySQLUTF8=anElement.getBooleanAttribute("MySQLUTF8");       
        this.ConsiderOracleDateTimeAsTimeStamp =
            anElement.getBooleanAttribute("ConsiderOracleDateTimeAsTimeStamp");        
		this.isCaseInsensitiveSearchEnabled = anElement
				.getBooleanAttribute("CaseInsensitiveSearch");
		this.setIsShadowColumn(anElement.getBooleanAttribute("IsShadowColumn"));
        // When ShadowColumnName is void, the shadow column name is generated from columnName,
        // which may already hold the vendor override.
        if (isCaseInsensitiveSearchEnabled) {            
            String sCaseInsensitiveSearchColumn = anElement
                    .getAttribute("ShadowColumnName");
            if (isVoid(sCaseInsensitiveSearchColumn))
                sCaseInsensitiveSearchColumn = GenUtils
                        .generateCaseInsenstitveSearchColumnName(columnName);
            setCaseInsensitiveSearchColumn(sCaseInsensitiveSearchColumn);                       
        }


		if (anElement.hasAttribute("LocalizedDescriptionForEntity"))
			this.localizedDescriptionForEntity = anElement
					.getAttribute("LocalizedDescriptionForEntity");

		// If the type is Not there resolve the datatype
		if (newMode) {

			YFCDataTypeRepository.DataType dbDataType = null;

			// A DataType found in the repository replaces any Type, Size and DecimalDigits read
			// from the element. When it is not found, the element's own Type is kept, unless
			// DataTypeMandatory is Y or no Type exists, in which case it throws.
			if (this.getDataType() != null) {
				dbDataType = YFCDataTypeRepository.getInstance().getDBDataType(
						this.getDataType());
				if (dbDataType != null) {
					setType(dbDataType.getType());
					setSize(dbDataType.getSize());
					setDecimalDigits(dbDataType.getDecimalDigits());

				} else {
					if ("Y".equals(System.getProperty("DataTypeMandatory"))
							|| (getType() == null))
						throw new YFCException(
								"DataType specified does not exist in DataTypes.xml ("
										+ this.getDataType() + ")");
				}
			}

			if (getType() == null) {
				throw new YFCException(
						"\"Type\" attribute not specified for attribute with Name="
								+ this.getName());
			}
		}

		// This also catches newMode false with no Type and a Type that is present but empty.
		if (YFCCommon.isVoid(this.getType()))
			throw new YFCException(
					"No module name specified for entity or no type specified for column  : "
							+ this.getName());

		// The Java type depends on type, decimal digits and nullability. For example, NUMBER with
		// 0 digits that is not nullable gives LONG_PRIMITIVE, while NUMBER with 2 digits that is
		// nullable gives DOUBLE.
		JavaType jType = calculateHigherType(this.getType(),
				this.getDecimalDigits(), this.isNullable());
		this.setJavaType(jType.getStringType());
		this.setJavaTypeClass(jType.getType());

		if ("BLOB".equals(this.getType())) {
			setXMLGroup("NOT_SHOWN");
		}

		this.variableName = GenUtils.lcaseFirst(this.getName());

		// The XML type comes from the repository's XML-side mapping of DataType when one exists,
		// and uses the same nullability rule. Otherwise it copies the Java type.
		if (this.getDataType() == null) {
			setXMLType(this.getJavaType());
		} else {
			YFCDataTypeRepository.DataType xmlDataType = YFCDataTypeRepository
					.getInstance().getXMLDataType(this.getDataType());
			if (xmlDataType == null) {
				setXMLType(this.getJavaType());
			} else {
				setXMLType(calculateHigherType(xmlDataType.getType(),
						xmlDataType.getDecimalDigits(), this.isNullable())
						.getStringType());
			}
		}
		// This falls back to the Java type when the XML mapping produced no string type.
		if (this.getXMLType() == null)
			setXMLType(this.getJavaType());

		if (anElement.hasAttribute("HasSkewedData"))
			setHasSkewedData(anElement.getBooleanAttribute("HasSkewedData"));
		if (anElement.hasAttribute("OverrideDescription"))
			setOverrideDescription(anElement
					.getBooleanAttribute("OverrideDescription"));
		
		// This only turns support on; a false or absent value leaves the current flag unchanged.
		if(anElement.getBooleanAttribute("CompressionSupported")){
			setCompressionSupported(true);
		}
		
		
		if(anElement.hasAttribute("UseCompression")){
			setCompressionEnabled(anElement.getBooleanAttribute("UseCompression"));
		}

                readSearchIndexElement(anElement);
		setDB2ClobSize(anElement.getAttribute("DB2ClobSize"));
		
		if(anElement.getBooleanAttribute("ExcludeFromQuery", false)){
			this.setExcludeFromQuery(true);
		}
		// Runs last so every derived field, including javaType, is available to the checks.
		validate();

	}
        /**
         * Merges index names into the current set rather than replacing them, which lets extension
         * elements add or drop single entries. Ignore on the container clears everything. Each
         * child with Ignore removes its EntityName and every other child adds it, and children
         * without EntityName are skipped. Example: existing {Order} with children Item and Order
         * Ignore=Y gives {Item}. An empty result is stored as null.
         */
        private void readSearchIndexElement(YFCElement anElement){
            YFCElement searchIndex = anElement.getChildElement(searchIndexElementName);
            if(searchIndex==null){
                return;
            }
            Set<String> existing = getSearchIndexNames();
            Set<String> eNames = null;
            if(existing!=null){
                eNames=existing;
            }else{
                eNames = new HashSet<>();
            }
            if(searchIndex.getBooleanAttribute("Ignore", false)){
                setSearchIndexNames(null);
                return;
            }
            Iterator<YFCElement> itr = searchIndex.getChildren().iterator();
            while(itr.hasNext()){
                YFCElement index = itr.next();
                String name = index.getAttribute("EntityName");
                boolean ignore=index.getBooleanAttribute("Ignore", false);
                if(YFCCommon.isVoid(name)){
                    continue;
                }
                if(ignore){
                    eNames.remove(name);
                }else{
                    eNames.add(name);
                }
            }
            if(!eNames.isEmpty()){
                setSearchIndexNames(eNames,true);
            }else{
                setSearchIndexNames(null);
            }
            
            
            
            
        }

	private void validate() {

		// SCI_LONG maps to a long type, so any decimal digits are rejected.
		if ("SCI_LONG".equals(getType()) && getDecimalDigits() > 0) {
			YFCException ex = new YFCException(
					"SCI_LONG datatype does not support decimal digits");
			ex.setAttribute("ColumnName", getName());
			ex.setAttribute("DataType", getType());
			throw ex;
		}

		// When strict generation is on, a nullable column must map to one of the listed object or
		// array Java types. For example, a nullable QUANTITY column maps to Quantity, which is not
		// listed, so it throws here.
		if (this.isNullable()) {

			String sJType = this.getJavaType();
			if (_requiresEntityClassDataTypeSupport && 
			!"String".equals(sJType) && 
			!"YDate".equals(sJType) &&
			!"YTimestamp".equals(sJType) && 
			!"YDate".equals(sJType) && 
			!"YTime".equals(sJType) && 
			!"Long".equals(sJType) && 
			!"byte[]".equals(sJType) && 
			!"Double".equals(sJType)) {
				YFCException ex = new YFCException(
						"Entity Error: Column cannot be marked Nullable...");
				ex.setAttribute("ColumnName", getName());
				ex.setAttribute("ColumnJavaType", sJType);
				throw ex;
			}
		}

		// A case-insensitive shadow column applies only to columns whose Java type is String.
		if (this.isCaseInsensitiveSearchEnabled()) {

			String sJType = this.getJavaType();

			if (!sJType.equals("String")) {
				YFCException ex = new YFCException(
						"Entity Error: Datatype not supported for Case Insensitive Search");
				ex.setAttribute("ColumnName", getName());
				ex.setAttribute("DateType", this.getDataType());
				throw ex;

			}
		}
		// UseCompression requires CompressionSupported, which may come from the element itself or
		// from a merged extension.
		if(this.isCompressionEnabled() && !this.isCompressionSupported()){
			YFCException ex = new YFCException(
					"UseCompression is set on a column that does not support it");
			ex.setAttribute("ColumnName", getName());			
			throw ex;
		}
		// Virtual attributes have no database column, so only non-virtual ones need a column name.
		if(!this.isVirtual() && YFCCommon.isStringVoid(this.getColumnName())){
			YFCException ex = new YFCException(
					"ColumnName cannot be blank");
			ex.setAttribute("Name", this.getName());			
			throw ex;
		}
	}

	/**
	 * Runs only under DataTypeMandatory=Y and throws on the first of Size, DecimalDigits or Type
	 * that it finds on the element.
	 */
	private void validateAttributeElement(YFCElement anElement) {
		if (anElement.hasAttribute("Size")) {
			throw new YFCException("Size Attribute cannot be specified for column ["+anElement.getAttribute("ColumnName")+"].");
		}
		if (anElement.hasAttribute("DecimalDigits")) {
			throw new YFCException(
					"DecimalDigits Attribute cannot be specified for column ["
							+ anElement.getAttribute("ColumnName") + "].");
		}
		if (anElement.hasAttribute("Type")) {
			throw new YFCException("Type Attribute cannot be specified for column ["+anElement.getAttribute("ColumnName")+"}.");
		}
	}

	/**
	 * @return true for hasSkewedData
	 */
	public boolean hasSkewedData() {
		return hasSkewedData;
	}

	/**
	 * parameter : hasSkewedData
	 */
	public void setHasSkewedData(boolean flag) {
		hasSkewedData = flag;
	}
	

	public boolean isCompressionSupported() {
		return compressionSupported;
	}
	public void setCompressionSupported(boolean flag) {
		this.compressionSupported=flag;
		
	}

	public boolean isCompressionEnabled() {
		return compressionEnabled;
	}

	public void setCompressionEnabled(boolean flag) {
		this.compressionEnabled=flag;
		
	}

	/**
	 * An explicit setQueryAllowed value wins; otherwise a column that supports compression is
	 * treated as not queryable.
	 */
	public boolean isQueryAllowed() {
		if(allowQuery!=null){
			return allowQuery;
		}
		if(this.compressionSupported){
			return false;
		}
		return true;
	}

	public void setQueryAllowed(boolean b) {
		this.allowQuery=b;
	}

	/**
	 * implicitFactName and hasFactName are set only by setFactName, and getFactName reads them.
	 */
	private boolean implicitFactName = false;
	private boolean hasFactName = false;
	private boolean isCaseInsensitiveSearchEnabled;
	private Attribute caseInsensitiveAttribute;
	private Attribute caseSensitiveAttribute;
	private String sCaseInsensitiveSearchColumn;

	/*
	 * Void value: no fact name. A false value: has a fact name, but none
	 * explicit. A true value: the fact name is the XML name. Any other value
	 * is used as the fact name.
	 */
	public void setFactName(String factName) {
		// Examples: a value Utils.isFalse accepts gives hasFactName true with no name, a value
		// Utils.isTrue accepts makes getFactName return the XML name, and "OrderNo" is used as the
		// fact name directly. A void value clears all three fields.
		boolean implicit;
		boolean hasFact;
		String fact;

		if (YFCCommon.isVoid(factName)) {
			implicit = false;
			hasFact = false;
			fact = null;
		} else if (Utils.isFalse(factName)) {
			implicit = false;
			hasFact = true;
			fact = null;
		} else if (Utils.isTrue(factName)) {
			implicit = true;
			hasFact = true;
			fact = null;
		} else {
			implicit = false;
			hasFact = true;
			fact = factName;
		}

		this.implicitFactName = implicit;
		this.hasFactName = hasFact;
		this.factName = fact;
	}

	public String getFactName() {
		// The XML name is read at call time, so a later setXMLName changes an implicit fact name.
		if (implicitFactName)
			return getXMLName();
		return factName;
	}

	public boolean hasFactName() {
		return hasFactName;
	}

	/**
	 * A translatable column always counts as resized, even when ResizeForMultibyte is false.
	 */
	public boolean isMultibyteResized() {
		return resizeForMultibyte || canTranslate;
	}

	public boolean isTranslatable() {
		return canTranslate;
	}

	public boolean isInUpperCaseOnly() {
		return inUpperCaseOnly;
	}

	/** True if the Property is virtual - Not Present in Database */
	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public boolean isNodeColumn() {
		return nodeColumn;
	}

	public void setNodecolumn(boolean NodeColumn) {
		this.nodeColumn = NodeColumn;
	}

	public boolean isOrgColumn() {
		return orgColumn;
	}

	public void setOrgcolumn(boolean OrgColumn) {
		this.orgColumn = OrgColumn;
	}

	public boolean isEnterpriseColumn() {
		return enterpriseColumn;
	}

	public void setEnterpriseColumn(boolean enterpriseColumn) {
		this.enterpriseColumn = enterpriseColumn;
	}

	public int getPrimaryKeyOrder() {
		return primaryKeyOrder;
	}

	public void setPrimaryKeyOrder(int primaryKeyOrder) {
		this.primaryKeyOrder = primaryKeyOrder;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
        // A decimal digits value of -127 is treated as zero.
        if (decimalDigits==(-127)) {
            decimalDigits = 0;
        }      
		this.decimalDigits = decimalDigits;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
    
    public boolean getConsiderOracleDateTimeAsTimeStamp() {
        return ConsiderOracleDateTimeAsTimeStamp;
    }


    public void setConsiderOracleDateTimeAsTimeStamp(boolean sConsiderOracleDateTimeAsTimeStamp) {
        this.ConsiderOracleDateTimeAsTimeStamp = sConsiderOracleDateTimeAsTimeStamp;
    }
    
    public String getSqlServerDataType() {
		return sqlserverdatatype;
	}

	public void setSqlServerDataType(String sqlserverdatatype) {
            this.sqlserverdatatype = sqlserverdatatype;
	}    

	public String getJavaType() {
		return javaType;
	}

	public Class<?> getJavaTypeClass() {
		return javaTypeClass;
	}

	/**
	 * return : mySQLBinary value for mysql column being binary
	 */
	public boolean getMySQLBinary() {
		return mySQLBinary;
	}

	/**
	 * return : mySQLUTF8
	 */
	public boolean getMySQLUTF8() {
		return mySQLUTF8;
	}

	/**
	 * Normalizes aliases: DateTime becomes YTimestamp, YFCDate becomes YDate and Time becomes
	 * YTime, and other names are stored as given. The argument must not be null, because equals is
	 * called on it.
	 */
	public void setJavaType(String javaType) {

		if (javaType.equals("DateTime") || javaType.equals("YTimestamp")) {
			this.javaType = "YTimestamp";
		} else if (javaType.equals("YDate") || javaType.equals("YFCDate")) {
			this.javaType = "YDate";
		} else if (javaType.equals("Time")) {
			this.javaType = "YTime";
		} else {
			this.javaType = javaType;
		}
	}

	public void setJavaTypeClass(Class<?> javaTypeClass) {
		this.javaTypeClass = javaTypeClass;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		if (columnName != null) {
			this.columnName = columnName;
		} else {
			this.columnName = columnName;
		}
	}

	/**
	 * NUMBER, SCI_LONG, DATE and TIME are matched ignoring case, and the other names only in exact
	 * upper case, so "varchar2" falls through to the last branch. An unknown type becomes STRING.
	 * Under strict generation it throws instead, unless
	 * INTERPRET_UNKNOWN_DBCLASSGEN_DATATYPE_AS_STRING parses as true through Boolean.valueOf, in
	 * which case a warning is printed.
	 */
	private JavaType calculateHigherType(String aType, int aDecimalDigits,
			boolean isNullable) {

		JavaType retVal = null;
		if ("NUMBER".equalsIgnoreCase(aType)) {
			if (isNullable) {
				retVal = (aDecimalDigits == 0) ? JavaType.LONG
						: JavaType.DOUBLE;
			} else {
				retVal = (aDecimalDigits == 0) ? JavaType.LONG_PRIMITIVE
						: JavaType.DOUBLE_PRIMITIVE;
			}
		} else if("SCI_LONG".equalsIgnoreCase(aType)){
			if(isNullable){
				retVal = JavaType.LONG;
			}else{
				retVal = JavaType.LONG_PRIMITIVE;
			}
		}
		else if ("DATE".equalsIgnoreCase(aType)) {
			retVal = JavaType.Y_DATE;
		} else if ("TIME".equalsIgnoreCase(aType)) {
			retVal = JavaType.Y_TIME;
		} else if ("BLOB".equals(aType)) {
			retVal = JavaType.BYTE_ARRAY_PRIMITIVE;
		} else if ("QUANTITY".equals(aType)) {
			retVal = JavaType.create("Quantity", null);
		} else if ("DATETIME".equals(aType)) {
			retVal = JavaType.Y_TIMESTAMP;
		} else if ("NVARCHAR".equals(aType)){
			retVal = JavaType.STRING;
		} else if ("VARCHAR2".equals(aType)) {
			retVal = JavaType.STRING;
		} else if ("CHAR".equals(aType)) {
			retVal = JavaType.STRING;
		} else if ("NCHAR".equals(aType)) {
			retVal = JavaType.STRING;
		} else if ("CLOB".equals(aType)) {
			retVal = JavaType.STRING;
		} else {
			boolean allowInvalidDataType = Boolean.valueOf(System.getProperty("INTERPRET_UNKNOWN_DBCLASSGEN_DATATYPE_AS_STRING"));
			if(_requiresEntityClassDataTypeSupport){
				if(!allowInvalidDataType){
					throw new YFCException("Invalid datatype specified for entity class generation: " 
							+ aType 
							+ " on attribute "
							+ this.columnName);		
				}
				System.out.println("WARNING!  Allowing interpretation of datatype: " 
						+ aType + " as String!");
			}
			retVal = JavaType.STRING;
		}
		return retVal;
	}

	/**
	 * Only primitive long and double fields get a computed initializer. Every other type returns
	 * the literal source text null.
	 */
	public String getJavaInitValue() {
		if ("long".equals(this.javaType)) {
			return getLongJavaDefaultValue(defaultValue, false);
		}
		if ("double".equals(this.javaType)) {
			return getDoubleJavaDefaultValue(defaultValue, false);
		}
		return "null";
	}

	/**
	 * One pair of surrounding single quotes is stripped when the trimmed text has at least three
	 * characters, so "'5'" becomes 5. Zero maps to the NULL_LONG constant name, and other numbers
	 * return the stripped text rather than the parsed value, so "007" stays 007. The text "null"
	 * returns null, and non-numeric text throws NumberFormatException. isObj affects only the void
	 * case.
	 */
	private String getLongJavaDefaultValue(String defaultValue, boolean isObj) {

		if (YFCCommon.isVoid(defaultValue)) {
			return isObj ? "null" : "NULL_LONG";
		}
		defaultValue = defaultValue.trim();
		if (defaultValue == null || defaultValue.length() < 3
				|| !defaultValue.startsWith("'") || !defaultValue.endsWith("'")) {
			;
		} else {
			defaultValue = defaultValue.substring(1, defaultValue.length() - 1);
		}

		if ("null".equals(defaultValue.trim())) {
			return "null";
		}

		Long oLong = Long.valueOf(defaultValue.trim());

		if (oLong == null || oLong.longValue() == 0) {
			return "NULL_LONG";
		} else {
			return defaultValue;
		}
	}

	/**
	 * No quote stripping is done here, so a quoted value such as "'1.5'" fails Double.valueOf with
	 * NumberFormatException. A zero such as "0.0" maps to the NULL_DOUBLE constant name.
	 */
	private String getDoubleJavaDefaultValue(String defaultValue, boolean isObj) {
		if (YFCCommon.isVoid(defaultValue)) {
			return isObj ? "null" : "NULL_DOUBLE";
		}
		if ("null".equals(defaultValue.trim())) {
			return "null";
		}

		Double oDbl = Double.valueOf(defaultValue);

		if (oDbl == null || oDbl.doubleValue() == 0) {
			return "NULL_DOUBLE";
		} else {
			return defaultValue;
		}
	}

	/**
	 * Chooses a converter by the normalized javaType and returns Java source text, or null for a
	 * nullable column with a void default. Unhandled types, such as Quantity or byte[], return the
	 * raw default unchanged.
	 */
	public String getJavaDefaultValue() {

		if ("long".equals(this.javaType)) {
			return getLongJavaDefaultValue(defaultValue, false);
		}
		if ("double".equals(this.javaType)) {
			return getDoubleJavaDefaultValue(defaultValue, false);
		}
		if ("Long".equals(this.javaType)) {
			return getLongJavaDefaultValue(defaultValue, true);
		}
		if ("Double".equals(this.javaType)) {
			return getDoubleJavaDefaultValue(defaultValue, true);
		}
		if ("String".equals(this.javaType)) {
			return getDefaultForString(defaultValue);
		}
		if ("YDate".equals(this.javaType)) {
			return getDefaultForDate(defaultValue);
		}
		if ("YTimestamp".equals(this.javaType)) {
			return getDefaultForTimestamp(defaultValue);
		}
		if ("YTime".equals(this.javaType)) {
			return getDefaultForTime(defaultValue);
		}
		if (cat.isVerboseEnabled())
			cat
					.debug("Trying to Obtain default value for a Unhandled type - ["
							+ this.javaType + "]");
		return defaultValue;
	}

	
	/**
	 * The same dispatch as getJavaDefaultValue, applied to virtualDefaultValue instead of the
	 * column default.
	 */
	public String getJavaVirtualDefaultValue() {

		if ("long".equals(this.javaType)) {
			return getLongJavaDefaultValue(virtualDefaultValue, false);
		}
		if ("double".equals(this.javaType)) {
			return getDoubleJavaDefaultValue(virtualDefaultValue, false);
		}
		if ("Long".equals(this.javaType)) {
			return getLongJavaDefaultValue(virtualDefaultValue, true);
		}
		if ("Double".equals(this.javaType)) {
			return getDoubleJavaDefaultValue(virtualDefaultValue, true);
		}
		if ("String".equals(this.javaType)) {
			return getDefaultForString(virtualDefaultValue);
		}
		if ("YDate".equals(this.javaType)) {
			return getDefaultForDate(virtualDefaultValue);
		}
		if ("YTimestamp".equals(this.javaType)) {
			return getDefaultForTimestamp(virtualDefaultValue);
		}
		if ("YTime".equals(this.javaType)) {
			return getDefaultForTime(virtualDefaultValue);
		}
		if (cat.isVerboseEnabled())
			cat
					.debug("Trying to Obtain default value for a Unhandled type - ["
							+ this.javaType + "]");
		return virtualDefaultValue;
	}

	/**
	 * Examples: a void default or "sysdate" gives an expression for the current time, and
	 * "10:30:00" gives YTime.getYTime("10:30:00"). A nullable column with no default yields null
	 * instead.
	 */
	private String getDefaultForTime(String defaultValue) {
		if (!YFCCommon.isVoid(defaultValue)) {
			defaultValue = defaultValue.trim();
		}
		if (this.isNullable() && (isVoid(defaultValue))) {
			return null;
		}
		if (isVoid(defaultValue)) {
			return "YTime.newTime(System.currentTimeMillis())";
		} else if ("sysdate".equalsIgnoreCase(defaultValue)) {
			return "YTime.newTime(System.currentTimeMillis())";
		} else {
			return "YTime.getYTime(\"" + defaultValue + "\")";
		}

	}

	/**
	 * The generated expressions refer to a variable named ctx that the generated code must
	 * provide. HIGH_DATE and LOW_DATE, in any case, map to the fixed boundary timestamps.
	 */
	private String getDefaultForTimestamp(String defaultValue) {
		if (!YFCCommon.isVoid(defaultValue)) {
			defaultValue = defaultValue.trim();
		}
		if (this.isNullable() && (isVoid(defaultValue))) {
			return null;
		}

		if ("sysdate".equalsIgnoreCase(defaultValue) || isVoid(defaultValue)) {
			return "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
		} else if ("HIGH_DATE".equalsIgnoreCase(defaultValue)) {
			return "YTimestamp.getHighTimestamp()";
		} else if ("LOW_DATE".equalsIgnoreCase(defaultValue)) {
			return "YTimestamp.getLowTimestamp()";
		} else if (YFCCommon.isVoid(defaultValue)) {
			return "YTimestamp.newTimestamp(ctx.getDBDate().getTime())";
		} else {
			return "YTimestamp.newTimestamp(\"" + defaultValue + "\")";
		}
	}

	/**
	 * The value is not trimmed. Text between the first and last single quote is kept, so "'ABC'"
	 * gives "ABC". Text without a quote pair is wrapped as it stands. A void default on a
	 * non-nullable column becomes a single-space string.
	 */
	private String getDefaultForString(String defaultValue) {
		if (this.isNullable() && (isVoid(defaultValue))) {
			return null;
		}
		if (YFCCommon.isVoid(defaultValue)) {
			return "\" \"";
		} else {
			int firstQuote = defaultValue.indexOf("'");
			int lastQuote = defaultValue.lastIndexOf("'");
			if (lastQuote > firstQuote) {
				return "\"" + defaultValue.substring(firstQuote + 1, lastQuote)
						+ "\"";

			} else {
				return "\"" + defaultValue + "\"";
			}
		}

	}

	/**
	 * Besides LOW_DATE, the exact text 19000101 also maps to the low date.
	 */
	private String getDefaultForDate(String defaultValue) {
		if (!YFCCommon.isVoid(defaultValue)) {
			defaultValue = defaultValue.trim();
		}
		if (this.isNullable() && (isVoid(defaultValue))) {
			return null;
		}

		if ("sysdate".equalsIgnoreCase(defaultValue) || isVoid(defaultValue)) {
			return "YDate.newDate(ctx.getDBDate().getTime())";
		} else if ("HIGH_DATE".equalsIgnoreCase(defaultValue)) {
			return "YDate.getHighDate()";
		} else if ("LOW_DATE".equalsIgnoreCase(defaultValue)
				|| "19000101".equals(defaultValue)) {
			return "YDate.getLowDate()";
		} else if (YFCCommon.isVoid(defaultValue)) {
			return "YDate.newDate(ctx.getDBDate().getTime())";
		} else {
			return "YDate.newDate(\"" + defaultValue + "\")";
		}
	}

	/**
	 * Every Java type that is not String or a date or time type counts as primitive here,
	 * including Long, Double, byte[] and Quantity. isQuoted returns the inverse.
	 */
	public boolean isPrimitiveType() {
		if (!(javaType.equals("String") || javaType.equals("YFCDate")
				|| javaType.equals("YDate") || javaType.equals("YTimestamp") || javaType
				.equals("YTime"))) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isQuoted() {
		return !isPrimitiveType();
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public boolean isPrimaryKey() {
		return (primaryKeyOrder != -1);
	}

	public int getFlagId() {
		return flagId;
	}

	public void setFlagId(int flagId) {
		this.flagId = flagId;
	}

	public String getXMLGroup() {
		return XMLGroup;
	}

	public void setXMLGroup(String XMLGroup) {
		this.XMLGroup = XMLGroup;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	@Override
	public String getXMLName() {
		return XMLName;
	}

	public void setXMLName(String XMLName) {
		this.XMLName = XMLName;
	}

	public String getDB2ClobSize() {
		return DB2ClobSize;
	}

	public void setDB2ClobSize(String sDB2ClobSize) {
		this.DB2ClobSize = sDB2ClobSize;
	}
        
        
	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		this.inherited = inherited;
	}

	public boolean isExtended() {
		return extended;
	}

	/**
	 * The Extn_ prefix is added on every call with true, and variableName is recomputed from the
	 * new name. Passing false leaves the name unchanged.
	 */
	public void setExtended(boolean extended) {
		this.extended = extended;
		if (extended) {
			setName("Extn_" + getName());
			this.variableName = GenUtils.lcaseFirst(this.getName());
		}
	}

	public String getXMLType() {
		return XMLType;
	}

	public void setXMLType(String XMLType) {
		this.XMLType = XMLType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isOverrideDescription() {
		return overrideDescription;
	}

	public void setOverrideDescription(boolean overrideDescription) {
		this.overrideDescription = overrideDescription;
	}

	public String getDescriptionRows() {
		return descriptionRows;
	}

	public void setDescriptionRows(String descriptionRows) {
		this.descriptionRows = descriptionRows;
	}

	public void setResizeForMultibyte(boolean flag) {
		this.resizeForMultibyte = flag;
	}

	/*
	 * return true if resize for multybyte is true
	 */
	public boolean getResizeForMultibyte() {
		return this.resizeForMultibyte;
	}

	/**
	 * Compares column name, decimal digits, type, size, nullability and
	 * default value, with column names compared case sensitively.
	 */
	@Override
	public boolean equals(Object o) {
		return equalsIgnoreColumnCase(o, false);
	}

	/**
	 * Defaults are trimmed and NULL in any case counts as absent. DATETIME and TIME on either side
	 * are treated as DATE with size 7, so a DATETIME column equals a DATE column of size 7.
	 * National and plain character types match, and defaults are compared after quoting, so 5
	 * equals '5'. Name, XML name and Java type are not compared.
	 */
	public boolean equalsIgnoreColumnCase(Object o, boolean ignoreColumnCase) {
		if (!(o instanceof Attribute)) {
			return false;
		}
		Attribute other = (Attribute) o;
		String myDef = (this.getDefaultValue() == null) ? null : this
				.getDefaultValue().trim();
		String otDef = (other.getDefaultValue() == null) ? null : other
				.getDefaultValue().trim();

		if ("NULL".equalsIgnoreCase(myDef))
			myDef = null;
		if ("NULL".equalsIgnoreCase(otDef))
			otDef = null;
		String myType = this.type;
		String othType = other.type;
		int mySize = this.size;
		int othSize = other.size;
		if ("DATETIME".equalsIgnoreCase(this.type)
				|| "TIME".equalsIgnoreCase(this.type)) {
			myType = "DATE";
			mySize = 7;
		}
		if ("DATETIME".equalsIgnoreCase(other.type)
				|| "TIME".equalsIgnoreCase(other.type)) {
			othType = "DATE";
			othSize = 7;
		}
		boolean myNullable = this.nullable;
		boolean othNullable = other.nullable;

		return YFCCommon.equals(this.columnName, other.columnName,
				ignoreColumnCase)
				&& YFCCommon.equals(this.decimalDigits, other.decimalDigits)
				&& dataTypesAreEqualExceptMaybeNationalized(myType, othType)
				&& YFCCommon.equals(mySize, othSize)
				&& myNullable == othNullable && compareDefaults(myDef, otDef);
	}

        boolean dataTypesAreEqualExceptMaybeNationalized(String columnName, String myType, String othType) {
            boolean retVal;
            retVal = false;
            if(YFCCommon.equals(myType, othType)) {
                retVal = true;
            } else if(myType.equals("NVARCHAR") && (othType.equals("VARCHAR2") || othType.equals("VARCHAR"))) {
                    retVal = true;
            } else if((myType.equals("VARCHAR2") || myType.equals("VARCHAR")) && othType.equals("NVARCHAR")) {
                    retVal = true;
            } else if (myType.equals("NCHAR") && othType.equals("CHAR")) {
                    retVal = true;
            } else if (myType.equals("NCHAR") && othType.equals("CHAR")) {
                    retVal = true;
                } 
            return retVal;
            
        }


	/**
	 * The match is symmetric between NVARCHAR and VARCHAR or VARCHAR2, and between NCHAR and CHAR.
	 * VARCHAR and VARCHAR2 do not match each other here.
	 */
	public static boolean dataTypesAreEqualExceptMaybeNationalized(String myType, String othType) {
		boolean retVal;
		retVal = false;
		if(YFCCommon.equals(myType, othType)) {
			retVal = true;
		} else if(myType.equals("NVARCHAR") && (othType.equals("VARCHAR2") || othType.equals("VARCHAR"))) {
				retVal = true;
		} else if((myType.equals("VARCHAR2") || myType.equals("VARCHAR")) && othType.equals("NVARCHAR")) {
				retVal = true;
		} else if (myType.equals("NCHAR") && othType.equals("CHAR")) {
				retVal = true;
		} else if (myType.equals("CHAR") && othType.equals("NCHAR")) {
			retVal = true;
		} 
		return retVal;
		
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Both values are quoted first, so a bare default and its quoted form compare equal.
	 */
	private boolean compareDefaults(String a, String b) {

		a = addQuotesToDefault(a);
		b = addQuotesToDefault(b);
		if (YFCCommon.equals(a, b)) {
			return true;
		}
		return false;
	}

	/**
	 * A value already wrapped in quotes is returned as is, and one with no quote is trimmed and
	 * wrapped. A value with an embedded quote, such as ab'c, is wrapped only when the entity is in
	 * BC mode; otherwise it throws. This needs the entity to be set.
	 */
	private String addQuotesToDefault(String defVal) {
		if (defVal == null)
			return null;
		if (defVal.startsWith("'") && defVal.endsWith("'"))
			return defVal;
		if (defVal.indexOf("'") == -1) {
			return "'" + defVal.trim() + "'";
		} else {
			if (getEntity().isBCMode()) {
				return "'" + defVal.trim() + "'";
			} else {
				YFCException ex = new YFCException(
						"Invalid default value");
				ex.setAttribute("DefaultValue", defVal);
				throw ex;

			}

		}
	}

	public boolean isConfiguredForTS() {
		return isConfiguredForTS;
	}

	public void setConfiguredForTS(boolean isConfiguredForTS) {
		this.isConfiguredForTS = isConfiguredForTS;
	}

	public String getTSIndexName() {
		return tsIndexName;
	}

	public void setTSIndexName(String tsIndexName) {
		this.tsIndexName = tsIndexName;
	}

	/**
	 * Prints to standard output rather than to the log category.
	 */
	public void dump() {
		System.out.println("Name=" + getName() + ",Type=" + getType()
				+ ",Size=" + getSize() + ",DecimalDigits="
				+ getDecimalDigits() + ",IsNullable=" + isNullable()
				+ ",DefaultValue=" + getDefaultValue());
	}

	/**
	 * Presence is tested on a direct CustomOverride child, but the list comes from
	 * getElementsByTagName, which also returns nested CustomOverride elements. The name must
	 * already be set, because each override object receives it.
	 */
	private void handleCustomOverride(YFCElement attributeElem) {
		boolean hasCustomOverride = false;
		if (!YFCCommon.isVoid(attributeElem.getChildElement("CustomOverride"))) {
			hasCustomOverride = true;
		}

		setSupportsOverride(hasCustomOverride);

		if (hasCustomOverride) {

			YFCNodeList customOverrideElms = attributeElem
					.getElementsByTagName("CustomOverride");

			for (int i = 0; i < customOverrideElms.getLength(); i++) {

				YFCElement customOverrideElem = (YFCElement) customOverrideElms
						.item(i);

				CustomOverrideObject customOverrideObject = new CustomOverrideObject(
						customOverrideElem, this.getName());

				customOverrideMap.put(customOverrideObject.getType(),
						customOverrideObject);

			}
		}
	}

	/**
	 * Delegates to the repository given at construction.
	 */
	public boolean isFromDatabase(){
	    return er.isFromDatabase();
	}

	/*
	 * Whether case insensitive search is enabled for this column.
	 */
	public void setCaseInsensitiveSearchEnabled(boolean b) {
		isCaseInsensitiveSearchEnabled = b;
	}

	public boolean isCaseInsensitiveSearchEnabled() {
		return isCaseInsensitiveSearchEnabled;
	}

	public void setCaseInsensitiveAttribute(Attribute attr) {
		caseInsensitiveAttribute = attr;
	}

	public Attribute getCaseInsensitiveAttribute() {
		return caseInsensitiveAttribute;
	}

	public void setCaseSensitiveAttribute(Attribute attr) {
		caseSensitiveAttribute = attr;
	}

	public Attribute getCaseSensitiveAttribute() {
		return caseSensitiveAttribute;
	}

	public void setCaseInsensitiveSearchColumn(
			String caseInsensitiveSearchColumn) {
		sCaseInsensitiveSearchColumn = caseInsensitiveSearchColumn;
	}

	public String getCaseInsensitiveSearchColumn() {
		return sCaseInsensitiveSearchColumn;
	}

	private boolean isShadowColumn = false;

	public void setIsShadowColumn(boolean bIsShadowColumn) {
		isShadowColumn = bIsShadowColumn;
	}

	public boolean isShadowColumn() {
		return isShadowColumn;
	}

        /**
         * Only attributes present on the extension element change state, and CompressionSupported
         * and ExcludeFromQuery can only be turned on. DataSecurityUsageType and Localized go
         * through setters that register with the entity. Search index names merge into the
         * existing set, and validate runs again, so for example UseCompression without support
         * fails here.
         */
        public void mergeExtensions(YFCElement elm) {

        if (cat.isVerboseEnabled())
            cat.debug("Merging Extentions for : "+ elm.getAttribute("Name"));

        if(elm.getBooleanAttribute("CompressionSupported")){
            setCompressionSupported(true);
        }
        if(elm.getBooleanAttribute("ExcludeFromQuery", false)){
            this.setExcludeFromQuery(true);
        }
        if(elm.hasAttribute("UseCompression")){
            setCompressionEnabled(elm.getBooleanAttribute("UseCompression"));
        }        

        if(elm.hasAttribute("QueryAllowed")){
            setQueryAllowed(elm.getBooleanAttribute("QueryAllowed"));
        }
        
       if(elm.hasAttribute("DataSecurityUsageType"))
            setDataSecurityUsageType(elm.getAttribute("DataSecurityUsageType"));
        
        if(elm.hasAttribute("FactName")){
        	setFactName(elm.getAttribute("FactName"));
        }
        if(elm.hasAttribute("Localized"))
        	setLocalized(elm.getBooleanAttribute("Localized"));
        	
        if(elm.hasAttribute("VirtualDefaultValue"))
        	setVirtualDefaultValue(elm.getAttribute("VirtualDefaultValue"));
        	
        if(elm.hasAttribute("Description"))
                setDescription(elm.getAttribute("Description"));
        if(elm.hasAttribute("ConsiderOracleDateTimeAsTimeStamp"))
               setConsiderOracleDateTimeAsTimeStamp(elm.getBooleanAttribute("ConsiderOracleDateTimeAsTimeStamp"));       
        if(elm.hasAttribute("ResizeForMultibyte"))
               setResizeForMultibyte(elm.getBooleanAttribute("ResizeForMultibyte"));      
            readSearchIndexElement(elm);
        validate();
    }

	/**
	 * Overrides the listed attributes only where present. A new DataType is resolved as in the
	 * constructor, but javaType and XMLType are not recomputed here, so validate still checks the
	 * Java type from construction.
	 */
	public void mergeVirtualDefaultExtensions(YFCElement elm) {

		if (cat.isVerboseEnabled())
			cat.debug("Merging VirtualDefaultExtentions for : "+ elm.getAttribute("Name"));

		if(elm.hasAttribute("Nullable"))
			setNullable(elm.getBooleanAttribute("Nullable"));

		if(elm.hasAttribute("DefaultValue"))
			setDefaultValue(elm.getAttribute("DefaultValue"));

		if(elm.hasAttribute("XMLName"))
			setXMLName(elm.getAttribute("XMLName"));

		if(elm.hasAttribute("XMLGroup"))
			setXMLGroup(elm.getAttribute("XMLGroup"));

		if(elm.hasAttribute("VirtualDefaultValue"))
			setVirtualDefaultValue(elm.getAttribute("VirtualDefaultValue"));

		if(elm.hasAttribute("DataType")){
			setDataType(elm.getAttribute("DataType"));
			YFCDataTypeRepository.DataType dbDataType = null;

			if (this.getDataType() != null) {
				dbDataType = YFCDataTypeRepository.getInstance().getDBDataType(
						this.getDataType());
				if (dbDataType != null) {
					setType(dbDataType.getType());
					setSize(dbDataType.getSize());
					setDecimalDigits(dbDataType.getDecimalDigits());

				} else {
					if ("Y".equals(System.getProperty("DataTypeMandatory"))
							|| (getType() == null))
						throw new YFCException(
								"DataType specified does not exist in DataTypes.xml ("
										+ this.getDataType() + ")");
				}
			}

			if (getType() == null) {
				throw new YFCException(
						"\"Type\" attribute not specified for attribute with Name="
								+ this.getName());
			}
		}
		validate();
    }

	public boolean isLocalized() {
		return localized;
	}

	/**
	 * Registers with the entity only when turning localization on and an entity is set; turning it
	 * off does not remove it from the entity's list.
	 */
	public void setLocalized(boolean bLocalized) {
		this.localized = bLocalized;
		if (bLocalized && !YFCCommon.isVoid(getEntity()))
			getEntity().addToLocalizedAttributeList(this);
	}

	public String getLocalizedDescriptionForEntity() {
		return localizedDescriptionForEntity;
	}

	public void setLocalizedDescriptionForEntity(
			String localizedDescriptionForEntity) {
		this.localizedDescriptionForEntity = localizedDescriptionForEntity;
	}

	public String getVirtualDefaultValue() {
		return virtualDefaultValue;
	}

	public void setVirtualDefaultValue(String virtualDefaultValue) {
		this.virtualDefaultValue = virtualDefaultValue;
	}

    private List<String> featureVersionList=null ;
    /**
     * The list is created lazily on the first add, and duplicate versions are kept.
     */
    public void addFeatureVersion(String version) {
        if(featureVersionList==null){
            featureVersionList=new ArrayList<>(1);
        }
        featureVersionList.add(version);
        
    }
    
    /**
     * Returns an empty immutable list when nothing was added; otherwise it returns the live list
     * itself.
     */
    public List<String> getFeatureVersionList(){
       List<String> ret = featureVersionList;
       if(ret == null){
           ret= Collections.emptyList();
       }
       return ret;                
    }
    
  
    /**
     * This is the column name read from the element before any DB_VENDOR override was applied.
     */
    public String getDefaultColumnName() {
        return defaultColumnName;
    }
}
