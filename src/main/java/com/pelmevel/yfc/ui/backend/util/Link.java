/*
 * Link records a target read from an XML element: its ID, an optional linked ID and a view group
 * ID; getLinkedID decides per request which detail view the link points to.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.util.YFCCommon;

import javax.servlet.http.HttpServletRequest;

public class Link implements IDAble{
  private String ID;
  private String viewGroupID;
  private String linkedID;

  public Link(YFCElement e) {
    this.ID = e.getAttribute("ID");
    this.linkedID = e.getAttribute("LinkedID");
    this.viewGroupID = e.getAttribute("ViewGroupID");
  }

  public String getID() {
    return ID;
  }

  public void setID(String ID) {
    this.ID = ID;
  }

  /**
   * Returns the configured linked ID, or else the ID of the default detail view for the view group.
   */
  public String getLinkedID(HttpServletRequest request) {
    DetailView vw = null;
    String linkedID = null;
    // An empty configured value defers to the application selected by the request's console
    // application ID; if that group has no default detail view, null is returned.
    if (YFCCommon.isVoid(this.linkedID)) {
      vw = UIApplication.getInstance(
          YFCContextParams.getInstance(request).getConsoleApplicationId())
          .getDefaultDetailViewForGroup(request, viewGroupID);
      if (vw != null) {
        linkedID = vw.getID();
      }
    } else {
      linkedID = this.linkedID;
    }
    return linkedID;
  }

  public void setLinkedID(String linkedID) {
    this.linkedID = linkedID;
  }

  public String getViewGroupID() {
    return viewGroupID;
  }

  public void setViewGroupID(String viewGroupID) {
    this.viewGroupID = viewGroupID;
  }
}
