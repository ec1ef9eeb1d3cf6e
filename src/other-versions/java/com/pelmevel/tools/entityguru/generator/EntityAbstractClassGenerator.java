/*
 * Writes the abstract <Class>Base Java source for an entity, which extends a chosen superclass and
 * implements Cloneable, the entity's I<Class> bean interface and IObjectSize. generate runs one
 * fixed sequence: it starts the class, then writes the table code and name, constants, attribute
 * accessors, non-virtual relationships, XML, metadata, clone and size members, then CRUD members
 * unless the entity is a view, and finally closes the class body and the stream. Many helpers
 * defined here print only abstract signatures; those that write bodies are the
 * subclass-dispatching readXML, getAttributeType, clone and the DB operations that reset the
 * home's cache. Any failure is rethrown as YFCException tagged with the table name.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Iterator;

/**
 * Creates a Java class that implements a specific table.
 *
 */

public class EntityAbstractClassGenerator extends EntityClassGenerator {
    /**
     * Creates a new EntityAbstractClassGenerator that generates support classes
     * for anEntity.
     *
     * @param gen repository that includes anEntity
     * @param anEntity entity to generate classes for.
     */
    public EntityAbstractClassGenerator(EntityRepository gen, Entity anEntity) {
        super(gen, anEntity);
    }

    /**
     * Generates all the code required for an Entity Base class.
     *
     * @throws IOException if file writing failure occurs.
     */
    public void generate() throws IOException {
        try {
            String superClass = entity.getSuperclass();
            if (YFCCommon.isVoid(superClass)) {
                superClass = entityRepository.getEntitySuperClass();
            }

            superClass = (superClass == null) ? "YFCEntity" : superClass;
            // The superclass falls back from the entity's own value to the repository-wide one,
            // and a null repository value becomes YFCEntity. For class name Order this emits
            // OrderBase, which implements com.pelmevel.shared.dbbean.IOrder, the interface
            // EntityBeanGenerator writes.
            startJavaClass(entity.getClassName() + "Base", superClass,
                               new String[] {
                               "Cloneable", "com.pelmevel.shared.dbbean." +
                               "I" + entity.getClassName(), "IObjectSize"}, true,
                           entity.isSubclass());

            out.tab();

            ////////////
            // Constants
            ////////////

            out.println("public static  String getTableCode() { return \"" +
                        entity.getTableCode() + "\"; }");

            // The table code is emitted as a static method and the table name as an instance
            // method, and both return literals fixed when the source is generated.
            out.println("public String getTableName() { return \"" +
                        entity.getTableName() + "\"; }");

            generateConstants();
            /////////////
            // Attributes
            /////////////
            Attribute attribute;
            // Each attribute yields one abstract getter and setter pair, and the abstract
            // getPrimaryKey is written right after the last attribute.
            for (Iterator attributeIter = entity.attributeIterator(); attributeIter
                    .hasNext(); ) {
                attribute = (Attribute) attributeIter.next();
                generateAttribute(attribute);
            }
            generateGetPrimaryKey();
            /////////////////////
            // Relationship Logic
            /////////////////////

            RelationShip rs;
            for (Iterator relationShipIter = entity.relationShipIterator();
                         relationShipIter.hasNext(); ) {
                rs = (RelationShip) relationShipIter.next();
                // Virtual relationships get no members here, just as in the bean interface.
                if (rs.isVirtual()) {
                    continue;
                }
                generateRelationShip(rs);
            }

            ////////////////////
            // setAttributesXML functionality
            ////////////////////
            generateSetAttributeXML();
            generateSetAttributeExtendedXML();
            generateSetAttribute();
            generateExtendedElementXMLMethods();
            generateGetXML();
            generateReadXML();
            generateRelationShipReadXMLMethods();
            generateGetSetAttrForXMLName();
            ////////////////////
            // MetaData functionality
            ////////////////////
            generateGetAttributeType();

            ////////////////////
            // Other functionality
            ////////////////////
            generateClone();
            generateGetObjectSize();

            // Views get none of the update, insert, delete, validation, purge, restore or hangoff
            // members, so their Base class declares no write operations.
            if (!entity.isView()) {
                ////////////////////////
                // CRUD (New Impl) style
                ////////////////////////
                generateUpdate();
                generateInsert();
                generateDelete();
                generateDeleteValidate();
                generatePurgeCode();
                generateRestoreCode();
                generateHasHangoffChanged();
            }
            generateStringInterns();
            // This undoes the tab opened after startJavaClass so the closing brace sits at class
            // level, and closing the stream ends the file.
            getToolStream().untab();
            getToolStream().println("}");

            getToolStream().close();
        } catch (Exception e) {

            // The wrapper keeps the original exception as its cause and records the table name
            // under "ErrorGeneratingFor ", so callers can tell which entity failed.
            YFCException yex = new YFCException(e);
            yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
            throw yex;
        }
    }

