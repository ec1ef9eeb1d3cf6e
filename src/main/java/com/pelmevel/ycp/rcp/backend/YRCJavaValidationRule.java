/*
 * Validates an XML request body element by element. getValidInput parses the input, chooses a walk
 * from two request headers, passes every attribute name and value through the application's
 * SCUIWebValidationHelper, rewrites the attributes with the returned values and returns the
 * re-serialized XML. A getPage action validates the root and its API element, a multiple-command
 * header validates each API child, and any other request validates the whole tree. Each value is
 * checked under a context path such as xml:/Order/Line/@Qty, built as the walk descends.
 */
package com.pelmevel.ycp.rcp.backend;

import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class YRCJavaValidationRule extends SCJavaValidationRule<SCUIWebValidationContext> {
  @Override
  public String getValidInput(String context, String input) throws SCValidationException {
    // Null or empty input yields an empty string without parsing.
    if (YFCCommon.isVoid(input)) {
      return "";
    }
    SCUIWebValidationContext validationContext = getValidationContext();

    YFCDocument inputXML = YFCDocument.getDocumentFor(input);
    YFCElement documentElement = inputXML.getDocumentElement();
    String actionName = validationContext.getRequest().getHeader("com.pelmevel.rcp.yrc-actionname");
    String isMultiAPI = validationContext.getRequest().getHeader("com.pelmevel.rcp.yrc-multiplecommandcall");

    if ("getPage".equals(actionName)) {
      handleGetPageAPI(documentElement, validationContext);
    } else if (isMultiAPI != null) {
      handleMultiAPI(documentElement, validationContext);
    } else {
      handleInputXMLValidation(documentElement, "xml:", validationContext);
    }
    return inputXML.getString();
  }

  private void handleMultiAPI(YFCElement documentElement, SCUIWebValidationContext validationContext) throws SCValidationException {
    YFCIterable<YFCElement> children = documentElement.getChildren("API");
    while (children.hasNext()) {
      YFCElement inputEle = children.next();
      handleSingleAPI(validationContext, inputEle);
    }
  }

  private void handleSingleAPI(SCUIWebValidationContext validationContext, YFCElement inputEle) throws SCValidationException {
    validateAttributes(inputEle, "xml:", validationContext);
    // Only the first child element of Input is walked, and its context path restarts at xml:
    // rather than extending the API element's path.
    YFCElement childElement = inputEle.getChildElement("Input");
    handleInputXMLValidation(childElement.getFirstChildElement(), "xml:", validationContext);
  }

  private void handleGetPageAPI(YFCElement documentElement, SCUIWebValidationContext validationContext) throws SCValidationException {
    // The getPage root's attributes are checked with the bare xml: prefix, giving paths like
    // xml:/@Name.
    validateAttributes(documentElement, "xml:", validationContext);
    YFCElement apiElement = documentElement.getChildElement("API");
    handleSingleAPI(validationContext, apiElement);
  }

  private void handleInputXMLValidation(YFCElement documentElement, String xpath, SCUIWebValidationContext validationContext) throws SCValidationException {
    // The path is a local copy, so each child extends its parent's path without affecting its
    // siblings. Children are validated before their parent's own attributes. Example: root Order
    // with child Line gives xml:/Order, then xml:/Order/Line.
    xpath += "/" + documentElement.getNodeName();
    for (Iterator<YFCElement> iterator = documentElement.getChildren(); iterator.hasNext(); ) {
      YFCElement child = iterator.next();
      handleInputXMLValidation(child, xpath, validationContext);
    }
    validateAttributes(documentElement, xpath, validationContext);
  }

  private void validateAttributes(YFCElement documentElement, String xpath, SCUIWebValidationContext validationContext) throws SCValidationException {
    Map<String, String> attributesMap = documentElement.getAttributes();
    if (!attributesMap.isEmpty()) {
      Iterator<String> it = attributesMap.keySet().iterator();
      String applicationId = validationContext.getApplicationId();
      HttpServletRequest request = validationContext.getRequest();
      HttpServletResponse response = validationContext.getResponse();
      SCUIWebValidationHelper instance = SCUIWebValidationHelper.getInstanceFor(applicationId);
      while (it.hasNext()){
        String attribute = it.next();
        String xpathAttr = xpath + "/@" + attribute;
        // Each attribute is removed and set again under the validated name, and its value is
        // looked up by that validated name. The name check passes a null path, while the value
        // check carries its path in the context string.
        documentElement.removeAttribute(attribute);
        attribute = instance.getValid("HTTP parameter name", attribute, null, "HTTPParameterName", request, response);
        String attributeValue = attributesMap.get(attribute);
        attributeValue = instance.getValid("HTTP parameter value (Name:" + xpathAttr + ")", attributeValue, xpathAttr, "HTTPParameterValue", request, response);
        documentElement.setAttribute(attribute, attributeValue);
      }
    }
  }

  @Override
  public String getSafe(String context, String input) {
    return null;
  }

  @Override
  public String getValid(String context, String input) throws SCValidationException {
    // Delegates, so getValid and getValidInput behave the same.
    return getValidInput(context, input);
  }
}
