/*
 * Each test gets a YCPContext opened in setUp and closed in tearDown, and exec commits after every
 * statement so ConfigDeployMain's own connections see the rows. run returns 0 on success, 2 for
 * incomplete arguments and 1 for an import folder that does not exist. ConfigXMLContext is used
 * directly to show that an insert and a delete of one record in a single commit leave a folder's
 * file as it was. FileSystemList is checked for reading a bucket that was appended to after a
 * switch, and for removal during iteration.
 */
package com.pelmevel.tools.ydk.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.icu.util.ULocale;
import com.pelmevel.tools.ydk.YDKConfig;
import com.pelmevel.tools.ydk.config.bucket.BucketData;
import com.pelmevel.tools.ydk.config.bucket.BucketItem;
import com.pelmevel.tools.ydk.config.bucket.BucketItemImpl;
import com.pelmevel.tools.ydk.config.bucket.FileSystemList;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dblayer.YFCEntity;

/**
 * The deployment command on embedded Derby, started as the toolkit (src/test/resources/ydkconfig.xml,
 * preferences in target/ydktest): a table exported to a folder and deployed back puts back a deleted
 * record and undoes a changed one through the transformation of the preferences; the bucket files that hold the
 * records of a large table.
 */
public class ConfigDeployMainTest {

