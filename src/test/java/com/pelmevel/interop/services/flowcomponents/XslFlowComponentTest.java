/*
 * Writes XSLT 1.0 stylesheets into a temporary folder and runs the XSL flow component on small
 * messages. One test chains two components and checks the second one's output. Another checks that
 * a missing stylesheet, a malformed one and empty input each raise YFSException. The last enables
 * template loading in the shared configurator, with EnterpriseCode read from the input. It checks
 * that an ACME order picks the stylesheet under ACME, while an order without the attribute uses
 * the base stylesheet. The settings are reset afterwards.
 */
package com.pelmevel.interop.services.flowcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.jms.JMSServiceMessage;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XSL flow component transforms the message's document with a stylesheet file and hands the
 * output to the next component of the flow.
 */
public class XslFlowComponentTest {

	@TempDir
	Path dir;

	/**
	 * Wraps the template in an XSLT 1.0 stylesheet and creates parent folders, so names such as
	 * xsl/ACME/out.xsl work. It returns the absolute path.
	 */
	private String xsl(String name, String template) throws Exception {
		File f = dir.resolve(name).toFile();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ template + "</xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
		return f.getAbsolutePath();
	}

	private static ServiceMessage message(String xml) {
		JMSServiceMessage m = new JMSServiceMessage();
		m.setXMLData(xml);
		return m;
	}

	@Test
	public void transformsAndHandsOnToNextComponent() throws Exception {
		XslFlowComponent first = new XslFlowComponent();
		first.setXslFileName(xsl("toShipment.xsl",
				"<xsl:template match='/Order'><Shipment OrderNo='{@OrderNo}'/></xsl:template>"));
		XslFlowComponent second = new XslFlowComponent();
		second.setXslFileName(xsl("addLines.xsl",
				"<xsl:template match='/Shipment'><Shipment OrderNo='{@OrderNo}' Status='Built'/></xsl:template>"));
		// The first component's output becomes the second's input. The {@OrderNo} templates carry
		// O-7 through both.
		first.addNextComponent(second);

		// A null environment is passed, as the transform needs none.
		ServiceMessage out = first.send(null, message("<Order OrderNo='O-7'/>"));

		YFCElement root = YFCDocument.getDocumentFor(out.getXMLDoc()).getDocumentElement();
		assertEquals("Shipment", root.getTagName());
		assertEquals("O-7", root.getAttribute("OrderNo"));
		assertEquals("Built", root.getAttribute("Status"));
	}

	@Test
	public void failuresAreYFSExceptions() throws Exception {
		XslFlowComponent missing = new XslFlowComponent();
		missing.setXslFileName(dir.resolve("none.xsl").toString());
		YFSException e = assertThrows(YFSException.class, () -> missing.send(null, message("<Order/>")));
		// The error message must name the stylesheet file that could not be read.
		assertTrue(e.getMessage().contains("none.xsl"), e.getMessage());

		XslFlowComponent broken = new XslFlowComponent();
		// The Out element is never closed, so the stylesheet itself cannot be parsed.
		broken.setXslFileName(xsl("broken.xsl", "<xsl:template match='/'><Out></xsl:template>"));
		assertThrows(YFSException.class, () -> broken.send(null, message("<Order/>")));

		XslFlowComponent ok = new XslFlowComponent();
		ok.setXslFileName(xsl("ok.xsl", "<xsl:template match='/'><Out/></xsl:template>"));
		// A valid stylesheet still fails on an empty input document.
		assertThrows(YFSException.class, () -> ok.send(null, message("")));
	}

	@Test
	public void templateLookupPicksTheEnterpriseStylesheet() throws Exception {
		String base = xsl("xsl/out.xsl", "<xsl:template match='/'><Out From='base'/></xsl:template>");
		// Only the ACME variant is written. No stylesheet exists under a DEFAULT folder, and the
		// order without an enterprise gets the base one.
		xsl("xsl/ACME/out.xsl", "<xsl:template match='/'><Out From='acme'/></xsl:template>");
		YFCConfigurator cfg = YFCConfigurator.getInstance();
		cfg.setProperty("xslcomponent.useTemplateLoading", "true");
		// the first entry is read from the input; when it is absent the literal DEFAULT is used
		cfg.setProperty("xslcomponent.params.EnterpriseCode", "/Order/@EnterpriseCode,DEFAULT");
		try {
			XslFlowComponent c = new XslFlowComponent();
			c.setXslFileName(base);
			ServiceMessage acme = c.send(null, message("<Order EnterpriseCode='ACME'/>"));
			assertEquals("acme", YFCDocument.getDocumentFor(acme.getXMLDoc()).getDocumentElement().getAttribute("From"));
			ServiceMessage other = c.send(null, message("<Order/>"));
			assertEquals("base", YFCDocument.getDocumentFor(other.getXMLDoc()).getDocumentElement().getAttribute("From"));
		} finally {
			// The configurator is a shared singleton, so both settings are reset even when an
			// assertion fails.
			cfg.setProperty("xslcomponent.useTemplateLoading", "false");
			cfg.setProperty("xslcomponent.params.EnterpriseCode", "");
		}
	}
}
