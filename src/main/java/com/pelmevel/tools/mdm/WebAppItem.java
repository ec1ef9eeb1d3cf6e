package com.pelmevel.tools.mdm;

/**
 * One tag allowed in the generated web.xml: whether it may repeat, whether the children of all its
 * contributors are pooled under one element, and the prefix of the ids given to its elements.
 */
class WebAppItem {
    final String tagName;
    final boolean allowMultiple;
    boolean mergeChildren;
    String defaultID;

    WebAppItem(final String tagName, final boolean allowMultiple) {
        this.tagName = tagName;
        this.allowMultiple = allowMultiple;
    }
}
