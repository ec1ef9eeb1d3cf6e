package com.pelmevel.ycp.hm.ui.backend;

import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Locale;

/**
 * The servlet the health monitor posts to: its screen resources, the statistics poll interval, the
 * server's locale and the APIs the monitor runs (named by ExternalAPIName).
 */
public class YHMMonitorServlet extends YCPGenericMasterData {

	/** The monitor's menus and forms: the classpath file template/ui/YHMApplication.xml, or none. */
	public YFCDocument getMonitorApplicationXML(YFCDocument inDoc) {
		return readResource("template/ui/YHMApplication.xml");
	}

	/** StatPollInterval (milliseconds) from the setting yfs.hm.statPollInterval; void when not set. */
	public YFCDocument getStatPollInterval(YFCDocument inDoc) {
		YFCDocument out = YFCDocument.createDocument("StatPollInterval");
		String value = YFSSystem.getProperty("yfs.hm.statPollInterval");
		if (value != null) {
			out.getDocumentElement().setAttribute("StatPollInterval", value.trim());
		}
		return out;
	}

	/** The locale of the server's VM as Locale@LocaleCode. */
	public YFCDocument getBackendLocale(YFCDocument inDoc) {
		YFCDocument out = YFCDocument.createDocument("Locale");
		out.getDocumentElement().setAttribute("LocaleCode", Locale.getDefault().toString());
		return out;
	}

	public YFCDocument getExposedAPI(YFCDocument inDoc) {
		return super.getExposedAPI(inDoc);
	}

	public YFCDocument callSystemExposedAPI(YFCDocument inDoc) {
		return super.getExposedAPI(inDoc);
	}
}
