package com.pelmevel.ycp.util;

import com.pelmevel.util.YEntityServlet;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.backend.util.APIManager;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import javax.servlet.SingleThreadModel;

/**
 * Extends the YEntityServlet supports some legacy methods of invocation.
 */
public class YCPAPIServlet extends YEntityServlet implements SingleThreadModel {
	/**
	 * uiManager and env are per-request instance fields. SingleThreadModel keeps the container
	 * from running two requests on one instance at once.
	 */
	APIManager uiManager;

	YFSEnvironment env;

	/**
	 * Log output goes to the YEntityServlet category, not this class.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YEntityServlet.class);

	/**
	 * This method uses APIManager to establish connection with the YFS Layer
	 */
	protected void initCall() {
		super.initCall();
		uiManager = APIManager.getInstance();
		// The session returned by login is held until closeCall logs it out.
		env = (YFSEnvironment) uiManager.login(super.getRequest());
	}

	/**
	 * This method is used for releasing the resources such as APIManager and
	 * YFSEnvironment.
	 * 
	 * @param flag
	 *            set to true if there is a problem running the request
	 */
	protected void closeCall(boolean flag) {
		super.closeCall(flag);
		// Logout runs only if initCall got as far as setting uiManager. Both fields are cleared so
		// no later request reuses the session.
		if (uiManager != null)
			uiManager.logout(env, getRequest());
		uiManager = null;
		env = null;
	}

	/**
	 * Takes the API to be invoked from the request and invokes this API in the
	 * YFS Layer
	 * 
	 * @param apiName
	 *            name of the API to be invoked
	 * @param inDoc
	 *            the API input document
	 * @return The API response document
	 */
	protected YFCDocument handleMethod(String apiName, YFCDocument inDoc) {

		cat.verbose("In the handle method of the YCPAPIServlet.  API Name: "
				+ apiName);

		// The output template is resolved from the API name and input document. The remaining
		// lookup arguments are null.
		YFCDocument outputTemplate = YCPTemplateManager.getInstance()
				.getAPITemplateForConfig(apiName, inDoc, null, null);

		cat.verbose("Output Template: " + outputTemplate.getDocumentElement());

		YFCElement apiElement = getAPIElement(apiName);

		cat.verbose("Invoking API.....");

		YFCElement outDocElement = invokeAPI(apiElement, inDoc
				.getDocumentElement(), outputTemplate.getDocumentElement());
		cat.verbose("****Output Document Begin: " + outDocElement);

		cat.verbose("****Output Document End*****");
		// Returns the whole document that owns the response element; an API without output sends none.
		YFCDocument doc = outDocElement == null ? null : outDocElement.getOwnerDocument();
		cat.verbose("****After appending element*****");
		return doc;
	}

	/**
	 * Invoke the API through YFS Layer
	 * 
	 * @param apiElement
	 *            element naming the api to be invoked
	 * @param inDoc
	 *            the API input element
	 * @param outputTemplate
	 *            the output template element
	 * @return The API response element
	 */
	protected YFCElement invokeAPI(YFCElement apiElement, YFCElement inDoc,
			YFCElement outputTemplate) {
		try {

			return uiManager.invokeAPI(env,
					apiElement, inDoc, outputTemplate);
		} catch (com.pelmevel.yfc.ui.backend.util.APIManager.XMLExceptionWrapper e) {
			// The wrapper is rethrown as an unchecked YFCException. Only its text is kept, not the
			// original cause.
			throw new YFCException("Invocation error" + e);
		}
	}

	/**
	 * Return the document element after building the same for the specified
	 * api.
	 * 
	 * @param apiName
	 *            name of the api
	 * @return The document element
	 */
	private YFCElement getAPIElement(String apiName) {

		// Builds a fresh <API Name="..."/> element, as the API manager expects.
		YFCDocument apiDoc = YFCDocument.createDocument("API");
		apiDoc.getDocumentElement().setAttribute("Name", apiName);

		return apiDoc.getDocumentElement();
	}

}
