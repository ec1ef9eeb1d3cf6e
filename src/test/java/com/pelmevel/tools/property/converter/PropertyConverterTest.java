/*
 * Drives PropertyConverter through the steps its main runs, then reads properties back through the
 * local API's getProperty, and checks what DBCachePropertyConverter builds from single properties
 * files. The first test writes one tagged property to a temporary folder and loads it. The second
 * test inserts server-override rows straight into PLT_PROPERTY and checks which row getProperty
 * returns for the stamped server name. The last two tests look at the PropertyMetadata made from
 * one file.
 */
package com.pelmevel.tools.property.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.ycp.core.YCPAppStampingInfo;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/** The converter's steps as its main runs them (main ends in System.exit), then getProperty through the API client. */
class PropertyConverterTest {

	@Test
	void taggedPropertiesLandInTheDatabaseAndGetPropertyReadsThem() throws Exception {
		DerbySchema.ensure();
		Path dir = Files.createTempDirectory("props");
		// The tags between PROPERTY_START and PROPERTY_END describe pctest.mode as a String
		// limited to FAST, SAFE or SLOW, and its value SAFE is one of them.
		Files.writeString(dir.resolve("pctest.properties"), String.join("\n", "## PROPERTY_START", "## PROPERTY_NAME: pctest.mode",
				"## MODIFIABLE: Y", "## MODIFIABLE_AT_RUNTIME: N", "## SERVER_OVERRIDE: N", "## USER_OVERRIDE: N",
				"## PROPERTY_TYPE: String", "## PROPERTY_PERMISSIBLE_VALUES: FAST,SAFE,SLOW", "pctest.mode=SAFE", "## PROPERTY_END", ""));
		System.setProperty("errorMode", "Y");
		PropertyConverter pc = new PropertyConverter();
		// The steps run in the converter's own order: arguments, properties files, extension
		// converter files, then the database load.
		pc.handleArguments(new String[] { "-inputDir", dir.toString(), "-validateDBPropMgmt", "N" });
		pc.readPropertiesFiles();
		pc.processExtnConverterFiles();
		// loadPropertiesInDB is not public, so it is reached by reflection with setAccessible.
		Method load = PropertyConverter.class.getDeclaredMethod("loadPropertiesInDB");
		load.setAccessible(true);
		load.invoke(pc);

		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='PropertyConverterTest'/>").getDocument());
		// The property is requested under category pctest, and the stored value SAFE must come
		// back.
		assertEquals("SAFE", YFCDocument.getDocumentFor(api.invoke(env, "getProperty",
				YFCDocument.parse("<GetProperty PropertyName='pctest.mode' Category='pctest'/>").getDocument())).getDocumentElement()
				.getAttribute("PropertyValue"));
	}

	@Test
	void getPropertyTakesTheServerOverrideRowOfThisServerOnly() throws Exception {
		DerbySchema.ensure();
		Connection c = JDBCService.getConnection("derbyPool");
		// Each row binds its key (PCSRV plus the server name), the server name and a value ending
		// in -VALUE. The remaining columns are fixed literals given in table column order.
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO PLT_PROPERTY VALUES (?,'pcsrv.mode','pcsrv','F','SERVER',?,?,' ','M',"
				+ "CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,'u','u','p','p',1)")) {
			// SRVB is inserted before SRVA, so a lookup that took the first row would return the
			// wrong value.
			for (String server : new String[] { "SRVB", "SRVA" }) {
				ps.setString(1, "PCSRV" + server);
				ps.setString(2, server);
				ps.setString(3, server + "-VALUE");
				ps.executeUpdate();
			}
			// The rows are committed when autocommit is off, so the API's own connection can see
			// them.
			if (!c.getAutoCommit())
				c.commit();
		} finally {
			JDBCService.freeConnection("derbyPool", c);
		}
		// The server name stamped here, SRVA, must select SRVA-VALUE out of the two rows.
		YCPAppStampingInfo.getInstance().setServerName("SRVA");
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		YFSEnvironment env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='PropertyConverterTest'/>").getDocument());
		assertEquals("SRVA-VALUE", YFCDocument.getDocumentFor(api.invoke(env, "getProperty",
				YFCDocument.parse("<GetProperty PropertyName='pcsrv.mode'/>").getDocument())).getDocumentElement().getAttribute("PropertyValue"));
	}

	@Test
	void aDbCacheFileConvertsToItsOwnEntriesOnly() throws Exception {
		Path dir = Files.createTempDirectory("dbcache");
		Files.writeString(dir.resolve("a.properties"), "YFS_ITEM.home=ItemHome\n");
		Files.writeString(dir.resolve("b.properties"), "YFS_USER.home=UserHome\n");
		// a.properties is converted first by a separate instance. b's document must then hold only
		// its own single entry, not a's as well.
		new DBCachePropertyConverter().processPropertiesFile(dir.resolve("a.properties").toString());
		YFCDocument b = new DBCachePropertyConverter().processPropertiesFile(dir.resolve("b.properties").toString());
		assertEquals(1, b.getDocumentElement().getChildElement("DatabaseProperties").getChildren("PropertyMetadata").getTotalCount());
	}

	@Test
	void aDbCacheKeyWithoutADotIsItsTableName() throws Exception {
		Path dir = Files.createTempDirectory("dbcache");
		// The key has no dot, so the whole key YFS_USER serves as the table name in the
		// Description.
		Files.writeString(dir.resolve("c.properties"), "YFS_USER=UserHome\n");
		YFCDocument c = new DBCachePropertyConverter().processPropertiesFile(dir.resolve("c.properties").toString());
		assertEquals("DBCacheHome class for table YFS_USER", c.getDocumentElement().getChildElement("DatabaseProperties")
				.getChildElement("PropertyMetadata").getAttribute("Description"));
	}
}
