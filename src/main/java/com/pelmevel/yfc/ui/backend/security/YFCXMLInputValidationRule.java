/*
 * Parses the input as XML, walks its elements depth first and puts back each attribute under the
 * name and value that the application's validation helper accepts, then writes the root out again
 * as a string. getValidInput delegates to getValid. validate recurses with the path built so far
 * and reads the application id, request and response from the rule's validation context.
 */
package com.pelmevel.yfc.ui.backend.security;

import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Validates an input that holds an XML document: every attribute name and value of every element passes the
 * application's HTTPParameterName and HTTPParameterValue rules, the value under its path (e.g.
 * "xml:/Order/@OrderNo"). Returns the document written again from the valid names and values.
 */
public class YFCXMLInputValidationRule extends SCJavaValidationRule<SCUIWebValidationContext> {

    @Override
    public String getValidInput(String context, String input) throws SCValidationException {
        return getValid(context, input);
    }

    @Override
    public String getValid(String context, String input) throws SCValidationException {
        if (YFCCommon.isVoid(input)) {
            return input;
        }
        YFCDocument doc;
        try {
            doc = YFCDocument.getDocumentFor(input);
        } catch (RuntimeException e) {
            // A parse failure becomes a validation error with the key error_invalid_xml, keeping
            // the cause and the context.
            throw new SCValidationException("error_invalid_xml", "Input is not XML: context=" + context, e, context);
        }
        // The path starts at "xml:", so a root Order element yields "xml:/Order".
        validate(doc.getDocumentElement(), "xml:", getValidationContext());
        return doc.getDocumentElement().getString();
    }

    private void validate(YFCElement element, String xpath, SCUIWebValidationContext validationContext) throws SCValidationException {
        // The String is reassigned only locally, so each sibling builds its path from its parent's
        // path and not from a sibling's.
        xpath += "/" + element.getNodeName();
        for (Iterator<YFCElement> children = element.getChildren(); children.hasNext();) {
            validate(children.next(), xpath, validationContext);
        }
        // The loop removes and sets attributes on the element, so it walks a copy. Because the
        // copy is a HashMap, the attributes come back in no fixed order.
        Map<String, String> attributes = new HashMap<String, String>(element.getAttributes());
        SCUIWebValidationHelper helper = SCUIWebValidationHelper.getInstanceFor(validationContext.getApplicationId());
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            String xpathAttr = xpath + "/@" + attribute.getKey();
            // The old attribute is removed first, so a name that the helper returns changed does
            // not leave the original beside it.
            element.removeAttribute(attribute.getKey());
            String name = helper.getValid("HTTP parameter name", attribute.getKey(), null, "HTTPParameterName",
                    validationContext.getRequest(), validationContext.getResponse());
            // The value is checked under its full path, e.g. "xml:/Order/@OrderNo", while the name
            // is checked with no path.
            String value = helper.getValid("HTTP parameter value (Name:" + xpathAttr + ")", attribute.getValue(), xpathAttr,
                    "HTTPParameterValue", validationContext.getRequest(), validationContext.getResponse());
            element.setAttribute(name, value);
        }
    }

    @Override
    public String getSafe(String context, String input) {
        return null;
    }
}
