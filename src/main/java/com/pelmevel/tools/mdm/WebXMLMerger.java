/*
 * Builds a deployment web.xml from packaged web component definitions. main loads WebComponents
 * definitions, either from every registered module or from one plain web.xml, plus an optional
 * extension file, into componentsMap keyed by package name. It then checks that every dependency
 * resolves and that none loops, and flattens the requested package and its dependencies into one
 * component set. generate writes that set into a web-app document: the header follows the spec
 * flags, element order follows the tag list from initialize, and ids, a jsp-config section, REST
 * servlet entries and security constraints are added as options ask. The same set yields optional
 * struts outputs, and a custom web.xml can be rewritten against per-package validator rules. The
 * spec flags must be set before components are read, because readComponentDetail consults
 * specTwoDotFour while parsing.
 */
package com.pelmevel.tools.mdm;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * Holds the tag catalogue built by the constructor and the packages loaded during one run; main
 * creates one instance, sets its flags, fills componentsMap and then generates from it.
 */
public class WebXMLMerger {
    /**
     * Ordered catalogue of web-app tags. processWebComponents walks it in this order, so the tag
     * string in initialize fixes the element order of the generated web.xml.
     */
    final List<WebAppItem> webappItems = new ArrayList<>();
    /**
     * Same items keyed by tag name; readComponentDetail rejects any child of a web-app or grouping
     * element whose tag is not a key here.
     */
    final Map<String, WebAppItem> webappItemMap = new HashMap<>();
    /**
     * Tags accepted under a wuf child; their entries feed only generateStrutsProperties and
     * generateStrutsConfig, never the web.xml.
     */
    final Map<String, WebAppItem> wufItemMap = new HashMap<>();
    /**
     * Filled in initialize only while specTwoDotFour is true. initialize runs from the
     * constructor, before main can clear that flag, so it is filled on every instance.
     */
    final List<WebAppItem> jspConfigItems = new ArrayList<>();
    final Map<String, WebAppItem> jspConfigItemMap = new HashMap<>();
    /**
     * Every loaded package keyed by its Package attribute; a second definition of the same package
     * is merged into the stored one by mergeComponents instead of replacing it.
     */
    final Map<String, WebComponents> componentsMap = new HashMap<>();
    /**
     * Cleared by main when SERVLETSPEC is 2.3. It then selects the DOCTYPE-based root, makes
     * generate stop before the jsp-config step and makes readComponentDetail treat jsp-config as
     * an unsupported element.
     */
    boolean specTwoDotFour = true;
    /**
     * Set by main from APPLICATIONSERVER; generate tests it before specTwoDotFour, so it decides
     * the root header whenever it is true.
     */
    boolean specThreeDotZero = false;
    /**
     * Read only by processRestService, which adds REST servlet entries when this is true and
     * appServer names a recognized server.
     */
    boolean restService = false;
    String appServer = null;
    /**
     * Set from a separate option; only main uses the same value to decide specThreeDotZero, while
     * appServer alone picks the REST descriptor.
     */
    String applicationServer = null;
    /**
     * Used as servlet-name by one REST descriptor and as the javax.ws.rs.Application init-param
     * value by the other.
     */
    private static final String PLT_REST_APPLICATION_CLASS = "com.ibm.sterling.afc.rest.resource.PLTRESTApplication";
    private static final String PLT_REST_URL_PATTERN = "/resources/*";
    private static final String WLS_JAXRS_SERVLET_NAME = "JAX-RS Servlet";

    /**
     * Runs one full generation: it validates options, sets the spec flags, loads packages, adds
     * the extension, checks dependencies, flattens the requested package and writes the outputs.
     * Loading must finish before validateDependencies, and that must pass before any file is
     * written, because an unresolved dependency or a loop throws there.
     */
    public static void main(final String[] args) throws Exception {
        ArgumentParser oParser = new ArgumentParser(args);
        Map<String, String> oOpts = oParser.getOptions();
        validateOptions(oOpts);
        String reqPackage = oOpts.get("WEBPACKAGE");
        // An option given with no value is stored as null and counts as on, so -BC alone enables
        // ids; with a value, Utils.isTrue decides. ALLID follows the same rule.
        boolean useIds = oOpts.containsKey("BC")
                && (Utils.isTrue(oOpts.get("BC")) || oOpts.get("BC") == null);
        boolean useIdsForAll = oOpts.containsKey("ALLID")
                && (Utils.isTrue(oOpts.get("ALLID")) || oOpts.get("ALLID") == null);
        // Boolean.parseBoolean yields false for null or anything other than "true" in any case, so
        // REST entries are added only when RESTSERVICE is given as true.
        boolean restService = Boolean.parseBoolean(oOpts.get("RESTSERVICE"));
        String appServer = oOpts.get("APPSERVER");
        String applicationServer = oOpts.get("APPLICATIONSERVER");
        WebXMLMerger merger = new WebXMLMerger();
        String validatorXmlFileName = oOpts.get("VALIDATORXML");
        String extnXmlFileName = oOpts.get("EXTNWEBXML");
        String mergedXmlFileName = oOpts.get("MERGEDXML");

        // Only the exact value 2.3 changes the spec; any other value, or none, keeps the 2.4
        // default.
        if ("2.3".equals(oOpts.get("SERVLETSPEC"))) {
            merger.specTwoDotFour = false;
        }

        // The comparison ignores case; a match switches the root header to the 3.0 form in
        // generate.
        if ("websphere".equalsIgnoreCase(applicationServer)) {
            merger.specThreeDotZero = true;
        }

        merger.restService = restService;
        merger.appServer = appServer;
        merger.applicationServer = applicationServer;

        // Without IN, definitions come from every registered module. The default package
        // "__NONE__" set by validateOptions also gets an empty component, so the later lookup of
        // that name finds a package.
        if (oOpts.get("IN") == null) {
            merger.loadModules();
            if ("__NONE__".equals(reqPackage))
                createNone(merger);
        } else {
            // With IN, modules are not consulted: only the given web.xml, under reqPackage, and an
            // empty Platform package are loaded.
            handleBCWebXMLLoading(merger, oOpts.get("IN"), reqPackage);
        }

        // Runs after the base packages are loaded, so an extension package is in componentsMap
        // before dependencies are linked and before getWebComponents looks for the ".extn" name
        // first.
        handleBCExtension(merger, oOpts, reqPackage);

        // Must follow all loading: it links depComponents, reports each unresolved name and throws
        // before any output is written.
        merger.validateDependencies();
        WebComponents com1 = merger.getWebComponents(reqPackage);
        YFCDocument doc = merger.generate(com1, useIds, useIdsForAll,
                Utils.isTrue(oOpts.get("IBMID")),
                Utils.isTrue(oOpts.get("NOIBMIDSMCFS")),
                Utils.isTrue(oOpts.get("NOIBMIDSMA")), oOpts.get("PACKAGENAME"));
        // OUT is never null here, because validateOptions exits without it. The web.xml is always
        // written, while the struts files are written only when their option names a file and the
        // flattened package has matching wuf entries.
        String xmlFile = oOpts.get("OUT");
        String xml = doc.getString();
        PrintWriter xmlOut = new PrintWriter(new FileWriter(xmlFile));
        xmlOut.print(xml);
        xmlOut.close();
        String strutsProprtiesFile = oOpts.get("STRUTS_PROPERTIES_OUT");
        if (!YFCCommon.isVoid(strutsProprtiesFile)) {
            StringBuffer properties = merger.generateStrutsProperties(com1);
            if (properties != null) {
                PrintWriter propertiesOut = new PrintWriter(new FileWriter(
                        strutsProprtiesFile));
                propertiesOut.print(properties);
                propertiesOut.close();
            }
        }
        String strutsConfigFile = oOpts.get("STRUTS_CONFIG_OUT");
        if (!YFCCommon.isVoid(strutsConfigFile)) {
            YFCDocument configXML = merger.generateStrutsConfig(com1);
            if (configXML != null) {
                String config = configXML.toString();
                PrintWriter configOut = new PrintWriter(new FileWriter(
                        strutsConfigFile));
                configOut.print(config);
                configOut.close();
            }
        }
        // check if custom web.xml validation is disabled
        boolean disableWebXmlValidation = Manager.getBooleanProperty("yfs",
                "yfs.webxmlvalidation.disabled", false);
        // When this property is empty, the default bypass list below is used unless the default is
        // switched off.
        String ibmidBypassURLs = Manager.getProperty("yfs",
                "yfs.webxmlvalidation.ibmid.bypass.urls");
        boolean disableDefaultBypass = Manager.getBooleanProperty("yfs",
                "yfs.webxmlvalidation.bypass.default.disable", false);
        // Validation runs only when MERGEDXML names a file and the disable property is not true;
        // if MERGEDXML is empty and validation is on, nothing is printed or written here.
        if (!YFCCommon.isVoid(mergedXmlFileName) && !disableWebXmlValidation) {
            if (YFCCommon.isVoid(ibmidBypassURLs) && !disableDefaultBypass) {
                ibmidBypassURLs = "/ExportToExcel/*, /AdyenResponse/*,/CyberSourceResponse/*,"
                        + "/FraudReviewNotification/*,/AdyenAsyncNotificationHandler/*";
                System.out
                        .println("custom bypass not found, adding default bypass to open enpoints entry");
            }
            // In this case ibmidBypassURLs stays empty and addIbmIdBypass returns without adding
            // any URL patterns.
            if (YFCCommon.isVoid(ibmidBypassURLs) && disableDefaultBypass) {
                System.out
                        .println("default bypass urls are disabled, specify yfs.webxmlvalidation.ibmid.bypass.urls to provide any bypass urls");
            }
            YFCDocument mergedXML = merger.validateCustomWebXml(
                    extnXmlFileName, validatorXmlFileName,
                    oOpts.get("PACKAGENAME"),ibmidBypassURLs);
            // validateCustomWebXml returns null when a file name is missing, the custom file does
            // not exist or parsing failed; the merged file is then not written.
            if (mergedXML != null) {
                PrintWriter mergedOut = new PrintWriter(new FileWriter(
                        mergedXmlFileName));
                mergedOut.print(mergedXML);
                mergedOut.close();
            }
        } else if (disableWebXmlValidation) {
            System.out
                    .println("webxml validation is disabled. Custom web.xml if present, is final web.xml, otherwise it is system generated web.xml");
        }
    }