	/**
	 * The context of the current test; exec and uomOf take their connection from it.
	 */
	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("deploytest", "ConfigDeployMainTest");
		// the toolkit's start reads the locale of the JVM's language
		exec("DELETE FROM YFS_LOCALE WHERE LOCALE_KEY = ?", "DEPLOYTEST");
		// The row deleted just above is inserted again with the JVM's default language, so
		// repeated runs never meet a duplicate key.
		exec("INSERT INTO YFS_LOCALE VALUES (?,?,'US','en',' ','IN','CFT','UTC',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'x','x','x','x',0)",
				"DEPLOYTEST", ULocale.getDefault().getLanguage());
		Path prefs = Files.createDirectories(Paths.get("target/ydktest"));
		// One transformation from source DEFAULTXMLDB to target SYSTEMDB replaces UOM CASE with CS
		// in YFS_UOM. This is why a deployed CASE lands as CS.
		Files.write(prefs.resolve("ydkprefs.xml"), ("<preferences><configsynch><SourceTargetPrefs>"
				+ "<SourceTargetPair SourceDatabase='DEFAULTXMLDB' TargetDatabase='SYSTEMDB'><Transformations>"
				+ "<Transformation TableName='YFS_UOM' ColumnName='UOM' Match='CASE' Replace='CS'/>"
				+ "</Transformations></SourceTargetPair></SourceTargetPrefs></configsynch></preferences>").getBytes("UTF-8"));
		System.setProperty("ydkprefsValidate", "false");
	}

	@AfterEach
	void tearDown() {
		ctx.close();
	}

	/**
	 * Binds each value as a string to the placeholders in order, runs one update and commits it.
	 */
	private void exec(String sql, String... values) throws Exception {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ps.executeUpdate();
		}
		ctx.commit();
	}

	private String uomOf(String key) throws Exception {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT UOM FROM YFS_UOM WHERE UOM_KEY = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// UOM is trimmed because the column comes back padded; a missing key gives null.
				return rs.next() ? rs.getString(1).trim() : null;
			}
		}
	}

	@Test
	void exportThenDeployRestoresTable() throws Exception {
		// All DEPLOYTEST units are cleared first, so the export holds exactly the two rows
		// inserted here, EACH and CASE.
		exec("DELETE FROM YFS_UOM WHERE ORGANIZATION_CODE = ?", "DEPLOYTEST");
		exec("INSERT INTO YFS_UOM VALUES (?,'DEPLOYTEST','EACH','QTY',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'x','x','x','x',0)", "DEPLOY-1");
		exec("INSERT INTO YFS_UOM VALUES (?,'DEPLOYTEST','CASE','QTY',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'x','x','x','x',0)", "DEPLOY-2");
		Path dir = Files.createTempDirectory("cdt");

		// The export writes YFS_UOM.cdt.xml and an EXPORT.DONE marker into the folder.
		assertEquals(0, ConfigDeployMain.run(new String[] { "-export", dir.toString(), "-tables", "YFS_UOM" }));
		String xml = new String(Files.readAllBytes(dir.resolve("YFS_UOM.cdt.xml")), "UTF-8");
		assertTrue(xml.contains("DEPLOY-1") && xml.contains("DEPLOY-2"), xml);
		assertTrue(new File(dir.toFile(), "EXPORT.DONE").exists());

		// DEPLOY-1 is deleted and DEPLOY-2 changed to BOX. The import brings DEPLOY-1 back as EACH
		// and resets DEPLOY-2 from the exported CASE, which the transformation turns into CS.
		exec("DELETE FROM YFS_UOM WHERE UOM_KEY = ?", "DEPLOY-1");
		exec("UPDATE YFS_UOM SET UOM = 'BOX' WHERE UOM_KEY = ?", "DEPLOY-2");
		assertEquals(0, ConfigDeployMain.run(new String[] { "-import", dir.toString(), "-tables", "YFS_UOM" }));
		assertEquals("EACH", uomOf("DEPLOY-1"));
		assertEquals("CS", uomOf("DEPLOY-2"));

		// A second export over the same folder replaces the file rather than doubling its records.
		assertEquals(0, ConfigDeployMain.run(new String[] { "-export", dir.toString(), "-tables", "YFS_UOM" }));
		String again = new String(Files.readAllBytes(dir.resolve("YFS_UOM.cdt.xml")), "UTF-8");
		// split with limit -1 yields one more part than there are matches; one occurrence gives 2.
		// Equal lengths mean DEPLOY-1 appears equally often in both exports.
		assertEquals(xml.split("DEPLOY-1", -1).length, again.split("DEPLOY-1", -1).length);
	}

	@Test
	void recordInsertedThenDeletedIsNotWritten() throws Exception {
		exec("DELETE FROM YFS_UOM WHERE ORGANIZATION_CODE = ?", "DEPLOYTEST");
		exec("INSERT INTO YFS_UOM VALUES (?,'DEPLOYTEST','EACH','QTY',CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'x','x','x','x',0)", "DEPLOY-3");
		// dir receives an export that holds DEPLOY-3, while empty starts with no file.
		Path dir = Files.createTempDirectory("cdt"), empty = Files.createTempDirectory("cdt");
		assertEquals(0, ConfigDeployMain.run(new String[] { "-export", dir.toString(), "-tables", "YFS_UOM" }));
		ConfigXMLContext xmlCtx = new ConfigXMLContext(dir.toString()), emptyCtx = new ConfigXMLContext(empty.toString());
		ConfigRuntimeParameters params = new ConfigRuntimeParameters();
		xmlCtx.setRuntimeParameters(params);
		emptyCtx.setRuntimeParameters(params);
		YFCEntity rec = null;
		// Integer.MAX_VALUE as the limit lets the list hold every exported record, and the loop
		// keeps the one whose padded key trims to DEPLOY-3.
		for (YFCEntity r : xmlCtx.getXMLTable("YFS_UOM").getRecordList(params, Integer.MAX_VALUE, null))
			rec = "DEPLOY-3".equals(r.getPrimaryKey().trim()) ? r : rec;
		// Deleting and re-inserting in the exported folder keeps the record in its file. Inserting
		// and deleting in the empty folder writes a file without it.
		xmlCtx.getXMLTable("YFS_UOM").delete(rec);
		xmlCtx.getXMLTable("YFS_UOM").insert(rec);
		xmlCtx.commit();
		emptyCtx.getXMLTable("YFS_UOM").insert(rec);
		emptyCtx.getXMLTable("YFS_UOM").delete(rec);
		emptyCtx.commit();
		assertTrue(new String(Files.readAllBytes(dir.resolve("YFS_UOM.cdt.xml")), "UTF-8").contains("DEPLOY-3"));
		assertFalse(new String(Files.readAllBytes(empty.resolve("YFS_UOM.cdt.xml")), "UTF-8").contains("DEPLOY-3"));
	}

	@Test
	void badArgumentsAndMissingFolder() throws Exception {
		// -export without a folder and -tables without -export or -import both return 2.
		assertEquals(2, ConfigDeployMain.run(new String[] { "-export" }));
		assertEquals(2, ConfigDeployMain.run(new String[] { "-tables", "YFS_UOM" }));
		File missing = new File(Files.createTempDirectory("cdt").toFile(), "none");
		// Importing from a folder that does not exist returns 1.
		assertEquals(1, ConfigDeployMain.run(new String[] { "-import", missing.getPath(), "-tables", "YFS_UOM" }));
	}

	/**
	 * A minimal BucketData carrying one value. matches returns false and getData returns null,
	 * since these tests only store and fetch by id.
	 */
	static class Rec implements BucketData {
		final Object value;
		Rec(Object value) { this.value = value; }
		public boolean matches(Map<String, Object> mapValues) { return false; }
		public Map<String, Object> getData(Set<String> keySet) { return null; }
	}

	private FileSystemList<Rec> bucketList(int buckets) throws Exception {
		// Reinitializes the YDKConfig singleton from the test configuration before creating a list
		// named deploytest with the given number of buckets.
		YDKConfig.getInstance().init(YFCDocument.getDocumentFor(new File("src/test/resources/ydkconfig.xml")).getDocumentElement());
		return new FileSystemList<Rec>("deploytest", buckets);
	}

	@Test
	void bucketReopenedForAppendReadsBack() throws Exception {
		// "b", "d" and "f" hash to bucket 0, "a" to bucket 1: bucket 0's file is appended to after "a".
		FileSystemList<Rec> list = bucketList(2);
		list.add(new BucketItemImpl<Rec>("b", new Rec("x")));
		list.add(new BucketItemImpl<Rec>("a", new Rec("y")));
		list.add(new BucketItemImpl<Rec>("d", new Rec(5)));
		list.add(new BucketItemImpl<Rec>("f", new Rec(6)));
		// Reading "a" from bucket 1 sits between the writes to bucket 0 and the reads of "f" and
		// "b" from it.
		list.get("a");
		assertEquals(6, list.get("f").value);
		assertEquals("x", list.get("b").value);
	}

	@Test
	void removingThroughTheIteratorStillVisitsTheRest() throws Exception {
		// With one bucket, all three items share the same bucket.
		FileSystemList<Rec> list = bucketList(1);
		for (String id : new String[] { "a", "b", "c" })
			list.add(new BucketItemImpl<Rec>(id, new Rec(id)));
		int seen = 0;
		for (Iterator<BucketItem<Rec>> i = list.itemIterator(); i.hasNext(); seen++) {
			i.next();
			// Only the first item is removed during iteration. The iterator still yields the other
			// two, so seen reaches 3 while the size drops to 2.
			if (seen == 0)
				i.remove();
		}
		assertEquals(3, seen);
		assertEquals(2, list.size());
	}
}
