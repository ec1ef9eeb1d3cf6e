/*
 * Writes the Java source of one entity's abstract <ClassName>Base class to the inherited output
 * stream. generate prints the class header, table code and name, constants and the DB home
 * accessor. It then prints abstract getters and setters for each attribute, code for every
 * non-virtual relationship, and a series of mostly abstract method declarations. Write operations
 * are emitted only for entities that are not views. Only a few emitted members have bodies:
 * getDBHomeInstance, getAttributeType, abstractEntityReadXML, clone, getNewCopy, and the write
 * operations, which reset the DB home cache. Output is written in call order, so the order of
 * calls in generate is the member order of the generated class, and any failure is rethrown as a
 * YFCException tagged with the table name.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.util.Iterator;

/**
 * This class generates the 'Base' entity classes for each Entity. This has
 * simple accessors for each attribute.
 */
public class EntityAbstractClassGenerator extends EntityClassGenerator {

	public EntityAbstractClassGenerator(EntityRepository gen, Entity anEntity) {
		super(gen, anEntity);
	}

	@Override
	public void generate() throws IOException {
		try{
			// The superclass comes from the entity first, then from the repository default, and
			// finally falls back to YFCEntity. The entity value is replaced when it is void, but
			// the repository value only when it is null.
			String superClass = entity.getSuperclass();
			if (YFCCommon.isVoid(superClass))
				superClass = entityRepository.getEntitySuperClass();
			if (superClass == null) {
				superClass = "YFCEntity";
			}
			// The generated class is named <ClassName>Base and implements the matching
			// com.pelmevel.shared.dbbean interface.
			startJavaClass(entity.getClassName() + "Base", superClass, new String[] { "Cloneable",
					"com.pelmevel.shared.dbbean.I" + entity.getClassName(), "IObjectSize"  }, true);
			// Indents the class body; the matching untab comes just before the closing brace is
			// printed.
			out.tab();
			out.println("public static  String getTableCode() { return \""
					+ entity.getTableCode() + "\"; }");
			out.println("public String getTableName() { return \""
					+ entity.getTableName() + "\"; }");

			generateConstants();

			generateDBHomeInstance();
			Iterator attributeIterator = entity.attributeIterator();
			while (attributeIterator.hasNext()) {
				Attribute attribute = (Attribute) attributeIterator.next();
				generateAttribute(attribute);
			}

			generateGetPrimaryKey();

			Iterator relationShipIterator = entity.relationShipIterator();

			while (relationShipIterator.hasNext()) {

				RelationShip rs = (RelationShip) relationShipIterator.next();

				// Virtual relationships produce no code in the base class.
				if (!rs.isVirtual())
					generateRelationShip(rs);

			}
			generateSetAttributeXML();
			generateSetAttributeExtendedXML();
			generateSetAttribute();
			generateExtendedElementXMLMethods();
			generateGetXML();
			generateReadXML();
			generateRelationShipReadXMLMethods();
			generateGetSetAttrForXMLName();
			generateGetAttributeType();
			generateClone();
			generateGetBaseCopy();
			generateGetObjectSize();

			// Views get no update, insert, delete, purge, restore or hangoff-change methods,
			// because they are not written to directly.
			if (!entity.isView()) {
				generateUpdate();
				generateInsert();
				generateDelete();
				generateDeleteValidate();
				generatePurgeCode();
				generateRestoreCode();
				generateHasHangoffChanged();
			}

			generateStringInterns();
			generateCacheDBHKFieldsMethods();

			// dedent
			getToolStream().untab();

			// spurt class end
			getToolStream().println("}");
			getToolStream().close();
		} catch (Exception e) {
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
		// YDate becomes YTimestamp only when the entity has no module; this applies to the
		// generated accessor signatures.
		if ("YDate".equals(javaType) && YFCCommon.isVoid(entity.getModule())) {
			javaType = "YTimestamp";
		}
		return javaType;
	}

	private void generateAttribute(Attribute attribute) {

		// For attribute Foo of type String, this emits "public abstract String getFoo();" and
		// "public abstract void setFoo(String aValue);".
		String name = attribute.getName();

		String javaType = getJavaType(attribute);

		// Getter Setter
		out.println("public\tabstract\t" + javaType + "\tget" + name + "();");
		out.println("public\tabstract\tvoid\tset" + name + "(" + javaType + "\taValue);");
	}

	private void generateSetAttributeXML() {
		out.println("public abstract void setAttributes(YFCElement element);");
	}

	private void generateSetAttributeExtendedXML() {
		out
				.println("public abstract void setExtendedAttributes(YFCElement element);");
	}

	private void generateSetAttribute() {
		out.println("public abstract void copyFrom(" + entity.getClassName()
				+ "Base other);");
	}

	private void generateReadXML() {
		generateAbstractEntityReadXML();
		out.println("public abstract void customReadXML(YFCElement element);");

	}

	private void generateAbstractEntityReadXML() {

		out
				.println("public " + entity.getClassName()
						+ " abstractEntityReadXML(YFCElement element) {");
		out.tab();
		Iterator iter = entity.subclassIterator();
		// With no subclasses, the generated method body only throws a YFCException naming the
		// runtime class.
		if (!iter.hasNext()) {
			out
					.println("throw new YFCException(\"In abstract entitys readXML. Instance is not matching anu subclass\" + this.getClass().getName());");
			out.untab();
			out.println("}");
			return;
		}

		// The first subclass produces a bare if, and each later one is prefixed with else, so
		// subclasses A and B give "if (this instanceof A) ... else if (this instanceof B) ... else
		// throw".
		boolean firstSubclass = true;
		while (iter.hasNext()) {
			Entity subclass = (Entity) iter.next();
			spurtDelegateToSubclassReadXML(subclass, firstSubclass);
			firstSubclass = false;
		}
		out.println("else {");
		out
				.println("throw new YFCException(\"In abstract entitys readXML. Instance is not matching anu subclass\" + this.getClass().getName());");
		out.println("}");
		out.untab();
		out.println("}");

	}

	private void spurtDelegateToSubclassReadXML(Entity subclass,
			boolean firstSubclass) {
		// The else is printed on its own line just before the next if, which chains it to the
		// previous branch.
		if (!firstSubclass)
			out.println("else");

		out.println("if(this instanceof " + subclass.getClassName() + ") {");
		out.println("\t return (("+subclass.getClassName()+")this).readXML(element);");
		out.println("}");
	}

	private void generateGetSetAttrForXMLName() {
        out.println("public abstract Object getAttrForXMLName(String attrName);");
        out.println("public abstract void setAttrForXMLName(String attrName , Object o);");
	}

	private void generateDbOperationFunction(String operation) {
		out.println(1);
		// Each write operation gets a concrete body that only resets the entity's DB home cache
		// for the current context; for Order, insert becomes "public void insert() {
		// OrderDBHome.getInstance().resetCache(getDBContext()); }".
		out.println("public void " + operation + "() {");
		out.tab();
		out.println(entity.getClassName()	+ "DBHome.getInstance().resetCache(getDBContext());");
		out.untab();
       out.println("}");
     }

	private void generateInsert() {
		generateDbOperationFunction("insert");
		generateDbOperationFunction("insertNoKeyGen");
		generateDbOperationFunction("addToBatchForInsert");
	}
	


	private void generateDbOperationFunctionForDeleteRecursive() {
        out.println("public abstract void deleteRecursive();");
        out.println("public abstract void addToBatchForDeleteRecursive();");
     }

	private void generateDelete() {
		generateDbOperationFunctionForDeleteRecursive();
		generateDbOperationFunction("deleteNoCheck");
		generateDbOperationFunction("addToBatchForDelete");
		generateDbOperationFunction("delete");
	}

	private void generateUpdate() {
		generateDbOperationFunction("update");
		generateDbOperationFunction("updateRecursive");
		generateDbOperationFunction("updateNoCheck");
		generateDbOperationFunction("addToBatch");
		generateDbOperationFunction("addToBatchRecursive");
	}

	private void generateClone() {

		// History entities get no clone override here; the others get a clone that returns null if
		// super.clone throws CloneNotSupportedException.
		if (!entity.isHistory())
		{
			out.println("public Object  clone() {");
			out.tab();
			out.println("try {");
			out.tab();
			out.println("return super.clone();");
			out.untab();
			out.println("} catch (CloneNotSupportedException ex) {");
			out.tab();
			out.println("return null;");
			out.untab();
			out.println("}");
			out.untab();
			out.println("}");
		}
	}

	private void generateDBHomeInstance() {
		out.println(1);
		out.println("@Override");
		out.println("public YFCEntityDBHome getDBHomeInstance() {");
		out.tab();
		out.println("return " + entity.getClassName() + "DBHome.getInstance();");
		out.untab();
		out.println("}");

	}

	private void generateGetAttributeType() {
		out.println("public static  Class   getAttributeType(String attrName) {");

		out.tab();

		Iterator attributeIterator = entity.attributeIterator();

		while (attributeIterator.hasNext()) {

			Attribute attr = (Attribute) attributeIterator.next();
			String type = attr.getJavaType();
			attr.getName();
			String xmlName = attr.getXMLName();

			// Extended attributes are matched by their XML name with an "Extn_" prefix, so XMLName
			// Color is looked up as "Extn_Color".
			if (attr.isExtended())
				xmlName = "Extn_" + xmlName;

			out.println("if (\"" + xmlName + "\".equals(attrName))");

			out.tab();

			// Only long and double are mapped to their wrapper classes. Every other type name is
			// emitted directly as Type.class.
			if (type.equals("long"))
				out.println("return Long.class;");
			else if (type.equals("double"))
				out.println("return Double.class;");
			else
				out.println("return " + type + ".class;");

			out.untab();

		}
		out.untab();
		// A name that matches no attribute makes the generated method return null.
		out.println("return null;");
		out.println("}");

	}

	private void generateDeleteValidate() {
		ToolStream ts = getToolStream();
		ts
				.println("public\tabstract\tvoid\tvalidateDelete() throws YFCDBException ;");
	}

	private void generatePurgeCode() {
		out.println("public abstract void purge(YFCDocument  doc, YFCElement retVal);");
	}

	private void generateRestoreCode() {
		out.println("public abstract void restore();");
	}

	private void generateHasHangoffChanged() {
		out.println();
		out.println("public abstract boolean hasAnyHangoffChanged();");
	}

	@Override
	protected void generateGetBaseCopy() {
		// In the base class, getNewCopy always throws UnsupportedOperationException.
		out.println("public " + entity.getClassName() + " getNewCopy() {");
		out.tab();
		out.println("throw new UnsupportedOperationException();");
		out.untab();
		out.println("}");
	}
	
	private void generateGetObjectSize() {
		out.println("public abstract int getObjectSize();");
	}
	
	private void generateCacheDBHKFieldsMethods() {
		
		// Only cacheable entities get the abstract declarations for unsetting and lazily loading
		// the DBHK fields.
		if (!entity.isCacheable())
			return;
		out.println("protected abstract void unsetDBHKFields();");
		out.println("protected abstract void loadRestIfDBHKFieldsNotSet();");
	}

}