    /**
     * Applies per-package validator rules to a custom web.xml and returns the rewritten document,
     * or null when there is nothing to validate or an exception occurred. Each matching web-app
     * rule block is merged through mergeCustom, then the bypass URLs are added to the
     * open-endpoint constraint.
     */
    private YFCDocument validateCustomWebXml(String extnXmlFileName,
            String validatorXmlFileName, String pkgName, String ibmidBypassURLs) {
        if (YFCCommon.isVoid(extnXmlFileName)
                || YFCCommon.isVoid(validatorXmlFileName)) {
            return null;
        }
        File f = new File(extnXmlFileName);
        // A missing custom web.xml is a normal case: null is returned and main writes no merged
        // file.
        if (!f.exists() || f.isDirectory()) {
            return null;
        }
        try {
            YFCDocument merged = YFCDocument
                    .getDocumentForXMLFile(extnXmlFileName);
            YFCDocument validator = YFCDocument
                    .getDocumentForXMLFile(validatorXmlFileName);
            YFCIterable<YFCElement> it = validator.getDocumentElement().getChildren("web-app");
            while (it.hasNext()) {
                YFCElement el = it.next();
                // This is a substring test: a packagename attribute of "a,b" matches pkgName "a"
                // and "b", and any name contained in a longer one also matches. Every matching
                // block is applied in document order.
                if (el.getAttribute("packagename").contains(pkgName)) {
                    // process to merge
                    mergeCustom(merged, el);
                }
            }
            // Runs after all rule blocks so the URLs land on the final document, including an
            // "Open Endpoints" constraint supplied by a validator rule.
            addIbmIdBypass(merged,ibmidBypassURLs);
            return merged;
        } catch (Exception e) {
            System.out
                    .println("An exception occured while validating custom web.xml: "
                            + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds each bypass URL as a url-pattern of the security-constraint named "Open Endpoints",
     * creating that constraint when the document has a "BlueID Config" constraint but no open one.
     * An empty list or a document with neither constraint is left unchanged.
     */
    private void addIbmIdBypass(YFCDocument doc, String ibmidBypassURLs) {
        boolean bfound = false;
        YFCElement openEP = null;
        if(YFCCommon.isVoid(ibmidBypassURLs)){
            System.out.println("bypass urls empty, nothing to add");
            return;
        }
        // first see if the openeps entry is there in merged doc.
        YFCElement elem = doc.getDocumentElement();
        YFCIterable<YFCElement> it = elem.getChildren();
        while (it.hasNext()) {
            YFCElement child = it.next();
            // Every direct security-constraint is checked; if several are named "Open Endpoints",
            // the last one found receives the URLs.
            if ("security-constraint".equalsIgnoreCase(child.getNodeName())) {
                YFCElement wrc = child.getChildElement("web-resource-collection");
                YFCElement wrname = wrc.getChildElement("web-resource-name");
                if ("Open Endpoints".equals(wrname.getNodeValue())) {
                    System.out.println("found open enpoints entry in web.xml");
                    openEP = child;
                }
            }
        }
        // A fallback for custom files that carry the protected constraint written by
        // addJ2eeSecurity but no open-endpoint constraint.
        if (openEP == null) {
            System.out
                    .println("can't find open enpoints entry in web.xml,creating new open endpoint entry");
            // a new open endpoints entry is created at the end of the document,
            // but only when a blueid config entry is present
            it = elem.getChildren();
            while (it.hasNext()) {
                YFCElement child = it.next();
                if ("security-constraint".equalsIgnoreCase(child.getNodeName())) {
                    YFCElement wrc = child
                            .getChildElement("web-resource-collection");
                    YFCElement wrname = wrc
                            .getChildElement("web-resource-name");
                    // A new open constraint is created and appended for each "BlueID Config"
                    // constraint found; openEP keeps the last one, so that one receives the URLs.
                    if ("BlueID Config".equals(wrname.getNodeValue())) {
                        openEP = doc.createElement("security-constraint");
                        YFCElement wrc1 = openEP
                                .createChild("web-resource-collection");
                        YFCElement wrname1 = wrc1.createChild("web-resource-name");
                        wrname1.setNodeValue("Open Endpoints");
                        doc.getDocumentElement().appendChild(openEP);
                    }
                }
            }
        }

        if (openEP != null) {
            System.out.println("adding bypassurls="+ ibmidBypassURLs);
            YFCElement wrc = openEP.getChildElement("web-resource-collection");
            YFCElement wrname = wrc.getChildElement("web-resource-name");
            StringTokenizer tkr = new StringTokenizer(ibmidBypassURLs, ", ");
            while (tkr.hasMoreTokens()) {
                String url = tkr.nextToken();
                YFCElement urlPattern1 = doc.createElement("url-pattern");
                urlPattern1.setNodeValue(url);
                if (wrname.getNextSibling() != null) {
                    wrc.insertBefore(urlPattern1, wrname.getNextSibling());
                } else {
                    wrc.appendChild(urlPattern1);
                }

            }
        }
    }

    /**
     * Applies one validator web-app block to the custom document in two passes. The first pass
     * removes the existing elements that each rule replaces, and the second pass imports every
     * rule not marked for deletion.
     */
    private void mergeCustom(YFCDocument doc, YFCElement el) {
        YFCIterable<YFCElement> it = el.getChildren();
        while (it.hasNext()) {
            YFCElement child = it.next();
            // if child is of type - security-constraint, context-param,
            // filter,
            // filter-mapping, servlet, servlet-mapping then remove it from
            // enhancement merged file
            removeMatchingNodes(doc.getDocumentElement(), child);
        }
        // now if non-delete, add to merged document
        it = el.getChildren();
        while (it.hasNext()) {
            YFCElement child = it.next();
            // A rule with delete="true" only removes the matching elements and adds nothing back.
            if (!"true".equals(child.getAttribute("delete"))) {
                doc.getDocumentElement().importNode(child);
            }
        }
    }

    /**
     * Removes from elem every direct child that the validator element valEl replaces. The matched
     * elements are collected first and removed afterwards.
     */
    private void removeMatchingNodes(YFCElement elem, YFCElement valEl) {
        ArrayList<YFCElement> removelist = new ArrayList<YFCElement>();
        YFCIterable<YFCElement> it;
        YFCElement child;
        // A tag not listed in these cases removes nothing, so mergeCustom adds the validator
        // element alongside any existing ones.
        switch (valEl.getNodeName()) {
        // security-constraint and security-role rules replace the whole set: every existing
        // element of that tag is removed whatever its content.
        case "security-constraint":
            it = elem.getChildren();
            while (it.hasNext()) {
                child = it.next();
                if ("security-constraint".equalsIgnoreCase(child.getNodeName())) {
                    removelist.add(child);
                }
            }
            break;

        case "security-role":
            it = elem.getChildren();
            while (it.hasNext()) {
                child = it.next();
                if ("security-role".equalsIgnoreCase(child.getNodeName())) {
                    removelist.add(child);
                }
            }
            break;

        // The remaining cases match on the text of the name child. A rule context-param with
        // param-name X removes only the context-param whose param-name is X, and leaves the
        // others.
        case "context-param":
            it = elem.getChildren();
            while (it.hasNext()) {
                child = it.next();
                if ("context-param".equalsIgnoreCase(child.getNodeName())) {
                    YFCElement paramNameEl = child
                            .getChildElement("param-name");
                    YFCElement validParamNameEl = valEl
                            .getChildElement("param-name");
                    if (paramNameEl.getNodeValue().equals(
                            validParamNameEl.getNodeValue())) {
                        removelist.add(child);
                    }
                }
            }
            break;

        case "filter":
            it = elem.getChildren();
            while (it.hasNext()) {
                child = it.next();
                if ("filter".equalsIgnoreCase(child.getNodeName())) {
                    YFCElement filterNameEl = child
                            .getChildElement("filter-name");
                    YFCElement validFilterNameEl = valEl
                            .getChildElement("filter-name");
                    if (filterNameEl.getNodeValue().equals(
                            validFilterNameEl.getNodeValue())) {
                        removelist.add(child);
                    }
                }
            }
            break;

        case "filter-mapping":
            it = elem.getChildren();
            while (it.hasNext()) {
                child = it.next();
                if ("filter-mapping".equalsIgnoreCase(child.getNodeName())) {
                    YFCElement filterNameEl = child
                            .getChildElement("filter-name");
                    YFCElement validFilterNameEl = valEl
                            .getChildElement("filter-name");
                    if (filterNameEl.getNodeValue().equals(
                            validFilterNameEl.getNodeValue())) {
                        removelist.add(child);
                    }
                }
            }
            break;

        case "servlet":
            it = elem.getChildren();
            while (it.hasNext()) {
                child = it.next();
                if ("servlet".equalsIgnoreCase(child.getNodeName())) {
                    YFCElement servletNameEl = child
                            .getChildElement("servlet-name");
                    YFCElement validServletNameEl = valEl
                            .getChildElement("servlet-name");
                    if (servletNameEl.getNodeValue().equals(
                            validServletNameEl.getNodeValue())) {
                        removelist.add(child);
                    }
                }
            }
            break;

        case "servlet-mapping":
            it = elem.getChildren();
            while (it.hasNext()) {
                child = it.next();
                if ("servlet-mapping".equalsIgnoreCase(child.getNodeName())) {
                    YFCElement servletNameEl = child
                            .getChildElement("servlet-name");
                    YFCElement validServletNameEl = valEl
                            .getChildElement("servlet-name");
                    if (servletNameEl.getNodeValue().equals(
                            validServletNameEl.getNodeValue())) {
                        removelist.add(child);
                    }
                }
            }
            break;
        }

        // now remove all marked elements from the enhnaced config document.
        for (YFCElement el : removelist) {
            // Removal waits until the child iteration is over, so the iterator never walks a list
            // that changes under it.
            elem.removeChild(el);
        }
    }

    /**
     * Loads a plain web.xml as package pkgName by wrapping it in a WebComponents element.
     * readWebComponent sees the imported web-app root as a child and reads all its elements.
     */
    private static void handleBCWebXMLLoading(final WebXMLMerger merger,
            final String inFile, final String pkgName) {
        YFCDocument tmpDoc = YFCDocument.createDocument("WebComponents");
        tmpDoc.getDocumentElement().setAttribute("Package", pkgName);
        YFCDocument inDoc = YFCDocument.getDocumentForXMLFile(inFile);
        tmpDoc.getDocumentElement().importNode(inDoc.getDocumentElement());
        merger.parseSingleComponent(YFCDocument.createDocument(),
                tmpDoc.getDocumentElement());
        // Registers an empty Platform package, which the default "__NONE__" package depends on.
        // readWebComponent reads only the Package attribute and the children, so the root tag name
        // does not matter.
        YFCDocument tmpDoc2 = YFCDocument.createDocument("WebXMLComponents");
        tmpDoc2.getDocumentElement().setAttribute("Package", "Platform");
        merger.parseSingleComponent(YFCDocument.createDocument(),
                tmpDoc2.getDocumentElement());
    }

    /**
     * The root has no Package attribute, so readWebComponent names the component "__NONE__" with a
     * dependency on Platform. If a module already defined "__NONE__", the merge adds nothing but
     * that dependency when it is missing.
     */
    private static void createNone(final WebXMLMerger merger) {
        YFCDocument tmpDoc2 = YFCDocument.createDocument("WebXMLComponents");
        merger.parseSingleComponent(YFCDocument.createDocument(),
                tmpDoc2.getDocumentElement());
    }

    /**
     * Loads the optional EXTN file as one more package. Missing, empty or unreadable files are
     * skipped without a message.
     */
    private static void handleBCExtension(final WebXMLMerger merger,
            final Map<String, String> oOpts, final String reqPackage) {
        if (oOpts.get("EXTN") != null) {
            YFCElement eCustomServlets = null;
            try {
                String sExtnFileName = oOpts.get("EXTN");
                if (!YFCCommon.isVoid(sExtnFileName)) {
                    // Any read or parse failure is swallowed below, leaving eCustomServlets null,
                    // so the extension is skipped silently.
                    try (FileReader reader = new FileReader(sExtnFileName)) {
                        YFCDocument doc = YFCDocument.parse(reader);
                        eCustomServlets = doc.getDocumentElement();
                    }
                }
            } catch (Exception ex) {
                // do nothing
            }
            // An extension root with no child elements adds nothing and is not registered.
            if (eCustomServlets != null
                    && eCustomServlets.getFirstChildElement() != null) {
                // The default name makes it an extension of the requested package. For example,
                // reqPackage "web" gives "web.extn", which readWebComponent ties to "web" and
                // which getWebComponents("web") looks up first.
                if (eCustomServlets.getAttribute("Package") == null) {
                    eCustomServlets.setAttribute("Package", reqPackage
                            + ".extn");
                }
                merger.parseSingleComponent(YFCDocument.createDocument(),
                        eCustomServlets);
            }
        }
    }

    /**
     * Only OUT is required; without it the usage text is printed and the JVM exits with -1. A
     * missing WEBPACKAGE is written back into the shared map as "__NONE__", and main reads that
     * value afterwards.
     */
    private static void validateOptions(final Map<String, String> oOpts)
            throws Exception {
        boolean invalid = false;

        if (oOpts.get("OUT") == null) {
            invalid = true;
            System.err.println("Missing option: -OUT");
        }

        if (oOpts.get("WEBPACKAGE") == null) {
            oOpts.put("WEBPACKAGE", "__NONE__");
        }

        if (invalid) {
            System.err
                    .println("Usage java com.pelmevel.tools.mdm.WebXMLMerger -WEBPACKAGE <packageName>"
                            + " -OUT <fileName> -BC <forwebsphere> -EXTN <fileName>");
            System.err.println("Make sure classpath is setup correctly.");
            System.exit(-1);
        }
    }

    /**
     * The tag catalogue is built here so it is ready before any component is read and validated.
     */
    public WebXMLMerger() {
        initialize();
    }

    /**
     * Fills the tag catalogues and sets the per-tag merge and id rules that processWebComponents
     * applies.
     */
    private final void initialize() {
        // "?" marks a tag that keeps a single element and "*" a repeatable one; the order of this
        // string becomes the element order of the output.
        String webappTags = "icon?, display-name?, description?, distributable?,"
                + "context-param*, filter*, filter-mapping*, listener*, servlet*,"
                + "servlet-mapping*, session-config?, mime-mapping*, welcome-file-list?,"
                + "error-page*, taglib*, resource-env-ref*, resource-ref*, security-constraint*,"
                + "login-config?, security-role*, env-entry*, ejb-ref*,  ejb-local-ref*";
        ArrayList<WebAppItem> allowedWebAppItems = getAllowedWebAppItems(webappTags);

        for (WebAppItem item : allowedWebAppItems) {
            webappItems.add(item);
            webappItemMap.put(item.tagName, item);
        }
        // welcome-file-list entries from all packages are combined into one element holding every
        // child, instead of the last one winning.
        webappItemMap.get("welcome-file-list").mergeChildren = true;
        // These prefixes name generated ids, for example Servlet_1, Servlet_2; tags without a
        // prefix get ids only under useIdsForAll, built from the tag name.
        webappItemMap.get("listener").defaultID = "listener";
        webappItemMap.get("servlet").defaultID = "Servlet";
        webappItemMap.get("servlet-mapping").defaultID = "ServletMapping";

        String wufTags = "struts-property*, struts-config*";
        ArrayList<WebAppItem> allowedWUFItems = getAllowedWebAppItems(wufTags);
        for (WebAppItem item : allowedWUFItems)
            wufItemMap.put(item.tagName, item);

        if (specTwoDotFour) {
            String jspConfigTags = "taglib*,jsp-property-group*";
            ArrayList<WebAppItem> allowedJspConfigItems = getAllowedWebAppItems(jspConfigTags);
            for (WebAppItem item : allowedJspConfigItems) {
                jspConfigItems.add(item);
                jspConfigItemMap.put(item.tagName, item);
            }
        }
    }

    /**
     * Parses a catalogue string into items. "context-param*" gives tag "context-param",
     * repeatable, and "icon?" gives "icon", single. A token without a suffix, or with characters
     * other than lowercase letters and hyphens, throws IllegalArgumentException, so a malformed
     * catalogue fails in the constructor.
     */
    private ArrayList<WebAppItem> getAllowedWebAppItems(final String allowedTags) {
        ArrayList<WebAppItem> retList = new ArrayList<WebAppItem>();
        StringTokenizer tkr = new StringTokenizer(allowedTags, ", ");
        while (tkr.hasMoreTokens()) {
            String token = tkr.nextToken();
            boolean supportsMultiple;

            if (token.endsWith("?")) {
                supportsMultiple = false;
            } else if (token.endsWith("*")) {
                supportsMultiple = true;
            } else {
                throw new IllegalArgumentException(token);
            }

            String tagName = token.substring(0, token.length() - 1);
            if (!tagName.matches("^[a-z\\-]+$")) {
                throw new IllegalArgumentException(tagName);
            }
            WebAppItem item = new WebAppItem(tagName, supportsMultiple);
            retList.add(item);
        }
        return retList;
    }

    /**
     * Reads the web component definitions of every module returned by ModuleManager. Repeated
     * packages are merged in module iteration order, which decides which single-valued element
     * wins a seqno tie later.
     */
    public void loadModules() {
        YFCDocument doc = YFCDocument.createDocument();
        ModuleManager oMgr = ModuleManager.getInstance();
        for (Iterator<?> i = oMgr.moduleIterator(); i.hasNext();) {
            Module oMd = (Module) i.next();

            for (YFCElement wcElem : oMd.getAllWebComponents()) {
                WebComponents comp = readWebComponent(doc, wcElem);
                WebComponents exist = componentsMap.get(comp.packageName);
                if (exist == null) {
                    componentsMap.put(comp.packageName, comp);
                } else {
                    mergeComponents(comp, exist);
                }
            }
        }
    }

    /**
     * Accepts a WebComponents element itself, or a container whose WebComponents children are each
     * parsed; any other children of a container are ignored.
     */
    void parseAllComponents(final YFCDocument newDoc, final YFCElement eModule) {
        if ("WebComponents".equals(eModule.getTagName())) {
            parseSingleComponent(newDoc, eModule);
        } else {
            for (YFCElement elem : eModule.getChildren("WebComponents")) {
                parseSingleComponent(newDoc, elem);
            }
        }
    }

    /**
     * Adds one definition to componentsMap, merging it into an existing package of the same name
     * instead of replacing it.
     */
    void parseSingleComponent(final YFCDocument newDoc,
            final YFCElement eWebComponents) {
        WebComponents comp = readWebComponent(newDoc, eWebComponents);
        WebComponents exist = componentsMap.get(comp.packageName);
        if (exist == null) {
            componentsMap.put(comp.packageName, comp);
        } else {
            mergeComponents(comp, exist);
        }
    }

    // Merge 'from' ---> 'to'
    void mergeComponents(final WebComponents fromComp, final WebComponents toComp) {
        // Only definitions of one package can be merged. fromComp's dependencies are appended
        // without duplicates, and its element lists are appended after toComp's. For single-valued
        // tags with equal yfc_seqno, the definition merged later therefore wins in
        // processWebComponents.
        if (!YFCCommon.equals(fromComp.packageName, toComp.packageName)) {
            throw new IllegalArgumentException(
                    "Package names must be identical");
        }

        // Dependencies
        for (String dep : fromComp.dependencies) {
            if (!toComp.dependencies.contains(dep)) {
                toComp.dependencies.add(dep);
            }
        }

        // Components
        for (Map.Entry<String, List<YFCElement>> entry : fromComp.components
                .entrySet()) {
            List<YFCElement> toList = toComp.components.get(entry.getKey());
            if (toList == null) {
                toComp.components.put(entry.getKey(), entry.getValue());
            } else {
                toList.addAll(entry.getValue());
            }
        }

        // WUF Components
        for (Map.Entry<String, List<YFCElement>> entry : fromComp.wufComponents
                .entrySet()) {
            List<YFCElement> toList = toComp.wufComponents.get(entry.getKey());
            if (toList == null) {
                toComp.wufComponents.put(entry.getKey(), entry.getValue());
            } else {
                toList.addAll(entry.getValue());
            }
        }

        // Suppressed Components
        for (Map.Entry<String, List<YFCElement>> entry : fromComp.suppressedComponents
                .entrySet()) {
            // Suppressions are merged too, unlike in copyComponents, so a package's suppressions
            // from all of its definitions apply when it is flattened.
            List<YFCElement> toList = toComp.suppressedComponents.get(entry
                    .getKey());
            if (toList == null) {
                toComp.suppressedComponents.put(entry.getKey(),
                        entry.getValue());
            } else {
                toList.addAll(entry.getValue());
            }
        }
    }

    // Sample -
    // <WebComponents Package="mypackage" Depends="pkg1, pkg2">
    // <web-app><!-- web-app elements go here --></web-app>
    // <wuf><!-- WUF elements go here --></wuf>
    // <ContextParams><!-- context param elements go here --></ContextParams>
    // <Filters><!-- filter elements go here --></Filters>
    // <FilterMappings><!-- filter-mapping elements go here --></FilterMappings>
    // <Listeners><!-- listener elements go here --></Listeners>
    // <Servlets><!-- servlet elements go here --></Servlets>
    // <ServletMappings><!-- servlet-mapping elements go here
    // --></ServletMappings>
    // <Miscellaneous><!-- other supported elements go here --></Miscellaneous>
    // <Suppress>
    // </Suppress>
    // </WebComponents>
    WebComponents readWebComponent(final YFCDocument newDoc,
            final YFCElement eWebComponents) {
        // Grouping element names that may appear in place of web-app; their children are validated
        // against the same web-app catalogue and stored in the same map.
        Collection<String> bcElems = Arrays.asList("ContextParams", "Filters",
                "FilterMappings", "Listeners", "Servlets", "ServletMappings",
                "Miscellaneous", "TagLibs");
        WebComponents ret = new WebComponents();
        // A missing Package attribute yields "__NONE__".
        ret.packageName = eWebComponents.getAttribute("Package", "__NONE__");
        ret.isExtn = ret.packageName.endsWith(".extn");
        // an '.extn' package implicitly depends on its base package
        if (ret.isExtn) {
            // Strips the suffix: "A.extn" gives base "A", which is added before the Depends
            // entries and is therefore resolved first.
            String base = ret.packageName.substring(0, ret.packageName.length()
                    - ".extn".length());
            ret.dependencies.add(base);
        }

        String deps = eWebComponents.getAttribute("Depends", "");
        // Platform is implied only for "__NONE__" with no Depends attribute; other packages have
        // no implicit dependency.
        if (YFCCommon.isVoid(deps) && "__NONE__".equals(ret.packageName)) {
            deps = "Platform";
        }
        // Splits on comma or space and drops duplicates, so "Platform, A A" yields Platform then
        // A, after any base package already added.
        StringTokenizer depTkr = new StringTokenizer(deps, ", ");
        while (depTkr.hasMoreTokens()) {
            String dep = depTkr.nextToken();
            if (!ret.dependencies.contains(dep)) {
                ret.dependencies.add(dep);
            }
        }

        for (YFCElement child : eWebComponents.getChildren()) {
            // in case of read from standard web.xml, tag name will be "web-app"
            if ("web-app".equals(child.getTagName())) {
                readComponentDetail(newDoc, child, ret.components, webappItemMap);
            } else if ("Suppress".equals(child.getTagName())) {
                // A Suppress block may name web-app or wuf tags, so its allowed set is the union
                // of both catalogues.
                HashMap mergedMap = new HashMap();
                mergedMap.putAll(webappItemMap);
                mergedMap.putAll(wufItemMap);
                readComponentDetail(newDoc, child, ret.suppressedComponents,
                        mergedMap);
            } else if (bcElems.contains(child.getTagName())) {
                readComponentDetail(newDoc, child, ret.components, webappItemMap);
            } else if ("wuf".equals(child.getTagName())) {
                readComponentDetail(newDoc, child, ret.wufComponents, wufItemMap);
            } else {
                // Unknown direct children only trigger a warning, while unknown elements one level
                // deeper abort in readComponentDetail.
                warn("Ignoring element: " + eWebComponents.getTagName() + "/"
                        + child.getTagName());
            }
        }

        return ret;
    }

    /**
     * Copies each child of elem into retMap under its own tag name, rejecting tags absent from
     * allowedTagsMap. elem's own tag appears only in the error text.
     */
    private void readComponentDetail(final YFCDocument newDoc,
            final YFCElement elem, final Map<String, List<YFCElement>> retMap,
            final Map allowedTagsMap) {
        String tagName = elem.getTagName();
        for (YFCElement child : elem.getChildren()) {
            // jsp-config is unwrapped: its children go into the same map under their own tags. A
            // taglib inside jsp-config and one at web-app level therefore share one list.
            if (specTwoDotFour && "jsp-config".equals(child.getTagName())) {
                readComponentDetail(newDoc, child, retMap, jspConfigItemMap);
                continue;
            }
            // error with abort true throws RuntimeException, ending the run at the first
            // unsupported element.
            if (!allowedTagsMap.containsKey(child.getTagName())) {
                error("Unsupported element: " + tagName + "/"
                        + child.getTagName(), true);
            }

            List<YFCElement> list = retMap.get(child.getTagName());
            if (list == null) {
                list = new ArrayList<YFCElement>();
                retMap.put(child.getTagName(), list);
            }

            // Each element is deep-copied into newDoc, so the stored copy is independent of the
            // source tree; its yfc_seqno attribute is kept for sort.
            list.add(newDoc.importNode(child, true));
        }
    }

    /**
     * Resolves each dependency name to its loaded package, then checks every package for loops.
     * All unresolved names are printed before the combined exception is thrown.
     */
    void validateDependencies() {
        boolean isOk = true;
        for (Map.Entry<String, WebComponents> entry : componentsMap.entrySet()) {
            String name = entry.getKey();
            for (String dep : entry.getValue().dependencies) {
                WebComponents child = componentsMap.get(dep);
                if (child == null) {
                    error("Could not resolve dependency in " + name + ": "
                            + dep, false);
                    isOk = false;
                } else {
                    // depComponents is filled only here, and hasLoop walks these links, so the
                    // loop check depends on this pass.
                    entry.getValue().depComponents.add(child);
                }
            }
        }

        for (WebComponents comp : componentsMap.values()) {
            // hasLoop throws through error as soon as it finds a loop, so a loop ends the run with
            // that message rather than the summary below.
            isOk &= !hasLoop(comp, new Stack<WebComponents>());
        }

        if (!isOk) {
            throw new RuntimeException("Errors found in dependency check");
        }
    }

    /**
     * Depth-first walk over depComponents with the current path on the stack. If A depends on B
     * and B on A, starting at A the stack is [A, B] when A is met again, and the message reads
     * A->B->A.
     */
    private boolean hasLoop(final WebComponents comp,
            final Stack<WebComponents> stack) {
        boolean hasLoop = false;
        if (stack.contains(comp)) {
            StringBuffer buff = new StringBuffer();
            for (WebComponents pathitem : stack) {
                buff.append(pathitem.packageName);
                buff.append("->");
            }
            buff.append(stack.get(0).packageName);
            error("Found loop: " + buff, true);
            hasLoop = true;
        } else {
            stack.push(comp);
            for (WebComponents child : comp.depComponents) {
                hasLoop |= hasLoop(child, stack);
            }

            stack.pop();
        }

        return hasLoop;
    }

    /**
     * Each top-level request starts with an empty visited set and looks up the extension package
     * first.
     */
    WebComponents getWebComponents(final String name) {
        return getWebComponents(name, new HashSet<String>(), true);
    }

    // Must take in to account '.extn' packages. If 'A.extn',
    // overrides something from 'Parent', then anything that inherits the full
    // 'A' package, must not execute the 'Parent' component.
    //
    // Solution:
    // - Any component can be overridden only once.
    // - The checkExtn flag indicates whether the '.extn' package of the name
    // is looked up first.
    private WebComponents getWebComponents(final String name,
            final Collection<String> visitedSet, final boolean checkExtn) {

        WebComponents parent = null;

        // When "A.extn" is loaded, a request for "A" starts from the extension, whose implied
        // dependency then brings in "A" itself.
        if (checkExtn) {
            parent = componentsMap.get(name + ".extn");
        }

        if (parent == null) {
            parent = componentsMap.get(name);
        }

        if (parent == null) {
            throw new RuntimeException("Invalid web component package name: "
                    + name);
        }

        // A package is included only once per request. If A depends on B and C and both depend on
        // P, P's elements are copied through B only, and the second visit returns null.
        if (visitedSet.contains(parent.packageName)) {
            return null;
        }

        visitedSet.add(parent.packageName);
        // A fresh result: only its element maps are filled, so the stored packages' dependency and
        // suppression data are not carried into it.
        WebComponents ret = new WebComponents();
        ret.packageName = parent.packageName;
        for (String childName : parent.dependencies) {
            // When the parent is an extension, its dependencies are looked up without the
            // extension step. Otherwise the base "A" would resolve back to "A.extn", which is
            // already visited, and the base's own elements would be lost.
            WebComponents child = getWebComponents(childName, visitedSet,
                    !parent.isExtn);
            if (child != null) {
                copyComponents(child, ret);
            }
        }

        // Suppression is applied after the dependencies are copied and before the parent's own
        // elements, so a package can hide inherited entries but never its own.
        filterSuppressed(ret, parent.suppressedComponents);
        copyComponents(parent, ret); // Parent's own components come last and take precedence
        return ret;
    }

    /**
     * For each suppressed tag, removes the matching elements from the flattened lists, trying the
     * web-app entries first and the wuf entries second. A tag or element that matches nothing is
     * reported but does not stop the run.
     */
    private void filterSuppressed(final WebComponents ret,
            final Map<String, List<YFCElement>> suppressedComponents) {
        for (Map.Entry<String, List<YFCElement>> suppress : suppressedComponents
                .entrySet()) {
            List<YFCElement> compList = ret.components.get(suppress.getKey());
            List<YFCElement> wufCompList = ret.wufComponents.get(suppress
                    .getKey());

            // When no list of that tag was inherited at all, the tag name is reported once instead
            // of each suppress element.
            if (compList == null && wufCompList == null) {
                unmatchedSuppress(suppress.getKey());
            } else {
                for (YFCElement suppressElem : suppress.getValue()) {
                    boolean matched = false;
                    if (compList != null) {
                        matched = filterSuppressed(compList, suppressElem);
                    }
                    if (!matched && wufCompList != null) {
                        matched = filterSuppressed(wufCompList, suppressElem);
                    }
                    if (!matched) {
                        unmatchedSuppress(suppressElem);
                    }
                }
            }
        }
    }

    /**
     * Removes every matching element through the iterator, not only the first, and reports whether
     * any matched.
     */
    private boolean filterSuppressed(final List<YFCElement> compList,
            final YFCElement suppressElem) {
        boolean matched = false;
        Iterator<YFCElement> i = compList.iterator();
        while (i.hasNext()) {
            YFCElement comp = i.next();
            if (filter(comp, suppressElem)) {
                matched = true;
                i.remove();
            }
        }
        return matched;
    }

    /**
     * Tests whether comp is covered by a suppress pattern. The tag names must match, every
     * attribute of the pattern must equal comp's, each pattern child must match some comp child of
     * the same tag, and non-empty pattern text must equal comp's text. A servlet pattern holding
     * only servlet-name X therefore removes any servlet named X, whatever its other children.
     */
    private boolean filter(final YFCElement comp, final YFCElement suppressElem) {
        if (comp == null && suppressElem != null) {
            return false;
        } else if (comp != null && suppressElem == null) {
            return false;
        } else if (comp == null && suppressElem == null) {
            return true; // Unlikely
        }

        if (!YFCCommon.equals(comp.getTagName(), suppressElem.getTagName())) {
            return false;
        }
        for (Map.Entry<String, String> attr : suppressElem.getAttributes()
                .entrySet()) {
            if (!YFCCommon.equals(attr.getValue(),
                    comp.getAttribute(attr.getKey()))) {
                return false;
            }
        }

        for (YFCElement child : suppressElem.getChildren()) {
            boolean hasMatch = false;
            for (YFCElement compchild : comp.getChildren(child.getTagName())) {
                if (filter(compchild, child)) {
                    hasMatch = true;
                    break;
                }
            }
            if (!hasMatch) {
                return false;
            }
        }

        // Text is compared only when the pattern gives some, so an empty pattern element matches
        // any text.
        String text = suppressElem.getNodeValue();
        if (!YFCCommon.isVoid(text)) {
            return YFCCommon.equals(text, comp.getNodeValue());
        }

        return true;
    }

    // Merge 'from' ---> 'to'
    private void copyComponents(final WebComponents fromComp,
            final WebComponents toComp) {
        // Components
        for (Map.Entry<String, List<YFCElement>> entry : fromComp.components
                .entrySet()) {
            // Lists are appended, so elements from earlier dependencies precede later ones and the
            // parent's own come last. Dependencies and suppressions are not copied.
            List<YFCElement> toList = toComp.components.get(entry.getKey());
            if (toList == null) {
                toComp.components.put(entry.getKey(), entry.getValue());
            } else {
                toList.addAll(entry.getValue());
            }
        }

        // WUF Components
        for (Map.Entry<String, List<YFCElement>> entry : fromComp.wufComponents
                .entrySet()) {
            List<YFCElement> toList = toComp.wufComponents.get(entry.getKey());
            if (toList == null) {
                toComp.wufComponents.put(entry.getKey(), entry.getValue());
            } else {
                toList.addAll(entry.getValue());
            }
        }
    }

    /**
     * Builds the root for the 2.3 spec through the Xerces DOM so the document carries a DOCTYPE;
     * the web-app root has no namespace.
     */
    private Document createDocument() {
        DOMImplementation domimpl = DOMImplementationImpl
                .getDOMImplementation();
        DocumentType doctype = domimpl
                .createDocumentType(
                        "web-app",
                        "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN",
                        "http://java.sun.com/dtd/web-app_2_3.dtd");

        return domimpl.createDocument(null, "web-app", doctype);
    }

    /**
     * The 2.4 form declares its schema through namespace attributes on the root instead of a
     * DOCTYPE.
     */
    private YFCDocument createDocumentForTwoDotFour() {
        YFCDocument aDoc = YFCDocument.createDocument("web-app");
        YFCElement root = aDoc.getDocumentElement();
        root.setAttribute("version", "2.4");
        root.setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
        root.setAttribute("xmlns:xsi",
                "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xsi:schemaLocation",
                "http://java.sun.com/xml/ns/j2ee "
                        + "http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");

        return aDoc;
    }

    /**
     * Same layout as the 2.4 form with the 3.0 version and namespace.
     */
    private YFCDocument createDocumentForThreeDotZero() {
        YFCDocument aDoc = YFCDocument.createDocument("web-app");
        YFCElement root = aDoc.getDocumentElement();
        root.setAttribute("version", "3.0");
        root.setAttribute("xmlns", "http://java.sun.com/xml/ns/javaee");
        root.setAttribute("xmlns:xsi",
                "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xsi:schemaLocation",
                "http://java.sun.com/xml/ns/javaee "
                        + "http://java.sun.com/xml/ns/javaee/web-app_3_0.xsd");

        return aDoc;
    }

    /**
     * Struts configuration root with its DOCTYPE, wrapped into a YFCDocument by
     * generateStrutsConfig.
     */
    private Document createStrutsConfigDoc() {
        DOMImplementation domimpl = DOMImplementationImpl
                .getDOMImplementation();
        DocumentType doctype = domimpl
                .createDocumentType(
                        "struts",
                        "-//Apache Software Foundation//DTD Struts Configuration 2.3//EN",
                        "http://struts.apache.org/dtds/struts-2.3.dtd");

        return domimpl.createDocument(null, "struts", doctype);
    }

    /**
     * Writes the flattened component set into a new web-app document. The catalogue pass runs
     * first; then, for the 2.4 path only, come the jsp-config pass, servlet child reordering, REST
     * entries and optional security constraints.
     */
    YFCDocument generate(final WebComponents comp, final boolean useIds,
            final boolean useIdsForAll, final boolean ibmID,
            final boolean excludeSMCFS, final boolean excludeSMA,
            final String packageName) {
        YFCDocument doc = null;
        // The 3.0 header wins whenever its flag is set, even with SERVLETSPEC 2.3, although the
        // 2.3 flag still ends the flow after the first pass.
        if (specThreeDotZero) {
            doc = createDocumentForThreeDotZero();
        } else if (specTwoDotFour) {
            doc = createDocumentForTwoDotFour();
        } else {
            doc = YFCDocument.getDocumentFor(createDocument());
        }
        YFCElement root = doc.getDocumentElement();
        processWebComponents(comp, webappItems, root, useIds, useIdsForAll);
        // 2.3 output stops here: no jsp-config, servlet reordering, REST entries or security
        // constraints are added.
        if (!specTwoDotFour) {
            return doc;
        }

        // jspConfigItems also contains taglib, so the taglib entries placed by the first pass are
        // removed here and rebuilt inside jsp-config from the same list.
        YFCNodeList taglibElList = root.getElementsByTagName("taglib");
        ArrayList<YFCElement> tempList = new ArrayList<YFCElement>();
        for (Iterator li = taglibElList.iterator(); li.hasNext();) {
            tempList.add((YFCElement) li.next());
        }

        // Array list is used since NodeList gets destroyed & re-
        // built when child is removed from parent
        for (Iterator li = tempList.iterator(); li.hasNext();) {
            YFCElement child = (YFCElement) li.next();
            root.removeChild(child);
        }

        YFCElement jspConfigEl = root.getChildElement("jsp-config", true);
        processWebComponents(comp, jspConfigItems, jspConfigEl, useIds,
                useIdsForAll);


        fixServletElement(doc);
        processRestService(doc);

        // Security constraints are added only when the ibmID flag is set, after all component
        // elements, so they come last in the document.
        if (ibmID) {
            addJ2eeSecurity(doc, packageName, excludeSMCFS, excludeSMA);
        }

        return doc;
    }

    /**
     * Appends a security-constraint that requires roleName for all URLs under four HTTP methods,
     * and declares that role in a security-role. For two particular package names it also appends
     * an "Open Endpoints" constraint, which addIbmIdBypass later extends.
     */
    private void addJ2eeSecurity(YFCDocument doc, String packageName,
            boolean excludeSMCFS, boolean excludeSMA) {

        String roleName = "All Role";
        // The role becomes "ExcludeAuth" only when the package matches one of two names and that
        // package's exclude flag is set; "All Role" is used otherwise.
        if (("smcfs".equalsIgnoreCase(packageName) && excludeSMCFS)
                || ("sma".equalsIgnoreCase(packageName) && excludeSMA)) {
            roleName = "ExcludeAuth";
        }
        YFCElement securityConstraint = doc.getDocumentElement().createChild(
                "security-constraint");

        YFCElement webResourceCollection = securityConstraint
                .createChild("web-resource-collection");

        YFCElement webResourceName = webResourceCollection
                .createChild("web-resource-name");
        webResourceName.setNodeValue("BlueID Config");

        YFCElement urlPattern = webResourceCollection
                .createChild("url-pattern");
        urlPattern.setNodeValue("/*");

        YFCElement httpMethod1 = webResourceCollection
                .createChild("http-method");
        httpMethod1.setNodeValue("GET");

        YFCElement httpMethod2 = webResourceCollection
                .createChild("http-method");
        httpMethod2.setNodeValue("PUT");

        YFCElement httpMethod3 = webResourceCollection
                .createChild("http-method");
        httpMethod3.setNodeValue("POST");

        YFCElement httpMethod4 = webResourceCollection
                .createChild("http-method");
        httpMethod4.setNodeValue("DELETE");

        YFCElement authConstraint = securityConstraint
                .createChild("auth-constraint");
        YFCElement roleNameEle = authConstraint.createChild("role-name");
        roleNameEle.setNodeValue(roleName);

        YFCElement userDataConstraint = securityConstraint
                .createChild("user-data-constraint");
        YFCElement transportGuarantee = userDataConstraint
                .createChild("transport-guarantee");
        transportGuarantee.setNodeValue("NONE");
        doc.getFirstChild().appendChild(securityConstraint);

        // The open-endpoint constraint has no auth-constraint, so under the servlet security model
        // requests matching its patterns need no role.
        if ("smcfs".equalsIgnoreCase(packageName)) {

            YFCElement securityConstraintOpn = doc.getDocumentElement()
                    .createChild("security-constraint");

            webResourceCollection = securityConstraintOpn
                    .createChild("web-resource-collection");

            webResourceName = webResourceCollection
                    .createChild("web-resource-name");
            webResourceName.setNodeValue("Open Endpoints");

            YFCElement urlPattern1 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern1.setNodeValue("/heartbeat/*");

            YFCElement urlPattern2 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern2.setNodeValue("/MQConnVerifierServlet/*");

            YFCElement urlPattern3 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern3.setNodeValue("/restapi/*");

            YFCElement urlPattern4 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern4.setNodeValue("/restapi_internal/*");

            YFCElement urlPattern5 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern5.setNodeValue("/servlets/scwcsoapservlet/*");

            YFCElement urlPattern6 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern6.setNodeValue("/interop/*");

            YFCElement urlPattern7 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern7.setNodeValue("/console/ibmid/*");

            YFCElement urlPattern8 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern8.setNodeValue("/auth.auth/*");

            YFCElement httpMethodOpn1 = webResourceCollection
                    .createChild("http-method");
            httpMethodOpn1.setNodeValue("GET");

            YFCElement httpMethodOpn2 = webResourceCollection
                    .createChild("http-method");
            httpMethodOpn2.setNodeValue("PUT");

            YFCElement httpMethodOpn3 = webResourceCollection
                    .createChild("http-method");
            httpMethodOpn3.setNodeValue("POST");

            YFCElement httpMethodOpn4 = webResourceCollection
                    .createChild("http-method");
            httpMethodOpn4.setNodeValue("DELETE");

        }

        // This package gets a single open pattern that covers GET only.
        if ("isf".equalsIgnoreCase(packageName)) {

            YFCElement securityConstraintOE = doc.getDocumentElement()
                    .createChild("security-constraint");

            webResourceCollection = securityConstraintOE
                    .createChild("web-resource-collection");

            webResourceName = webResourceCollection
                    .createChild("web-resource-name");
            webResourceName.setNodeValue("Open Endpoints");

            YFCElement urlPattern1 = webResourceCollection
                    .createChild("url-pattern");
            urlPattern1.setNodeValue("/store/assets/*");

            YFCElement httpMethodOE = webResourceCollection
                    .createChild("http-method");
            httpMethodOE.setNodeValue("GET");

        }

        // Declares the same roleName used in the auth-constraint above, so the constraint names a
        // declared role.
        YFCElement securityRole = doc.getDocumentElement().createChild(
                "security-role");
        YFCElement secroleNameEle = securityRole.createChild("role-name");
        secroleNameEle.setNodeValue(roleName);
        doc.getFirstChild().appendChild(securityRole);

    }

    /**
     * Orders elements by yfc_seqno, treating a missing number as 500, so seqno 100, then none,
     * then 900 sort in that order. Collections.sort is stable, so equal numbers keep their load
     * order.
     */
    private void sort(final List<YFCElement> srcList) {
        Collections.sort(srcList, new Comparator<YFCElement>() {
            @Override
            public int compare(final YFCElement e1, final YFCElement e2) {
                int v1 = e1.getIntAttribute("yfc_seqno", 500);
                int v2 = e2.getIntAttribute("yfc_seqno", 500);
                if (v1 == v2) {
                    return 0;
                }
                return (v1 < v2) ? -1 : 1;
            }
        });

        // The numbers are removed so they do not appear in the output. When generate sorts the
        // taglib list again, every element compares as 500 and the stable sort keeps the earlier
        // order.
        for (YFCElement child : srcList) {
            child.removeAttribute("yfc_seqno");
        }
    }

    /**
     * For each catalogue tag in order, sorts that tag's elements and writes them under root.
     * Repeatable tags import every element, mergeChildren tags collect all children into one new
     * element, and any other tag keeps only the last element.
     */
    private void processWebComponents(final WebComponents comp,
            final List<WebAppItem> knownTags, final YFCElement root,
            final boolean useIds, final boolean useIdsForAll) {
        for (WebAppItem item : knownTags) {
            String tagName = item.tagName;
            List<YFCElement> elemList = comp.components.get(tagName);
            // Tags with no elements are skipped, so nothing is written for them.
            if (elemList == null || elemList.size() <= 0) {
                continue;
            }

            sort(elemList);

            // Add unique ids if needed.
            if ((useIds && item.defaultID != null) || useIdsForAll) {
                // Ids are numbered per tag from 1 in sorted order: with useIdsForAll, two
                // context-params become context-param_1 and context-param_2. The attribute is set
                // on the stored elements themselves.
                String tag = (item.defaultID == null) ? tagName : item.defaultID;
                int count = 1;
                for (YFCElement child : elemList) {
                    child.setAttribute("id", tag + "_" + count);
                    count++;
                }
            }

            if (item.allowMultiple) {
                for (YFCElement child : elemList) {
                    root.importNode(child);
                }
            } else if (item.mergeChildren) {
                YFCElement target = root.createChild(item.tagName);
                for (YFCElement child : elemList) {
                    for (YFCElement subChild : child.getChildren()) {
                        target.importNode(subChild);
                    }
                }
            } else {
                // Single-valued tag: the last element after sorting wins. With two session-config
                // entries numbered 100 and 600, the 600 one is written; on a tie, the one loaded
                // later wins.
                root.importNode(elemList.get(elemList.size() - 1));
            }
        }
    }

    /**
     * Moves description and display-name to the front of every servlet. For a servlet holding
     * servlet-name, display-name and description, the first step gives display-name, servlet-name,
     * description and the second gives description, display-name, servlet-name.
     */
    private void fixServletElement(final YFCDocument doc) {
        YFCNodeList list = doc.getElementsByTagName("servlet");
        for (Iterator li = list.iterator(); li.hasNext();) {
            YFCElement child = (YFCElement) li.next();
            YFCElement nameEl = child.getChildElement("display-name");
            if (nameEl != null) {
                YFCElement firstEl = child.getFirstChildElement();
                if (nameEl != firstEl) {
                    child.insertBefore(nameEl, firstEl);
                }
            }

            YFCElement descEl = child.getChildElement("description");
            if (descEl != null) {
                YFCElement firstEl = child.getFirstChildElement();
                if (firstEl != descEl) {
                    child.insertBefore(descEl, firstEl);
                }
            }
        }
    }

    /**
     * Turns struts-property entries into name=value lines in list order, or returns null when
     * there are none. An entry without a non-empty property-name or without a property-value
     * element throws RuntimeException.
     */
    private StringBuffer generateStrutsProperties(final WebComponents comp) {
        List<YFCElement> elemList = comp.wufComponents.get("struts-property");
        if (elemList == null || elemList.size() <= 0) {
            return null;
        }

        boolean devModePropertyFound = false;
        StringBuffer buff = new StringBuffer();
        for (YFCElement child : elemList) {
            YFCElement propertyNameEl = child.getChildElement("property-name");
            if (propertyNameEl != null
                    && !YFCCommon.isVoid(propertyNameEl.getNodeValue())) {
                String propertyName = propertyNameEl.getNodeValue();
                YFCElement propertyValueEl = child
                        .getChildElement("property-value");
                if (propertyValueEl == null) {
                    throw new RuntimeException(
                            "Invalid struts property element: "
                                    + child.toString());
                }
                String propertyValue = propertyValueEl.getNodeValue();
                if ("struts.devMode".equals(propertyName)) {
                    devModePropertyFound = true;
                }
                buff.append(propertyName + "=" + propertyValue + "\n");
            } else {
                throw new RuntimeException("Invalid struts property element: "
                        + child.toString());
            }
        }

        // struts.devMode=false is appended when no entry sets it, so the output always defines
        // that key.
        if (!devModePropertyFound) {
            buff.append("struts.devMode=false\n");
        }

        return buff;
    }

    /**
     * Writes one include element per struts-config entry, in list order, or returns null when
     * there are none; an entry with an empty file attribute throws RuntimeException.
     */
    private YFCDocument generateStrutsConfig(final WebComponents comp) {
        List<YFCElement> elemList = comp.wufComponents.get("struts-config");
        if (elemList == null || elemList.size() <= 0) {
            return null;
        }

        YFCDocument configDoc = YFCDocument
                .getDocumentFor(createStrutsConfigDoc());
        for (YFCElement child : elemList) {
            String configFile = child.getAttribute("file");
            if (YFCCommon.isVoid(configFile)) {
                throw new RuntimeException("Invalid struts config element: "
                        + child.toString());
            }
            YFCElement includeEl = configDoc.getDocumentElement().createChild(
                    "include");
            includeEl.setAttribute("file", configFile);
        }

        return configDoc;
    }

    /**
     * Ids on for the tags that have a default prefix, no ids for the others and no security
     * constraints.
     */
    YFCDocument generate(final WebComponents com1) {
        return generate(com1, true, false, false, false, false, "");
    }

    private static final void unmatchedSuppress(final YFCElement e) {
        System.out.println("Unmatched 'Suppress' configuration:");
        System.out.println(e.getString(false));
    }

    private void unmatchedSuppress(final String tagName) {
        System.out.println("Unmatched 'Suppress' configuration: " + tagName);
    }

    private static final void warn(final String s) {
        System.out.println(s);
    }

    /**
     * Always prints the message; with abort true it also throws it as a RuntimeException, ending
     * the current run.
     */
    private static final void error(final String s, final boolean abort) {
        System.out.println(s);
        if (abort) {
            throw new RuntimeException(s);
        }
    }

    /**
     * Adds a REST servlet and its mapping when restService is on. One recognized server value
     * returns without changes, two others pick a descriptor, and any other value adds nothing.
     */
    private void processRestService(final YFCDocument doc) {
        if (!restService) {
            return;
        }

        if ("jboss".equalsIgnoreCase(appServer)) {
            return;
        }

        RestDescriptor obj = null;
        if ("weblogic".equalsIgnoreCase(appServer)) {
            obj = (new WLSRestDescriptor());
        }

        if ("websphere".equalsIgnoreCase(appServer)) {
            obj = (new WASRestDescriptor());
        }

        if (obj == null) {
            return;
        }

        YFCNodeList<YFCElement> list = doc.getElementsByTagName("servlet");
        int size = list.getLength();
        YFCElement last = list.item(size - 1);
        // The descriptor builds the servlet element under the document root; insertBefore then
        // places it ahead of the last existing servlet, so it sits among the other servlet
        // elements.
        YFCElement servlet = obj.getServletElement(doc);

        doc.getDocumentElement().insertBefore(servlet, last);

        list = doc.getElementsByTagName("servlet-mapping");
        size = list.getLength();
        last = list.item(size - 1);
        YFCElement servletMapping = obj.getServletMappingElement(doc);
        // The mapping is placed the same way, ahead of the last existing servlet-mapping.
        doc.getDocumentElement().insertBefore(servletMapping, last);
    }

    /**
     * Builds the servlet and servlet-mapping elements for the REST application, one implementation
     * per supported server.
     */
    private interface RestDescriptor {
        public YFCElement getServletElement(YFCDocument webxml);

        public YFCElement getServletMappingElement(YFCDocument webxml);
    }

    /**
     * Declares the servlet with no servlet-class: the application class name serves as
     * servlet-name, with the URL pattern mapped to that same name.
     */
    class WASRestDescriptor implements RestDescriptor {

        @Override
        public YFCElement getServletElement(final YFCDocument webxml) {
            YFCElement servlet = webxml.getDocumentElement().createChild(
                    "servlet");
            YFCElement servletNameElem = servlet.createChild("servlet-name");
            servletNameElem.setNodeValue(PLT_REST_APPLICATION_CLASS);
            YFCElement loadElem = servlet.createChild("load-on-startup");
            loadElem.setNodeValue("300");
            return servlet;
        }

        @Override
        public YFCElement getServletMappingElement(final YFCDocument webxml) {
            YFCElement servletMapping = webxml.getDocumentElement()
                    .createChild("servlet-mapping");
            YFCElement servletName = servletMapping.createChild("servlet-name");
            servletName.setNodeValue(PLT_REST_APPLICATION_CLASS);
            YFCElement urlPattern = servletMapping.createChild("url-pattern");
            urlPattern.setNodeValue(PLT_REST_URL_PATTERN);
            return servletMapping;
        }

    }

    /**
     * Declares a servlet backed by a container class, passes the application class through the
     * javax.ws.rs.Application init-param, and maps the URL pattern to the fixed servlet name.
     */
    class WLSRestDescriptor implements RestDescriptor {

        @Override
        public YFCElement getServletElement(final YFCDocument webxml) {

            YFCElement servlet = webxml.getDocumentElement().createChild(
                    "servlet");

            YFCElement servletName = servlet.createChild("servlet-name");
            servletName.setNodeValue(WLS_JAXRS_SERVLET_NAME);

            YFCElement servletClass = servlet.createChild("servlet-class");
            servletClass
                    .setNodeValue("com.sun.jersey.spi.container.servlet.ServletContainer");

            YFCElement loadElem = servlet.createChild("load-on-startup");
            loadElem.setNodeValue("300");

            YFCElement initParam = servlet.createChild("init-param");

            YFCElement paramName = initParam.createChild("param-name");
            paramName.setNodeValue("javax.ws.rs.Application");

            YFCElement paramValue = initParam.createChild("param-value");
            paramValue.setNodeValue(PLT_REST_APPLICATION_CLASS);

            return servlet;
        }

        @Override
        public YFCElement getServletMappingElement(final YFCDocument webxml) {
            YFCElement servletMapping = webxml.getDocumentElement()
                    .createChild("servlet-mapping");

            YFCElement servletNameElem2 = servletMapping
                    .createChild("servlet-name");
            servletNameElem2.setNodeValue(WLS_JAXRS_SERVLET_NAME);

            YFCElement urlPattern = servletMapping.createChild("url-pattern");
            urlPattern.setNodeValue(PLT_REST_URL_PATTERN);

            return servletMapping;
        }
    }
}
