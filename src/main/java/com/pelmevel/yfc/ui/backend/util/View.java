package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A console view read from the console configuration: ID, Name, ViewGroupID, JSP (the page that
 * shows it), Priority, OutputNode (the namespace of the XML it posts) and ShowDetail; its output
 * Template (first child of Template) and the APIs it calls (APIs/API, see APICall).
 */
public class View extends YFCObject implements IDAble, Prioritizable {
  private static final YFCLogCategory cat = YFCLogCategory.instance(View.class);

  private String ID;
  private String name;
  private String entity;
  private String viewGroupID;
  private String JSP;
  private int priority;
  private String outputNode;
  private boolean showDetail;
  protected YFCElement template;
  protected List additionalAPIs = new ArrayList(); // APICall

  public View(YFCElement e) {
    ID = e.getAttribute("ID");
    name = e.getAttribute("Name");
    viewGroupID = e.getAttribute("ViewGroupID");
    JSP = e.getAttribute("JSP");
    priority = e.getIntAttribute("Priority");
    outputNode = e.getAttribute("OutputNode");
    showDetail = e.getBooleanAttribute("ShowDetail");
    YFCElement t = e.getChildElement("Template");
    if (t != null)
      template = t.getFirstChildElement();
    YFCElement apis = e.getChildElement("APIs");
    if (apis != null) {
      for (Iterator i = apis.getChildren(); i.hasNext();)
        additionalAPIs.add(new APICall((YFCElement) i.next()));
    }
  }

  public String getID() {
    return ID;
  }

  public String getName() {
    return name;
  }

  public String getEntity() {
    return entity;
  }

  public void setEntity(String entity) {
    this.entity = entity;
  }

  public String getViewGroupID() {
    return viewGroupID;
  }

  public String getJSP() {
    return JSP;
  }

  public int getPriority() {
    return priority;
  }

  public String getOutputNode() {
    return outputNode;
  }

  public boolean hasShowDetail() {
    return showDetail;
  }

  public YFCElement getTemplate() {
    return template;
  }

  public Iterator getAdditionalAPIList() {
    return additionalAPIs.iterator();
  }

  protected void debug(String msg) {
    cat.debug(msg);
  }
}
