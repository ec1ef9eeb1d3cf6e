<%@ page import="java.util.HashMap,java.util.Map,com.pelmevel.yfc.dom.YFCDocument,com.pelmevel.yfc.dom.YFCElement,com.pelmevel.yfc.ui.backend.util.APIManager" %>
<%-- The organizations as a PDF report: lists them as the logged-in user and hands the list to the report servlet. --%>
<%
	Object env = APIManager.getInstance().login(request);
	YFCElement orgs;
	try {
		YFCElement api = YFCDocument.createDocument("API").getDocumentElement();
		api.setAttribute("Name", "getOrganizationList");
		orgs = APIManager.getInstance().invokeAPI(env, api, YFCDocument.createDocument("Organization").getDocumentElement(),
				YFCDocument.parse("<OrganizationList><Organization OrganizationCode='' OrganizationName='' LocaleCode=''/></OrganizationList>").getDocumentElement());
	} finally {
		APIManager.getInstance().logout(env, request);
	}
	Map params = new HashMap();
	params.put("Title", "Organizations");
	request.setAttribute("ReportName", "OrganizationList");
	request.setAttribute("XMLInput", orgs.getOwnerDocument().getDocument());
	request.setAttribute("SelectExpression", "/OrganizationList/Organization");
	request.setAttribute("ReportParameters", params);
	response.setContentType("application/pdf");
	request.getRequestDispatcher("/YFCJasperServlet").forward(request, response);
%>