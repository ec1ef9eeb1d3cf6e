/*
 * Checks module API registration through three readers: the default API set from the service
 * registry, the XML and HTML output of the interop build tools, and a local
 * getTraceableComponentList call. The first test needs no setup, the second writes to temp files,
 * and the last prepares the embedded Derby schema and registers a server before calling.
 */
package com.ibm.sterling.afc.fwk.api.modutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.ibm.sterling.afc.fwk.api.IApiSet;
import com.ibm.sterling.afc.fwk.service.util.PLTServiceRegistry;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.tools.InteropBuildHelper;
import com.pelmevel.interop.tools.InteropYIFApiGenerator;
import com.pelmevel.ycp.sys.admin.YantraServer;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.rmi.YFCRemoteManager;

/**
 * What the module config registers, as its readers see it: the API set, the build tools that read its ApiInterface,
 * and the API components a server offers for tracing.
 */
class ModuleApiRegistrationTest {

	@Test
	void apiSetHoldsTheRegisteredApisAndUserExitsOnly() {
		IApiSet set = PLTServiceRegistry.getInstance().getService(IApiSetConfig.class).getApiSet(ApiRepositoryUtil.DEFAULT_API_SET);
		assertTrue(set.contains("getDropStatus") && set.contains("helloWorld"));
		assertFalse(set.contains("noSuchApi"));
		// Runnable is a real interface yet is refused, so registration, not existence, decides.
		assertTrue(set.containsUE("com.pelmevel.ycp.japi.ue.YCPGeneratePasswordUE"));
		assertFalse(set.containsUE("java.lang.Runnable"));
		assertFalse(set.containsUE("com.pelmevel.NoSuchUE"));
	}

	@Test
	void buildToolsReadTheModuleApiInterface() throws Exception {
		File xml = File.createTempFile("apis", ".xml");
		// The generator writes the API list to the path given after -O; the ApiInterface element
		// of its root is then read back.
		InteropYIFApiGenerator.main(new String[] { "-O", xml.getPath() });
		YFCElement iface = YFCDocument.getDocumentForXMLFile(xml.getPath()).getDocumentElement().getChildElement("ApiInterface");
		assertEquals("com.pelmevel.api.YCPApi", iface.getAttribute("ClassName"));
		File html = File.createTempFile("apis", ".html");
		// The HTML page must name both APIs; it is passed as the failure message.
		new InteropBuildHelper().build(new String[] { "-dxml", html.getPath() });
		String page = new String(Files.readAllBytes(html.toPath()), "UTF-8");
		assertTrue(page.contains("getCommonCodeList") && page.contains("manageExceptionType"), page);
	}

	@Test
	void serverOfThisJvmOffersTheApisForTracing() throws Exception {
		DerbySchema.ensure();
		YIFApi api = YIFClientFactory.getInstance().getLocalApi();
		// An empty anonymous YantraServer is registered under Server with the current remote
		// manager before the trace list is asked for.
		YFCRemoteManager.getCurrentInstance().register("Server", new YantraServer() {
		});
		// The environment uses user admin and prog id trace; the input asks only for API
		// components.
		YFCElement out = YFCDocument.getDocumentFor(api.invoke(api.createEnvironment(YFCDocument.parse(
				"<YFSEnvironment userId='admin' progId='trace'/>").getDocument()), "getTraceableComponentList",
				YFCDocument.parse("<TraceComponents Type='API'/>").getDocument())).getDocumentElement();
		assertTrue(out.toString().contains("Name=\"getDropStatus\""), out.toString());
		// Count must equal the number of TraceComponent children.
		assertEquals(out.getChildren("TraceComponent").getTotalCount(), out.getIntAttribute("Count"));
	}
}
