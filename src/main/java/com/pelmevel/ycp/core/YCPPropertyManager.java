package com.pelmevel.ycp.core;

import com.pelmevel.shared.dbclasses.YFS_PropertyDBHome;
import com.pelmevel.shared.dbi.YFS_Property;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.Iterator;
import java.util.List;

/**
 * The value of a property (input PropertyName, optional Category): a USER override row of the
 * context user wins over this server's SERVER row, then the BASE row of PLT_PROPERTY; with no row the
 * configured value is given. Output GetProperty PropertyName, PropertyValue.
 */
public class YCPPropertyManager {
	private static final YCPPropertyManager instance = new YCPPropertyManager();

	public static YCPPropertyManager getInstance() {
		return instance;
	}

	public YFCDocument getProperty(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		String name = in.getAttribute("PropertyName");
		if (YFCCommon.isVoid(name))
			throw new YFCException("YCP0042");
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("BASE_PROPERTY_NAME", "=", name);
		if (!YFCCommon.isVoid(in.getAttribute("Category")))
			qb.appendAND().appendString("CATEGORY", "=", in.getAttribute("Category"));
		List rows = YFS_PropertyDBHome.getInstance().listWithWhere(ctx, qb, 5000);
		YFS_Property best = null;
		int bestRank = -1;
		for (Iterator i = rows.iterator(); i.hasNext();) {
			YFS_Property p = (YFS_Property) i.next();
			int rank = "BASE".equals(p.getProperty_Override()) ? 0
					: "SERVER".equals(p.getProperty_Override()) && YFCCommon.equals(YCPAppStampingInfo.getInstance().getServerName(), p.getProperty_Override_Name()) ? 1
					: "USER".equals(p.getProperty_Override()) && YFCCommon.equals(ctx.getUserID(), p.getProperty_Override_Name()) ? 2 : -1;
			if (rank > bestRank) {
				best = p;
				bestRank = rank;
			}
		}
		YFCDocument outDoc = YFCDocument.createDocument("GetProperty");
		outDoc.getDocumentElement().setAttribute("PropertyName", name);
		outDoc.getDocumentElement().setAttribute("PropertyValue",
				best != null ? best.getProperty_Value() : YFCConfigurator.getInstance().getProperty(name));
		return outDoc;
	}

	/**
	 * The same read for a caller that holds no context, such as the developer tools: it runs in a
	 * context of its own, in that locale, where no USER row applies.
	 */
	public YFCDocument getProperty(YFCLocale locale, YFCDocument inDoc) {
		YCPContext ctx = null;
		try {
			ctx = new YCPContext("YCPPropertyManager", "YCPPropertyManager");
			ctx.setYFCLocale(locale);
			return getProperty(ctx, inDoc);
		} catch (YFCException e) {
			throw e;
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}
}
