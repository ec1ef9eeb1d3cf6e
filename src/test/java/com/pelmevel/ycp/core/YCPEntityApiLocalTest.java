/*
 * Drives entity APIs through the local YIFApi client on the Derby schema: paged common-code lists,
 * detail lookups that find no record, and creation of a file attachment. The API and environment
 * are built once for the class and shared by every test, so records one test writes through them
 * stay for the others in the same run. call parses the XML input, invokes the named API and
 * returns the root element of its output.
 */
package com.pelmevel.ycp.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.PLT_File_DataDBHome;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;

/** The generic entity API under the API client: database paging of list APIs, get without a record, writes through the Impl. */
class YCPEntityApiLocalTest {

	/**
	 * Created once in setUp and shared by every test; the environment runs as user admin.
	 */
	private static YIFApi api;
	private static YFSEnvironment env;

	@BeforeAll
	static void setUp() throws Exception {
		DerbySchema.ensure();
		api = YIFClientFactory.getInstance().getLocalApi();
		env = api.createEnvironment(YFCDocument.parse("<YFSEnvironment userId='admin' progId='YCPEntityApiLocalTest'/>").getDocument());
	}

	private static YFCElement call(String apiName, String xml) throws Exception {
		return YFCDocument.getDocumentFor(api.invoke(env, apiName, YFCDocument.parse(xml).getDocument())).getDocumentElement();
	}

	/**
	 * Asks getPage for one page of getCommonCodeList: code type EPAGE, ordered by CodeValue, two
	 * records per page, ROWNUM pagination. Page numbers start at 1: with A to E stored, page 2
	 * holds C and D.
	 */
	private static YFCElement page(int number) throws Exception {
		return call("getPage", "<Page PageSize='2' PaginationStrategy='ROWNUM' PageNumber='" + number + "'><API Name='getCommonCodeList'>"
				+ "<Input><CommonCode CodeType='EPAGE'><OrderBy><Attribute Name='CodeValue'/></OrderBy></CommonCode></Input></API></Page>");
	}

	/**
	 * Joins the CodeValue of each CommonCode under Output/CommonCodeList, giving "CD" for the
	 * second page.
	 */
	private static String values(YFCElement page) {
		StringBuilder sb = new StringBuilder();
		for (YFCElement e : page.getChildElement("Output").getChildElement("CommonCodeList").getChildren("CommonCode")) {
			sb.append(e.getAttribute("CodeValue"));
		}
		return sb.toString();
	}

	@Test
	void rownumPagesComeFromTheDatabaseWithTheirPageData() throws Exception {
		// The values go in out of order so the OrderBy is really tested: five records at two per
		// page give pages AB, CD and E, so 3 pages, and only the third is the last.
		for (String v : new String[] { "E", "C", "A", "D", "B" }) {
			call("manageCommonCode", "<CommonCode CodeType='EPAGE' CodeValue='" + v + "' OrganizationCode='DEFAULT'/>");
		}
		YFCElement second = page(2);
		assertEquals("CD", values(second), second.toString());
		assertEquals("2", second.getAttribute("PageNumber"));
		assertEquals("N", second.getAttribute("IsLastPage"));
		YFCElement third = page(3);
		assertEquals("E", values(third), third.toString());
		assertEquals("Y", third.getAttribute("IsLastPage"));
		assertEquals("3", third.getAttribute("TotalNumberOfPages"));
	}

	@Test
	void unknownApplicationVersionIsLookedUpInTheModuleVersionsThenRefused() throws Exception {
		// Takes the first application version flagged as a module version; its version number must
		// then resolve through the details API to the Platform key.
		YFCElement module = call("getApplicationVersionList", "<ApplicationVersion ModuleVersion='Y'/>").getChildElement("ApplicationVersion");
		assertEquals("Platform", module.getAttribute("ApplicationCode"), String.valueOf(module));
		YFCElement found = call("getApplicationVersionDetails", "<ApplicationVersion ApplicationCode='Platform' ApplicationVersion='"
				+ module.getAttribute("ApplicationVersion") + "'/>");
		assertEquals("Platform", found.getAttribute("ApplicationVersionKey"), found.toString());
		// A code and version pair with no record and no module version is refused with an error
		// whose text carries YFS10001.
		Exception e = assertThrows(Exception.class, () -> call("getApplicationVersionDetails",
				"<ApplicationVersion ApplicationCode='NOAPP' ApplicationVersion='1.0'/>"));
		assertTrue(e.toString().contains("YFS10001"), e.toString());
	}

	@Test
	void unknownApiTemplateIsRefusedLikeTheOtherDetails() {
		Exception e = assertThrows(Exception.class, () -> call("getApiTemplateDetails", "<ApiTemplate ApiTemplateKey='NOTEMPLATE'/>"));
		assertTrue(e.toString().contains("YFS10001"), e.toString());
	}

	@Test
	void createdFileAttachmentStoresTheDataOfItsFile() throws Exception {
		// The temporary directory holds note.txt with the text hello, and sc.file.upload.dir
		// points at it; the attachment names note.txt as both its file name and its location.
		File dir = Files.createTempDirectory("attach").toFile();
		Files.write(new File(dir, "note.txt").toPath(), "hello".getBytes("UTF-8"));
		YFCConfigurator.getInstance().setProperty("sc.file.upload.dir", dir.getPath());
		// YCPEntityApi is called directly with a context of its own, so the rows it writes can be
		// counted in the same transaction and then rolled back in finally.
		YCPContext ctx = new YCPContext("admin", "YCPEntityApiLocalTest");
		try {
			YFCDocument out = YCPEntityApi.getInstance().invoke(ctx, "createFileAttachment",
					YFCDocument.parse("<FileAttachment FileName='note.txt' FileLocation='note.txt'/>"));
			PLTQueryBuilder qb = new PLTQueryBuilder();
			// Exactly one PLT_File_Data row must carry the key of the new attachment.
			qb.appendString("FILE_ATTACHMENT_KEY", "=", out.getDocumentElement().getAttribute("FileAttachmentKey"));
			assertEquals(1, PLT_File_DataDBHome.getInstance().countWithWhere(ctx, qb), out.toString());
		} finally {
			// The rollback comes before close so that neither the attachment nor its data are
			// kept.
			ctx.rollback();
			ctx.close();
		}
	}
}
