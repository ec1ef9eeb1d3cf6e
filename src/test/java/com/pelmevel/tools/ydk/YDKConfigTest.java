/*
 * Loads ydkconfig.xml into the YDKConfig singleton and checks the shipped files against one
 * another. It then points ResourcesDir at a temporary folder to load preferences from there. Both
 * tests call init first, so each works from the settings it loaded itself and not from those left
 * by the other.
 */
package com.pelmevel.tools.ydk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;

/**
 * The developer IDE's shipped settings as YDKConfig reads them: the title and the menus of yantraide.xml are texts of
 * the bundle ydkconfig.xml names, each menu item opens a form of yantraide.xml, and the user's preferences are checked
 * against ydkprefs.xsd.
 */
class YDKConfigTest {

	@Test
	void shippedSettingsNameTheirTextsAndForms() throws Exception {
		// The relative resource paths resolve only when the test runs from the project root.
		YDKConfig.getInstance().init(YFCDocument.getDocumentFor(new File("src/main/resources/ydkconfig.xml")).getDocumentElement());
		ResourceBundle texts = ResourceBundle.getBundle(YDKConfig.getInstance().getBundleName());
		assertTrue(texts.containsKey(YDKConfig.getInstance().getTitle()));
		YFCElement ide = YFCDocument.getDocumentFor(new File("src/main/resources/yantraide.xml")).getDocumentElement();
		for (YFCElement menu : ide.getElementsByTagName("Menu")) {
			assertTrue(texts.containsKey(menu.getAttribute("ResourceKey")), menu.toString());
			String id = menu.getAttribute("ResourceId");
			// A menu without a ResourceId is checked only for its text key.
			if (id != null && !id.isEmpty()) {
				YFCElement form = null;
				// The last Form whose Name matches is used. If none matches, form stays null and
				// the assertion fails for that id.
				for (YFCElement f : ide.getElementsByTagName("Form")) {
					if (id.equals(f.getAttribute("Name"))) {
						form = f;
					}
				}
				// The form's ClassName must load and must be a YFCPanel or a subclass of it.
				assertTrue(form != null && YFCPanel.class.isAssignableFrom(Class.forName(form.getAttribute("ClassName"))), id);
			}
		}
	}

	@Test
	void preferencesAreCheckedAgainstTheirSchema(@TempDir Path dir) throws Exception {
		YFCElement cfg = YFCDocument.getDocumentFor(new File("src/main/resources/ydkconfig.xml")).getDocumentElement();
		// Redirecting ResourcesDir makes loadPrefs read the ydkprefs.xml written below instead of
		// a shipped one.
		cfg.getChildElement("ResourcesDir").setNodeValue(dir.toString());
		YDKConfig.getInstance().init(cfg);
		Files.write(dir.resolve("ydkprefs.xml"), "<preferences><JspGen><ScreenXmlDir>/screens</ScreenXmlDir></JspGen></preferences>".getBytes("UTF-8"));
		YDKConfig.getInstance().loadPrefs();
		assertEquals("/screens", YDKConfig.getInstance().getPref("JspGen", "ScreenXmlDir").getNodeValue());

		Files.write(dir.resolve("ydkprefs.xml"), "<prefs/>".getBytes("UTF-8"));
		// A root named prefs instead of preferences fails the schema check, and loadPrefs throws.
		assertThrows(RuntimeException.class, () -> YDKConfig.getInstance().loadPrefs());
	}
}
