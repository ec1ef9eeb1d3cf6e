/*
 * Generates one Java interface source file per entity from the repository's model. generate()
 * works out the target path, creates missing directories, opens a DeferredToolStream and hands it
 * to the superclass with setToolStream. It then writes the package, imports and a Javadoc header
 * through that stream. Next it emits a getter/setter pair for each attribute and accessors for
 * each non-virtual relationship, writing through the inherited out field. The private helpers are
 * reached only from generate(), after the stream has been set, and the stream is closed once the
 * closing brace is written.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.DeferredToolStream;
import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Writes the interface I<ClassName> for one entity into the com.pelmevel.shared.dbbean package under
 * the base directory. It declares a getter and setter for every attribute and getters for the
 * non-virtual relationships.
 */
public class EntityBeanGenerator extends EntityGenerator {

   /**
    * Kept here as well as being passed to the superclass, because relationship generation looks up
    * related entities by name in this repository.
    */
   EntityRepository entityRepository=null;
   Entity           entity          =null;

   private String baseDir = null;

   public void setBaseDir(String dir) {
      this.baseDir = dir;
   }
   /**
    * setBaseDir must be called first, or the path starts with the text "null". For example, base
    * "gen" and class "Order" give gen/com/pelmevel/shared/dbbean/IOrder.java, with File.separator
    * between the parts.
    */
   private String getBeanFileName(String pClassName) {
	   // Parts are joined with File.separator, so the same model yields platform-specific paths.
	   StringBuffer toReturn = new StringBuffer();
	   toReturn.append(this.baseDir).append(File.separator);
	   toReturn.append("com").append(File.separator);
	   toReturn.append("pelmevel").append(File.separator);
	   toReturn.append("shared").append(File.separator);
       toReturn.append("dbbean").append(File.separator);
       toReturn.append('I').append(pClassName).append(".java");
	   return toReturn.toString();
   }

   /**
    * The constructor opens no file; nothing is written until generate() is called.
    */
   public EntityBeanGenerator(EntityRepository er, Entity e) {

	   super(er);
      entityRepository = er;
      entity = e;

   }

   public void generate() {

	   try {
		   String entClsName = entity.getClassName();
		   String dbiFileName = getBeanFileName(entClsName);

		   File beanFile = new File(dbiFileName);
		   // The dbbean directory is created together with any missing parent directories.
		   if(!beanFile.getParentFile().exists())
		   {beanFile.getParentFile().mkdirs(); }

           // The same stream is written directly as ts for the header and through getToolStream()
           // and out later, so all output lands in one file.
           ToolStream ts = new DeferredToolStream(beanFile);
           setToolStream(ts);

           ts.println("package com.pelmevel.shared.dbbean;");
           ts.println();
           ts.println("import com.pelmevel.yfc.date.YTimestamp;");
           ts.println("import com.pelmevel.yfc.date.YDate;");
           ts.println("import com.pelmevel.yfc.date.YTime;");
           ts.println("import java.io.InputStream;");
           ts.println("import java.util.List;");
           ts.println();
           ts.println("/**");
           ts.println(" * " + entity.getDescription());
           // The table line is omitted when the entity has no table code, as for entities with no
           // table of their own.
           if ( entity.getTableCode() != null ) {
           	   ts.println(" * <p>Corresponds to table " + entity.getTableCode());
           }
           if ( entity.isSuperclass() ) {
               ts.println(" * <p>This is a \"superclass\"");
           }
           // A subclass note is written only when the superclass entity also resolves; otherwise
           // no note is written.
           if ( entity.isSubclass() && ( entity.getSuperclassEntity() != null ) ) {
               ts.println(" * <p>This is a \"subclass\" of I" + entity.getSuperclassEntity().getClassName());
           }
           ts.println(" */");
           ts.println("public interface I" + entClsName  + " {");
           // This indent is undone by the untab before the closing brace, so members are nested
           // one level inside the interface.
           ts.tab(); ts.println();

           // Attributes are emitted in iterator order, each as a getter immediately followed by
           // its setter.
           for (Iterator i=entity.attributeIterator(); i.hasNext();) {
               Attribute attribute = (Attribute) i.next();
               generate(attribute);
           }

           Iterator relationShips = entity.relationShipIterator();
           while (relationShips.hasNext())
           {
               RelationShip rs = (RelationShip)relationShips.next();
               // Virtual relationships get no accessor in the interface.
               if(!rs.isVirtual())
             		generate(rs);
           }
           getToolStream().untab();
           getToolStream().println("}");
           getToolStream().close();
	   } catch (Exception e) {
		   // Any failure, including I/O on the deferred stream, is rethrown as a YFCException
		   // carrying the table name for diagnosis.
		   YFCException yex = new YFCException(e);
		   yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
		   throw yex;
	   }
   }

