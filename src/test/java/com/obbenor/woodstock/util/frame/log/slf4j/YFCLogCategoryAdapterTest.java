/*
 * Checks that SLF4J calls on a logger name reach the YFCLogCategory of the same name with their {}
 * placeholders filled in. The category is made non-additive and given a writer appender whose %m|
 * layout ends each message with a bar, so the three messages can be compared as one string.
 */
package com.obbenor.woodstock.util.frame.log.slf4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class YFCLogCategoryAdapterTest {

    @Test
    void slf4jPlaceholdersAreFilledIn() {
        StringWriter out = new StringWriter();
        YFCLogCategory cat = YFCLogCategory.instance("com.pelmevel.test.Slf4j");
        cat.setLevel(Level.INFO);
        cat.setAdditivity(false);
        cat.addAppender(new WriterAppender(new PatternLayout("%m|"), out));

        Logger log = LoggerFactory.getLogger("com.pelmevel.test.Slf4j");
        log.info("a {} b {}", 1, 2);
        log.warn("c {}", 3);
        log.error("{}{}{}", new Object[] { "x", "y", "z" });

        assertEquals("a 1 b 2|c 3|xyz|", out.toString());
    }
}
