package com.pelmevel.tools.mdm;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web.xml parts one package contributes (read by WebXMLMerger from a WebComponents element):
 * elements by tag name, the packages it depends on and the elements it suppresses.
 */
class WebComponents {
    String packageName;
    boolean isExtn;
    final List<String> dependencies = new ArrayList<String>();
    final List<WebComponents> depComponents = new ArrayList<WebComponents>();
    final Map<String, List<YFCElement>> components = new HashMap<String, List<YFCElement>>();
    final Map<String, List<YFCElement>> wufComponents = new HashMap<String, List<YFCElement>>();
    final Map<String, List<YFCElement>> suppressedComponents = new HashMap<String, List<YFCElement>>();
}
