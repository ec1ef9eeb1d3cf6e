package com.pelmevel.interop.services.ff.schema;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * Common view of a record definition: its name, its XML output and a text dump.
 */
public interface Record {


    /**
     * Get the record name
     *
     */
    public String getRecordName();

    /**
     * Appends the record as XML under the given parent element.
     */
    public YFCElement appendXML(
        YFCElement parentElement);


    /**
     * Dumps the record layout as a string.
     */
    public String dumpToString();
}
