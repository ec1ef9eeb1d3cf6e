package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Detail view read from its XML element. innerPanels holds the configured elements until
 * initialize replaces them with InnerPanel objects.
 */
public class DetailView extends View {
  // Supports one or more inner panels
  List innerPanels = new ArrayList(); //List YEFXMLElements
  List innerPanelIDs = new ArrayList();
  private Action saveAction;
  private String width = "1010";
  private String height = "650";
  private String saveInputNamespace;
  private boolean suppressNavigation;
  private boolean suppressDecoration;
  /**
   * This indicates whether the element should redirect to one of the inner panels.
   */
  private boolean redirector;

  public DetailView(YFCElement e) {
    super(e);
    setWidth(e.getAttribute("Width"));
    setHeight(e.getAttribute("Height"));
    // setWidth and setHeight above overwrote the field defaults, so a missing or void attribute
    // has to bring back 1010 and 650 here.
    if (isVoid(width)) {
      width = "1010";
    }
    if (isVoid(height)) {
      height = "650";
    }

    YFCElement ie = e.getChildElement("InnerPanels", true);

    // These raw elements are only placeholders; initialize looks up each one's InnerPanel by its
    // ID.
    for (Iterator i = ie.getChildren(); i.hasNext();) {
      YFCElement ip = (YFCElement) i.next();
      innerPanels.add(ip);
    }
    YFCElement sele = e.getChildElement("Save");
    if (sele != null) {
      saveAction = new Action(sele);
      saveInputNamespace = sele.getAttribute("InputNamespace");
    }
    // A missing attribute means false, as does a missing Redirector below.
    if (e.hasAttribute("SuppressNavigation")) {
      setSuppressNavigation(e.getBooleanAttribute("SuppressNavigation"));
    } else {
      setSuppressNavigation(false);
    }
    if (e.hasAttribute("SuppressDecoration")) {
      setSuppressDecoration(e.getBooleanAttribute("SuppressDecoration"));
    } else {
      setSuppressDecoration(false);
    }
    if (e.hasAttribute("Redirector")) {
      redirector = e.getBooleanAttribute("Redirector");
    } else {
      redirector = false;
    }
  }

  /**
   * We need to know the entity that is being used in order to apply the templates from the inner panels. After this
   * method is called, the inner panels will include the complete metadata for them.
   */
  void initialize(UIApplication uiapp, String entity) {
    // The loop below casts every entry to YFCElement, so it expects the list as the constructor
    // filled it. The fresh list then gets what addInnerPanel adds.
    List tmp = innerPanels;
    innerPanels = new ArrayList();

    for (Iterator i = tmp.iterator(); i.hasNext();) {
      YFCElement ip = (YFCElement) i.next();
      if (UIApplication.DBG)
        System.out.println(ip.getAttribute("ID"));
      // A Template given under the panel reference here wins over the panel's own template.
      addInnerPanel(uiapp.getInnerPanel(entity, ip.getAttribute("ID")), ip.getChildElement("Template"));
    }
  }

  private void addInnerPanel(InnerPanel ip, YFCElement ipTemplate) {
    // 1. add the template
    try{
      // When ip is null the method ends and the panel is left out of both lists.
      if (ip == null) {
        return;
      }
      if(ipTemplate == null){
        ipTemplate = ip.getTemplate();
      }
    } catch(NullPointerException ex){
      // This should be an ignorable situation.
      if (UIApplication.DBG)
        System.out.println("*** Error above");
     return; 
    }

    // The first template found is cloned, so later merges never change a panel's own element. A
    // null template from a panel is skipped by mergeElement.
    if (template == null && ipTemplate != null) {
      template = (YFCElement) ipTemplate.cloneNode(true);
    } else {
      mergeElement(template, ipTemplate);
    }
    Iterator i = ip.getAdditionalAPIList();
    while (i.hasNext()) {
      additionalAPIs.add(i.next());
    }
    // 2. add the inner panel
    innerPanels.add(ip);
    // innerPanelIDs stays in the same order as innerPanels.
    innerPanelIDs.add(ip.getID());
  }

  /**
   * Copies the source attributes onto dest, then pairs each source child with the dest child found
   * by its tag and merges them. Source children with no match are imported. Example: dest <A
   * x="1"><B/></A> merged with <A y="2"><C/></A> gives <A x="1" y="2"><B/><C/></A>.
   */
  private void mergeElement(YFCElement dest, YFCElement source) {
    if (source == null)
      return;
    Map m = source.getAttributes(); //get attributes from source element
    dest.setAttributes(m); // Set these attributes into target node
    // 2. merge the children
    for (Iterator i = source.getChildren(); i.hasNext();) {
      YFCElement schild = (YFCElement) i.next();
      YFCElement dchild = dest.getChildElement(schild.getTagName());
      if (dchild != null) {
        mergeElement(dchild, schild);
        continue;
      }
      dest.importNode(schild);
    }
  }

  public List getInnerPanelIDs() {
    return innerPanelIDs;
  }

  public Iterator getInnerPanels() {
    debug("getInnerPanels returns iterator with " + innerPanels.size());
    return innerPanels.iterator();
  }

  public Action getSaveAction() {
    return saveAction;
  }

  public void setSaveAction(Action saveAction) {
    this.saveAction = saveAction;
  }

  public String getWidth() {
    return width;
  }

  public void setWidth(String width) {
    this.width = width;
  }

  public String getHeight() {
    return height;
  }

  public void setHeight(String height) {
    this.height = height;
  }

  public String getSaveInputNamespace() {
    return saveInputNamespace;
  }

  public boolean isRedirector() {
    return redirector;
  }

  public boolean isSuppressNavigation() {
    return suppressNavigation;
  }

  public void setSuppressNavigation(boolean suppressNavigation) {
    this.suppressNavigation = suppressNavigation;
  }

  public boolean isSuppressDecoration() {
    return suppressDecoration;
  }

  public void setSuppressDecoration(boolean suppressDecoration) {
    this.suppressDecoration = suppressDecoration;
  }
}
