/*
 * InnerPanel is a View read from an XML element that adds an entity key name, an override entity
 * ID, an expand flag and the Link objects under its Links child; DetailView.initialize gathers
 * these panels, merging their templates and recording their IDs.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InnerPanel extends View implements IDAble {
  private String entityKeyName;
  private String overrideEntityID;
  private boolean expandVisible;
  private List links = new ArrayList(); // Link

  public String getEntityKeyName() {
    return entityKeyName;
  }

  public void setEntityKeyName(String entityKeyName) {
    this.entityKeyName = entityKeyName;
  }

  public String getOverrideEntityID() {
    return overrideEntityID;
  }

  public void setOverrideEntityID(String overrideEntityID) {
    this.overrideEntityID = overrideEntityID;
  }

  public boolean isExpandVisible() {
    return expandVisible;
  }

  public void setExpandVisible(boolean expandVisible) {
    this.expandVisible = expandVisible;
  }

  public InnerPanel(YFCElement element) {
    super(element);
    entityKeyName = element.getAttribute("EntityKeyName");
    // Blank values are stored as null here and for overrideEntityID, so callers only need a null
    // check.
    if (YFCObject.isVoid(entityKeyName)) {
      entityKeyName = null;
    }
    overrideEntityID = element.getAttribute("OverrideEntityID");
    if (YFCObject.isVoid(overrideEntityID)) {
      overrideEntityID = null;
    }
    // Passes true as the fallback value for ExpandVisible.
    expandVisible = element.getBooleanAttribute("ExpandVisible", true);
    
    // Parse any Links under this inner panel
    YFCElement l = null;
    // Each child of Links becomes a Link in document order; without a Links child the list stays
    // empty.
    if((l = element.getChildElement("Links")) != null){
      for (Iterator i = l.getChildren(); i.hasNext();) {
        Link link = new Link((YFCElement) i.next());
        links.add(link);
      }
    }
  }

  public List getLinks() {
    return links;
  }

  public void setLinks(List links) {
    this.links = links;
  }
}
