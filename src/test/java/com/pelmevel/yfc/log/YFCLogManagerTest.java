package com.pelmevel.yfc.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;

class YFCLogManagerTest {

    /** A program's first logger configures log4j from the log4j.configuration setting, whatever else it loads. */
    @Test
    void firstLoggerConfiguresLogging() {
        YFCLogCategory root = YFCLogCategory.instance("com.pelmevel");
        assertEquals(Level.INFO.toInt(), root.getLevel().toInt());
        assertNotNull(root.getAppender("CONSOLE"));
    }
}
