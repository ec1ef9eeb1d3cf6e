/*
 * JAX-WS logical handler that checks each inbound payload against the XSD that the service's WSDL
 * imports for its own target namespace; outbound messages pass unchecked. The WSDL comes either
 * from a file URI, where the XSD path is resolved next to the WSDL file, or from an InputSource,
 * where the XSD is looked up under /WEB-INF/wsdl/ through the servlet context. The schema is
 * compiled again on every call. Any failure along the way, including a validation error, makes the
 * handler return false.
 */
package com.ibm.afc.jaxws.handlers.server;

import com.ibm.afc.jaxws.handlers.AbstractLogicalHandler;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.ws.LogicalMessage;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;
import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SchemaValidationLogicalHandler extends AbstractLogicalHandler {

    @Override
    protected boolean handleOutboundMessage(LogicalMessageContext context) {
        // Always lets outbound messages through without validation.
        debug("=== SCHEMA VALIDATION OUTBOUND LOGICAL HANDLER NOT DEFINED ===");
        return true;
    }

    @Override
    protected boolean handleInboundMessage(LogicalMessageContext context) {
        debug("=== SCHEMA VALIDATION INBOUND LOGICAL HANDLER BEGIN ===");

        LogicalMessage lm = context.getMessage();
        Source pl = lm.getPayload();

        try {
            URL serviceXsdURL = null;
            String serviceXsd = null;
            YFCElement wsdlDocElement = null;

            // A second getPayload result is transformed into a DOM only to read the root element
            // name; the first one, pl, is the one validated.
            Source source = lm.getPayload();
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMResult domResult = new DOMResult();
            transformer.transform(source, domResult);
            Document doc = (Document) domResult.getNode();
            String operationName = doc.getDocumentElement().getNodeName();
            // Drops any namespace prefix, so "ns2:createOrder" becomes "createOrder". With no
            // colon, indexOf gives -1 and the whole name is kept.
            operationName = operationName.substring(operationName.indexOf(":") + 1);

            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

            // The WSDL description may be a file URI or an InputSource; locate the service XSD from either
            Object wsdlDescriptionObject = context.get(MessageContext.WSDL_DESCRIPTION);
            if (wsdlDescriptionObject instanceof URI) {
                URI wsdlURI = (URI) wsdlDescriptionObject;
                File wsdlFile = new File(wsdlURI.getPath());
                wsdlDocElement = YFCDocument.getDocumentFor(wsdlFile).getDocumentElement();
                String tns = wsdlDocElement.getAttribute("targetNamespace");

                YFCNodeList<YFCElement> schemas = wsdlDocElement.getElementsByTagName("xsd:import");
                for (YFCElement schema : schemas) {
                    String namespace = schema.getAttribute("namespace");
                    // Only an import whose namespace equals the WSDL's targetNamespace is used,
                    // and the first match wins.
                    if (tns.equals(namespace)) {
                        // For example, a WSDL at /app/wsdl/Svc.wsdl that imports Svc.xsd gives
                        // file:/app/wsdl/Svc.xsd.
                        serviceXsd = "file:" + wsdlFile.getParent() + File.separator + schema.getAttribute("schemaLocation");
                        break;
                    }
                }
                serviceXsdURL = new URL(serviceXsd);
            } else if (wsdlDescriptionObject instanceof InputSource) {
                System.out.println(context.get(MessageContext.PATH_INFO));
                InputSource is = (InputSource) wsdlDescriptionObject;
                wsdlDocElement = YFCDocument.parse(is).getDocumentElement();
                System.out.println(wsdlDocElement);
                String tns = wsdlDocElement.getAttribute("targetNamespace");
                YFCNodeList<YFCElement> schemas = wsdlDocElement.getElementsByTagName("xsd:import");
                for (YFCElement schema : schemas) {
                    String namespace = schema.getAttribute("namespace");
                    if (tns.equals(namespace)) {
                        // Here the XSD is resolved as a web application resource, so
                        // schemaLocation is taken relative to /WEB-INF/wsdl/.
                        serviceXsd = "/WEB-INF/wsdl/" + schema.getAttribute("schemaLocation");
                        System.out.println("try to getResource:  " + serviceXsd);
                        serviceXsdURL = ((ServletContext) context.get(MessageContext.SERVLET_CONTEXT)).getResource(serviceXsd);
                        System.out.println("serviceXsdURL = " + serviceXsdURL);
                        break;
                    }
                }
            }
            debug("Validating input xml against schema:  " + serviceXsdURL.getPath());

            Schema schema = factory.newSchema(serviceXsdURL);

            Validator validator = schema.newValidator();
            // Validates the original payload; a schema violation throws and ends in the catch
            // below.
            validator.validate(pl);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        debug("=== SCHEMA VALIDATION INBOUND LOGICAL HANDLER END ===");

        return true;
    }
}
