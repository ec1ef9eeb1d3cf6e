/*
 * Tests the MySQL alter-script generator. It compares a table as read back from MySQL/MariaDB with
 * its wanted XML definition and collects the DDL in memory, one StringWriter per kind. Several
 * read-back forms must count as equal to the wanted ones: the default 0.0000 against 0,
 * current_timestamp() against sysdate, the PRIMARY key name, and '' against ' '. Only a real size
 * change gives DDL.
 */
package com.pelmevel.tools.entityguru.scriptgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dom.YFCDocument;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DBSchemaGeneratorMySQLTest {

    /** The table as the schema synchronizer reads it back from MySQL/MariaDB. */
    private static final String READ_BACK = "<Entities><Entity TableName=\"H21_ITEM\"><Attributes>"
            + "<Attribute ColumnName=\"ITEM_KEY\" Type=\"CHAR\" Size=\"24\" Nullable=\"N\" DefaultValue=\"''\"/>"
            + "<Attribute ColumnName=\"NOTE\" Type=\"VARCHAR2\" Size=\"40\" Nullable=\"N\" DefaultValue=\"' '\"/>"
            + "<Attribute ColumnName=\"QTY\" Type=\"NUMBER\" Size=\"14\" DecimalDigits=\"4\" Nullable=\"N\" DefaultValue=\"0.0000\"/>"
            + "<Attribute ColumnName=\"CREATETS\" Type=\"DATETIME\" Nullable=\"Y\" DefaultValue=\"current_timestamp()\"/></Attributes>"
            + "<PrimaryKey Name=\"PRIMARY\"><Attribute ColumnName=\"ITEM_KEY\"/></PrimaryKey>"
            + "<Indices><Index Name=\"H21_ITEM_I1\" ForOracle=\"Y\" Unique=\"N\"><Column Name=\"NOTE\"/></Index></Indices>"
            + "</Entity></Entities>";

    /**
     * Builds the wanted definition with a given NOTE size. A size of 40 matches the read-back
     * table, and any other size makes NOTE a changed column.
     */
    private static String wanted(int noteSize) {
        return "<DBSchema><Entities><Entity TableName=\"H21_ITEM\"><Attributes>"
                + "<Attribute ColumnName=\"ITEM_KEY\" Type=\"CHAR\" Size=\"24\" DefaultValue=\"' '\"/>"
                + "<Attribute ColumnName=\"NOTE\" Type=\"VARCHAR2\" Size=\"" + noteSize + "\" DefaultValue=\"' '\"/>"
                + "<Attribute ColumnName=\"QTY\" Type=\"NUMBER\" Size=\"14\" DecimalDigits=\"4\" DefaultValue=\"0\"/>"
                + "<Attribute ColumnName=\"CREATETS\" Type=\"DATETIME\" Nullable=\"true\" DefaultValue=\"sysdate\"/></Attributes>"
                + "<PrimaryKey Name=\"H21_ITEM_PK\"><Attribute ColumnName=\"ITEM_KEY\"/></PrimaryKey>"
                + "<Indices><Index Name=\"H21_ITEM_I1\" ForOracle=\"Y\"><Column Name=\"NOTE\"/></Index></Indices>"
                + "</Entity></Entities></DBSchema>";
    }

    private static Map<String, Object> generate(String wanted) throws Exception {
        // The database side is built with the true flag and hasTableKey(true), as opposed to the
        // plain repository used for the wanted XML.
        EntityRepository db = new EntityRepository(true);
        db.processXML(YFCDocument.parse(READ_BACK));
        db.hasTableKey(true);
        EntityRepository xml = new EntityRepository();
        xml.processXML(YFCDocument.parse(wanted));
        Map<String, Object> writers = new HashMap<>();
        // The OutputDirectory entry set to "IN-MEMORY" goes in the same map as the writers, one
        // StringWriter for each of the four kinds.
        writers.put("OutputDirectory", "IN-MEMORY");
        for (String kind : new String[] { "TableChanges", "IndexAdds", "IndexDrops", "Sequences" })
            writers.put(kind, new StringWriter());
        new DBSchemaGenerator_MySQL().generateAlterDBScripts(db, xml, null, null, writers);
        return writers;
    }

    private static String ddl(Map<String, Object> writers, String kind) {
        // Collapses all whitespace runs into single spaces, so multi-line DDL compares as one
        // line.
        return writers.get(kind).toString().replaceAll("\\s+", " ").trim();
    }

    @Test
    void tableAsMySQLShowsItIsUnchanged() throws Exception {
        Map<String, Object> w = generate(wanted(40));
        for (String kind : new String[] { "TableChanges", "IndexAdds", "IndexDrops", "Sequences" })
            assertEquals("", ddl(w, kind), kind);
    }

    @Test
    void changedColumnIsModifiedWholeAndItsIndexDroppedOnTheTable() throws Exception {
        Map<String, Object> w = generate(wanted(100));
        // Widening NOTE from 40 to 100 restates the whole column, with its type, default and NOT
        // NULL, in one MODIFY COLUMN.
        assertEquals("ALTER TABLE H21_ITEM MODIFY COLUMN NOTE VARCHAR(100) DEFAULT ' ' NOT NULL ;", ddl(w, "TableChanges"));
        // The index on the changed column is dropped with the ON table form and created again in
        // IndexAdds.
        assertEquals("DROP INDEX H21_ITEM_I1 ON H21_ITEM ;", ddl(w, "IndexDrops"));
        assertEquals("CREATE INDEX H21_ITEM_I1 ON H21_ITEM (NOTE) ;", ddl(w, "IndexAdds"));
    }
}
