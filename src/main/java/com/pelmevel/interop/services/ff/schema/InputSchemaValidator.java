/*
 * Parses a flat-file schema document with a validating, namespace-aware JAXP parser and turns it
 * into runtime structures. validate drives the whole sequence: a fresh builder from init, a parse
 * checked against the DTD or XSD that the entity resolver supplies, copying of old occurrence
 * attribute names, a cycle check over a read-only AST view of the Root element, an AST build, one
 * FFRecord per record definition, and finally a SchemaHolder filled from the records and
 * ParserDefaults. The instance is its own SAX error handler, so any parser warning or error ends
 * validate. The results stay in fields and are read afterwards through the getters.
 */
package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.interop.services.ff.FFErrorConsts;
import com.pelmevel.interop.services.ff.FFResource;
import com.pelmevel.interop.services.ff.FFSchemaLiterals;
import com.pelmevel.interop.services.ff.ast.ASTNode;
import com.pelmevel.interop.services.ff.ast.ASTNodeCreator;
import com.pelmevel.interop.services.ff.ast.ASTNodeIterator;
import com.pelmevel.interop.services.ff.ast.ASTNodeVisitor;
import com.pelmevel.interop.services.ff.ast.CycleChecker;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class InputSchemaValidator extends YFCObject implements
        ErrorHandler, FFSchemaLiterals, FFErrorConsts {
    private static YFCLogCategory cat = YFCLogCategory
            .instance(InputSchemaValidator.class.getName());


    /**
     * Chosen once in the constructor; init hands it to every new builder so the DTD or XSD is
     * resolved by entity name.
     */
    private final FFEntityResolver _resolver;

    protected DocumentBuilder _db;
    private DocumentBuilderFactory _bf;

    /**
     * Document element of the last parsed schema; the AST build, the record structures and
     * populateSchemaHolder all read it, so it must be set before they run.
     */
    protected YFCElement _parsedRoot;
    protected ASTNode _schemaAST;

    /**
     * Stays null until createAndValidateRecordStructures runs, then holds one entry per child of
     * RecordDefinitions, in document order.
     */
    private FFRecord[] _records;

    /**
     * Created with the validator and filled by populateSchemaHolder; the same holder is returned
     * on every call to getValidatedSchemaHolder.
     */
    protected SchemaHolder _schemaHolder = new SchemaHolder();

    /**
     * With useDTD false, the schema location is fixed to the receiver XSD and the resolver gets
     * the same entity name, so the parse is validated against that XSD.
     */
    public InputSchemaValidator(boolean useDTD)
            throws ParserConfigurationException {
        super();

        if (useDTD) {
            cat.debug("Using a DTD resolver, to locate and provide the dtd");
            _resolver = FFEntityResolver.getDTDResolver();
        } else {
            cat.debug("Using an XSD resolver, to locate and provide the xsd");
            _resolver = FFEntityResolver.getXSDResolver();
        }

        _bf = DocumentBuilderFactory.newInstance();

        _bf.setValidating(true);
        _bf.setNamespaceAware(true);

        // set the schema source
        if (!useDTD) {
            _bf
                    .setAttribute(
                            "http://apache.org/xml/features/validation/schema",
                            Boolean.TRUE);
            _bf
                    .setAttribute(
                            "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                            "positionalreceiver.xsd");

            _resolver.setEntityName("positionalreceiver.xsd");
        }
    }

    /**
     * Factory attributes only affect builders created afterwards, so this must be called before
     * init or validate to take effect.
     */
    public void setSchemaEntity(String schemaEntityName) {
        _bf
                .setAttribute(
                        "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
                        schemaEntityName);

                _resolver.setEntityName(schemaEntityName);

    }

    /**
     * If the factory cannot make a builder, the failure is only logged and _db keeps its earlier
     * value.
     */
    public void init() {
        try {
            _db = _bf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            cat.fatal("Could not create a document builder", e);
            return;
        }
        _db.setErrorHandler(this);
        _db.setEntityResolver(_resolver);
    }

    public SchemaHolder getValidatedSchemaHolder() {
        return _schemaHolder;
    }

    public ASTNode getSchemaAST() {
        return _schemaAST;
    }

    public FFRecord[] getRecordDefinitions() {
        return _records;
    }

    public YFCElement getSchemaXML() {
        return _parsedRoot;
    }

    /**
     * Calls init on every run, so each parse uses a new builder that reflects any setSchemaEntity
     * change. The cycle check runs before the AST is built. Records must be built before
     * populateSchemaHolder, because the holder reads _records.
     */
    public YFCElement validate(InputSource schema)
            throws SAXException, IOException, InvalidSchemaException {

        init();
        _db.setErrorHandler(this);
        _parsedRoot = YFCDocument.getDocumentFor(_db.parse(schema))
                .getDocumentElement();
        YFCElement rootSchemaElem = _parsedRoot.getChildElement("Root");
        if (rootSchemaElem != null)
        {
            fixDeprecatedOccurence(rootSchemaElem);
        }
        CycleChecker cc = new CycleChecker(new ASTDOMNode(rootSchemaElem));
        List cycle = cc.getCycle();
        if (null != cycle) {
            cat.fatal("A cycle exists in the schema");
            cat.fatal(new ASTNode.ASTCycle(cycle));
            // The message names the ids of the first and last nodes in the reported cycle.
            String msg = FFResource.msg(
                    "YIF_SCHEMA_CONTAINS_CYCLE", ((ASTNode) cycle.get(0))
                            .getId(), ((ASTNode) cycle.get(cycle.size() - 1))
                            .getId());
            throw new InvalidSchemaException("YIF_SCHEMA_CONTAINS_CYCLE", msg);
        }

        _schemaAST = buildAST();
        createAndValidateRecordStructures();

        populateSchemaHolder();

        return _parsedRoot;
    }

    // Copies the misspelled MinOccurence/MaxOccurence attributes to their correct names
    private void fixDeprecatedOccurence(YFCElement rootSchemaElem) {
        // Walks every element under Root, Root included, depth-first with an explicit stack. The
        // old attribute is kept. If both spellings are present, the misspelled value overwrites
        // the correct one.
        Stack stack = new Stack();
        stack.push(rootSchemaElem);

        while (!stack.isEmpty())
        {
            YFCElement elem = (YFCElement)stack.pop();
            if (elem.hasAttribute("MinOccurence"))
            {
                elem.setAttribute("MinOccurrence", elem.getAttribute("MinOccurence"));
            }
            if (elem.hasAttribute("MaxOccurence"))
            {
                elem.setAttribute("MaxOccurrence", elem.getAttribute("MaxOccurence"));
            }

            Iterator i = elem.getChildren();
            while (i.hasNext())
            {
                stack.push(i.next());
            }
        }
    }

    /**
     * Uses the record with the longest length as the maximum. For example, records of length 80
     * and 120 give 120.
     */
    protected void populateSchemaHolder() throws InvalidSchemaException {
        _schemaHolder.schemaType = 1;
        _schemaHolder.schemaElement = _parsedRoot;
        _schemaHolder.node = _schemaAST;

        cat.assertLog(null != _schemaHolder.recordMap, "Record Map cannot be null here");
        int maxLengthSoFar = 0;
        for (int i=0; i < _records.length; i++)
        {
            _schemaHolder.recordMap.put(_records[i].recordId, _records[i]);
            if (_records[i].getRecordLength() > maxLengthSoFar)
                maxLengthSoFar = _records[i].getRecordLength();
        }
        cat.assertLog(maxLengthSoFar > 0, "Max Record Length has to be positive");
        _schemaHolder.setMaxRecordLength(maxLengthSoFar);

        YFCElement parserDefaults = _parsedRoot.getChildElement("ParserDefaults");
        int ridStartPos = parserDefaults.getIntAttribute("RecordIdStartPosition");
        int ridEndPos = parserDefaults.getIntAttribute("RecordIdEndPosition");

        // Both positions are stored before the bounds check, so the holder already holds them when
        // the exception is thrown. For example, start 5 and end 3 fails.
        _schemaHolder.setRecordIdStartPosition(ridStartPos);
        _schemaHolder.setRecordIdEndPosition(ridEndPos);

        if (ridStartPos > ridEndPos) {
            String msg = FFResource.msg(
                    "YIF_INVALID_RID_BOUNDS", new Integer(ridStartPos), new Integer(ridEndPos));
            throw new InvalidSchemaException("YIF_INVALID_RID_BOUNDS", msg);
        }

        // A void value or the word Newline leaves the delimiter settings untouched. Any other
        // value sets the delimiter to its first character, so "|" gives '|', and turns off newline
        // mode.
        if (!YFCCommon.isVoid(parserDefaults.getAttribute("DefaultRecordDelimiter"))) {
            if (!parserDefaults.getAttribute("DefaultRecordDelimiter").equals(
                    "Newline")) {
                _schemaHolder.setRecordDelimiter(parserDefaults.getAttribute(
                        "DefaultRecordDelimiter").charAt(0));
                _schemaHolder.setRecordDelimiterIsNewLine(false);
            }
        }

        if (!isVoid(parserDefaults.getAttribute("DefaultPadCharacter"))) {
            _schemaHolder.setDefaultPadCharacter(parserDefaults.getAttribute(
                    "DefaultPadCharacter").charAt(0));
        }

        _schemaHolder.setIgnoreNewLine(parserDefaults.getBooleanAttribute(
                "SkipCarriageReturn"));

        // The FileTrailer element is read whenever a FileHeader is present.
        if (_parsedRoot.getChildElement("ParserDefaults").getChildElement("FileHeader") != null) {
            YFCElement fileHeaderElem = _parsedRoot.getChildElement("ParserDefaults").getChildElement("FileHeader");

            YFCElement fileTrailerElem = _parsedRoot.getChildElement("ParserDefaults").getChildElement("FileTrailer");

            _schemaHolder.controlInfo = new SchemaHolder.FileControlInfo();
            _schemaHolder.controlInfo.fileHeaderId = fileHeaderElem.getAttribute("FileHeaderId");
            _schemaHolder.controlInfo.fileHeaderStartPos = fileHeaderElem.getIntAttribute("FileHeaderStartPos");
            _schemaHolder.controlInfo.fileHeaderLength = fileHeaderElem.getIntAttribute("FileHeaderLength");

            _schemaHolder.controlInfo.fileTrailerId = fileTrailerElem.getAttribute("FileTrailerId");
            _schemaHolder.controlInfo.fileTrailerStartPos = fileTrailerElem.getIntAttribute("FileTrailerStartPos");
            _schemaHolder.controlInfo.fileTrailerLength = fileTrailerElem.getIntAttribute("FileTrailerLength");
        }
    }

    protected void createAndValidateRecordStructures()
            throws InvalidSchemaException {
        YFCElement recordDefinitions = _parsedRoot.getChildElement("RecordDefinitions");
        Iterator it = recordDefinitions.getChildren();
        int numRecords = 0;

        // Counts the children first so the _records array can be sized exactly. The second
        // iterator then fills it by index.
        do {
            numRecords++;
            it.next();
        } while (it.hasNext());

        it = recordDefinitions.getChildren();
        _records = new FFRecord[numRecords];
        int recordCounter = 0;
        for (int i = 0; it.hasNext(); i++) {
            Object item = it.next();
            createAndValidateRecordStructure((YFCElement) item,
                    recordCounter++);
        }
    }

    /**
     * A RecordId start position of 0 sets the end position to 0 as well, and any record after the
     * first raises InvalidLayoutException. That exception is a subclass of InvalidSchemaException,
     * so callers catching the parent type also catch it.
     */
    protected void createAndValidateRecordStructure(YFCElement recordElem, int i)
            throws InvalidSchemaException {
        YFCElement parserDefaults = _parsedRoot.getChildElement("ParserDefaults");
        int ridStartPos = parserDefaults.getIntAttribute("RecordIdStartPosition");
        int ridEndPos = parserDefaults.getIntAttribute("RecordIdEndPosition");
        if (YFCObject.equals(ridStartPos, 0L)) {
            // a RecordId start position of 0 means records carry no record id,
            // so only a single record definition is allowed
            ridEndPos = 0;
            if (i > 0) {
                String msg = FFResource.msg(
                        "YIF_MULTIPLE_RECORD_DEFN_WITHOUT_RECORD_ID", parserDefaults.getAttribute("RecordIdStartPosition"));
                throw new InvalidLayoutException("YIF_MULTIPLE_RECORD_DEFN_WITHOUT_RECORD_ID", msg);
            }
        }

        // The FFRecord is sized by every descendant Field element. fieldCounter only advances for
        // element nodes, so fields are filled in document order.
        YFCNodeList fieldChildren = recordElem
                .getElementsByTagName("Field");
        _records[i] = new FFRecord(fieldChildren.getLength());
        _records[i].recordName = recordElem
                .getAttribute("Name");
        _records[i].xmlElementName = recordElem
                .getAttribute("XMLName");
        _records[i].recordId = recordElem
                .getAttribute("RecordId");
        _records[i].ridStartPos = ridStartPos;
        _records[i].ridEndPos = ridEndPos;
        _records[i].writeRecordId = recordElem.getBooleanAttribute(
                "WriteRecordId", true);
        _records[i].padToRecordLength = recordElem.getBooleanAttribute(
                "PadToRecordLength", false);
        _records[i].allowFieldGaps = recordElem.getBooleanAttribute(
                "AllowFieldGaps", false);
        int fieldCounter = 0;
        for (int j = 0; j < fieldChildren.getLength(); j++) {
            YFCNode item = fieldChildren.item(j);
            if (item.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                populateField(_records[i], (YFCElement) item, fieldCounter++);
            }
        }
        // Runs only after every field of the record has been filled.
        _records[i].checkRecordLayout();
    }

    /**
     * Justification becomes 1 only for the exact value Right, and containment becomes 0 only for
     * Element. Every other value, an empty one included, falls back to 0 and 1 respectively.
     */
    protected void populateField(FFRecord record, YFCElement fieldElement, int i) {
        record.fields[i].fieldName = fieldElement
                .getAttribute("Name");
        if (fieldElement.getAttribute("ContainmentType").equals(
                "Element")) {
            record.fields[i].layout.containmentType = 0;
        } else {
            // other option is attribute
            record.fields[i].layout.containmentType = 1;
        }
        record.fields[i].xmlName = fieldElement
                .getAttribute("XMLName");
        record.fields[i].layout.startPos = fieldElement
                .getIntAttribute("StartPosition");
        record.fields[i].layout.endPos = fieldElement
                .getIntAttribute("EndPosition");
        if (fieldElement.getAttribute("Justification").equals(
                "Right")) {
            record.fields[i].layout.justification = 1;
        } else {
            // default left
            record.fields[i].layout.justification = 0;
        }
    }

    /**
     * Also assigns _schemaAST before returning it, so getSchemaAST sees the result.
     */
    protected ASTNode buildAST() {
        cat.assertLog(null != _parsedRoot, "The schema xml should not be null");

        cat.debug("Starting BFS build of the AST from the schema DOM");
        YFCElement rootElement = _parsedRoot.getChildElement("Root");
        _schemaAST = ASTNodeCreator.createRootNode(rootElement);

        buildAST(rootElement, _schemaAST);
        cat.debug("Finished BFS build of the AST from the schema DOM");

        cat.debug(_schemaAST);
        return _schemaAST;
    }

    /**
     * Read-only AST view of the DOM, used only by the cycle checker. Calls that would change its
     * structure only log.
     */
    protected class ASTDOMNode extends ASTNode {

        private final YFCElement _element;
        private final Iterator _elementChildren;

        /**
         * Hides the outer class's logger inside this node.
         */
        private com.pelmevel.yfc.log.YFCLogCategory cat = com.pelmevel.yfc.log.YFCLogCategory.instance(ASTDOMNode.class.getName());

        ASTDOMNode(YFCElement element) {
            super(element
                    .getAttribute("Name"));
            this._element = element;
            this._elementChildren = element.getChildren();
        }

        @Override
        public int getNodeType() {
            return -1;
        }

        /**
         * Wraps the children in new nodes on every call, so the nodes returned are never the same
         * objects twice. A child without a Name is logged but still added.
         */
        @Override
        public ASTNodeIterator getChildren() {
            LinkedList l = new LinkedList();
            Iterator it = _element.getChildren();
            while (it.hasNext()) {
                YFCElement child = (YFCElement) it.next();
                String childName = child
                        .getAttribute("Name");
                cat.assertLog(!com.pelmevel.yfc.core.YFCObject.isVoid(childName), "Name attribute cannot be null");
                if (com.pelmevel.yfc.core.YFCObject.isVoid(childName))
                    cat.fatal("Element [" + child.getTagName() + "] is invalid ");

                l.add(new ASTDOMNode(child));
            }

            return new ASTNodeIterator.ChildListIterator(l);
        }

        @Override
        public void addChild(ASTNode node) {
            cat.fatal("Read only AST view of dom");
            cat.fatal("Cannot add child to this node");
        }

        @Override
        public void removeChild(ASTNode node) {
            cat.fatal("Read only AST view of dom");
            cat.fatal("Cannot remove child ");
        }

        @Override
        public void acceptVisitor(ASTNodeVisitor visitor) {
            visitor.visitNode(this);
        }

        /**
         * Checks the iterator captured at construction rather than re-reading the element's
         * children.
         */
        @Override
        public boolean hasChildren() {
            return _elementChildren.hasNext();
        }

        /**
         * Equality and the hash use the inherited _id rather than element identity, so the cycle
         * checker matches nodes by _id.
         */
        @Override
        public boolean equals(Object o) {
            if (null == o)
                return false;

            if (!(o instanceof ASTDOMNode))
                return false;

            ASTDOMNode that = (ASTDOMNode) o;
            return _id.equals(that._id);
        }

        @Override
        public int hashCode() {
            if (null == _id) return 0;
            return _id.hashCode();
        }
    }

    /**
     * Pairs a DOM element with the AST node created for it, so the second pass of buildAST can
     * recurse without creating the node again.
     */
    private class BFSNode {
        private final YFCElement _parentElem;
        private final ASTNode _parentNode;

        YFCElement getElement() {
            return _parentElem;
        }

        ASTNode getNode() {
            return _parentNode;
        }

        BFSNode(YFCElement parentElem, ASTNode parentNode) {
            this._parentElem = parentElem;
            this._parentNode = parentNode;
        }
    }

    /**
     * Creates all of a parent's child nodes in document order before recursing into any of them.
     * Each parent's child list is complete before its grandchildren are created, and the recursion
     * then descends depth-first.
     */
    protected void buildAST(YFCElement parentElem, ASTNode parentNode) {

        LinkedList childQueue = new LinkedList();

        // On the first pass, get all the children and put them into a list
        Iterator it = parentElem.getChildren();
        while (it.hasNext()) {

            YFCElement childElem = (YFCElement) (it.next());

            ASTNode childNode = ASTNodeCreator.createChild(parentNode,
                    childElem);
            cat.assertLog(null != childNode, "Child Node cannot be null here");
            childQueue.addLast(new BFSNode(childElem, childNode));
        }

        // on the second pass, recurse into each child
        Iterator it1 = childQueue.listIterator();
        while (it1.hasNext()) {
            BFSNode child = (BFSNode) it1.next();
            buildAST(child.getElement(), child.getNode());
        }
    }

    /**
     * All three handlers log the problem and rethrow it, so even a warning stops the parse and
     * propagates out of _db.parse in validate.
     */
    @Override
    public void warning(SAXParseException ex) throws SAXParseException {
        cat.warn(getLocationString(ex) + ": " + ex.getMessage());
        throw ex;
    }

    @Override
    public void error(SAXParseException ex) throws SAXParseException {
        cat.fatal(getLocationString(ex) + ": " + ex.getMessage());
        throw ex;
    }

    @Override
    public void fatalError(SAXParseException ex) throws SAXParseException {
        cat.fatal(getLocationString(ex) + ": " + ex.getMessage());
        throw ex;
    }

    private String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();

        String systemId = ex.getSystemId();
        if (systemId != null) {
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append("[Line: " + ex.getLineNumber() + " ] ");
        str.append(':');
        str.append("[Column: " + ex.getColumnNumber() + " ] ");

        return str.toString();
    }
}
