package com.pelmevel.ycp.hm.ui.screens.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class YHMDateUtilsTest {

    /** Outside the monitor's frame (as in the main) the time is formatted as HH:mm. */
    @Test
    void timeWithoutTheMonitorFrame() {
        Date d = new Date(1_000_000_000_000L);
        assertEquals(new SimpleDateFormat("HH:mm").format(d), YHMDateUtils.getTimeFromDate(d));
        YHMDateUtils.main(new String[0]);
    }
}
