package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.tools.entityguru.scriptgenerator.DBSchemaGenerator;
import com.pelmevel.tools.entityguru.scriptgenerator.DBSchemaGenerator_DB2;
import com.pelmevel.tools.entityguru.views.ViewGeneratorFactory;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.tools.util.Generator;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCDataTypeRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the entity classes and, with -ddl, the DB2 schema of the entity XML:
 * <pre>
 * EntityGeneratorMain -entitydir DIR|/database/entities -outdir DIR [-datatypes FILE] [-srcroots A:B] [-ddl FILE [-viewdir DIR]]
 * </pre>
 * A directory is scanned for entity XML; a path that is no directory is read from the class path
 * through its entities.txt. -datatypes adds a DataTypes file to those on the class path. A
 * generated source whose path stands in one of the -srcroots is not kept, so hand-written dbi and
 * customdb classes win. -viewdir names the folder of the *_views.xml files whose views the view
 * generator adds to the DDL (it needs a folder -entitydir and the -datatypes file).
 */
public class EntityGeneratorMain {

	private static final String[] DDL_PARTS = { "Sequences", "TableChanges", "IndexAdds" };

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new ArgumentParser(args).getOptions();
		String entityDir = options.get("entitydir");
		String outDir = options.get("outdir");
		if (entityDir == null || outDir == null) {
			System.err.println("usage: EntityGeneratorMain -entitydir DIR|/database/entities -outdir DIR"
					+ " [-datatypes FILE] [-srcroots A:B] [-ddl FILE [-viewdir DIR]]");
			System.exit(2);
		}
		if (options.get("datatypes") != null)
			try (java.io.InputStream in = new java.io.FileInputStream(options.get("datatypes"))) {
				YFCDataTypeRepository.getInstance().parse(YFCDocument.parse(in).getDocumentElement());
			}
		File dir = new File(entityDir);
		EntityRepository er = dir.isDirectory() ? EntityRepository.getEntityRepositoryFor(entityDir)
				: new EntityRepository().getRelativePathEntityRepository();
		if (!er.validateRepository())
			System.exit(1);
		new EntityGeneratorMain().generate(er, outDir);
		String roots = options.get("srcroots");
		if (roots != null)
			for (String root : roots.split(File.pathSeparator))
				if (root.length() > 0)
					dropHandWritten(new File(outDir), new File(outDir), new File(root));
		if (options.get("ddl") != null)
			writeDDL(er, new File(options.get("ddl")));
		if (options.get("ddl") != null && options.get("viewdir") != null)
			writeViews(options, new File(options.get("ddl")));
	}

	/**
	 * Runs the view generator on the views folder into a views folder beside the DDL and appends each
	 * view to the DDL. The DDL creates an empty schema, so the DROP VIEW that opens each script is left out.
	 */
	static void writeViews(Map<String, String> options, File ddl) throws Exception {
		File dir = new File(ddl.getAbsoluteFile().getParentFile(), "views");
		dir.mkdirs();
		Map<String, String> vopts = new HashMap<String, String>();
		vopts.put("ED", options.get("entitydir"));
		vopts.put("VD", options.get("viewdir"));
		vopts.put("DT", options.get("datatypes"));
		vopts.put("O", dir.getPath());
		vopts.put("DB", "DB2");
		ViewGeneratorFactory.getViewGenerator("DB2").generateAllViews(vopts);
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		try (Writer w = new OutputStreamWriter(new FileOutputStream(ddl, true), StandardCharsets.UTF_8)) {
			for (File f : files) {
				String text = new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				String view = text.substring(text.indexOf("CREATE VIEW")).trim();
				w.write(view.substring(0, view.length() - 1).trim() + "\n;\n\n");
			}
		}
	}

	void generate(EntityRepository er, String outDir) throws Exception {
		String dbclasses = outDir + File.separator + "com/pelmevel/shared/dbclasses";
		boolean apiNeeded = false;
		for (String name : er.getEntityNames()) {
			Entity e = er.getEntity(name);
			if (!e.isValid())
				continue;
			List<Generator> gens = new ArrayList<Generator>();
			if (e.isHistory()) {
				EntityHistoryClassGenerator h = new EntityHistoryClassGenerator(er, er.getEntity(name.substring(0, name.length() - 2)));
				h.setBaseDir(outDir);
				h.setModule(module(e));
				gens.add(h);
			} else {
				gens.add(e.getIsAbstract() ? new EntityAbstractClassGenerator(er, e) : new EntityClassGenerator(er, e));
				EntityBeanGenerator bean = new EntityBeanGenerator(er, e);
				bean.setBaseDir(outDir);
				gens.add(bean);
				EntityDbiGenerator dbi = new EntityDbiGenerator(er, e);
				dbi.setBaseDir(outDir);
				dbi.setModule(module(e));
				gens.add(dbi);
			}
			gens.add(new EntityDBHomeGenerator(er, e, false));
			if (e.isCacheable())
				gens.add(e.getIsAbstract() ? new EntityAbstractDBCacheHomeGenerator(er, e) : new EntityDBCacheHomeGenerator(er, e));
			for (Generator g : gens) {
				if (g.getOutputDirectory().equals("."))
					g.setOutputDirectory(dbclasses);
				g.generate();
			}
			if (e.isHistory())
				writeHistoryRecordClasses(e, module(e), outDir);
			apiNeeded |= e.isHangOff() && e.isApiNeeded();
		}
		if (apiNeeded) {
			ApiImplGenerator api = new ApiImplGenerator(er);
			api.setBaseDir(outDir);
			api.generate();
		}
	}

	/**
	 * The history home reads and writes records of dbi.X_H, a record of the module's
	 * customdb.history.base.X_HBase (the main entity's Impl with its DB calls going to the history
	 * home). The home names X_HBase without a package, so it gets that class imported; a history
	 * record is written as it is, not through a base copy of the main entity.
	 */
	private static void writeHistoryRecordClasses(Entity h, String module, String outDir) throws Exception {
		String name = h.getClassName();
		String history = "com.pelmevel." + module.toLowerCase() + ".customdb.history.base." + name + "Base";
		write(new File(outDir, "com/pelmevel/shared/dbi/" + name + ".java"), "package com.pelmevel.shared.dbi;\n\n"
				+ "import com.pelmevel.yfc.dblayer.YFCDBContext;\n\n"
				+ "public class " + name + " extends " + history + " {\n"
				+ "\tpublic static " + name + " newInstance(YFCDBContext ctx) {\n"
				+ "\t\t" + name + " o = new " + name + "();\n\t\to.setDBContext(ctx);\n\t\treturn o;\n\t}\n}\n");
		File home = new File(outDir, "com/pelmevel/shared/dbclasses/" + name + "DBHome.java");
		String text = new String(java.nio.file.Files.readAllBytes(home.toPath()), StandardCharsets.UTF_8);
		text = text.replaceFirst("\nimport ", "\nimport " + history + ";\nimport ").replace("updObj = obj.getBaseCopy();", "updObj = obj;");
		write(home, text);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write(text);
		}
	}

	/** The module of the customdb package: the entity's Module, else ycp. */
	private static String module(Entity e) {
		return e.getModule() == null || e.getModule().length() == 0 ? "ycp" : e.getModule();
	}

	/** Deletes each generated .java file under dir whose path relative to outDir stands in root. */
	private static void dropHandWritten(File outDir, File dir, File root) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				dropHandWritten(outDir, f, root);
				continue;
			}
			String rel = outDir.toURI().relativize(f.toURI()).getPath();
			if (rel.endsWith(".java") && new File(root, rel).exists() && f.delete())
				System.out.println("Kept hand-written " + rel);
		}
	}

	/** The create DDL of the repository (against an empty one): sequences, tables, then indices. */
	static void writeDDL(EntityRepository er, File ddl) throws Exception {
		Map<String, Object> writers = new HashMap<String, Object>();
		writers.put("OutputDirectory", ddl.getPath());
		for (String k : new String[] { "TableChanges", "DropList", "IndexAdds", "IndexDrops", "Updates", "TextIndexAdds",
				"TextIndexDrops", "TextIndexUpdates", "TextIndexModifications", "Sequences" })
			writers.put(k, new StringWriter());
		DBSchemaGenerator gen = new DBSchemaGenerator_DB2();
		// The table key sequence comes with every schema; declared in sequences.xml it is written once.
		EntityRepository none = new EntityRepository();
		none.hasTableKey(er.getSequenceBySeqName("SEQ_YFS_TABLE_KEY") != null);
		gen.generateAlterDBScripts(none, er, null, null, writers);
		if (ddl.getAbsoluteFile().getParentFile() != null)
			ddl.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(ddl), StandardCharsets.UTF_8)) {
			for (String k : DDL_PARTS)
				w.write(writers.get(k).toString());
		}
	}
}
