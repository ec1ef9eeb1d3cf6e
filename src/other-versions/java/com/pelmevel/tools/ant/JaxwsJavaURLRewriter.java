/*
 * Rewrites a JAX-WS service client source so its WSDL location points at a given server, and can
 * write a sample client class. initialize finds the bean and service Java files under inputDir by
 * name and derives their class names. processJavaServiceFile then edits the service file in place.
 * writeSampleCode loads both classes by reflection and writes beanName + "Sample.java" beside the
 * bean file. These steps share the derived fields, so initialize must run first, as execute does.
 */
package com.pelmevel.tools.ant;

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

/**
 * Type : Class
 * <p>
 * Usage: Generate the Java File
 */
public class JaxwsJavaURLRewriter extends Task {

	/**
	 * Command-line entry that fills the fields from the inputdir, serverurl and beanname options;
	 * sample generation stays on.
	 */
	public static void main(String args[]) {
		JaxwsJavaURLRewriter jjur = new JaxwsJavaURLRewriter();
		ArgumentParser argParser = new ArgumentParser(args);
		Map<String, String> options = argParser.getOptions();
		jjur.inputDir = options.get("inputdir");
		jjur.serverURL = options.get("serverurl");
		jjur.beanName = options.get("beanname");
		jjur.execute();
	}

	// Start : Declaring the members
	private String inputDir = "";
	private String serverURL = "";
	/**
	 * Drives every file name that is searched for or generated.
	 */
	private String beanName = "";
	private boolean generateTestCode = true;

	/**
	 * Set by initialize from the files it finds; the port getter name is set later in
	 * writeSampleCode.
	 */
	private String _serviceClassName;
	private String _methodNameOfGetBeanPortMethod;
	private String _serviceClassJavaFilePath = "";
	private String _beanClassJavaFilePath = "";
	private String _beanClassName = "";

	// Start : Initialize the members
	public void initialize() {
		File inputDirFile = new File(inputDir);
		if (inputDirFile != null && inputDirFile.exists() && inputDirFile.isDirectory()) {
			// A trailing "Service" (7 characters) is dropped for the bean search: OrderService
			// looks for Order.java first, then OrderService.java.
			String beanNameSearchString = beanName;
			if (beanName.endsWith("Service"))
				beanNameSearchString = beanNameSearchString.substring(0, beanNameSearchString.length() - 7);
			_beanClassJavaFilePath = getPathToFile(beanNameSearchString + ".java", inputDirFile);
			if (_beanClassJavaFilePath == null)
				_beanClassJavaFilePath = getPathToFile(beanName + ".java", inputDirFile);

			// The service file lookup tries B + "Service.java", then B + "_Service.java", then B +
			// ".java", taking the first match of each depth-first search.
			_serviceClassJavaFilePath = getPathToFile(beanName + "Service.java", inputDirFile);
			if (_serviceClassJavaFilePath == null)
				_serviceClassJavaFilePath = getPathToFile(beanName + "_Service.java", inputDirFile);
			if (_serviceClassJavaFilePath == null)
				_serviceClassJavaFilePath = getPathToFile(beanName + ".java", inputDirFile);
			if (_serviceClassJavaFilePath == null || _beanClassJavaFilePath == null)
				throw new BuildException("Unable to proceed.  No java file for " + beanName + " under " + inputDir);

			// Class names are the file names without directory and extension, so a path ending in
			// OrderService.java gives OrderService.
			int lastSlash = _serviceClassJavaFilePath.lastIndexOf(File.separator) + 1;
			_serviceClassName = _serviceClassJavaFilePath.substring(lastSlash);
			_serviceClassName = _serviceClassName.substring(0, _serviceClassName.lastIndexOf(".java"));
			lastSlash = _beanClassJavaFilePath.lastIndexOf(File.separator) + 1;
			_beanClassName = _beanClassJavaFilePath.substring(lastSlash);
			_beanClassName = _beanClassName.substring(0, _beanClassName.lastIndexOf(".java"));

			System.out.println("Service Class: " + _serviceClassName);
			System.out.println("Service Java File: " + _serviceClassJavaFilePath);

			System.out.println("Bean Class: " + _beanClassName);
			System.out.println("Bean Java File: " + _beanClassJavaFilePath);
		} else {
			throw new BuildException("Invalid input directory : " + inputDir);
		}
	}

