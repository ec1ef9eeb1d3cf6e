/*
 * Ant task, also runnable from the command line through main, that adapts generated JAX-WS client
 * sources for one bean. It finds the bean and service Java files under inputDir. It then rewrites
 * the service file in place so its WSDL location and URL point at serverURL/beanName?WSDL and,
 * unless suppressed, it declares a handler chain. Finally it writes a beanNameSample.java beside
 * the bean file, with one test method per bean method. The sample step loads the service and bean
 * classes by reflection, so they must already be compiled and on the classpath. initialize must
 * run first, as execute does, because it fills the path and class-name fields the later steps
 * read.
 */
package com.pelmevel.tools.ant;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.tools.util.ToolStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class JaxwsJavaURLRewriter extends Task {

	private String inputDir = "";
	private String useoldformat = "";
	private String serverURL = "";
	private String beanName = "";
	private String xbeanNamespace = "";
	/**
	 * Never changed in the shown code, so execute always writes the sample.
	 */
	private boolean generateTestCode = true;
	private String _serviceClassName; // name of the service class
	private String _methodNameOfGetBeanPortMethod; // name of the method that gets the bean
	private String _serviceClassJavaFilePath = "";
	private String _beanClassJavaFilePath = "";
	private String _beanClassName = "";
	private String suppressJaxwsHandlers = "false";

	/**
	 * For any option the map lacks, get yields null, which replaces the field default. execute is
	 * then called directly instead of through Ant.
	 */
	public static void main(String[] args) {
		JaxwsJavaURLRewriter jjur = new JaxwsJavaURLRewriter();

		ArgumentParser argParser = new ArgumentParser(args);
		Map<String, String> options = argParser.getOptions();

		jjur.inputDir = (String) options.get("inputdir");
		jjur.serverURL = (String) options.get("serverurl");
		jjur.beanName = (String) options.get("beanname");
		jjur.xbeanNamespace = (String) options.get("xbeanNamespace");
		jjur.useoldformat = (String) options.get("useoldformat");
		jjur.suppressJaxwsHandlers = (String) options.get("suppressjaxwshandlers");

		jjur.execute();
	}

	/**
	 * Example with beanName OrderService: the bean file is looked for as Order.java, then
	 * OrderService.java. The service file is looked for as OrderServiceService.java, then
	 * OrderService_Service.java, then OrderService.java. The 7 characters cut are the length of
	 * Service. Each search is recursive and takes the first match, and class names are the found
	 * file names minus .java.
	 */
	public void initialize() {
		File inputDirFile = new File(inputDir);
		if ((inputDirFile != null) && (inputDirFile.exists()) && (inputDirFile.isDirectory())) {
			String beanNameSearchString = beanName;
			if (beanName.endsWith("Service")) {
				beanNameSearchString = beanNameSearchString.substring(0, beanNameSearchString.length() - 7);
			}

			// Locate the bean and service java files
			_beanClassJavaFilePath = getPathToFile(beanNameSearchString + ".java", inputDirFile);
			if (_beanClassJavaFilePath == null) {
				_beanClassJavaFilePath = getPathToFile(beanName + ".java", inputDirFile);
			}

			_serviceClassJavaFilePath = getPathToFile(beanName + "Service.java", inputDirFile);

			if (_serviceClassJavaFilePath == null) {
				_serviceClassJavaFilePath = getPathToFile(beanName + "_Service.java", inputDirFile);
			}
			if (_serviceClassJavaFilePath == null) {
				_serviceClassJavaFilePath = getPathToFile(beanName + ".java", inputDirFile);
			}
			// If either file is missing, the task stops before anything is rewritten.
			if ((_serviceClassJavaFilePath == null) || (_beanClassJavaFilePath == null)) {
				throw new BuildException(G11N.getString("resources/afc", "Unable to proceed. No java file for {1} under {2}",
						new Object[] { beanName, inputDir }));
			}

			int lastSlash = _serviceClassJavaFilePath.lastIndexOf(File.separator) + 1;
			_serviceClassName = _serviceClassJavaFilePath.substring(lastSlash);
			_serviceClassName = _serviceClassName.substring(0, _serviceClassName.lastIndexOf(".java"));

			lastSlash = _beanClassJavaFilePath.lastIndexOf(File.separator) + 1;
			_beanClassName = _beanClassJavaFilePath.substring(lastSlash);
			_beanClassName = _beanClassName.substring(0, _beanClassName.lastIndexOf(".java"));

			G11N.printString("resources/afc", "Service Class:{1}", new Object[] { _serviceClassName });
			G11N.printString("resources/afc", "Service Java File:{1}", new Object[] { _serviceClassJavaFilePath });
			G11N.printString("resources/afc", "Bean Class:{1}", new Object[] { _beanClassName });
			G11N.printString("resources/afc", "Bean Java File:{1}", new Object[] { _beanClassJavaFilePath });
		} else {
			throw new BuildException(G11N.getString("resources/afc", "Invalid input directory : ") + inputDir);
		}
	}

	/**
	 * The service file is rewritten before the sample is written. A failure during the rewrite
	 * throws, so no sample is produced.
	 */
	public void execute() {
		initialize();
		processJavaServiceFile();
		if (generateTestCode) {
			G11N.printString("resources/afc", "Generating test code for {1}", new Object[] { _serviceClassName });
			writeSampleCode();
		}
	}

	private void writeSampleCode() throws BuildException {
		ToolStream out = null;
		try {
			// The console user and password come from these system properties, falling back to
			// built-in defaults, and are written as string literals into the generated sample.
			String consoleUserName = System.getProperty("CONSOLE_USER", "admin");
			String consolePassword = System.getProperty("CONSOLE_PWD", "password");

			String packageName = getPackageNameFromBeanFile(_beanClassJavaFilePath);

			Class<?> serviceClass = Class.forName(packageName + "." + this._serviceClassName);

			// The port getter is the no-argument method whose return type is the bean class. If
			// several match, the last one met in getDeclaredMethods order wins, and that order is
			// not fixed.
			Method[] serviceClassMethods = serviceClass.getDeclaredMethods();
			String envTypeName = null;
			for (Method method : serviceClassMethods) {
				Class<?> returnType = method.getReturnType();
				String returnTypeName = returnType.getName();

				if ((packageName + "." + _beanClassName).equals(returnTypeName)) {
					if (method.getParameterTypes().length == 0) {
						_methodNameOfGetBeanPortMethod = method.getName();
					}
				}
			}
			String parentPath = new File(_beanClassJavaFilePath).getParent();
			// The sample goes into the bean file's directory as beanNameSample.java; PrintWriter
			// truncates any existing file of that name.
			out = new ToolStream(new PrintWriter(parentPath + File.separator + new File(beanName + "Sample.java").getName()));

			out.println("package " + packageName + ";");
			out.println();
			out.println("public class " + beanName + "Sample { ");
			out.println();
			out.tab();

			// Chooses the type of the static _env field. useoldformat true, in any case, declares
			// an XBeanWSEnv from the bean package; otherwise _env is a YFSEnvironment whose
			// package contains xbeanNamespace.
			if ("true".equalsIgnoreCase(useoldformat)) {
				System.out.println("useoldformat : " + useoldformat);
				out.println("static " + packageName + ".XBeanWSEnv _env = new " + packageName + ".XBeanWSEnv();");
			} else {
				if (!xbeanNamespace.equals("documentation")) {
					out.println(
							"static com.obbenor." + xbeanNamespace + ".yfs.createenvironment.input.YFSEnvironment _env = new com.obbenor."
									+ xbeanNamespace
									+ ".yfs.createenvironment.input.YFSEnvironment();");
				} else {
					out.println("static com.obbenor.documentation.yfs.createenvironment.input.YFSEnvironment _env = new com.obbenor.documentation.yfs.createenvironment.input.YFSEnvironment();");
				}
			}

			out.println("static " + packageName + "." + this._serviceClassName + " bs = new " + packageName + "." + this._serviceClassName + "();");
			out.println("static " + packageName + "." + _beanClassName + " b = bs." + _methodNameOfGetBeanPortMethod + "();");

			out.println();

			// One test method is written per declared bean method. The second parameter type
			// becomes the created input, and the first parameter slot receives _env in the
			// generated call. Login request types get the console credentials set, and login
			// result types have their user token printed and stored on _env.
			Class<?> beanClass = Class.forName(packageName + "." + this._beanClassName);
			Method[] beanClassMethods = beanClass.getDeclaredMethods();
			for (Method method : beanClassMethods) {
				Class<?> returnType = method.getReturnType();
				if (returnType != null) {
					String returnTypeName = method.getReturnType().getName();
					Class<?>[] paramClasses = method.getParameterTypes();
					// the second input param, ignoring the _env object
					String inputParamTypeName = paramClasses[1].getName();

					out.println("public void test" + method.getName() + "() {");
					out.tab();
					out.println("try {");
					out.tab();

					out.println(inputParamTypeName + " input = new " + inputParamTypeName + "();");

					if (inputParamTypeName.indexOf(".login.") != -1) {
						G11N.printString("resources/afc", "The input parameter that matches is:{1}", new Object[] { inputParamTypeName });
						out.println("input.setLoginID(\"" + consoleUserName + "\");");
						out.println("input.setPassword(\"" + consolePassword + "\");");
					} else {
						out.println("/* Insert custom code here to set values on the input object.  */");
					}

					// Void methods are called without assigning an output variable.
					if ("void".equals(returnTypeName)) {
						out.println("b." + method.getName() + "(_env,input);");
					} else {
						out.println(returnTypeName + " output = b." + method.getName() + "(_env,input);");
					}

					if (returnTypeName.indexOf(".login.") != -1) {
						out.println("String token = output.getUserToken();");
						out.println("System.out.println(token);");
						out.println("_env.setTokenId(token);");
					} else {
						out.println("/* Insert custom code here to work with the output object.  */");
					}

					out.untab();
					out.println("} catch (Exception e ) {");
					out.tab();
					out.println("e.printStackTrace();");
					out.untab();
					out.println("}");
					out.untab();
					out.println("}");
				}
			}

			out.println("public static void main(String[] args) throws Exception {");
			out.tab();
			out.println(beanName + "Sample t = new " + beanName + "Sample();");
			out.println("_env.setPassword(\"" + consolePassword + "\");");
			out.println("_env.setUserId(\"" + consoleUserName + "\");");
			out.println();

			// The generated main sets the environment credentials, then calls the test methods in
			// the same order they were written.
			for (Method method : beanClassMethods) {
				out.println("t.test" + method.getName() + "();");
			}

			out.untab();
			out.println("}");
			out.untab();
			out.println("}");

			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A sample left partial fails the build; a service class that cannot be loaded
			// only skips the sample.
			if (out != null) {
				out.close();
				throw new BuildException(e);
			}
		}
	}

	/**
	 * Returns the text after the first line containing package. The line is trimmed, its first 8
	 * characters (package and a space) removed and its last character (the semicolon) dropped, so
	 * "package a.b.c;" gives a.b.c. Returns null when no line matches.
	 */
	private String getPackageNameFromBeanFile(String pathToFile) {
		String returnValue = null;
		BufferedReader rdr = null;
		try {
			File javaFile = new File(pathToFile);
			rdr = new BufferedReader(new FileReader(javaFile));
			while (rdr.ready()) {
				String nextLine = rdr.readLine();
				int beginning = nextLine.indexOf("package");
				if (beginning != -1) {
					nextLine = nextLine.trim().substring(8);
					return nextLine.substring(0, nextLine.length() - 1);
				}
			}
		} catch (Exception e) {
			throw new BuildException(e);
		} finally {
			if (rdr != null)
				try { rdr.close(); } catch (IOException e) { }
		}
		return returnValue;
	}

	private void processJavaServiceFile() throws BuildException {
		BufferedReader rdr = null;
		Writer fileWriter = null;
		try {
			File javaFile = new File(_serviceClassJavaFilePath);
			StringBuffer newFileContents = new StringBuffer();
			rdr = new BufferedReader(new FileReader(javaFile));
			boolean importDone = false;

			while (rdr.ready()) {

				String nextLine = rdr.readLine();
				if (nextLine.startsWith("@WebServiceClient")) {
					nextLine = nextLine.replaceAll("wsdlLocation.*\".*\"", "wsdlLocation = \"" + serverURL + "/" + beanName + "?WSDL\"");

					if (!Utils.isTrue(suppressJaxwsHandlers)) {
						nextLine = nextLine + ("\n@HandlerChain(file=\"" + beanName + "Handlers.xml\")");
					}
				} else if (nextLine.trim().startsWith("@WebEndpoint")) {
					// @WebEndpoint lines are kept unchanged
				} else if (nextLine.contains("url = new URL")) {
					// The greedy pattern replaces everything from the first ( to the last ) on the
					// line, so the URL constructor gets the new WSDL address as its only argument.
					nextLine = nextLine.replaceAll("\\(.*\\)", "(\"" + serverURL + "/" + beanName + "?WSDL\")");
				} else if (nextLine.trim().startsWith("logger.warning(\"Failed to create URL for the wsdl Location:")) {
					nextLine = nextLine.replaceAll("\\(.*\\)", "(\"Failed to create URL for the wsdl Location:  " + serverURL + "/" + beanName + "?WSDL\")");
					System.out.println("");
				} else if (nextLine.startsWith("import ")) {
					nextLine = nextLine + "\nimport javax.jws.HandlerChain;";
					importDone = true;
				}

				newFileContents.append(nextLine + "\n");
			}

			// The writer opens only after the whole file has been read, so a read error leaves the
			// original file unchanged.
			fileWriter = new FileWriter(javaFile);
			fileWriter.write(newFileContents.toString());
			fileWriter.flush();
			fileWriter.close();

		} catch (Exception e) {
			throw new BuildException(e);
		} finally {
			if (rdr != null)
				try { rdr.close(); } catch (IOException e) { }
			if (fileWriter != null)
				try { fileWriter.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Depth-first search in listFiles order, which the platform does not fix. It descends into
	 * each directory as it is met and returns the absolute path of the first file whose name
	 * equals fileToFind, or null if none matches. A start path that does not exist throws instead.
	 */
	private String getPathToFile(String fileToFind, File startFile) {
		String returnValue = null;
		if ((startFile != null) && (startFile.exists())) {
			File[] files = startFile.listFiles();
			for (File file : files) {
				String fileName = file.getName();
				if (file.isDirectory()) {
					returnValue = getPathToFile(fileToFind, file);
					if (returnValue != null) {
						return returnValue;
					}
				} else {
					if (fileToFind.equals(fileName)) {
						return file.getAbsolutePath();
					}
				}
			}
		} else {
			throw new BuildException(G11N.getString("resources/afc", "Unable to proceed.") + " " + startFile.getName()
					+ G11N.getString("resources/afc", "is not a valid path."));
		}

		return returnValue;
	}

	/**
	 * Ant passes a File resolved against the project base directory; only its path string is kept.
	 */
	public void setInputdir(File inputDir) {
		this.inputDir = inputDir.getPath();
	}

	public void setServerurl(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setBeanname(String beanName) {
		this.beanName = beanName;
	}

	public void setXbeanNamespace(String xbeanNamespace) {
		this.xbeanNamespace = xbeanNamespace;
	}

	public void setUseoldformat(String useoldformat) {
		this.useoldformat = useoldformat;
	}

	public void setSuppressJaxwsHandlers(String suppressJaxwsHandlers) {
		this.suppressJaxwsHandlers = suppressJaxwsHandlers;
	}

	public String getSuppressJaxwsHandlers() {
		return suppressJaxwsHandlers;
	}
}
