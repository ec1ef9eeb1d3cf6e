/*
 * For each API file, processFile parses it through DevXMLCache, builds a RootModel against the
 * entity repository, writes the file's XSD when the subclass's needsGeneration allows it, and
 * hands the model to every summary output. The summaries gather data across these calls, and
 * finishProcessing writes them, so it must come after the last processFile. processXSDDataTypes
 * loads the data types and writes datatypes.xsd, which each file XSD includes. The repository and
 * the map of entities by XML name are loaded on first use and then shared by every file. An
 * exception in a file goes to the listener instead of stopping the run.
 */
package com.pelmevel.tools.xsdgen;

import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.tools.xsdgen.model.DevXMLCache;
import com.pelmevel.tools.xsdgen.model.EntityModel;
import com.pelmevel.tools.xsdgen.model.RelationModel;
import com.pelmevel.tools.xsdgen.model.RootModel;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.G11NJavadocBundleUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataTypeRepository;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generates from the API files (XML templates of API input and output) of the input directory:
 * an XSD per file in the XSD output directory, its elements typed by the entities of their tags
 * and their attributes by the entities' data types (datatypes.xsd, written from the data types
 * file), and the summary outputs that have an output directory. Of the output directories of
 * InputParams only these are written.
 */
public abstract class MultiGeneratorBase {

    /** The options of a run. */
    public static class InputParams {
        public File entityXMLDir;
        public File dataTypesXML;
        public File xmlstructInDir;
        public File importDir;
        public File dtdOutDir;
        public File htmlOutDir;
        public File sampleOutDir;
        public File securityOutDir;
        public File apifactOutDir;
        public File apimetaOutDir;
        public File indexdataOutDir;
        public File templateOutDir;
        public File xmlstructOutDir;
        public File xsdOutDir;
        public File apiIndexOutDir;
        public boolean importXSDTypes;
        public boolean generateTargetNamespace;
        public String dtdExtn;
        public Map<OutputType, OutputConfig> outputMap = new HashMap<OutputType, OutputConfig>();
    }

    protected static final String XS = "http://www.w3.org/2001/XMLSchema";
    protected final File inputDir;
    protected final InputParams params;
    protected final GeneratorStatusListener listener;
    private final List<AbstractSummaryApiOutput> summaries = new ArrayList<AbstractSummaryApiOutput>();
    private EntityRepository er;
    private final Map<String, Entity> entitiesByXMLName = new HashMap<String, Entity>();

    protected MultiGeneratorBase(File inputDir, InputParams params, GeneratorStatusListener listener) {
        this.inputDir = inputDir;
        this.params = params;
        this.listener = listener;
        // REST metadata is the only summary there is, and it is added only when its config names a
        // directory.
        OutputConfig rest = params.outputMap.get(OutputType.REST_METADATA);
        if (rest != null && rest.getOutputDir() != null)
            summaries.add(new RestMetaOutput());
    }

    /** Whether the output of the file must be written again. */
    protected abstract boolean needsGeneration(File in, File out);

    /** Loads the data types and writes them to datatypes.xsd; the entities are read with them. */
    public void processXSDDataTypes() throws Exception {
        if (params.dataTypesXML == null)
            return;
        YFCElement types = DevXMLCache.getDocument(params.dataTypesXML).getDocumentElement();
        // The data types are parsed before the xsdOutDir check, so they are loaded even when no
        // XSD is written.
        YFCDataTypeRepository.getInstance().parse(types);
        if (params.xsdOutDir == null)
            return;
        YFCDocument xsd = newSchema();
        // Each DataType becomes an xs:simpleType named by its Name. For example, Type NUMBER with
        // Size 10 and DecimalDigits 2 gives base xs:decimal with totalDigits 10 and fractionDigits
        // 2, and VARCHAR2 with Size 40 gives xs:string with maxLength 40.
        for (Iterator i = types.getChildren("DataType").iterator(); i.hasNext();) {
            YFCElement t = (YFCElement) i.next();
            YFCElement st = xsd.getDocumentElement().createChild("xs:simpleType");
            st.setAttribute("name", t.getAttribute("Name"));
            String type = t.getAttribute("Type");
            boolean number = "NUMBER".equals(type);
            YFCElement r = st.createChild("xs:restriction");
            r.setAttribute("base", number ? "xs:decimal" : "xs:string");
            // Size becomes a facet only for numbers and CHAR/VARCHAR kinds. Any other type, or one
            // with a void Size, gets a plain restriction.
            if (!YFCCommon.isVoid(t.getAttribute("Size")) && (number || type.startsWith("CHAR") || type.startsWith("VARCHAR")))
                r.createChild(number ? "xs:totalDigits" : "xs:maxLength").setAttribute("value", t.getAttribute("Size"));
            if (number)
                r.createChild("xs:fractionDigits").setAttribute("value", t.getAttribute("DecimalDigits", "0"));
        }
        write(xsd, new File(params.xsdOutDir, "datatypes.xsd"));
    }

    public void processFile(File f) {
        listener.startFile(f);
        Exception failure = null;
        try {
            // getRepository runs here as an argument, so er and entitiesByXMLName are filled
            // before RootModel and addElement read them.
            RootModel model = new RootModel(DevXMLCache.getDocument(f).getDocumentElement(), getRepository(),
                    entitiesByXMLName);
            if (params.xsdOutDir != null) {
                // The output keeps the file's path below the input directory. For example,
                // <in>/order/getOrder_input.xml becomes <xsdOutDir>/order/getOrder_input.xsd.
                File out = new File(params.xsdOutDir, relativeName(f) + ".xsd");
                if (needsGeneration(f, out))
                    write(toXSD(model, relativeName(f)), out);
            }
            // Summaries see every parsed file, including those whose XSD was skipped as up to
            // date.
            for (AbstractSummaryApiOutput s : summaries)
                s.handleFile(f, model);
        } catch (Exception e) {
            // Catching every Exception lets the remaining files go on. A failure while writing the
            // XSD means the summaries never see that file.
            failure = e;
        }
        // This runs once for each startFile, with null when the file succeeded.
        listener.endFile(f, failure);
    }

