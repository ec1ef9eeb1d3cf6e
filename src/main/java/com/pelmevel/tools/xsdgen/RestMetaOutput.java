/*
 * Collects REST metadata for APIs into one RestMetadata XML document, which is returned as the
 * summary data. Each API input or output model is compared with conventions taken from the API
 * name. The root tag should equal the name's noun, and a single-column primary key should be named
 * after the expected tag plus "Key". Only departures are written, as TagName, PK and IsList
 * attributes on the Input or Output child of the API's element. With alwaysOutput set, every
 * handled API gets nodes, and extra files are scanned and marked.
 */
package com.pelmevel.tools.xsdgen;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.xsdgen.model.EntityModel;
import com.pelmevel.tools.xsdgen.model.RelationModel;
import com.pelmevel.tools.xsdgen.model.RootModel;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestMetaOutput extends AbstractSummaryApiOutput {
    private final YFCDocument doc = YFCDocument.createDocument("RestMetadata");

    /**
     * When true, output models also get the TagName check, every scanned API gets an Input or
     * Output node even without overrides, and other files are scanned.
     */
    private final boolean alwaysOutput;

    public RestMetaOutput() {
        this.alwaysOutput = false;
    }

    public RestMetaOutput(boolean alwaysOutput) {
        this.alwaysOutput = alwaysOutput;
    }

    /**
     * One Api element per API name, so the input and output of the same API share it.
     */
    private Map<String, YFCElement> apiNameMap = new HashMap();

    private YFCElement getApiNode(String apiName, boolean isInput) {
        YFCElement apiElem = apiNameMap.get(apiName);
        if (apiElem == null) {
            apiElem = doc.getDocumentElement().createChild("Api");
            apiElem.setAttribute("Name", apiName);
            apiNameMap.put(apiName, apiElem);
        }
        String childName = isInput ? "Input" : "Output";
        return apiElem.getChildElement(childName, true);
    }

    private YFCElement scanAPI(String apiName, RootModel rootModel, boolean isInput) {
        EntityRepository er = rootModel.getEntityRepository();
        EntityModel root = rootModel.getRoot();

        // e.g. "getOrderList" gives noun "Order"; if the root tag is "OrderList",
        // TagName="OrderList" is recorded.
        String noun = getNoun(apiName);
        if (alwaysOutput || isInput) {
            if (!noun.equals(root.getTagName())) {
                getApiNode(apiName, isInput).setAttribute("TagName", root.getTagName());
            }
        }
        // An entity-backed root must name its key after its own tag; otherwise only output models
        // look further, at their children.
        if (root.getEntityName() != null) {
            applyEntityOverrides(er, root, root.getTagName() + "Key", apiName, isInput);
        } else if (!isInput) {
            // scan for child entities
            for (RelationModel rel : root.getChildren()) {
                EntityModel toEntity = rel.getToEntity();
                if (toEntity == null || toEntity.getEntityName() == null) {
                    continue;
                }

                // Use the first top level child that is an entity.
                applyEntityOverrides(er, toEntity, noun + "Key", apiName, isInput);
                // It is a list
                getApiNode(apiName, isInput).setAttribute("IsList", true);
                break;
            }

        }
        if (alwaysOutput) {
            getApiNode(apiName, isInput);
        }
        // Returns the Api element rather than the Input or Output child; null if no node was
        // created for this API.
        return apiNameMap.get(apiName);
    }

    private void applyEntityOverrides(EntityRepository er, EntityModel root, String expected, String apiName, boolean isInput) {
        Entity e = er.getEntity(root.getEntityName());
        Attribute[] attr = e.getPrimaryKeyAttributes();
        // Composite keys are skipped; a single key whose XML name differs from the expected one is
        // written as PK.
        if (attr.length == 1) {
            String pkName = attr[0].getXMLName();
            if (!pkName.equals(expected)) {
                getApiNode(apiName, isInput).setAttribute("PK", pkName);
            }
        }

    }

    /**
     * A lower-case verb prefix, then the rest from the first capital letter.
     */
    private static Pattern namesplit = Pattern.compile("([a-z]+)([A-Z].*)");

    static String getNoun(String apiName) {
        String noun = apiName;
        Matcher m = namesplit.matcher(apiName);
        if (m.matches()) {
            noun = m.group(2);
        }
        noun = getDetailNoun(noun);
        return noun;
    }

    /**
     * Suffixes are tested once each, in this order: "XListHierarchy" loses Hierarchy and then List
     * to become "X", while "XHierarchyList" only becomes "XHierarchy".
     */
    static String getDetailNoun(String noun) {
        for (String suffix : new String[]{"Hierarchy", "Details", "List"}) {
            if (noun.endsWith(suffix)) {
                noun = noun.substring(0, noun.length() - suffix.length());
            }
        }
        return noun;
    }

    @Override
    protected void handleApiInput(String name, String apiName, RootModel rootModel) {
        scanAPI(apiName, rootModel, true);
    }

    @Override
    protected void handleApiOutput(String name, String apiName, RootModel rootModel) {
        scanAPI(apiName, rootModel, false);
    }

    @Override
    protected void handleOtherFile(String name, String apiName, RootModel rootModel) {
        if (alwaysOutput) {
            // Files that are neither input nor output are scanned as outputs, and their Api
            // element is tagged Note="Extra".
            YFCElement item = scanAPI(apiName, rootModel, false);
            if (item != null) {
                item.setAttribute("Note", "Extra");
            }
        }
    }

    @Override
    public String getSummaryFileName() {
        return "restApiMetadata.xml";
    }

    @Override
    public String getSummaryData() {
        return doc.getString();
    }
}
