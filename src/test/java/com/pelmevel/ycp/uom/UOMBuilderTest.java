/*
 * Writes unit and conversion rows straight into the Derby tables through JDBC, then checks what
 * UOMBuilder builds from them. The first test captures the main's standard output and checks the
 * factors of the YD, FT, IN chain. The second reads a LB to OZ factor, changes the rate in the
 * table, and reads the factor again after cacheChanged and initialize. Rows are committed before
 * UOMBuilder reads them.
 */
package com.pelmevel.ycp.uom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.yfc.dblayer.DerbySchema;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class UOMBuilderTest {

    /**
     * Binds values to the first placeholders in order and fills the last two with the current
     * time. Every statement here therefore has to end with the CREATETS and MODIFYTS placeholders,
     * e.g. the unit insert takes UOM_KEY and UOM and then two timestamps.
     */
    private static void insert(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            // JDBC parameter indexes start at 1, so after n values the timestamps go to n + 1 and
            // n + 2.
            ps.setTimestamp(values.length + 1, new Timestamp(System.currentTimeMillis()));
            ps.setTimestamp(values.length + 2, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
        }
    }

    /** The main prints the dimension chain of the DEFAULT organization's conversions: YD, FT (3), IN (12). */
    @Test
    void mainPrintsTheDimensionChain() throws Exception {
        DerbySchema.ensure();
        Connection c = JDBCService.getConnection("derbyPool");
        try {
            String uom = "insert into YFS_UOM (UOM_KEY, ORGANIZATION_CODE, UOM, UOM_TYPE, CREATEUSERID, MODIFYUSERID,"
                    + " CREATEPROGID, MODIFYPROGID, LOCKID, CREATETS, MODIFYTS) values (?, 'DEFAULT', ?, 'DIMENSION', 'T', 'T', 'T', 'T', 0, ?, ?)";
            // Rows are inserted as IN, FT, YD, which is not the chain order the assertion expects.
            for (String u : new String[] { "IN", "FT", "YD" }) {
                insert(c, uom, "UOM_" + u, u);
            }
            String conv = "insert into YFS_UOM_CONVERSION (UOM_CONVERSION_KEY, ORGANIZATION_CODE, UOM_FROM, UOM_TO,"
                    + " CONVERSION_RATE, CREATEUSERID, MODIFYUSERID, CREATEPROGID, MODIFYPROGID, LOCKID, CREATETS, MODIFYTS)"
                    + " values (?, 'DEFAULT', ?, ?, ?, 'T', 'T', 'T', 'T', 0, ?, ?)";
            // One FT is 12 IN and one YD is 3 FT, so the expected output shows IN with factor 12.0
            // and FT with factor 3.0.
            insert(c, conv, "CONV_FT_IN", "FT", "IN", 12);
            insert(c, conv, "CONV_YD_FT", "YD", "FT", 3);
            // Commits only when the pooled connection is not in auto-commit, so the rows are
            // stored before UOMBuilder reads them.
            if (!c.getAutoCommit()) {
                c.commit();
            }
        } finally {
            // Hands the connection back to the pool instead of closing it.
            JDBCService.freeConnection("derbyPool", c);
        }
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Auto-flush is on so the output is in the buffer when it is read, and System.out is
        // restored in finally even if the main throws.
        System.setOut(new PrintStream(out, true));
        try {
            UOMBuilder.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String printed = out.toString();
        assertTrue(printed.contains("ID is: IN Factor is: 12.0") && printed.contains("ID is: FT Factor is: 3.0"), printed);
    }

    /** A changed conversion rate is used once the conversion cache reports a change: LB, OZ (16) becomes LB, OZ (10). */
    @Test
    void changedRateIsUsedAfterACacheChange() throws Exception {
        DerbySchema.ensure();
        Connection c = JDBCService.getConnection("derbyPool");
        try {
            String uom = "insert into YFS_UOM (UOM_KEY, ORGANIZATION_CODE, UOM, UOM_TYPE, CREATEUSERID, MODIFYUSERID,"
                    + " CREATEPROGID, MODIFYPROGID, LOCKID, CREATETS, MODIFYTS) values (?, 'DEFAULT', ?, 'WEIGHT', 'T', 'T', 'T', 'T', 0, ?, ?)";
            insert(c, uom, "UOM_LB", "LB");
            insert(c, uom, "UOM_OZ", "OZ");
            insert(c, "insert into YFS_UOM_CONVERSION (UOM_CONVERSION_KEY, ORGANIZATION_CODE, UOM_FROM, UOM_TO,"
                    + " CONVERSION_RATE, CREATEUSERID, MODIFYUSERID, CREATEPROGID, MODIFYPROGID, LOCKID, CREATETS, MODIFYTS)"
                    + " values (?, 'DEFAULT', ?, ?, ?, 'T', 'T', 'T', 'T', 0, ?, ?)", "CONV_LB_OZ", "LB", "OZ", 16);
            if (!c.getAutoCommit()) {
                c.commit();
            }
            // Reports a change and initializes again, so the map comes from the rows just inserted
            // rather than from state an earlier test left behind.
            UOMBuilder.getInstance().cacheChanged(null);
            UOMBuilder.getInstance().initialize();
            // A LB to OZ rate of 16 shows up as factor 16.0 on OZ in the WEIGHT map.
            assertEquals(16.0, ((UOM) UOMBuilder.getInstance().getUOMMap("WEIGHT", null).get("OZ")).getFactor());

            // Changes only the table; the factor is read again only after the next cacheChanged
            // and initialize.
            try (PreparedStatement ps = c.prepareStatement("update YFS_UOM_CONVERSION set CONVERSION_RATE = 10 where UOM_CONVERSION_KEY = 'CONV_LB_OZ'")) {
                ps.executeUpdate();
            }
            if (!c.getAutoCommit()) {
                c.commit();
            }
        } finally {
            JDBCService.freeConnection("derbyPool", c);
        }
        UOMBuilder.getInstance().cacheChanged(null);
        UOMBuilder.getInstance().initialize();
        assertEquals(10.0, ((UOM) UOMBuilder.getInstance().getUOMMap("WEIGHT", null).get("OZ")).getFactor());
        // A last change report after the assertion, so the cached map holding this test's rate is
        // not left in place.
        UOMBuilder.getInstance().cacheChanged(null);
    }
}
