<%@ page import="java.util.Iterator,java.util.LinkedHashMap,java.util.Map,com.pelmevel.yfc.dom.YFCDocument,com.pelmevel.yfc.dom.YFCElement" %>
<%@ taglib uri="/WEB-INF/yfc.tld" prefix="yfc" %>
<%-- The home panel: the organizations by locale, as one series and as enterprises and others. --%>
<%
	YFCElement list = (YFCElement) request.getAttribute("OrganizationList");
	YFCElement single = YFCDocument.createDocument("Chart").getDocumentElement();
	single.setAttribute("caption", "Organizations by locale");
	single.setAttribute("X_AXIS", "Locale");
	single.setAttribute("Y_AXIS", "Organizations");
	YFCElement multiple = YFCDocument.getDocumentFor(single.getString(false)).getDocumentElement();
	Map<String, int[]> counts = new LinkedHashMap<String, int[]>();
	for (Iterator i = list == null ? null : list.getChildren(); i != null && i.hasNext();) {
		YFCElement org = (YFCElement) i.next();
		String locale = org.getAttribute("LocaleCode") == null || org.getAttribute("LocaleCode").trim().length() == 0 ? "(none)" : org.getAttribute("LocaleCode").trim();
		if (!counts.containsKey(locale))
			counts.put(locale, new int[2]);
		counts.get(locale)["Y".equals(org.getAttribute("IsEnterprise")) ? 0 : 1]++;
	}
	YFCElement enterprises = multiple.createChild("Series");
	enterprises.setAttribute("seriesName", "Enterprises");
	YFCElement others = multiple.createChild("Series");
	others.setAttribute("seriesName", "Others");
	others.setAttribute("color", "bb4a4a");
	for (Map.Entry<String, int[]> e : counts.entrySet()) {
		YFCElement d = single.createChild("Data");
		d.setAttribute("label", e.getKey());
		d.setAttribute("value", e.getValue()[0] + e.getValue()[1]);
		for (int s = 0; s < 2; s++) {
			d = (s == 0 ? enterprises : others).createChild("Data");
			d.setAttribute("label", e.getKey());
			d.setAttribute("value", e.getValue()[s]);
		}
	}
	String singleXML = single.getString(false);
	String multipleXML = multiple.getString(false);
%>
<yfc:singleSeriesChart xmlData="<%=singleXML%>" chartType="2D_Column_Chart" width="500" height="300"/>
<yfc:multipleSeriesChart xmlData="<%=multipleXML%>" chartType="2D_Column_Chart" width="500" height="300"/>
