package com.pelmevel.ycp.sys;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelmevel.yfc.dblayer.DerbySchema;
import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;

class YSYSAdminManagerTest {

    private static boolean rmiKeepsJvmUp() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && !t.isDaemon() && t.getName().startsWith("RMI Reaper"));
    }

    /** No server of the main's names runs: it fails, and leaves no exported object to keep the JVM up. */
    @Test
    void mainFailsWithoutKeepingTheJvmUp() throws Exception {
        DerbySchema.ensure();
        System.setProperty("sci.rmi.portrange", "21420-21429");
        assertThrows(YFCException.class, () -> YSYSAdminManager.main(new String[0]));
        for (int i = 0; i < 50 && rmiKeepsJvmUp(); i++) {
            Thread.sleep(100);
        }
        assertFalse(rmiKeepsJvmUp());
    }
}