	// Start : Execute the tasks
	public void execute() {
		initialize();
		processJavaServiceFile();
		if (generateTestCode) {

			System.out.println("Generating test code for " + _serviceClassName);
			writeSampleCode();

		}
	} // End : Execute the tasks

	// Start : Write the sample code
	private void writeSampleCode() throws BuildException {
		String packageName = "";
		String inputParamTypeName = "";
		String returnTypeName = "";
		String parentPath;
		ToolStream out = null;
		Method method;
		Method[] serviceClassMethods;
		Method[] beanClassMethods;
		Class<?> serviceClass;
		Class<?> returnType;
		Class<?> beanClass;
		Class<?> paramClasses[];

		try {
			packageName = getPackageNameFromBeanFile(_beanClassJavaFilePath);
			// Both classes must be compiled and on the classpath, since they are loaded by name.
			serviceClass = Class.forName(packageName + "." + _serviceClassName);
			serviceClassMethods = serviceClass.getDeclaredMethods();

			for (int i = 0; i < serviceClassMethods.length; i++) {
				method = serviceClassMethods[i];
				returnType = method.getReturnType();
				returnTypeName = returnType.getName();

				// The port getter is taken to be a no-argument service method returning the bean
				// class; if several match, the last in getDeclaredMethods order wins.
				if ((packageName + "." + _beanClassName).equals(returnTypeName) && (method.getParameterTypes().length == 0)) {
					_methodNameOfGetBeanPortMethod = method.getName();
				}
			}

			parentPath = new File(_beanClassJavaFilePath).getParent();
			// getName strips any directory from beanName, so the sample always lands in the bean
			// file's directory.
			out = new ToolStream(new PrintWriter(parentPath + File.separator + new File(beanName + "Sample.java").getName()));

			out.println("package " + packageName + ";");
			out.println();
			// The generated class name is beanName + "Sample", matching the file name written
			// above.
			out.println("public class " + beanName + "Sample { ");
			out.println();
			out.tab();
			out.println("static " + packageName + ".XBeanWSEnv env = new " + packageName + ".XBeanWSEnv();");
			out.println("static " + packageName + "." + _serviceClassName + " bs = new " + packageName + "." + _serviceClassName + "();");
			out.println("static " + packageName + "." + _beanClassName + " b = bs." + _methodNameOfGetBeanPortMethod + "();");
			out.println();

			beanClass = Class.forName(packageName + "." + _beanClassName);
			beanClassMethods = beanClass.getDeclaredMethods();

			for (int i = 0; i < beanClassMethods.length; i++) {
				method = beanClassMethods[i];
				returnType = method.getReturnType();
				if (returnType == null) {
					continue;
				}
				returnTypeName = method.getReturnType().getName();
				paramClasses = method.getParameterTypes();
				// The second parameter type of each bean method is taken as the input type, and
				// the generated call passes env first and input second.
				inputParamTypeName = paramClasses[1].getName();

				out.println("public void test" + method.getName() + "() {");
				out.tab();
				out.println("try {");
				out.tab();
				out.println(inputParamTypeName + " input = new " + inputParamTypeName + "();");
				out.println("/* Insert custom code here to set values on the input object.  */");
				// A void method is called only for its effect; otherwise its result is stored in
				// output.
				if ("void".equals(returnTypeName))
					out.println("b." + method.getName() + "(env,input);");
				else
					out.println(returnTypeName + " output = b." + method.getName() + "(env,input);");
				out.println("/* Insert custom code here to work with the output object.  */");
				out.untab();
				out.println("} catch (Exception e ) {");
				out.tab();
				out.println("e.printStackTrace();");
				out.untab();
				out.println("}");
				out.untab();
				out.println("}");

			} // end generate sample method

			out.println("public static void main(String[] args) throws Exception {");
			out.tab();
			out.println(beanName + "Sample t = new " + beanName + "Sample();");
			out.println("env.setLoginId(\"consoleadmin\");");
			out.println("env.setPassword(\"password\");");
			out.println("env.setUserId(\"consoleadmin\");");
			out.println();

			// main calls one test method per declared bean method, in getDeclaredMethods order.
			for (int i = 0; i < beanClassMethods.length; i++) {
				method = beanClassMethods[i];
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
	} // End : Write the sample code

	// Start : Get the package name from bean class
	private String getPackageNameFromBeanFile(String pathToFile) {
		BufferedReader rdr = null;
		File javaFile;
		String nextLine, returnValue = null;

		try {
			javaFile = new File(pathToFile);
			rdr = new BufferedReader(new FileReader(javaFile));
			// Takes the first line that contains the word package anywhere, then drops its first 8
			// characters ("package ") and its last one (the semicolon): "package a.b;" gives a.b.
			while (rdr.ready()) {
				nextLine = rdr.readLine();
				if (nextLine.indexOf("package") == -1)
					continue;
				nextLine = nextLine.trim().substring(8);
				return nextLine.substring(0, nextLine.length() - 1);
			}
		} catch (Exception e) {
			throw new BuildException(e);
		} finally {
			if (rdr != null)
				try { rdr.close(); } catch (IOException e) { }
		}
		// Reached only when no line contains package, which gives null.
		return returnValue;
	} // End : Get the package name from bean class

	// Start : Process service file
	private void processJavaServiceFile() throws BuildException {
		BufferedReader rdr = null;
		File javaFile;
		Writer fileWriter = null;

		// The whole file is read before the writer opens it, since FileWriter truncates the file
		// it writes to.
		StringBuffer newFileContents = new StringBuffer();
		String nextLine;

		try {
			javaFile = new File(_serviceClassJavaFilePath);
			rdr = new BufferedReader(new FileReader(javaFile));
			while (rdr.ready()) {
				nextLine = rdr.readLine();
				if (nextLine.startsWith("@WebServiceClient")) {
					// The greedy pattern replaces everything from wsdlLocation to the line's last
					// quote, giving wsdlLocation = "S/B?WSDL" for serverURL S and beanName B.
					nextLine = nextLine.replaceAll("wsdlLocation.*\".*\"", "wsdlLocation = \"" + serverURL + "/" + beanName + "?WSDL\"");
				} else if (!nextLine.trim().startsWith("@WebEndpoint") && nextLine.contains("url = new URL")) {
					// On other lines that build a URL, everything from the first to the last
					// parenthesis is replaced, so new URL(x) becomes new URL("S/B?WSDL"); lines
					// starting with @WebEndpoint are left as they are.
					nextLine = nextLine.replaceAll("\\(.*\\)", "(\"" + serverURL + "/" + beanName + "?WSDL" + "\")");
				}
				// Lines are rejoined with "\n" whatever line separator the file had.
				newFileContents.append(nextLine + "\n");
			}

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
	} // End : Process service file

	// Start : Get paths to file
	private String getPathToFile(String fileToFind, File startFile) {
		// Depth-first search: each subdirectory is searched fully, in listFiles order, before
		// later entries. It returns the absolute path of the first exact name match, or null.
		File file[];
		String nextFileName, returnValue = null;

		if (startFile == null || !startFile.exists())
			throw new BuildException("Unable to proceed.  " + startFile.getName() + " is not a valid path.");
		file = startFile.listFiles();
		for (int i = 0; i < file.length; i++) {
			nextFileName = file[i].getName();
			if (file[i].isDirectory()) {
				returnValue = getPathToFile(fileToFind, file[i]);
				if (returnValue != null)
					return returnValue;
			} else if (fileToFind.equals(nextFileName))
				return file[i].getAbsolutePath();
		}
		return returnValue;

	} // End : Get paths to file

} // End : Generate the Java Files
