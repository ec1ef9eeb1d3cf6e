package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class can create a file at baseDir\com\pelmevel\[shared/custom]\dbi\class.java
 * only if none exists. Similarly, it will create a file at baseDir\com\pelmevel\[module]\customdb
 * only if none exists. Essentially this class only generates the dbi file,
 * and the implementation of that same file if it does not exist already.
 *
 */

public class EntityDbiGenerator
        extends EntityGenerator {

  EntityRepository entityRepository = null;
  Entity entity = null;
  String baseDir = null;
  String module = null;

  boolean generateForUpgrade = false;

  public EntityDbiGenerator(EntityRepository gen, Entity anEntity) {
    super(gen);
    entityRepository = gen;
    entity = anEntity;
  }

  public void setUpgrade(boolean flag) {
    generateForUpgrade = flag;
  }

  public boolean isUpgrade() {
    return generateForUpgrade;
  }

  public void setBaseDir(String baseDir) {
    this.baseDir = baseDir;
  }

  public String getBaseDir() {
    return baseDir;
  }

  public void setModule(String module) {
    // In upgrade mode a void module becomes "upgrade". Otherwise the module must be non-null, and
    // it is lowercased for the package and path. setUpgrade must be called first for this mapping
    // to apply.
    if (isUpgrade() && YFCCommon.isVoid(module)) {
      this.module = "upgrade";
    } else {
      this.module = module.toLowerCase();
    }
  }

  public String getModule() {
    return module;
  }

  /**
   * Call this to allow the EntityGenerator to generate fruity source!
   **/
  public void generate() throws IOException {
    try {
      // In upgrade mode, generation only happens when the module resolved to "upgrade".
      if (isUpgrade() && !"upgrade".equals(getModule())) {
        return;
      }

      // DBI files are always generated in com.pelmevel.[custom/shared].dbi
      generatedbi();

      // Generate the impl files in com.pelmevel.[module].customdb
      generatecustomdbimpl();
    } catch (Exception e) {

      YFCException yex = new YFCException(e);
      yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
      throw yex;
    }

  }

  /**
   * With baseDir src, module oms and class Order this gives
   * src/com/pelmevel/oms/customdb/OrderImpl.java.
   */
  protected String getImplFileName(String pClassName) {
    StringBuffer toReturn = new StringBuffer();
    toReturn.append(getBaseDir()).append(File.separator);
    toReturn.append("com").append(File.separator);
    toReturn.append("pelmevel").append(File.separator);
    toReturn.append(getModule()).append(File.separator);
    toReturn.append("customdb").append(File.separator);
    toReturn.append(pClassName).append("Impl.java");
    return toReturn.toString();
  }

  /**
   * Generate the files in customdb
   **/
  protected void generatecustomdbimpl() throws Exception {

    // Superclass entities get no Impl file.
    if (entity.isSuperclass()) {
      return;
    }

    try {
      String abstractValue = "";
      String entClsName = entity.getClassName();
      if(entity.getIsAbstract()){
        abstractValue = " abstract ";
      }
      String implFileName = getImplFileName(entClsName);

      File implFile = new File(implFileName);
      // An existing Impl file is never overwritten, so hand-written code in it survives
      // regeneration.
      if (implFile.exists()) {
        return;
      }

      System.out.println("Generating " + implFileName);

      if (!implFile.getParentFile().exists()) {
        implFile.getParentFile().mkdirs();
      }

      String sShared = getHangOff();

      ToolStream ts = new ToolStream(new PrintWriter(new FileWriter(implFile)));

      // Spew Impls.
      ts.println("package com.pelmevel." + getModule() + ".customdb;");
      ts.println(1);
      ts.println("import com.pelmevel." + sShared + ".dbi." + entClsName + ";");
      ts.println(1);
      // The chain is OrderImpl extends com.pelmevel.<custom|shared>.dbi.Order, which extends
      // com.pelmevel.shared.dbclasses.OrderBase. An abstract entity yields an abstract Impl.
      ts.println("public "+abstractValue+" class " + entClsName + "Impl extends " + entClsName + " { ");
      ts.println(1);
      ts.println("}");

      // Close this impl file
      ts.close();

    } catch (Exception e) {

      YFCException yex = new YFCException(e);
      yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
      throw yex;
    }
  }

  protected String getDbiFileName(String pClassName) {
    StringBuffer toReturn = new StringBuffer();
    toReturn.append(getBaseDir()).append(File.separator);
    toReturn.append("com").append(File.separator);
    toReturn.append("pelmevel").append(File.separator);
    toReturn.append(getHangOff()).append(File.separator);
    toReturn.append("dbi").append(File.separator);
    toReturn.append(pClassName).append(".java");
    return toReturn.toString();
  }

  protected String getHangOff() {
    // Hang-off entities go to the custom packages and all others to shared. The same value is used
    // for both path and import, so they agree.
    return entity.isHangOff() ? "custom" : "shared";
  }


  /**
   * Generate the files in dbi
   **/
  protected void generatedbi() throws Exception {
    try {
      String entClsName = entity.getClassName();

      String sShared = getHangOff();

      String dbiFileName = getDbiFileName(entClsName);

      File dbiFile = new File(dbiFileName);
      // An existing dbi file is left untouched, as with Impl files.
      if (dbiFile.exists()) {
        return;
      }

      if (!dbiFile.getParentFile().exists()) {
        dbiFile.getParentFile().mkdirs();
      }

      ToolStream ts = new ToolStream(new PrintWriter(new FileWriter(dbiFile)));

      // Spew DBI's.
      ts.println("package com.pelmevel." + sShared + ".dbi;");
      ts.println(1);


      ts.println("import com.pelmevel.shared.dbclasses." + entClsName + "Base;");
      // Each Import element of a CustomInterface names a class its methods use.
      for (CustomInterface ci : entity.getCustomInterfaces()) {
        for (Object imp : ci.getImportList()) {
          ts.println("import " + ((YFCElement) imp).getAttribute("Name") + ";");
        }
      }
      ts.println(1);
      String implementsList = "";
      for (CustomInterface ci : entity.getCustomInterfaces()) {
        if (ci.getImplementsList() != null)
          implementsList += (implementsList.length() == 0 ? " implements " : ", ") + ci.getImplementsList();
      }
      ts.println("public abstract class " + entClsName + " extends " + entClsName + "Base" + implementsList + " {");
      ts.println(1);
      for (CustomInterface ci : entity.getCustomInterfaces()) {
        for (Object m : ci.getMethodMap().values()) {
          ts.println("\t" + ((CustomInterfaceMethod) m).toStringForDbiClass());
          ts.println(1);
        }
      }
      ts.println("}");

      // Close this DBI file
      ts.close();

    } catch (Exception e) {

      YFCException yex = new YFCException(e);
      yex.setAttribute("ErrorGeneratingFor ", entity.getTableName());
      throw yex;
    }
  }

}
