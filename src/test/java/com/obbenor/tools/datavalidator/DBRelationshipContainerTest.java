/*
 * Parses a parent and a child entity with DBTableContainer.parseTable, then parses a relationship
 * element for the child with parseRelationship. The relationship's ForeignEntity finds the parent
 * table by entity Name. Its attributes find child columns by attribute name: Parent_Key reaches
 * column PARENT_KEY although that child attribute gives only a ColumnName, and Kind_Code reaches
 * KIND through its explicit Name. A ParentName that is not a parent column, such as ORDER, is kept
 * as a static value. The containers are static, so what is parsed here persists for the rest of
 * the JVM.
 */
package com.obbenor.tools.datavalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class DBRelationshipContainerTest {

    /**
     * Parses a string with a default DocumentBuilderFactory and returns its root element.
     */
    private static Element xml(String s) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(s)))
                .getDocumentElement();
    }

    @Test
    void relationshipsResolveByEntityAndColumnNames() throws Exception {
        DBTable parent = DBTableContainer.parseTable(xml("<Entity Name=\"T_Parent\" TableName=\"T_PARENT\"><Attributes>"
                + "<Attribute ColumnName=\"PARENT_KEY\" DataType=\"Key\"/></Attributes></Entity>"));
        DBTable child = DBTableContainer.parseTable(xml("<Entity Name=\"T_Child\" TableName=\"T_CHILD\"><Attributes>"
                + "<Attribute ColumnName=\"CHILD_KEY\"/><Attribute ColumnName=\"PARENT_KEY\"/>"
                + "<Attribute ColumnName=\"KIND\" Name=\"Kind_Code\"/></Attributes></Entity>"));

        DBRelationshipContainer.parseRelationship(xml("<RelationShip ForeignEntity=\"T_Parent\">"
                + "<Attribute Name=\"Parent_Key\" ParentName=\"Parent_Key\"/>"
                + "<Attribute Name=\"Kind_Code\" ParentName=\"ORDER\"/></RelationShip>"), child);

        // Relationships are listed per child table.
        List<DBRelationship> rels = DBRelationshipContainer.getAllRelationships().get(child);
        // The two Attribute elements of one RelationShip element form a single relationship.
        assertEquals(1, rels.size());
        DBRelationship rel = rels.get(0);
        assertSame(parent, rel.getParentTable());
        assertSame(parent.getColumn("PARENT_KEY"), rel.getRelationshipMap().get(child.getColumn("PARENT_KEY")));
        assertEquals("ORDER", rel.getStaticRelationships().get(child.getColumn("KIND")));
        // The reverse map runs from parent table to parent column to child table, ending at the
        // child column that refers to it.
        assertSame(child.getColumn("PARENT_KEY"),
                DBRelationshipContainer.getAllReverseRelationships().get(parent).get(parent.getColumn("PARENT_KEY")).get(child));

        RuntimeException ex = assertThrows(RuntimeException.class, () -> DBRelationshipContainer.parseRelationship(
                xml("<RelationShip ForeignEntity=\"T_Parent\"><Attribute Name=\"No_Such\" ParentName=\"Parent_Key\"/></RelationShip>"),
                child));
        // The refusal names the attribute that could not be resolved.
        assertTrue(ex.getMessage().contains("No_Such"), ex.getMessage());
    }
}
