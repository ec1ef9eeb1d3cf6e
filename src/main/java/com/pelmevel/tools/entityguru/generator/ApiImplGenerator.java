/*
 * Generates Java source and an XML API list for custom entity APIs from an EntityRepository.
 * generate() runs three passes in a fixed order: the API implementation class, then the
 * initializer class, then the XML file, and each pass walks the repository's entity names with the
 * same hang-off and API-needed filter. The two Java passes share the inherited writer out and this
 * object's className, imports and output directory, resetting them before each startJavaClass
 * call. Generated method names come from getMethodName and API names from getApiName, so the Java
 * and XML outputs agree on naming.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.util.ToolStream;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Writes CustomApiImpl, CustomEntityInitializer and HangOffApiList.xml. Only entities that are
 * both hang-off and API-needed are included.
 */
public class ApiImplGenerator extends EntityGenerator
{
	/**
	 * Reassigned by each Java pass, and also written into the generated logger line, so it must be
	 * set before that line is printed.
	 */
	private String className;
	/**
	 * The same repository handed to the superclass, kept here for entity lookups by name.
	 */
	private EntityRepository er;
	private String baseDir;
	/**
	 * Relative path shared by the initializer and the XML file, appended to baseDir after
	 * File.separator.
	 */
	private static String customFileDirectory = "com/pelmevel/ycp/customEntity";
	/**
	 * Each qualifying entity gets one API per entry, generated in this order.
	 */
	private static String[] sMethods = {"get","list","create","change","delete"};
	/**
	 * Package-private, so only code in this package can create the generator.
	 */
	ApiImplGenerator(EntityRepository gen)
	{
		super(gen);
		er = gen;
	}
	
	/**
	 * Must be called before generate(), because every output path is built from baseDir.
	 */
	public void setBaseDir(String baseDir)
	{
		this.baseDir = baseDir;
	}

	/**
	 * Each pass wraps IOException in YFCException, which is thrown without a throws clause and so
	 * is unchecked, stopping the later passes.
	 */
	public void generate()
	{
		generateApiImpl();
		generateEntityInitilizer();
		generateApiXmlFile();	

	}
		
	private void generateEntityInitilizer()
	{
		List lImport = new ArrayList();
		lImport.add("java.util.*");
		lImport.add("com.pelmevel.yfc.entityapi.YFCEntityApiImpl");
		lImport.add("com.pelmevel.yfc.mdm.YFCModuleInitializer");
		lImport.add("com.pelmevel.shared.dbclasses.*");
		lImport.add("com.pelmevel.ycp.customEntity.*");
		lImport.add("com.pelmevel.shared.dbi.*");
		lImport.add("com.pelmevel.ycp.core.YCPEntityApi");
		lImport.add("com.pelmevel.yfc.log.YFCLogCategory");		
	
		// The customdb import is added only when the repository reports hang-off entities.
		if( er.hangOffExist)
		{
			lImport.add("com.pelmevel.custom.customdb.*");
		}
		// The overload below turns this list into the String array the inherited setImports takes.
		setImports(lImport);
		
		className = "CustomEntityInitializer";
		try
		{
			setOutputDirectory(baseDir + File.separator + customFileDirectory);
			setPackageName("com.pelmevel.ycp.customEntity");
			
			startJavaClass(className, null, new String[] {"YFCModuleInitializer"});
			out.tab();
			// The generated logger is named after the generated class, e.g.
			// CustomEntityInitializer.class.getName().
			out.println("private static YFCLogCategory cat = " + 
						"YFCLogCategory.instance("+className +".class.getName());");
			
			//INITILIZE IMPL			
			generateInitilizeMethod();
			
			// generate entity map
			Set setHOEnties = new HashSet();
			Iterator it = er.getEntityNames().iterator();
			while( it.hasNext())
			{
				String sEntity = (String) it.next();
				Entity entity = er.getEntity(sEntity);
				if( entity.isHangOff() && entity.isApiNeeded()) setHOEnties.add(entity);
			}
			addInEntityMap(setHOEnties);
			// untab and the closing brace end the class body opened by startJavaClass; close
			// finishes this output file.
			out.untab();
			out.println("}");
			out.close();
		}
		catch (IOException e)
		{
			YFCException yex = new YFCException(e, "Error while generating custom api initializer");
			throw yex;
		}
		
	}
	
