package com.pelmevel.tools.ydk.config.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obbenor.woodstock.util.frame.ie.IExport;
import com.pelmevel.tools.ydk.config.ConfigEntityLoader;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The resource definitions of the configuration's entities folder and the export plug-in give the
 * deployable resources, each after the resources it depends on; one without a primary key or
 * without import and export classes is left out unless all are asked for.
 */
class IEFactoryTest {

	/** The export plug-in of the test's tp_import_export settings: Item needs Catalog. */
	public static class ThreeResources implements IExport {
		public ArrayList getAllAvailableResourceTypes() {
			return new ArrayList(Arrays.asList("Item", "Catalog", "Pricing"));
		}

		public List getAvailableResourceTypes() {
			return getAllAvailableResourceTypes();
		}

		public List getAvailableResourceSubTypes(String t) {
			return null;
		}

		public ArrayList getDependencyList(String t) {
			return "Item".equals(t) ? new ArrayList(Arrays.asList("Catalog")) : null;
		}
	}

	@TempDir
	Path dir;

	private static String drivers(YFCElement cdt) {
		List<String> names = new ArrayList<String>();
		for (YFCElement d : cdt.getElementsByTagName("Driver"))
			names.add(d.getAttribute("Name"));
		return String.join(",", names);
	}

	@Test
	void deployableResourcesInDependencyOrder() throws Exception {
		Files.write(dir.resolve("resources.xml"), ("<IEResources>"
				+ "<IEResource ResourceType='Catalog'><PrimaryKey><Attribute Name='CatalogId'/></PrimaryKey></IEResource>"
				+ "<IEResource ResourceType='Item'><PrimaryKey><Attribute Name='ItemId'/></PrimaryKey></IEResource>"
				+ "</IEResources>").getBytes(StandardCharsets.UTF_8));
		ConfigEntityLoader.getInstance().initialize(dir.toFile());

		assertEquals("Catalog,Item", drivers(IEFactory.getInstance().getConfigXml(YFCDocument.createDocument())));
		assertEquals("Catalog,Pricing,Item", drivers(IEFactory.getInstance().getConfigXml(YFCDocument.createDocument(), true)));
		assertEquals("ItemId", IEFactory.getInstance().getPKPath("Item"));
	}
}
