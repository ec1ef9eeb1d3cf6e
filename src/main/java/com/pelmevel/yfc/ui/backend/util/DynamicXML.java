package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.util.XMLBinding;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

/**
 * This should work like this. It should parse the entire XML and try and understand the structure of the hierarchy more
 * importantly the parents. Basically what you want to do is this; parse the XML from top to bottom; for each element in
 * the XML, look at all the attributes; if the attribute value is of type xml:/ then this is a dynamic attribute, now
 * look at using this element; get the closest parent and start above get to the dest XPath; to begin with assume that
 * somewhere along the way if the parent is of element type A, it is always going to be of that type; do not verify if it
 * is modified (for now).
 */
public class DynamicXML extends YFCObject {
  /**
   * dynamicAttributes maps the peon that reads a value (the xml:/ text of an attribute) to the
   * peon that writes it into the copy.
   */
  private YFCElement element;
  private Map dynamicAttributes = new HashMap();
  /**
   * Node names from the root to the element being parsed, root first.
   */
  private Stack path = new Stack();
  private boolean dynamic = false;

  public DynamicXML(YFCElement ele) {
    element = ele;
    // The root has no sibling map, so it never gets a position index.
    parse(element, null);
  }

  public YFCElement getElement(HttpServletRequest request) {
    YFCElement copy = null;

    YFCLocale locale = UIApplication.getInstance(
        YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(request.getSession());

    if (element != null) {
      // Each request works on its own copy, so setValue never changes the configured element.
      YFCDocument garbageCollectedDoc = YFCDocument.createDocument();
      copy = garbageCollectedDoc.importNode(element, true);
      if (dynamic) {
        for (Iterator i = dynamicAttributes.entrySet().iterator(); i.hasNext();) {
          Map.Entry me = (Map.Entry) i.next();
          LocalizedXMLPeon source = (LocalizedXMLPeon) me.getKey();
          LocalizedXMLPeon dest = (LocalizedXMLPeon) me.getValue();
          // A value is looked up first in the EntityXML request attribute, then in the XML found
          // for the binding's namespace, then in the request parameter named by the binding.
          // Anything still missing becomes "".
          String value = getInEntityXML(request, source);
          boolean bUseLocale = false;
          if (value == null) {
            YFCElement sourceElement = Util.getInstance().findXML(request, source.getBinding().getNamespace());
            value = (sourceElement == null ? request.getParameter(source.getBinding().toString())
                : source.getValue(sourceElement));
            value = value == null ? "" : value;
            // Only a value taken from a request parameter is delocalized before it is written.
            bUseLocale = (sourceElement == null);
          }
          if (bUseLocale)
            dest.setValue(copy, value, locale);
          else
            dest.setValue(copy, value);
        }
      }
    }
    return copy;
  }

  private String getInEntityXML(HttpServletRequest request, XMLPeon source) {
    YFCElement entityXML = (YFCElement) request.getAttribute("EntityXML");
    if (entityXML == null) {
      return null;
    }

    YFCElement target = source.getTargetElement(entityXML);
    // can be null.
    // can be bogus attribute.
    String attr = source.getBinding().getAttribute();
    // The binding may name an attribute the target lacks; null lets the caller fall back.
    if (target != null && target.hasAttribute(attr)) {
      return target.getAttribute(attr);
    }
    return null;
  }

  public boolean isDynamic() {
    return dynamic;
  }

  private void parse(YFCElement e, Map siblingMap) {
    if (e != null) {
      path.push(e.getNodeName());
      // parseElement runs before noteSibling, so the first element with a name gets no index.
      // Three <OL> siblings map to OL, OL[2] and OL[3].
      parseElement(e, siblingMap);
      noteSibling(e, siblingMap);
      // parse children...
      Map childMap = new HashMap();
      for (Iterator i = e.getChildren(); i.hasNext();) {
        parse((YFCElement) i.next(), childMap);
      }
      childMap.clear();
      path.pop();
    }
  }

  private void noteSibling(YFCElement e, Map siblingMap) {
    if (siblingMap != null && siblingMap.containsKey(e.getNodeName())) {
      int value = ((Integer) (siblingMap.get(e.getNodeName()))).intValue();
      siblingMap.put(e.getNodeName(), new Integer(value + 1));
    } else if (siblingMap != null) {
      // Starts at 2 because the next sibling with this name is the second one.
      siblingMap.put(e.getNodeName(), new Integer(2));
    }
  }

  private void parseElement(YFCElement e, Map siblingMap) {
    Map m = e.getAttributes();
    String nodeName = e.getNodeName();
    for (Iterator j = m.entrySet().iterator(); j.hasNext();) {
      Map.Entry me = (Map.Entry) j.next();
      if (XMLBinding.isXMLBinding((String) me.getValue())) {
        boolean bRepeat = (siblingMap == null ? false : siblingMap.containsKey(nodeName));
        // One bound attribute is enough to make the whole element dynamic.
        dynamic = true;
        // 1. Generate the peon to the key
        LocalizedXMLPeon dest = getPeonForKey((String) me.getKey(), bRepeat, siblingMap);
        // 2. Get the generated peon from the XMLValue
        dynamicAttributes.put(new LocalizedXMLPeon((String) me.getValue()), dest);
      }
    }

  }

  public void dump() {
    YFCObject.debugStmt(9, "Is dynamic: " + isDynamic());
    for (Iterator i = dynamicAttributes.entrySet().iterator(); i.hasNext();) {
      Map.Entry me = (Map.Entry) i.next();
      YFCObject.debugStmt(9, me.getKey() + " = " + me.getValue());
      XMLPeon source = (XMLPeon) me.getKey();
      XMLPeon dest = (XMLPeon) me.getValue();
      YFCObject.debugStmt(9, "Source = " + source.getBinding().toString());
      YFCObject.debugStmt(9, "Dest   = " + dest.getBinding().toString());
    }
  }

  private LocalizedXMLPeon getPeonForKey(String s, boolean bRepeat, Map siblingMap) {
    StringBuffer sb = new StringBuffer("xml:/");
    String nodeName = (String) path.peek();
    for (Iterator i = path.iterator(); i.hasNext();) {
      if (!bRepeat)
        sb.append((String) i.next()).append("/");
      else {
        String curNodeName = (String) i.next();
        if (YFCObject.equals(curNodeName, nodeName)) {
          int value = ((Integer) (siblingMap.get(nodeName))).intValue();
          sb.append(curNodeName).append("[").append(String.valueOf(value)).append("]").append("/");
        } else
          sb.append(curNodeName).append("/");
      }
    }
    sb.append("@").append(s);
    return new LocalizedXMLPeon(sb.toString());
  }
  
  /**
   * Sample run that builds the mapping for a small template and dumps it.
   */
  public static void main(String[] args) {
    String s = "<Order Key=\"xml:/Input/Order/@Key\" Name=\"abc\">"+
        "<OL Key=\"xml:/Input/Order/OL/@OLKey\"/>"+
        "<Inv Key=\"xml:/Input/Order/Inv/@InvKey\"/>"+
        "</Order>";
    YFCElement e = (YFCDocument.getDocumentFor(s)).getDocumentElement();
    DynamicXML dx = new DynamicXML(e);
    dx.dump();
    String input = "<Input><Order Key=\"orderheaderkey1\">" +
        "<OL OLKey=\"orderlinekey\"></OL>" +
        "<Inv InvKey=\"inventorykey\"></Inv>" +
        "</Order></Input>";

    (YFCDocument.getDocumentFor(input)).getDocumentElement();
    YFCObject.debugStmt(9, e.getString());
    YFCObject.debugStmt(9, "DONE");
  }
}
