/*
 * Runs XSDGenerator's main on API template files in a temporary folder, with the entity and data
 * type definitions under src/main/resources. It then loads the written schema through the JDK's
 * SchemaFactory to validate sample documents, or reads the schema text directly.
 */
package com.pelmevel.tools.xsdgen;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

/**
 * The command writes an XSD per API file, typed by the entity XML and the data types, that
 * accepts documents of the template's shape and refuses a value longer than its data type; the
 * REST metadata marks a list output.
 */
class XSDGeneratorTest {

	@TempDir
	Path dir;

	@Test
	void apiTemplateBecomesTypedSchema() throws Exception {
		Path api = Files.createDirectories(dir.resolve("api"));
		// The template attributes have empty values, so only the element names, attribute names
		// and nesting carry meaning.
		Files.write(api.resolve("getOrganizationList_output.xml"),
				"<OrganizationList><Organization OrganizationCode='' OrganizationKey=''/></OrganizationList>"
						.getBytes(StandardCharsets.UTF_8));
		XSDGenerator.main(new String[] { "-IN", api.toString(), "-EN", "src/main/resources/database/entities",
				"-DT", "src/main/resources/template/api/YFSDataTypes.xml", "-XSDOUT", dir.resolve("xsd").toString(),
				"-RESTMETAOUT", dir.resolve("meta").toString() });

		Validator v = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(dir.resolve("xsd/getOrganizationList_output.xsd").toFile()).newValidator();
		// Two Organization elements pass, one with no attributes, so the element may repeat and
		// its attributes are optional.
		v.validate(new StreamSource(new java.io.StringReader(
				"<OrganizationList><Organization OrganizationCode='ACME'/><Organization/></OrganizationList>")));
		// A string of 41 'x' characters; rejecting it shows the schema caps OrganizationCode at
		// fewer characters.
		String tooLong = new String(new char[41]).replace('\0', 'x');
		assertThrows(SAXException.class, () -> v.validate(new StreamSource(new java.io.StringReader(
				"<OrganizationList><Organization OrganizationCode='" + tooLong + "'/></OrganizationList>"))));
		String meta = new String(Files.readAllBytes(dir.resolve("meta/restApiMetadata.xml")), StandardCharsets.UTF_8);
		// The Api entry is named by the file name without its _output suffix.
		assertTrue(meta.contains("<Api Name=\"getOrganizationList\">") && meta.contains("IsList=\"Y\""), meta);
	}

	@Test
	void childNamedByRelationshipIsTypedByRelatedEntity() throws Exception {
		Path api = Files.createDirectories(dir.resolve("api"));
		Files.write(api.resolve("getShipNodeList_output.xml"),
				"<ShipNodeList><ShipNode><ContactPersonInfo City=''/></ShipNode></ShipNodeList>".getBytes(StandardCharsets.UTF_8));
		// Without -RESTMETAOUT only the schema is written.
		XSDGenerator.main(new String[] { "-IN", api.toString(), "-EN", "src/main/resources/database/entities",
				"-DT", "src/main/resources/template/api/YFSDataTypes.xml", "-XSDOUT", dir.resolve("xsd").toString() });
		String xsd = new String(Files.readAllBytes(dir.resolve("xsd/getShipNodeList_output.xsd")), StandardCharsets.UTF_8);
		// ContactPersonInfo is reached through ShipNode, and its City attribute must take the
		// Text-40 type from the related entity.
		assertTrue(xsd.contains("<xs:attribute name=\"City\" type=\"Text-40\"/>"), xsd);
	}
}