	private void generateInitilizeMethod()
	{
		// The emitted initialize() calls populateEntityMap, which addInEntityMap emits later in
		// the same class.
		out.println("public void initialize() {");
		out.tab();
		out.println("Map oMap = new HashMap();");
		out.println("populateEntityMap(oMap);");
		// The generated initializer registers APIs only when at least one entity was added.
		out.println("if(oMap.size() > 0) YCPEntityApi.addEntityApis(oMap);");
		out.untab();
		out.println("}");	
	}
		
	private void addInEntityMap(Set setHOEnties)
	{
		out.println("private void populateEntityMap(Map entityMap){");
		out.tab();
		// The generated try covers every put, so one failing DBHome.getInstance() call skips the
		// remaining entities and only prints a stack trace.
		out.println("try\t{");
		out.tab();
		Iterator it = setHOEnties.iterator();
		while(it.hasNext())
		{
			Entity entity = (Entity)it.next();
			// The generated code refers to <ClassName>DBHome and <ClassName>Impl, so those classes
			// must exist for it to compile.
			out.println("entityMap.put(\"" + entity.getXMLName()+"\", " +
					"new YFCEntityApiImpl(" + entity.getClassName()+"DBHome.getInstance(),"+
					entity.getClassName()+"Impl.class) );");
		}
		out.untab();
		out.println("}\tcatch(Exception ex)\t{");
		out.tab();
		out.println("//\tShould not have reached here for any reason... So for now, just printing");
		out.println("// stack trace.");
		out.println("ex.printStackTrace();");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");
	}
		
  private void generateApiXmlFile()
  {
  	
		// Written to the same customEntity directory as the initializer, which generate() produces
		// first.
		String sFilename = "HangOffApiList.xml";
		try {
			File javaFile = new File(new File(baseDir + File.separator + customFileDirectory), sFilename);
			ToolStream ts = new ToolStream(new PrintWriter(new FileWriter(javaFile)));

			// One Api element is added per method type for each qualifying entity, e.g. entity Foo
			// gives five elements: getFoo, getFooList, createFoo, changeFoo and deleteFoo.
			YFCDocument dOut = YFCDocument.createDocument("HangOffApiList");
			YFCElement eRoot = dOut.getDocumentElement();

			Iterator it = er.getEntityNames().iterator();
			while( it.hasNext())
			{
				String sEntity = (String) it.next();
				Entity entity = er.getEntity(sEntity);
				if( entity.isHangOff() && entity.isApiNeeded()){

					for(int i=0;i < sMethods.length;i++){
						YFCElement eApi = getApiElement(dOut, sMethods[i], entity.getXMLName());
						eRoot.appendChild(eApi);	
					}
				}
			}
			// The whole document is written as a single println of the root element's string form.
			ts.println(eRoot.toString());
			ts.close();
		}
		catch (IOException e) {
			YFCException yex = new YFCException(e, "Error while generating apiImpl");
			throw yex;
		}
		
	}
  
  /**
   * ApiName and MethodName are both the method name. Every API routes to CustomApiImpl.
   */
  private YFCElement getApiElement(YFCDocument dOut, String sType, String sEntity){
  	YFCElement eApi = dOut.createElement("Api");
 		// For type list and entity Foo, both ApiName and MethodName become getFooList.
 		String sMethod = getMethodName(sType,sEntity);
  	eApi.setAttribute("ApiName",sMethod);
  	eApi.setAttribute("ClassName","com.pelmevel.custom.api.CustomApiImpl");
  	eApi.setAttribute("MethodName",sMethod);
    return eApi;
  }
	
