package com.pelmevel.tools.ydk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.icu.util.ULocale;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCLocale;

/**
 * The developer IDE's start without its window (YDKMainUtils.init, as YantraIDE.init runs it): its configuration
 * from ydkconfig.xml and the locale it names read from the database; the user's preferences are checked against
 * ydkprefs.xsd.
 */
class YDKMainUtilsTest {

	@Test
	void startsWithItsConfigurationAndTheLocaleOfTheDatabase() throws Exception {
		DerbySchema.ensure();
		// No install folder names a locale here, so the configuration's is the language of the VM.
		String code = ULocale.getDefault().getLanguage();
		YCPContext ctx = new YCPContext("ydktest", "YDKMainUtilsTest");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"INSERT INTO YFS_LOCALE (LOCALE_KEY, LOCALECODE, COUNTRY, LANGUAGE, VARIANT, DIMENSION_UOM, VOLUME_UOM, TIMEZONE, CREATETS, MODIFYTS,"
						+ " CREATEUSERID, MODIFYUSERID, CREATEPROGID, MODIFYPROGID, LOCKID)"
						+ " VALUES (?, ?, 'US', ?, ' ', ' ', ' ', 'UTC', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 'x', 'x', 'x', 'x', 0)")) {
			ps.setString(1, "YDK-" + code);
			ps.setString(2, code);
			ps.setString(3, code);
			ps.executeUpdate();
		}
		ctx.commit();
		ctx.close();

		assertTrue(YDKMainUtils.init(null));
		assertEquals("Developer_IDE", YDKConfig.getInstance().getTitle());
		assertEquals(code, YFCLocale.getDefaultLocale().getLocaleCode());
		assertEquals("UTC", YFCLocale.getDefaultLocale().getTimezone());
	}

	@Test
	void preferencesAreCheckedAgainstTheirSchema(@TempDir Path dir) throws Exception {
		YFCElement cfg = YFCDocument.parse(getClass().getResourceAsStream("/ydkconfig.xml")).getDocumentElement();
		cfg.getChildElement("ResourcesDir").setNodeValue(dir.toString());
		YDKConfig.getInstance().init(cfg);
		Files.write(dir.resolve("ydkprefs.xml"), "<preferences><JspGen><ScreenXmlDir>/screens</ScreenXmlDir></JspGen></preferences>".getBytes("UTF-8"));
		YDKConfig.getInstance().loadPrefs();
		assertEquals("/screens", YDKConfig.getInstance().getPref("JspGen", "ScreenXmlDir").getNodeValue());

		Files.write(dir.resolve("ydkprefs.xml"), "<prefs/>".getBytes("UTF-8"));
		assertThrows(RuntimeException.class, () -> YDKConfig.getInstance().loadPrefs());
	}
}
