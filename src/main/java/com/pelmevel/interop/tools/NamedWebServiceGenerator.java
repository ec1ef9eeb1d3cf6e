/*
 * Merges a generated API document with a named-services document into one WebServices document. It
 * copies a Services root whole, copies the selected Api definitions under a new Apis element, and
 * copies a Services child after checking its exposed names. The selection comes from the Name of
 * each child of the services document's Apis element when that element says ExposeAllAPIs N or
 * omits it; otherwise every Api in the API document is taken by its value. With no services
 * document, the whole API document is copied instead.
 */
package com.pelmevel.interop.tools;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Iterator;

public class NamedWebServiceGenerator{

    //=------------------------------------------------------------------------
    //= 
    //= Merges the API definitions with the named services to expose
    //= as webservices
    //= 
    //=------------------------------------------------------------------------

    public static YFCDocument mergeApisWithNamedWebServices(
            YFCDocument apis,
            YFCDocument namedServices)
    throws YFCException {

        YFCDocument retDoc = YFCDocument.createDocument("WebServices");
        YFCNode node = null;
        // main passes null here when the services resource is not found on the classpath.
        if (namedServices == null) {
            appendAPIs(apis, retDoc);
            return retDoc;
        }

        if ("Services".equalsIgnoreCase(
                namedServices.getDocumentElement().getNodeName())) {
            node = retDoc.importNode(namedServices.getDocumentElement(), true);
            retDoc.getDocumentElement().appendChild(node);
        }

        YFCElement apisElem = namedServices.getDocumentElement().getChildElement("Apis");

        // The default N means an Apis element without the attribute restricts exposure; a missing
        // Apis element exposes everything.
        if (apisElem != null && "N".equalsIgnoreCase(apisElem.getAttribute("ExposeAllAPIs", "N"))) {

            // This changes the passed-in services document itself.
            apisElem.removeAttribute("ExposeAllAPIs");
            Iterator it = apisElem.getChildren();
            YFCElement tempElem = null;

            retDoc.getDocumentElement().createChild("Apis");

            while (it.hasNext()) {
                tempElem = (YFCElement)it.next();
                setApiElementAttributes(apis, retDoc, tempElem.getAttribute("Name"));
            }
        } else {
            YFCNodeList<YFCElement> nl = apis.getElementsByTagName("Api");
            Iterator<YFCElement> it = nl.iterator();

            retDoc.getDocumentElement().createChild("Apis");

            while (it.hasNext()) {
                YFCElement tempElem = it.next();
                setApiElementAttributes(apis, retDoc, tempElem.getAttribute("value"));
            }
        }


        YFCElement serviceElem = null;
        serviceElem = namedServices.getDocumentElement().getChildElement("Services");

        if (serviceElem != null) {

            Iterator serviceIter = serviceElem.getChildren();
            String nextServiceName = null;
            YFCElement nextServiceElement = null;

            while (serviceIter.hasNext()) {
                nextServiceElement = (YFCElement)serviceIter.next();
                nextServiceName = nextServiceElement.getAttribute("ExposedName");
                // Any service whose ExposedName is missing, empty or starts with an upper-case
                // letter fails the whole merge before the Services element is copied.
                if (nextServiceName == null || nextServiceName.length() == 0
                        || Character.isUpperCase(nextServiceName.charAt(0))) {
                    throw new YFCException("Compliance errors found in the " +
                            "namedwebservices.xml file.  The attribute 'ExposedName' must " +
                            "begin with a lower case letter for each service you wish to " +
                            "expose as a webservice. ");
                }
            }

            node=retDoc.importNode(serviceElem, true);
            retDoc.getDocumentElement().appendChild(node);
        }
        return retDoc;
    }

    private static void setApiElementAttributes(YFCDocument inDoc, YFCDocument outDoc,
                                                String apiName) {
        Iterator<YFCElement> iter;
        String apiDefName;
        YFCElement apiDef;
        YFCElement outApiElement;

        YFCElement docElement = inDoc.getDocumentElement();
        YFCNodeList<YFCElement> nl = docElement.getElementsByTagName("Api");

        iter = nl.iterator();

        // Scans every Api definition for each requested name, so an unknown name adds nothing and
        // several definitions with the same value are each copied.
        while (iter.hasNext()) {
            boolean isPlainDocAPI = false;
            apiDef = iter.next();
            apiDefName = apiDef.getAttribute("value");
            // Definitions marked isPlainDocApi false are passed over, so only ones marked true or
            // with no such attribute can be copied.
            if (apiDef.hasAttribute("isPlainDocApi") &&
                    "false".equalsIgnoreCase(apiDef.getAttribute("isPlainDocApi"))) {
                isPlainDocAPI = true;
            }
            if (isPlainDocAPI || !(apiDefName.equals(apiName))) {
                continue;
            }
            // Relies on the Apis element the caller created before calling this.
            outApiElement =  outDoc.getDocumentElement().getChildElement("Apis");
            System.out.println("Enabling api for webservice invocation: " + apiDefName);
            outApiElement.importNode(apiDef);
        }

    }

    private static void appendAPIs(YFCDocument apis, YFCDocument outDoc) {
        YFCNode node = null;
        node = outDoc.importNode(apis.getDocumentElement(), true);
        outDoc.getDocumentElement().appendChild(node);
    }


    public static void main(String argv[]) throws Exception {

        String apiXML = argv[0];
        String namedWebServiceXML = argv[1];
        String outputFile = argv[2];

        // Both inputs are read as classpath resources relative to this class; only the services
        // one is checked for null.
        YFCDocument apiDoc = YFCDocument.parse(
                NamedWebServiceGenerator.class
                .getResourceAsStream(apiXML));

        File nwsXmlFile = new File(namedWebServiceXML);

        InputStream is = NamedWebServiceGenerator.class
        .getResourceAsStream(namedWebServiceXML);

        YFCDocument nwsDoc = null;

        if ( is != null ) {
            nwsDoc = YFCDocument.parse(is);
        }

        YFCDocument mergeDoc = mergeApisWithNamedWebServices(
                apiDoc, nwsDoc);

        // The output path is a plain file path, unlike the two inputs.
        mergeDoc.serialize(new FileWriter(argv[2]), true);
    }
}