   private void generate(Attribute attribute) throws IOException {

      // Add getter method.
      String name = attribute.getName();
      String javaType = EntityUtils.getJavaType(entity , attribute);

      out.println("/**");
      out.println(" * " + attribute.getDescription());
      if(attribute.isVirtual())
      	out.println(" * <p>This is a virtual attribute");
      else
      	out.println(" * <p>Corresponds to column " + attribute.getColumnName());
      out.println(" * <ul>");
      out.println(" * <li> <strong>DataType</strong>: " + getNiceType(attribute));
      out.println(" * <li> <strong>Nullable</strong>: " + attribute.isNullable());
      out.println(" * <li> <strong>Default Value</strong>: " + attribute.getDefaultValue());
      out.println(" * </ul>");

      if (javaType.startsWith("Y") ) {
         out.println(" * @return Immutable " + javaType +
                     " object. Note modifications may succeed, but cause unexpected results. Modification attempts may throw errors in the future.");
      }

      out.println(" */");

      out.println("public "+ javaType + " get" + name + "();");out.println();

      // Add setter method
      out.println("/**");
      out.println(" * " + attribute.getDescription());
      if(attribute.isVirtual())
      	out.println(" * <p>This is a virtual attribute");
      else
      	out.println(" * <p>Corresponds to column " + attribute.getColumnName());
      out.println(" * <ul>");
      out.println(" * <li> <strong>DataType</strong>: " + getNiceType(attribute));
      out.println(" * <li> <strong>Nullable</strong>: " + attribute.isNullable());
      out.println(" * <li> <strong>Default Value</strong>: " + attribute.getDefaultValue());
      out.println(" * </ul>");
      out.println(" */");

      out.println("public void set"+ name +"(" + javaType + " aValue);");out.println();
   }

   /**
    * Produces "dataType: type (size)" and appends ", decimals" only when there are decimal digits.
    * For example, data type "QTY", type "NUMBER", size 14 and 4 digits give "QTY: NUMBER (14, 4)";
    * with 0 digits the result is "QTY: NUMBER (14)".
    */
   private String getNiceType(Attribute attribute) {
      return attribute.getDataType() +
             ": " + attribute.getType() +
             " (" + attribute.getSize() +
             (attribute.getDecimalDigits()==0?"":", "+attribute.getDecimalDigits()) + ")";
   }

   /**
    * The parent and child checks are separate ifs, so one relationship can add accessors from both
    * sides. On the parent side only one case applies: a bidirectional one-to-many list, then a
    * bidirectional one-to-one object, then a blob InputStream.
    */
   private void generate(RelationShip rs) throws IOException {
      // Parent relationship
      if (isParent(entity, rs)) {
          if ( "Bidirectional".equals(rs.getType()) && rs.getCardinality().equals("OneToMany")) {
              Entity childEntity = entityRepository.getEntity(rs.getEntityName());
              out.println("/**");
              out.println(" * @return Immutable List of I" + childEntity.getClassName() + " children. Note modifications of this list may succeed, but cause unexpected results. Modification attempts may throw errors in the future.");
              out.println(" */");
              // The list is declared as a raw List; its element type appears only in the Javadoc.
              out.println("public List get" + rs.getChildName() + "List();"); out.println();
          } else if((rs.getCardinality().equals("OneToOne")) && ("Bidirectional".equals(rs.getType()))) {
         	  Entity childEntity = entityRepository.getEntity(rs.getEntityName());
              out.println("/**");
              out.println(" * @return Related I" + childEntity.getClassName() + " object");
              out.println(" */");
         	  out.println("public I" + childEntity.getClassName() + " get" + rs.getChildName() + "();");out.println();
          } else if( rs.isBlobReference() ) {
              out.println("/**");
              out.println(" * @return InputStream for reading " + rs.getName() + " blob data");
              out.println(" */");
              out.println("public InputStream get" + rs.getName() + "();"); out.println();
          }
      }

      if (isChild(entity, rs)) {
         Entity fn = entityRepository.getEntity(rs.getForeignEntity());
         // The child-side getter is skipped silently when the foreign entity is not in the
         // repository.
         if ( fn != null ) {
             out.println("/**");
             out.println(" * @return Related I" + fn.getClassName() + " object");
             out.println(" */");
             out.println("public I" + fn.getClassName() + " get" + rs.getName() + "();"); out.println();
         }
      }
   }

}
