package com.pelmevel.shared.ycp;

import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Interfaces which should be implemented by all those entities which are linked with a hold type
 * needs to be added to framework to be supported by Behavior Selection.
 *
 */
public interface YCPHoldTypeEntity {

    YFCDocument getHoldTypeConditionXML();

    /**
     * No set of allowed level values is declared here.
     */
    String getHoldLevel();
}