    private void generateStringInterns() {
      out.println("public abstract void internStrings();");
    }

    private void generateRecordFilter() {
      out.println("public abstract " + entity.getClassName() + " applyRecordFilter(YFCDBContext yfcdbcontext, " + entity.getClassName() + " anObject);");
    }

    private void generateGetPrimaryKey() {
        out.println("public abstract String getPrimaryKey();");
    }

    private String getJavaType(Attribute attribute) {
        String javaType = attribute.getJavaType();

        // For example, an entity with no module and a YDate attribute named X gets YTimestamp
        // getX() and setX(YTimestamp aValue); if any module is set, both stay YDate.
        if ("YDate".equals(javaType) && (YFCCommon.isVoid(entity.getModule()))) {
            // the 'standard' module allows YDate to be mapped to YTimestamp for
            // backwards compatibility.  all the other modules should always generate
            // YDate for a YDate column type.
            javaType = "YTimestamp";
        }

        return javaType;
    }

    private void generateAttribute(Attribute attribute) {
        String name = attribute.getName();
        String javaType = getJavaType(attribute);
        // For an attribute OrderNo of type String this prints the tab-separated "public abstract
        // String getOrderNo();" and a setter that takes String aValue.
        out.println("public\tabstract\t" + javaType + "\tget" + name + "();");
        out.println("public\tabstract\tvoid\tset" + name + "(" + javaType +
                    "\taValue);");
    }

    private void generateSetAttributeXML() {
        out.println(

                "public abstract void setAttributes(YFCElement element);");
    }

    private void generateSetAttributeExtendedXML() {
        out.println("public abstract void setExtendedAttributes(YFCElement element);");
    }

    private void generateSetAttribute() {
        out.println(

                "public abstract void copyFrom(" + entity.getClassName() +
                "Base other);");

    }

    private void generateReadXML() {
        // Reading XML is split into a concrete abstractEntityReadXML, which dispatches to
        // subclasses, and an abstract customReadXML hook.
        generateAbstractEntityReadXML();

        out.println(

                "public abstract void customReadXML(YFCElement element);");

    }

    private void generateAbstractEntityReadXML() {
        out.println(

                "public " + entity.getClassName() + " abstractEntityReadXML(YFCElement element) {");
        out.tab();
        Iterator iter = entity.subclassIterator();
        // With no subclasses the method body is only the throw, so every call to the generated
        // method fails.
        if (!iter.hasNext()) {
            out.println(

                    "throw new YFCException(\"In abstract entitys readXML. Instance is not matching anu subclass\" + this.getClass().getName());");
            out.untab();
            out.println("}");
            return;
        }
        // firstSubclass makes only the second and later tests print "else" first, which builds a
        // single if / else if chain; for subclasses A then B the output is "if(this instanceof A)
        // {...}", "else", "if(this instanceof B) {...}", followed by the final else.
        boolean firstSubclass = true;
        while (iter.hasNext()) {
            Entity subclass = (Entity) iter.next();
            spurtDelegateToSubclassReadXML(subclass, firstSubclass);
            firstSubclass = false;
        }
        // The trailing else throws when this object matches none of the listed subclasses, so the
        // generated method never reaches its end without a return.
        out.println("else {");
        out.println(

                "throw new YFCException(\"In abstract entitys readXML. Instance is not matching anu subclass\" + this.getClass().getName());");
        out.println("}");
        out.untab();
        out.println("}");
    }

    private void spurtDelegateToSubclassReadXML(Entity subclass, boolean firstSubclass) {
        if (!firstSubclass) {
            out.println("else");
        }
        out.println("if(" + "this instanceof " + subclass.getClassName() + ") {");
        // Each branch casts this to the subclass and returns what that subclass's readXML gives
        // for the same element.
        out.println("\t return ((" + subclass.getClassName() + ")this).readXML(element);");

        out.println("}");
    }

