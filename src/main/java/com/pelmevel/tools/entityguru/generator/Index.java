/*
 * Models one database index of an entity, built from an index XML element. The constructor
 * collects the names of the Column children, resolves each name to an Attribute of the owning
 * Entity, and then validates the result, throwing YFCException on the first rule it breaks. A
 * unique index also records its column names in the entity's shared unique column set and attaches
 * each column's Version value to the matching attribute as a feature version. The maximum DB2 name
 * length comes from a system property read once at class load. Equality compares the name, the
 * uniqueness flag and the ordered attributes.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCXMLAwareSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Index extends YFCXMLAwareSupport
{
    protected Entity entity;
    protected boolean unique;
    protected boolean forceDelete = false;
    protected String version;
    protected boolean forComparisionOnly;
    protected boolean forSqlServer;
    protected boolean forOracle;
    protected boolean suppressInformix = false;
   
    protected List<String> columnNames;

    protected Attribute[] attributes;
    protected String name;
    protected boolean db2ExNullKeys;
    protected String mySqlName;
    protected String db2Name;
    protected String sPrefix;
    private boolean allowCompressedColumns = false;
    /**
     * Default limit for DB2 index names. The static block below may replace it once, when the
     * class loads, and both setDB2Name and validate check names against it.
     */
    private static long       maxDB2IndexNameLength      = 128;
    
    static {
        // A value that does not parse as a long, such as "abc", is reported on stderr and the
        // limit stays at 128. A value such as "64" lowers the limit for all instances.
        String maxIndexLength = System.getProperty ("DB2_MAX_INDEX_LENGTH");
        if (maxIndexLength != null) {
            try {
                maxDB2IndexNameLength = Long.valueOf (maxIndexLength);
            } catch (Exception ex) {
                System.err.println ("Failed setting DB2_MAX_INDEX_LENGTH from system property to : " + maxIndexLength);
            }
        }
    }

    /**
     * Creates an index with no columns, and no validation runs on this path.
     */
    public Index()
    {
        columnNames = new ArrayList<>();
        attributes = null;
    }

    public Index(Entity en, YFCElement indexElement, boolean bForOracle, boolean bForSqlServer)
    {
        columnNames = new ArrayList<>();
        attributes = null;
        // readXML runs before the column scan because that scan, the error messages and validate
        // all read unique and name.
        readXML(indexElement);
        // These flags are assigned after readXML, so the constructor arguments decide their
        // values.
        forOracle = bForOracle;
        forSqlServer = bForSqlServer;
        entity = en;
        
        
        // The set belongs to the entity, so adding to it here changes state that any other code
        // using the same entity will see.
        Set<String> uniqueColumnSet = entity.getUniqueColumnSet();
        Map<String, String> versionMap = new HashMap<>();

        // Only children named Column are taken, in document order. That order becomes the order of
        // the attributes array, which equals compares position by position.
        for (Iterator children = indexElement.getChildren(); children.hasNext();) {

            YFCElement col = (YFCElement) children.next();
            if (YFCCommon.equals(col.getNodeName(),"Column")) {

                String colName = col.getAttribute("Name");
                columnNames.add(colName);
                if (isUnique())
                    uniqueColumnSet.add(col.getAttribute("Name"));
                if (col.hasAttribute("Version")) {
                    versionMap.put(colName, col.getAttribute("Version"));
                }

            }

        }

        // Each column name must resolve to an attribute of the entity. The first name that does
        // not resolve aborts construction, and the exception names the table, the index and the
        // column.
        attributes = new Attribute[columnNames.size()];
        for (int i = 0; i < attributes.length; i++)
        {
            attributes[i] = getAttributeFromColumnName(columnNames.get(i));
            if (attributes[i] == null)
            {
                // throw exception
                YFCException e = new YFCException("Index column not found in table definition");
                e.setAttribute("Table name", entity.getName());
                e.setAttribute("Index name", name);
                e.setAttribute("Column name", columnNames.get(i));
                throw e;
            }
            // Version values are applied only for unique indexes. On a non-unique index they are
            // read into the map but not used.
            if (isUnique() && versionMap.containsKey(columnNames.get(i))) {
                attributes[i].addFeatureVersion(versionMap.get(columnNames.get(i)));
            }
        }
        
        // Runs last because its checks walk the resolved attributes array.
        validate(indexElement);
        
    }


    /**
     * The checks run in order and the first failure throws. For an ExtendedEntity element, a
     * unique index is rejected, as is a void name or one starting with "Y". Hang-off entities
     * reject the same names and also names over 128 characters.
     */
    private void validate(YFCElement indexElement) {
        // An extended table cannot have a unique index
        if(indexElement.getBooleanAttribute("ExtendedEntity")) {
            if (isUnique()) {
                YFCException e = new YFCException("Only non-unique indices can be added to YFS tables ", indexElement.toString());
                e.setAttribute("Index name", name);
                throw e;
            }
            if (YFCCommon.isVoid(name)|| name.startsWith ("Y")) {
                YFCException e = new YFCException("Invalid Index Name", "Custom index name can not start with 'Y'");
                e.setAttribute("Table name", entity.getTableName());
                e.setAttribute("Index name", name);
                throw e;
            }

        }


        if (entity.isHangOff())
        {
            if (YFCCommon.isVoid(name)|| name.startsWith ("Y")) {
                YFCException e = new YFCException("Invalid Index Name", "Custom index name can not start with 'Y'");
                e.setAttribute("Table name", entity.getTableName());
                e.setAttribute("Index name", name);
                throw e;
            }
            if (name.length() > 128)
            {
                YFCException e = new YFCException("Invalid Index Name", "Index name can not exceed 128 characters");
                e.setAttribute("Table name", entity.getTableName());
                e.setAttribute("Index name", name);
                e.setAttribute("Prefix", entity.getPrefix());
                throw e;
            }
        }
        // Every indexed column is checked, so a single compression-supported attribute fails the
        // whole index unless allowCompressedColumns is already true when validate runs.
        for(Attribute attr: this.attributes) {
            // Compressed columns cannot be indexed unless explicitly allowed
            if (attr.isCompressionSupported() && !isAllowCompressedColumns()) {
                YFCException ex = new YFCException("Invalid Index", "Index column cannot be marked CompressionSupported");
                ex.setAttribute("Table name", entity.getTableName());
                ex.setAttribute("Index name", name);
                ex.setAttribute("ColumnName", attr.getName());
                throw ex;
            }
        }
        // Name length is checked only when the property is exactly "Y". With DB2Name unset, a
        // 140-character name fails. With a 20-character DB2Name set, the same name passes, because
        // only the DB2 name is measured against maxDB2IndexNameLength.
        String validateDBObjectNames = System.getProperty ("VALIDATE_DB_OBJECT_NAMES");
        if (validateDBObjectNames!= null && "Y".equals (validateDBObjectNames)) {
            if ((name.length() > 128 && getDB2Name () == null) || (getDB2Name () != null && getDB2Name ().length () > maxDB2IndexNameLength)) {
                YFCException e = new YFCException("Invalid Index Name", "Index name can not exceed 128 characters unless DB2Name is set to something at most " + maxDB2IndexNameLength + " characters"); 
                e.setAttribute("Table name", entity.getTableName());
                e.setAttribute("Index name", name);
                e.setAttribute("Prefix", entity.getPrefix());
                throw e;
            }
        }
    }

    
    
    
    /**
     * Looks first for an exact match on an attribute's default column name, then for a
     * case-insensitive match on its column name, so "order_key" can still find an attribute whose
     * column is "ORDER_KEY". A match from the second pass prints a warning unless the entity uses
     * mixed-case table names. Returns null when neither pass finds a match.
     */
    protected Attribute getAttributeFromColumnName(String colName)
    {
        for (Iterator attrIterator = entity.attributeIterator(); attrIterator.hasNext();)
        {
            Attribute a = (Attribute) attrIterator.next();
            if (colName.equals(a.getDefaultColumnName()))
                return a;
        }

        for (Iterator caseIterator = entity.attributeIterator(); caseIterator.hasNext();)
        {
            Attribute a = (Attribute) caseIterator.next();
            if (colName.equalsIgnoreCase(a.getColumnName()))
            {

                if (!entity.getMixedCaseTableName())
                {
                    System.err.println("WARNING: An index refers to a column with incorrect case");
                    System.err.println("         Entity name: " + entity.getName());
                    System.err.println("         Index name: " + name);
                    System.err.println("         Column name: " + colName);

                }

                return a;
            }
        }

        return null;
    }



    public boolean getForSqlServer()
    {
        return forSqlServer;
    }

    public boolean getSuppressInformix()
    {
        return suppressInformix;
    }

    public void setSuppressInformix(boolean val)
    {
        this.suppressInformix = val;
    }

    public boolean getForOracle()
    {
        return forOracle;
    }

    public Entity getEntity()
    {
        return entity;
    }

    public boolean isUnique()
    {
        return unique;
    }

    public void setUnique(boolean bUnique)
    {
        unique = bUnique;
    }

    public boolean isForceDelete()
    {
        return forceDelete;
    }

    public void setForceDelete(boolean forceDelete)
    {
        this.forceDelete = forceDelete;
    }

    public boolean isForComparisionOnly()
    {
        return forComparisionOnly;
    }

    public void setForComparisionOnly(boolean forComparisionOnly)
    {
        this.forComparisionOnly = forComparisionOnly;
    }

    public String getMySqlName()
    {
        return mySqlName;
    }

    public String getDB2Name()
    {
        return db2Name;
    }

    public void setMySqlName(String name)
    {
        this.mySqlName = name;
    }

    public void setDB2Name(String name)
    {
        // A null name clears the DB2 name. With the default limit, a 129-character name throws and
        // the previous value is kept.
        if(name != null && name.length () > maxDB2IndexNameLength) {
            throw new YFCException ("DB2Name is greater than allowed " + maxDB2IndexNameLength + " characters... " + name);
        }
        this.db2Name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        if (!YFCCommon.isVoid(name))
            this.name = name;
    }

    public boolean isDb2ExNullKeys()
    {
        return db2ExNullKeys;
    }

    public void setDb2ExNullKeys(boolean db2ExNullKeys)
    {
        this.db2ExNullKeys = db2ExNullKeys;
    }

    public void setPrefix(String prefix)
    {
        this.sPrefix = prefix;
    }

    public String getPrefix()
    {
        return sPrefix;
    }
    public void setAllowCompressedColumns(boolean b) {
        this.allowCompressedColumns = b;
    }

    public boolean isAllowCompressedColumns() {
        return allowCompressedColumns;
    }
    
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this index's column
     * names.
     */
    public List getColumnNames()
    {
        return columnNames;
    }

    public Attribute[] getAttributes()
    {
        return attributes;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two indexes are equal when their names match, their uniqueness matches, and their
        // attributes are equal pairwise in the same order.
        if (!(o instanceof Index))
            return false;

        Index other = (Index) o;
        return (YFCCommon.equals(getName(), other.getName())) && (isUnique() == other.isUnique())
                && compareAttributes(other);
    }

    @Override
    public int hashCode()
    {
        // Uses only the name and uniqueness, both of which equals also compares. For a unique
        // index named "IDX1" the hash is 31 * "IDX1".hashCode() + 1, and a void name contributes
        // 0.
        String n = getName();
        return 31 * (YFCCommon.isVoid(n) ? 0 : n.hashCode()) + (isUnique() ? 1 : 0);
    }

    private boolean compareAttributes(Index other)
    {
        Attribute my[] = getAttributes();
        Attribute oth[] = other.getAttributes();

        if (my.length != oth.length)
            return false;

        boolean retVal = true;
        Attribute myCol, othCol;
        // The loop stops at the first unequal pair. Arrays of different lengths were already
        // rejected above.
        for (int i = 0; retVal && i < my.length; i++)
        {
            myCol = my[i];
            othCol = oth[i];
            retVal = myCol.equals(othCol);
        }

        return retVal;
    }
}
