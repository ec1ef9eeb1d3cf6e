/*
 * Writes the I<Class> Java interface for an entity. The interface opens with a class Javadoc built
 * from the entity's description, table code and superclass or subclass role, then has a documented
 * getter and setter for each attribute and getters for non-virtual relationships. Output goes to a
 * DeferredToolStream on the file from getBeanFileName, registered with setToolStream before the
 * helpers write through out and getToolStream(). Unlike the dbi generator in this package, it does
 * not check whether the file already exists. Errors are rethrown as YFCException carrying the
 * table name.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.DeferredToolStream;
import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * Generates the bean interface (com.pelmevel.shared.dbbean.I&lt;Entity&gt;) for an entity.
 * 
 */
public class EntityBeanGenerator
           extends EntityGenerator {
  
  EntityRepository   entityRepository = null;
  Entity entity = null;
  
  private String baseDir = null;
  
  /**
   * If this is never called, baseDir stays null and StringBuffer writes it as the text null at the
   * start of the path.
   */
  public void setBaseDir(String dir) {
    baseDir = dir;
  }
  
  /**
   * With baseDir src and class Order this gives src/com/pelmevel/shared/dbbean/IOrder.java. The path
   * must match the package declaration printed below.
   */
  private String getBeanFileName(String pClassName) {
    StringBuffer toReturn = new StringBuffer();
    toReturn.append(baseDir).append(File.separator);
    toReturn.append("com").append(File.separator);
    toReturn.append("yantra").append(File.separator);
    toReturn.append("shared").append(File.separator);
    toReturn.append("dbbean").append(File.separator);
    toReturn.append('I').append(pClassName).append(".java");
    return toReturn.toString();
  }
  
  public EntityBeanGenerator(EntityRepository er, Entity e) {
    super(er);
    entityRepository = er;
    entity = e;
  }
  
  /**
   * Call this to allow the EntityGenerator to generate fruity source!
   **/
  public void generate() {
    try {
      String entClsName = entity.getClassName();
      
      String dbiFileName = getBeanFileName(entClsName);
      
      File beanFile = new File(dbiFileName);
      
      // Since the parent dir may not exist, create it
      if(!beanFile.getParentFile().exists()) {
        beanFile.getParentFile().mkdirs();
      }
      
      // DeferredToolStream is given the File itself, whereas the dbi generator wraps a FileWriter
      // in a PrintWriter.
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
      
      /**
        This generated interface provides a set of method headers that allow access
        to data within a base I interface.
      */
      
      ts.println("/**");
      ts.println(" * " + entity.getDescription());
      // The table code line appears only when the code is non-null, and the subclass line needs
      // both the subclass flag and a superclass entity found in the repository, so a subclass
      // whose superclass cannot be resolved gets no subclass note.
      if(entity.getTableCode() != null) {
        ts.println(" * <p>Corresponds to table "+entity.getTableCode());
      }
      if(entity.isSuperclass()) {
        ts.println(" * <p>This is a \"superclass\"");
      }
      if(entity.isSubclass() && entity.getSuperclassEntity() != null ) {
        ts.println(" * <p>This is a \"subclass\" of I" + entity.getSuperclassEntity().getClassName());
      }
      ts.println(" */");
      ts.println("public interface I"+entClsName+" {");
      
      // All members are indented one level inside the interface until the untab before the closing
      // brace.
      ts.tab();
      
      ts.println();
      
      // Generate simple attribute get/setters
      Attribute attribute;
      
      for(Iterator attributeIter = entity.attributeIterator(); attributeIter.hasNext(); ) {
        attribute = (Attribute)attributeIter.next();
        generate(attribute);
      }
      
      RelationShip rs;
      for(Iterator relationShipIter = entity.relationShipIterator(); relationShipIter.hasNext(); ) {
        rs = (RelationShip)relationShipIter.next();
        if ( rs.isVirtual() )
          continue;
        
        generate(rs);
      }
      
      getToolStream().untab();
      getToolStream().println("}");
      
      getToolStream().close();
    }
    catch (Exception e) {
      
      YFCException yex = new YFCException(e);
      yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
      throw yex;
    }
    
  }
  
  private String getJavaType(Attribute attribute) {
    String javaType = attribute.getJavaType();

    // This is the same mapping the abstract Base generator applies, so getter and setter
    // signatures agree between the interface and the Base class.
    if ("YDate".equals(javaType) && (YFCCommon.isVoid(entity.getModule()))) {
      // the 'standard' module allows YDate to be mapped to YTimestamp for
      // backwards compatibility.  all the other modules should always generate
      // YDate for a YDate column type.
      javaType = "YTimestamp";
    }

    return javaType;
  }

  private void generate(Attribute attribute) throws IOException {
    String name = attribute.getName();
    String javaType = getJavaType(attribute);

    out.println("/**");
    out.println(" * " + attribute.getDescription());
    if(attribute.isVirtual()) {
      out.println(" * <p>This is a virtual attribute");
    }
    else {
      out.println(" * <p>Corresponds to column "+attribute.getColumnName());
    }
    out.println(" * <ul>");
    out.println(" * <li> <strong>DataType</strong>: "+getNiceType(attribute));
    out.println(" * <li> <strong>Nullable</strong>: "+attribute.isNullable());
    out.println(" * <li> <strong>Default Value</strong>: "+attribute.getDefaultValue());
    out.println(" * </ul>");
    // Only getters whose type name starts with Y, such as YDate, YTimestamp or YTime, get the
    // immutability note; setter Javadoc never has it.
    if(javaType.startsWith("Y")) {
      out.println(" * @return Immutable "+javaType+" object. Note modifications may succeed, but cause unexpected results. Modification attempts may throw errors in the future.");
    }
    out.println(" */");
    // For name OrderNo of type String the output is "public String getOrderNo();" and, further
    // down, "public void setOrderNo(String aValue);".
    out.println("public "+javaType+" get"+name+"();");
    out.println();
    out.println("/**");
    out.println(" * " + attribute.getDescription());
    if(attribute.isVirtual()) {
      out.println(" * <p>This is a virtual attribute");
    }
    else {
      out.println(" * <p>Corresponds to column "+attribute.getColumnName());
    }
    out.println(" * <ul>");
    out.println(" * <li> <strong>DataType</strong>: "+getNiceType(attribute));
    out.println(" * <li> <strong>Nullable</strong>: "+attribute.isNullable());
    out.println(" * <li> <strong>Default Value</strong>: "+attribute.getDefaultValue());
    out.println(" * </ul>");
    out.println(" */");
    out.println("public void set"+name+"("+javaType+" aValue);");
    out.println();
  }
  
  /**
   * Get a nice type.
   */
  private String getNiceType(Attribute attribute) {
    // The decimal part is left out only when it is zero: data type D, type CHAR, size 40 and 0
    // digits give "D: CHAR (40)", while size 15 with 2 digits gives "D: CHAR (15, 2)".
    return attribute.getDataType() + ": " + attribute.getType() +
        " (" + attribute.getSize() + (attribute.getDecimalDigits() == 0 ? "" : ", " + attribute.getDecimalDigits()) + ")";
  }
  
  
  private void generate(RelationShip rs) throws IOException {
    // One relationship can produce methods on both sides: the parent-side tests below pick at most
    // one of the list, single-object or blob getters, and the child-side test runs independently.
    if(isParent(entity, rs)) {
      // A bidirectional one-to-many relationship yields a raw List getter named
      // get<ChildName>List, whose Javadoc names the child interface.
      if("Bidirectional".equals(rs.getType()) && rs.getCardinality().equals("OneToMany")) {
        // Get the entity we are related to
        Entity childEntity = entityRepository.getEntity(rs.getEntityName());
        out.println("/**");
        out.println(" * @return Immutable List of I"+ childEntity.getClassName()+" children. Note modifications of this list may succeed, but cause unexpected results. Modification attempts may throw errors in the future.");
        out.println(" */");
        out.println("public List get" +rs.getChildName()+ "List();");
        out.println();
      }
      else if(rs.getCardinality().equals("OneToOne") && "Bidirectional".equals(rs.getType())) {
        // Get the entity we are related to
        Entity childEntity = entityRepository.getEntity(rs.getEntityName());
        out.println("/**");
        out.println(" * @return Related I"+childEntity.getClassName()+" object");
        out.println(" */");
        out.println("public I" + childEntity.getClassName() + " get" + rs.getChildName() + "();");
        out.println();
      }
      else if(rs.isBlobReference()) {
        out.println("/**");
        out.println(" * @return InputStream for reading " + rs.getName() + " blob data");
        out.println(" */");
        out.println("public InputStream get" + rs.getName() + "();");
        out.println();
      }
    }
    if(isChild(entity, rs)) {
      Entity fn = entityRepository.getEntity(rs.getForeignEntity());
      // If the foreign entity is not in the repository, no getter is written and no error is
      // raised.
      if(fn != null) {
        out.println("/**");
        out.println(" * @return Related I"+fn.getClassName()+" object");
        out.println(" */");
        out.println("public I" + fn.getClassName() + " get" + rs.getName() + "();");
        out.println();
      }
    }
  }
}
