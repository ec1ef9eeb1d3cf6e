/*
 * Exercises the schema synchronizer against the Derby pool. Each run parses a DBSchema document,
 * invokes the synchronizer with the connection and schema name, and returns it so tests can read
 * the DDL it wrote per kind. Tests cover four cases: a generated table read back unchanged,
 * creating then altering a table, a history table on a second run, and a failing statement with
 * and without continue-on-error.
 */
package com.pelmevel.tools.dbverify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SchemaParticleSynchronizerTest {

    /**
     * A single connection shared by every test. It is opened once before all tests and returned to
     * the pool after all.
     */
    static Connection conn;

    @BeforeAll
    static void schema() throws Exception {
        DerbySchema.ensure();
        conn = JDBCService.getConnection("derbyPool");
    }

    @AfterAll
    static void free() {
        JDBCService.freeConnection("derbyPool", conn);
    }

    private static String schemaName() throws Exception {
        // Metadata lookups take the schema name in upper case, as Derby stores unquoted
        // identifiers.
        return conn.getMetaData().getUserName().toUpperCase();
    }

    private static SchemaParticleSynchronizer run(String entities, String datatypes) throws Exception {
        SchemaParticleSynchronizer s = SchemaParticleSynchronizer.getInstance();
        // The datatypes argument is either a data-types file path or "NONE", as the tests pass it.
        s.invoke(conn, schemaName(), YFCDocument.parse(entities).getDocument(), datatypes);
        return s;
    }

    private static String ddl(SchemaParticleSynchronizer s, String kind) {
        // _fileNameMap holds one StringWriter per DDL kind, such as TableChanges or IndexDrops.
        // Trimming makes an empty script compare equal to "".
        return ((StringWriter) s._fileNameMap.get(kind)).toString().trim();
    }

    private static List<String> columns(String table) throws Exception {
        List<String> cols = new ArrayList<>();
        // JDBC orders getColumns results by ordinal position, so the list follows the table's
        // column order.
        try (ResultSet rs = conn.getMetaData().getColumns(null, schemaName(), table, null)) {
            while (rs.next())
                cols.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME"));
        }
        return cols;
    }

    @Test
    void tableOfTheGeneratedSchemaReadsBackUnchanged() throws Exception {
        YFCDocument core = YFCDocument.getDocumentForXMLFile("src/main/resources/database/entities/core_entities.xml");
        YFCDocument in = YFCDocument.createDocument("DBSchema");
        YFCElement entities = in.getDocumentElement().createChild("Entities");
        // Copies only the PLT_COLONY_MAP entity from the core entities into a new
        // DBSchema/Entities document.
        for (YFCElement e : core.getDocumentElement().getChildren("Entity"))
            if ("PLT_COLONY_MAP".equals(e.getAttribute("TableName")))
                entities.importNode(e);
        SchemaParticleSynchronizer s = run(in.getString(), "src/main/resources/template/api/YFSDataTypes.xml");
        // An empty script for every kind means the existing table, read back from Derby, matches
        // its definition exactly.
        assertEquals("", ddl(s, "TableChanges"));
        assertEquals("", ddl(s, "IndexAdds"));
        assertEquals("", ddl(s, "IndexDrops"));
        assertEquals("", ddl(s, "Sequences"));
    }

    @Test
    void createsTheNamedTableThenAddsColumnAndIndex() throws Exception {
        String cols = "<Attribute ColumnName=\"PART_KEY\" Type=\"CHAR\" Size=\"24\" DefaultValue=\"' '\"/>"
                + "<Attribute ColumnName=\"QTY\" Type=\"NUMBER\" Size=\"14\" DecimalDigits=\"4\" DefaultValue=\"0\"/>";
        String pk = "<PrimaryKey Name=\"H21_PART_PK\"><Attribute ColumnName=\"PART_KEY\"/></PrimaryKey>";
        // The first run creates H21_PART. The assertion shows NUMBER with decimal digits read back
        // as DECIMAL.
        run("<DBSchema><Entities><Entity TableName=\"H21_PART\"><Attributes>" + cols + "</Attributes>" + pk + "</Entity></Entities></DBSchema>", "NONE");
        assertEquals(List.of("PART_KEY CHAR", "QTY DECIMAL"), columns("H21_PART"));

        // The second run repeats the same columns and key, adds a nullable NOTE column and an
        // index on it. So the expected script contains only the added column and the new index.
        SchemaParticleSynchronizer s = run("<DBSchema><Entities><Entity TableName=\"H21_PART\"><Attributes>" + cols
                + "<Attribute ColumnName=\"NOTE\" Type=\"VARCHAR2\" Size=\"40\" Nullable=\"true\"/></Attributes>" + pk
                + "<Indices><Index Name=\"H21_PART_I1\" ForOracle=\"Y\"><Column Name=\"NOTE\"/></Index></Indices>"
                + "</Entity></Entities></DBSchema>", "NONE");
        // NOTE is added after the existing columns, and VARCHAR2 is read back as VARCHAR.
        assertEquals(List.of("PART_KEY CHAR", "QTY DECIMAL", "NOTE VARCHAR"), columns("H21_PART"));
        assertTrue(ddl(s, "TableChanges").contains("ADD COLUMN NOTE"), ddl(s, "TableChanges"));
        assertTrue(hasIndex("H21_PART", "H21_PART_I1"));
    }

    @Test
    void secondRunReadsTheHistoryTableBackAndChangesNothing() throws Exception {
        String entity = "<DBSchema><Entities><Entity TableName=\"H28_NOTE\" HasHistory=\"Y\"><Attributes>"
                + "<Attribute ColumnName=\"NOTE_KEY\" Type=\"CHAR\" Size=\"24\" DefaultValue=\"' '\"/></Attributes>"
                + "<PrimaryKey Name=\"H28_NOTE_PK\"><Attribute ColumnName=\"NOTE_KEY\"/></PrimaryKey></Entity></Entities></DBSchema>";
        run(entity, "NONE");
        // HasHistory="Y" makes a second table, H28_NOTE_H, with the same columns.
        assertEquals(List.of("NOTE_KEY CHAR"), columns("H28_NOTE_H"));
        // Running the same entity again must find both tables as wanted and produce no table
        // changes.
        assertEquals("", ddl(run(entity, "NONE"), "TableChanges"));
    }

    @Test
    void failingStatementStopsTheRunUnlessContinueOnError() throws Exception {
        try (java.sql.Statement st = conn.createStatement()) {
            // Creates the table directly, with Q as DECIMAL, so the entity's CHAR Q forces a type
            // change that fails.
            st.executeUpdate("CREATE TABLE H21_BAD (K CHAR(4) DEFAULT ' ' NOT NULL, Q DECIMAL(5,0) DEFAULT 0 NOT NULL)");
        }
        // Q cannot change from DECIMAL to CHAR on Derby; the index comes after the table changes
        String entity = "<DBSchema><Entities><Entity TableName=\"H21_BAD\"><Attributes><Attribute ColumnName=\"K\" Type=\"CHAR\""
                + " Size=\"4\" DefaultValue=\"' '\"/><Attribute ColumnName=\"Q\" Type=\"CHAR\" Size=\"4\" DefaultValue=\"' '\"/>"
                + "</Attributes><Indices><Index Name=\"H21_BAD_I1\" ForOracle=\"Y\"><Column Name=\"K\"/></Index></Indices>"
                + "</Entity></Entities></DBSchema>";
        // The failing alter throws out of invoke. Because the index statement comes after the
        // table changes, it is never run.
        assertThrows(java.sql.SQLException.class, () -> run(entity, "NONE"));
        assertFalse(hasIndex("H21_BAD", "H21_BAD_I1"));

        SchemaParticleSynchronizer s = SchemaParticleSynchronizer.getInstance();
        // Setting _continueOnError lets the run go past the failing alter and still create the
        // index.
        s._continueOnError = true;
        s.invoke(conn, schemaName(), YFCDocument.parse(entity).getDocument(), "NONE");
        assertTrue(hasIndex("H21_BAD", "H21_BAD_I1"));
    }

    private static boolean hasIndex(String table, String index) throws Exception {
        // unique=false asks for all indexes, not only unique ones, and approximate=false asks for
        // exact data.
        try (ResultSet rs = conn.getMetaData().getIndexInfo(null, schemaName(), table, false, false)) {
            while (rs.next())
                if (index.equals(rs.getString("INDEX_NAME")))
                    return true;
        }
        return false;
    }
}
