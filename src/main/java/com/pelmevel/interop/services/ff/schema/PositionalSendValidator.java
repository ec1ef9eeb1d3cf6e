/*
 * Validates a sender-side positional schema against the sender XSD. Unlike the base class, it
 * skips the occurrence fix, the cycle check and the AST. After parsing, it builds the record
 * structures and then checks each element map against its record definition. Only after that does
 * it fill the SchemaHolder. Its populateField reads pad characters and ignores containment and XML
 * names.
 */
package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.interop.services.ff.FFResource;
import com.pelmevel.interop.services.ff.ast.ASTNode;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PositionalSendValidator extends InputSchemaValidator {
    private static final YFCLogCategory cat = YFCLogCategory
            .instance(PositionalSendValidator.class.getName());


    /**
     * The base class is first set up for the receiver XSD; setSchemaEntity then replaces both the
     * factory's schema location and the resolver's entity name before init runs.
     */
    public PositionalSendValidator() throws ParserConfigurationException {
        super(false);
        setSchemaEntity("positionalsender.xsd"); // $NON-NLS-1$
    }

    /**
     * No AST is ever built here, so this reports null. The holder's node field also receives
     * whatever _schemaAST holds, which this class never sets.
     */
    @Override
    public ASTNode getSchemaAST() {
        return null;
    }

    /**
     * The order matters: records first, then element maps, then the holder, so a map error is
     * thrown before the holder is filled.
     */
    @Override
    public YFCElement validate(InputSource schema) throws SAXException,
            IOException, InvalidSchemaException {

        init();
        _parsedRoot = YFCDocument.getDocumentFor(_db.parse(schema))
                .getDocumentElement();
        createAndValidateRecordStructures();
        validateElementMaps();
        populateSchemaHolder();

        return _parsedRoot;
    }

    /**
     * Validate Element Maps.
     *
     * <li> Validate that number of Attribute Maps is <= than number of fields
     * defined in the record
     * <li> Validate that each mapped field is defined in the record
     */
    private void validateElementMaps() throws InvalidSchemaException {

        // Each element map is matched to a record definition by RecordId through getRecordElement.
        YFCElement mapList = _parsedRoot.getChildElement("ElementMapList");
        YFCElement recordDefs = _parsedRoot.getChildElement("RecordDefinitions");

        Iterator it = mapList.getChildren();
        while (it.hasNext()) {
            YFCElement elementMap = (YFCElement) it.next();

            String recordId = elementMap
                    .getAttribute("RecordId");
            String elementName = elementMap
                    .getAttribute("ElementName");
            YFCElement recordElem = getRecordElement(recordDefs, recordId);

            Iterator attributeMaps = elementMap.getChildren();
            int numAttributeMaps = 0;
            while (attributeMaps.hasNext()) {
                numAttributeMaps++;
                attributeMaps.next();
            }

            // Counts every child of the record element, not only Field tags. For example, five
            // attribute maps against four children is rejected.
            int numFields = 0;
            Iterator fieldElems = recordElem.getChildren();
            while (fieldElems.hasNext()) {
                numFields++;
                fieldElems.next();
            }

            // The counting loop used up the first iterator, so a fresh one is taken for the
            // field-name check.
            attributeMaps = elementMap.getChildren();
            if (numAttributeMaps > numFields) {
                String msg = FFResource
                        .msg(
                                "YIF_TOO_MANY_ATTRIBUTE_MAPS", //$NON-NLS-1$

                                new Object[] { new Integer(numAttributeMaps),
                                    elementName, new Integer(numFields),
                                    recordId });
                throw new InvalidSchemaException("YIF_TOO_MANY_ATTRIBUTE_MAPS",
                        msg);
            }

            while (attributeMaps.hasNext()) {
                YFCElement attributeMapElem = (YFCElement) attributeMaps.next();
                String fieldName = attributeMapElem
                        .getAttribute("FieldName");
                if (!fieldExistsInRecord(recordElem, fieldName)) {
                    String msg = FFResource
                            .msg(
                                    "YIF_FIELD_NOT_DEFINED_IN_RECORD", //$NON-NLS-1$
                                    new Object[] {
                                            fieldName,
                                            elementName,
                                            new Integer(numFields), recordId });
                    throw new InvalidSchemaException(
                            "YIF_FIELD_NOT_DEFINED_IN_RECORD", msg);
                }

            }
        }
    }

    /**
     * Matches by exact, case-sensitive comparison of each child's Name with the mapped field name.
     */
    private boolean fieldExistsInRecord(YFCElement recordElem, String fieldName) {
        Iterator fields = recordElem.getChildren();

        while (fields.hasNext()) {
            YFCElement field = (YFCElement) fields.next();
            if (field.getAttribute("Name").equals(
                    fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first record definition whose RecordId matches exactly, or null when none does.
     */
    private YFCElement getRecordElement(YFCElement recordDefs, String recordId) {
        Iterator it = recordDefs.getChildren();
        while (it.hasNext()) {
            YFCElement recordElem = (YFCElement) it.next();
            if (recordElem.getAttribute("RecordId")
                    .equals(recordId))
                return recordElem;
        }
        return null;
    }

    @Override
    protected void populateField(FFRecord record, YFCElement fieldElement, int i) {
        record.fields[i].fieldName = fieldElement
                .getAttribute("Name");
        record.fields[i].layout.startPos = fieldElement
                .getIntAttribute("StartPosition");
        record.fields[i].layout.endPos = fieldElement
                .getIntAttribute("EndPosition");

        // A single space is accepted explicitly alongside any non-void value, so a space pad is
        // kept even where isVoid counts it as void. Only the first character is used. With no
        // PadCharacter, the field's pad character is left as it was.
        if ((" ").equals(fieldElement.getAttribute("PadCharacter")) || !isVoid(fieldElement.getAttribute("PadCharacter")))
            record.fields[i].layout.padCharacter = fieldElement.getAttribute("PadCharacter").charAt(0);

        if (fieldElement.getAttribute("Justification")
                .equals("Right")) {
            record.fields[i].layout.justification = 1;
        } else {
            // default left
            record.fields[i].layout.justification = 0;
        }
    }

}
