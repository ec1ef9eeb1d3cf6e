package com.pelmevel.tools.ydk.config.ie.model;

import com.pelmevel.yfc.dom.YFCElement;

/**
 * An element of a resource's XML that its definition names (under Ignore or Encrypted): the
 * element's tag (Name) and, where given, its path below the resource (Path).
 */
public class IEMatcher {
    private final String name;
    private final String path;

    private IEMatcher(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public static IEMatcher getMatcher(YFCElement elem) {
        return new IEMatcher(elem.getAttribute("Name"), elem.getAttribute("Path"));
    }

    public String toString() {
        return path == null || path.length() == 0 ? name : path + "/" + name;
    }
}