    private void generateGetSetAttrForXMLName() {
        out.println(

                "public abstract Object getAttrForXMLName(String attrName);");
        out.println(

                "public abstract void setAttrForXMLName(String attrName , Object o);");
    }

    private void generateDbOperationFunction
            (String operation) {
      out.println(1);
      // The method written here is concrete, and its whole body resets the cache of the
      // <Class>DBHome singleton for this object's DB context; for "insert" on class Order it
      // prints "public void insert() {" and then
      // "OrderDBHome.getInstance().resetCache(getDBContext());".
      out.println("public void " + operation + "() {");
      out.tab();
      out.println(entity.getClassName() + "DBHome.getInstance().resetCache(getDBContext());");
      out.untab();
      out.println("}");

    }

    private void generateInsert() {
       generateDbOperationFunction("insert");
       // insert and insertNoKeyGen get the same cache-resetting body.
       generateDbOperationFunction("insertNoKeyGen");
    }

    private void generateDbOperationFunctionForDeleteRecursive() {
      out.println("public abstract void deleteRecursive();");
    }

    private void generateDelete() {
       // deleteRecursive stays abstract, while deleteNoCheck and delete get the cache-resetting
       // body; generateUpdate below gives that body to all three of its variants.
       generateDbOperationFunctionForDeleteRecursive();
       generateDbOperationFunction("deleteNoCheck");
       generateDbOperationFunction("delete");
    }

    private void generateUpdate() {

       generateDbOperationFunction("update");
       generateDbOperationFunction("updateRecursive");
       generateDbOperationFunction("updateNoCheck");
    }

    private void generateClone() {
        // History entities get no clone method from here; all other entities get one that calls
        // super.clone() and returns null if CloneNotSupportedException is raised.
        if (!entity.isHistory()) {
            out.println(

                    "public Object  clone() {");
            out.tab();
            out.println(

                    "try {");
            out.tab();
            out.println(

                    "return super.clone();");
            out.untab();
            out.println(

                    "} catch (CloneNotSupportedException ex) {");
            out.tab();
            out.println(

                    "return null;");
            out.untab();
            out.println(

                    "}");
            out.untab();
            out.println(

                    "}");
        }
    }

    private void generateGetAttributeType() {
        out.println("public static  Class   getAttributeType(String attrName) {");
        out.tab();
        Attribute attr;
        // Each attribute adds one if test on its XML name, and a name that matches none of them
        // reaches return null; an extended attribute whose XML name is Foo is matched as
        // "Extn_Foo".
        for (Iterator attrIter = entity.attributeIterator(); attrIter.hasNext(); ) {
            attr = (Attribute) attrIter.next();
            String type = attr.getJavaType();
            String name = attr.getName();
            String xmlName = attr.getXMLName();
            if (attr.isExtended()) {
                xmlName = "Extn_"+xmlName;
            }
            out.println("if (\"" + xmlName + "\".equals(attrName))");
            out.tab();
            // long and double map to their wrapper classes, and any other type is printed as
            // "<type>.class" from the raw attribute type, so a YDate attribute in an entity with
            // no module returns YDate.class here even though its getter uses YTimestamp.
            if (type.equals("long")) {
                out.println("return Long.class;");
            } else if (type.equals("double")) {
                out.println("return Double.class;");
            } else {
                out.println("return " + type + ".class;");
            }
            out.untab();
        }
        out.untab();
        out.println("return null;");
        out.println("}");
    }

    private void generateDeleteValidate() {

        ToolStream ts = getToolStream();
        ts.println(

                "public\tabstract\tvoid\tvalidateDelete() throws YFCDBException ;");
    }

    private void generatePurgeCode() {
        out.println(

                "public abstract void purge(YFCDocument  doc, YFCElement retVal);");
    }

    private void generateRestoreCode() {
        out.println(

                "public abstract void restore();");
    }

    private void generateHasHangoffChanged() {
        out.println();
        out.println(

                "public abstract boolean hasAnyHangoffChanged();");
    }

    protected void generateGetBaseCopy() {
        // Not needed in Abstract Class
    }

    private void generateGetObjectSize() {
        out.println("public abstract int getObjectSize();");
    }

}
