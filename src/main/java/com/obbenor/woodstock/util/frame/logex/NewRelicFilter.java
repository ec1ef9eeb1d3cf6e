/*
 * Accepts a log4j event only when its level's integer value is one of four listed values. Every
 * other level is denied, which ends the filter chain for that event.
 */
package com.obbenor.woodstock.util.frame.logex;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class NewRelicFilter extends Filter {

    @Override
    public int decide(LoggingEvent event){
        int level = event.getLevel().toInt();
        if (level == 40000 || level == 45000 || level == 30000 || level == 50000){
            //warn, error, error details or fatal
            return Filter.ACCEPT;
        }
        else {
            return Filter.DENY;
        }
    }

}
