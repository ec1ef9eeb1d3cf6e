package com.pelmevel.yfs.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.pelmevel.yfc.log.YFCLogCategory;

import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;

class YFSSystemTest {

    /** A program's first read of the settings configures log4j from the log4j.configuration setting. */
    @Test
    void settingsConfigureLogging() {
        YFSSystem.getProperty("yfs.install.dir");
        YFCLogCategory root = YFCLogCategory.instance("com.pelmevel");
        assertEquals(Level.INFO.toInt(), root.getLevel().toInt());
        assertNotNull(root.getAppender("CONSOLE"));
    }
}
