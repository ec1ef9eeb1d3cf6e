/*
 * Builds SCRegexValidationRule instances with optional whitelist and blacklist patterns and checks
 * that getValid returns accepted values and throws SCValidationException otherwise, including the
 * null and length limits. It then registers three HTTPParameterValue rules on the SCValidator
 * named after the test: one scoped to URI /rcp and input Qty, a _default_ one and a _global_
 * length limit. It checks which of them SCUIWebValidationHelper applies for a given request path.
 * The request proxies answer only the URI and the context path.
 */
package com.obbenor.security.dv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import com.obbenor.security.dv.web.SCUIURIContextValidationRuleKey;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;

/** Request validation: regex rules, and which of an application's rules apply to a request input. */
class SCRequestValidationTest {

	/**
	 * A null pattern leaves that list empty.
	 */
	private static SCRegexValidationRule<SCUIWebValidationContext> rule(String white, String black) {
		SCRegexValidationRule<SCUIWebValidationContext> r = new SCRegexValidationRule<>();
		if (white != null)
			r.addWhitelistPattern(white);
		if (black != null)
			r.addBlacklistPattern(black);
		return r;
	}

	/**
	 * getRequestURI gives /app plus the path and getContextPath gives /app. Every other method
	 * returns null.
	 */
	private static HttpServletRequest request(String uri) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getRequestURI": return "/app" + uri;
					case "getContextPath": return "/app";
					default: return null;
					}
				});
	}

	@Test
	void regexRuleRefusesValueOutsideWhitelistOrInBlacklist() throws Exception {
		// The whitelist takes letters, digits, hyphen, underscore and dot only. The blacklist
		// matches script in any letter case.
		SCRegexValidationRule<SCUIWebValidationContext> r = rule("^[a-zA-Z0-9\\-_\\.]*$", "(?i)script");
		assertEquals("Order-1.x", r.getValid("header", "Order-1.x"));
		// The < is outside the whitelist's character class. The exception's first message
		// formatter is the whitelist pattern itself.
		SCValidationException e = assertThrows(SCValidationException.class, () -> r.getValid("header", "a<b"));
		assertEquals("^[a-zA-Z0-9\\-_\\.]*$", e.getUserMessageForammters()[0]);
		// JavaScript passes the whitelist yet is refused, through the case-insensitive blacklist
		// alone.
		assertThrows(SCValidationException.class, () -> r.getValid("header", "JavaScript"));
	}

	@Test
	void lengthAndRequiredInput() throws Exception {
		SCRegexValidationRule<SCUIWebValidationContext> r = rule(null, null);
		// With no patterns, an empty string is accepted.
		assertEquals("", r.getValid("v", ""));
		r.setAllowNull(false);
		r.setMaximumLength(3);
		// Once allowNull is false, null is refused.
		assertThrows(SCValidationException.class, () -> r.getValid("v", null));
		assertEquals("abc", r.getValid("v", "abc"));
		// With a maximum of 3, abc (3 characters) passes and abcd (4) fails.
		assertThrows(SCValidationException.class, () -> r.getValid("v", "abcd"));
	}

	@Test
	void helperUsesUriRulesBeforeDefaultsAndAlwaysGlobals() throws Exception {
		// The helper below is fetched under the same name, and the asserts show it reads the rules
		// added here.
		SCValidator v = SCValidator.getInstanceFor("SCRequestValidationTest");
		v.addRule(new SCUIURIContextValidationRuleKey("/rcp", "Qty"), rule("^[0-9]+$", null), "HTTPParameterValue");
		v.addRule("_default_", rule("^[a-z]*$", null), "HTTPParameterValue");
		SCRegexValidationRule<SCUIWebValidationContext> global = rule(null, null);
		global.setMaximumLength(3);
		v.addRule("_global_", global, "HTTPParameterValue");
		SCUIWebValidationHelper h = SCUIWebValidationHelper.getInstanceFor("SCRequestValidationTest");

		// The ;jsessionid=1 path parameter still lets /rcp match the URI rule, and 12 passes
		// ^[0-9]+$.
		assertEquals("12", h.getValid("qty", "12", "Qty", "HTTPParameterValue", request("/rcp;jsessionid=1"), null));
		// elsewhere Qty has no rule of its own: the default rule applies
		assertThrows(SCValidationException.class,
				() -> h.getValid("qty", "12", "Qty", "HTTPParameterValue", request("/other"), null));
		// Name has no URI rule. The default ^[a-z]*$ accepts abc, and 3 characters is within the
		// global limit.
		assertEquals("abc", h.getValid("n", "abc", "Name", "HTTPParameterValue", request("/other"), null));
		// 1234 satisfies the URI rule's digits, but the global maximum of 3 refuses it, so globals
		// apply alongside URI rules.
		assertThrows(SCValidationException.class,
				() -> h.getValid("qty", "1234", "Qty", "HTTPParameterValue", request("/rcp"), null));
	}
}