	private void generateApiImpl(){
		List lImport = new ArrayList();
		lImport.add("org.w3c.dom.Document");
		lImport.add("com.pelmevel.yfc.dom.*");
		lImport.add("com.pelmevel.yfs.japi.*");
		lImport.add("com.pelmevel.shared.ycp.*");
		lImport.add("com.pelmevel.ycp.core.*");
		lImport.add("com.pelmevel.yfc.log.YFCLogCategory");	
		setImports(lImport);	
		className = "CustomApiImpl";
	
		try
		{
			String customClassName = "com/pelmevel/custom/api";
			setOutputDirectory(baseDir + File.separator + customClassName); 
			setPackageName("com.pelmevel.custom.api");
			
			// Unlike the initializer, CustomApiImpl is started with no interfaces.
			startJavaClass(className, null, null);
			out.tab();
			out.println("private static YFCLogCategory cat = " + 
					"YFCLogCategory.instance("+className +".class.getName());");
			
			// Generated methods follow the order getEntityNames returns, five per qualifying
			// entity, followed by the shared callApi helper.
			Iterator it = er.getEntityNames().iterator();
			while( it.hasNext())
			{
				String sEntity = (String) it.next();
				Entity entity = er.getEntity(sEntity);
				if( entity.isHangOff() && entity.isApiNeeded()){

					for(int i=0;i < sMethods.length;i++){
						generateMethod(sMethods[i],entity.getXMLName());	
					}
				}
			}
			
			generateCallApi();
			out.untab();
			out.println("}");
			out.close();
		}
		catch (IOException e)
		{
			YFCException yex = new YFCException(e,
					"Error while generating apiImpl");
			throw yex;
		}
	}

  /**
   * For entity Foo: "change" gives modifyFoo, and every other type gives type+entity, e.g.
   * createFoo.
   */
  private String getApiName(String sType, String sEntity){
  	String sApiName = sType + sEntity;
  	if(YFCCommon.equals(sType, "change")){
  		sApiName = "modify"+sEntity;
  	}
  	return sApiName;
  }
  /**
   * For entity Foo: "list" gives getFooList, and every other type gives type+entity, e.g.
   * changeFoo.
   */
  private String getMethodName(String sType, String sEntity){
  	String sTemplate = sType + sEntity;
  	if(YFCCommon.equals(sType, "list")){
  		sTemplate = "get"+sEntity + "List";
  	}
  	return sTemplate;
  }
	/**
	 * For change and entity Foo this emits public Document changeFoo(YFSEnvironment env, Document
	 * inDoc) that returns callApi(env, inDoc, "modifyFoo", "changeFoo"). The API name goes to the
	 * entity invoke and the method name is used as the template name.
	 */
	private void generateMethod(String sType,String sEntity){

		String sApiName = getApiName(sType, sEntity);
		String sMethod = getMethodName(sType, sEntity);

		out.println("public Document "+sMethod+"(YFSEnvironment env, Document inDoc) {");
		out.tab();
		// The generated delete method discards the callApi result and returns null.
		if(YFCCommon.equals(sType, "delete")){
			out.println("callApi(env, inDoc, \""+sApiName+"\", \"" + sMethod + "\" );");
			out.println("return null;");
		}
		else
		{
			out.println("return callApi(env, inDoc, \""+sApiName+"\", \"" + sMethod + "\" );");
		}
		out.untab();
		out.println("}");
		out.println();
	}
	
	private void generateCallApi()
	{
		// In the generated callApi the timer ends in finally, so it is closed even when the call
		// throws.
		out.println("private Document callApi(YFSEnvironment env, Document inDoc, String sApi, String sTemplate)\t{");
		out.tab();
		out.println("try\t{ ");
		out.tab();
		out.println("cat.beginTimer(sApi);");
		// The generated code casts the environment to YFSContext, so callers must pass an
		// environment of that type.
		out.println("YFSContext ctx = (YFSContext)env;");
		out.println("YFCDocument inpDoc = YFCDocument.getDocumentFor(inDoc);");
		// The template named after the method is appended to the input before the entity API is
		// invoked.
		out.println("YCPTemplateManager.getInstance().appendTemplate(ctx, sTemplate ,inpDoc);");
		out.println("YFCDocument outDoc = YCPEntityApi.getInstance().invoke(ctx, sApi ,inpDoc);");
		// A null result from invoke gives null instead of a NullPointerException on getDocument().
		out.println("if(outDoc == null)\t{");
		out.tab();
		out.println("return null;");
		out.untab();
		out.println("}");
		out.println("return outDoc.getDocument();");
		out.untab();
		out.println("}\tfinally\t{");
		out.tab();
		out.println("cat.endTimer(sApi);");
		out.untab();
		out.println("}");
		out.untab();
		out.println("}");		
	}

	/**
	 * Converts the list to an array and passes it to the inherited setImports(String[]).
	 */
	private void setImports(List lImport)
	{
		String[] imports = new String[lImport.size()];
		lImport.toArray(imports);
		setImports(imports);
	}
	

}