    public void finishProcessing() throws IOException {
        for (AbstractSummaryApiOutput s : summaries) {
            // The config is non-null here, because the constructor adds a summary only when
            // REST_METADATA has a directory.
            File dir = params.outputMap.get(OutputType.REST_METADATA).getOutputDir();
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, s.getSummaryFileName()))) {
                out.write(s.getSummaryData().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The path of the file below the input directory, without .xml. */
    private String relativeName(File f) {
        // f must lie below inputDir; the +1 skips the separator. For example, with inputDir /in,
        // the file /in/a/b.xml gives a/b.
        String path = f.getAbsolutePath().substring(inputDir.getAbsolutePath().length() + 1);
        return path.substring(0, path.length() - ".xml".length());
    }

    private EntityRepository getRepository() {
        if (er == null) {
            // Without an entity directory the repository is empty, so no tag maps to an entity and
            // every attribute becomes xs:string.
            er = params.entityXMLDir == null ? new EntityRepository()
                    : EntityRepository.getEntityRepositoryFor(params.entityXMLDir.getPath());
            for (String name : er.getEntityNames()) {
                Entity e = er.getEntity(name);
                // History entities and those without an XML name are left out. When two entities
                // share an XML name, the first in getEntityNames order keeps it.
                if (e.getXMLName() != null && !e.isHistory() && !entitiesByXMLName.containsKey(e.getXMLName()))
                    entitiesByXMLName.put(e.getXMLName(), e);
            }
        }
        return er;
    }

    private static YFCDocument newSchema() {
        YFCDocument xsd = YFCDocument.createDocument("xs:schema");
        xsd.getDocumentElement().setAttribute("xmlns:xs", XS);
        xsd.getDocumentElement().setAttribute("elementFormDefault", "qualified");
        return xsd;
    }

    private YFCDocument toXSD(RootModel model, String name) {
        YFCDocument xsd = newSchema();
        // The attribute types written below are the simpleType names defined in datatypes.xsd,
        // which is why it is included.
        xsd.getDocumentElement().createChild("xs:include").setAttribute("schemaLocation", "datatypes.xsd");
        addElement(xsd.getDocumentElement(), model.getRoot(), name);
        return xsd;
    }

    /**
     * Recursive: each EntityModel becomes an xs:element with a complexType. Its children sit in an
     * unbounded xs:choice, so they may come in any order and number.
     */
    private void addElement(YFCElement parent, EntityModel m, String docKey) {
        YFCElement el = parent.createChild("xs:element");
        el.setAttribute("name", m.getTagName());
        // Only nested elements get occurrence bounds; XML Schema forbids minOccurs and maxOccurs
        // on a top-level element declaration.
        if (!"xs:schema".equals(parent.getNodeName())) {
            el.setAttribute("minOccurs", "0");
            el.setAttribute("maxOccurs", "unbounded");
        }
        // This reads er directly, relying on getRepository having run during this file's
        // processFile.
        Entity e = m.getEntityName() == null ? null : er.getEntity(m.getEntityName());
        // The key grows one tag per level. For example, docKey order/getOrder_input with root
        // Order and child OrderLine gives order/getOrder_input.Order and then
        // order/getOrder_input.Order.OrderLine.
        String key = docKey + "." + m.getTagName();
        if (e != null) {
            G11NJavadocBundleUtil.put(key, e.getDescription());
            el.createChild("xs:annotation").createChild("xs:documentation").setNodeValue(e.getDescription());
        }
        YFCElement ct = el.createChild("xs:complexType");
        if (!m.getChildren().isEmpty()) {
            YFCElement choice = ct.createChild("xs:choice");
            choice.setAttribute("minOccurs", "0");
            choice.setAttribute("maxOccurs", "unbounded");
            for (RelationModel r : m.getChildren())
                addElement(choice, r.getToEntity(), key);
        }
        for (String attr : m.getAttributes()) {
            YFCElement a = ct.createChild("xs:attribute");
            a.setAttribute("name", attr);
            // An attribute not found on the entity by XML name falls back to xs:string. The
            // warning is given only when there is an entity, so elements without one get xs:string
            // silently.
            Attribute ea = e == null ? null : findAttribute(e, attr);
            if (ea != null) {
                a.setAttribute("type", ea.getDataType());
            } else {
                a.setAttribute("type", "xs:string");
                if (e != null)
                    listener.warn("Attribute " + attr + " of " + m.getTagName() + " is no attribute of " + e.getName());
            }
        }
    }

    private static Attribute findAttribute(Entity e, String xmlName) {
        for (Attribute a : e.allAttributes())
            if (xmlName.equals(a.getXMLName()))
                return a;
        // A linear search that returns the first attribute whose XML name matches.
        return null;
    }

    private static void write(YFCDocument doc, File out) {
        // Parent folders are created because relativeName may contain sub folders. The file is
        // rewritten every time.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(doc.getString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Wrapping the error in an unchecked exception means processFile reports a failed file
            // XSD to the listener, while processXSDDataTypes passes it to its caller.
            throw new YFCException(e);
        }
    }
}
