/*
 * Inserts and reads password rule definitions and their configurations on embedded Derby through
 * the entity classes. A configuration is tied to a definition by its key, and reading it through a
 * template brings in the definition's name and type along with the parsed ParamList. The negative
 * test shows checks made as data is set: an unknown rule type in readXML and an unknown definition
 * key in the setter. Each test's inserts are rolled back in tearDown.
 */
package com.pelmevel.ycp.passwordpolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.dbclasses.PLT_Pwd_Rule_CfgDBHome;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Cfg;
import com.pelmevel.shared.dbi.PLT_Pwd_Rule_Defn;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

/** Password rule definitions and their configurations through the entity Impls on embedded Derby. */
class PasswordRuleDerbyTest {

	private YCPContext ctx;

	@BeforeEach
	void setUp() throws Exception {
		DerbySchema.ensure();
		ctx = new YCPContext("pwdtest", "PasswordRuleDerbyTest");
	}

	@AfterEach
	void tearDown() throws Exception {
		// Rolling back before close undoes the test's inserts, so each test starts from the same
		// tables.
		ctx.rollback();
		ctx.close();
	}

	/**
	 * Every definition built here is named Length; only Type varies between tests.
	 */
	private static YFCElement defn(String type) {
		YFCElement e = YFCDocument.createDocument("PasswordRuleDefn").getDocumentElement();
		e.setAttribute("Name", "Length");
		e.setAttribute("Description", "Minimum length");
		e.setAttribute("Type", type);
		return e;
	}

	@Test
	void configuredRuleShowsItsDefinition() {
		PLT_Pwd_Rule_Defn d = PLT_Pwd_Rule_Defn.newInstance(ctx);
		d.readXML(defn("PASSWORD"));
		d.insert();

		PLT_Pwd_Rule_Cfg c = PLT_Pwd_Rule_Cfg.newInstance(ctx);
		// Taken from the definition just inserted, so the key check in the setter finds it.
		c.setPwd_Rule_Defn_Key(d.getPwd_Rule_Defn_Key());
		c.setParams("<ParamList><Param Name=\"MinLength\" Value=\"8\"/></ParamList>");
		c.insert();

		PLT_Pwd_Rule_Cfg read = PLT_Pwd_Rule_CfgDBHome.getInstance().selectWithPK(ctx, c.getPwd_Rule_Cfg_Key());
		YFCElement template = YFCDocument.getDocumentFor("<PasswordRuleCfg Name=\"\" Type=\"\"><ParamList/></PasswordRuleCfg>").getDocumentElement();
		// The template asks for Name and Type, which come from the definition, and for ParamList,
		// which comes from the Params string.
		YFCElement out = read.getXML(YFCDocument.createDocument(), template, "PasswordRuleCfg");
		assertEquals("Length", out.getAttribute("Name"));
		assertEquals("PASSWORD", out.getAttribute("Type"));
		assertEquals("8", out.getChildElement("ParamList").getChildElement("Param").getAttribute("Value"));
	}

	@Test
	void unknownRuleTypeAndDefinitionAreRefused() {
		PLT_Pwd_Rule_Defn d = PLT_Pwd_Rule_Defn.newInstance(ctx);
		// The type check runs inside readXML and fails with YCP0047; LOGIN, like PASSWORD, is
		// accepted.
		YFCException type = assertThrows(YFCException.class, () -> d.readXML(defn("EXPIRY")));
		assertEquals("YCP0047", type.getLastErrorCode());
		d.readXML(defn("LOGIN"));
		assertEquals("LOGIN", d.getType());

		PLT_Pwd_Rule_Cfg c = PLT_Pwd_Rule_Cfg.newInstance(ctx);
		// The setter looks the key up and throws YCP0045 when no definition has it.
		YFCException key = assertThrows(YFCException.class, () -> c.setPwd_Rule_Defn_Key("NO-SUCH-DEFN"));
		assertEquals("YCP0045", key.getLastErrorCode());
	}
}
