package com.pelmevel.tools.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the source generators: startJavaClass opens &lt;output directory&gt;/&lt;name&gt;.java
 * and writes the package, the imports and the class declaration; the subclass then writes the
 * body through {@link #out} and closes it.
 */
public abstract class Generator {

	/** Imports every generated class gets; the generated code uses these packages. */
	private static final String[] DEFAULT_IMPORTS = { "java.util.*", "java.io.*", "java.sql.*",
			"com.pelmevel.yfc.core.*", "com.pelmevel.yfc.util.*", "com.pelmevel.yfc.dom.*",
			"com.pelmevel.yfc.date.*", "com.pelmevel.yfc.dblayer.*", "com.pelmevel.yfc.log.*",
			"com.pelmevel.shared.dbi.*" };

	protected ToolStream out;
	private final Object model;
	private String packageName = "com.pelmevel.shared.dbclasses";
	private String outputDirectory = ".";
	private List<String> imports = new ArrayList<String>();

	/** @param model what the output is generated from */
	protected Generator(Object model) {
		this.model = model;
	}

	public abstract void generate() throws Exception;

	/** Imports a subclass needs besides the default ones and those given to setImports. */
	protected String[] getNeededImports() {
		return new String[0];
	}

	public void setImports(String[] imports) {
		this.imports = new ArrayList<String>(Arrays.asList(imports));
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	public void setToolStream(ToolStream ts) {
		this.out = ts;
	}

	public ToolStream getToolStream() {
		return out;
	}

	protected void startJavaClass(String className, String superClass, String[] interfaces) throws IOException {
		startJavaClass(className, superClass, interfaces, false);
	}

	protected void startJavaClass(String className, String superClass, String[] interfaces, boolean isAbstract)
			throws IOException {
		File dir = new File(outputDirectory);
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("Cannot create directory " + dir);
		setToolStream(new DeferredToolStream(new File(dir, className + ".java")));
		out.println("package " + packageName + ";");
		out.println();
		Set<String> all = new LinkedHashSet<String>();
		for (String s : DEFAULT_IMPORTS)
			all.add(s);
		all.addAll(imports);
		String[] needed = getNeededImports();
		if (needed != null)
			for (String s : needed)
				all.add(s);
		for (String s : all)
			out.println("import " + s + ";");
		out.println();
		StringBuilder decl = new StringBuilder("public ");
		if (isAbstract)
			decl.append("abstract ");
		decl.append("class ").append(className);
		if (superClass != null)
			decl.append(" extends ").append(superClass);
		if (interfaces != null && interfaces.length > 0)
			decl.append(" implements ").append(String.join(", ", interfaces));
		out.println(decl.append(" {").toString());
	}
}
