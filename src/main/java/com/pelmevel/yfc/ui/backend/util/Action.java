/*
 * Describes one configured action built from an element: its ID, priority, name, target view or
 * view group, JavaScript, JSP and display flags, plus the API calls it runs. Every direct child
 * named "API" becomes an APICall kept in document order, and getAPI returns the first of them.
 * Visibility is delegated to two VisibleImpl objects built from the same element, one from its
 * default binding and one from the DisplayBinding attribute. Both are asked again for each
 * request.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class Action extends YFCObject implements Visible, IDAble, Prioritizable {
	
  
  /**
   * The no-argument constructor keeps these defaults, while the element constructor replaces ID,
   * priority and name with whatever the element's attributes give.
   */
  private String ID = "detail";
  private int priority = 0;
  private String name = "ShowDetails";
  private List apiList = new ArrayList();
  private String viewID;
  private String viewGroupID;
  private String javascript;
  private Visible visible;
  private Visible displayable;
  private String overrideEntityKeyName;
  private String selectionKeyName;
  private boolean closeOnDone;
  private boolean hidden;
  private String inputNamespace;
  private String JSP;
  private boolean suppressDecoration;
  
  public static String parseId(YFCElement e) {
    return e.getAttribute("ID");
  }
  
  public Action() {
    
  }
  
  public Action(YFCElement e) {
    this.ID = e.getAttribute("ID");
    this.priority = e.getIntAttribute("Priority");
    this.name = e.getAttribute("Name");
    this.javascript =  e.getAttribute("Javascript");
    this.viewID = e.getAttribute("ViewID");
    this.viewGroupID = e.getAttribute("ViewGroupID");
    JSP = e.getAttribute("JSP");
    // SuppressDecoration is set to false when the attribute is absent.
    if(e.hasAttribute("SuppressDecoration")) {
      setSuppressDecoration(e.getBooleanAttribute("SuppressDecoration"));
    } else {
      setSuppressDecoration(false);
    }
    // Only direct children named "API" are collected, in their order of appearance; all other
    // children are ignored.
    Iterator i = e.getChildren();
    while(i.hasNext()) {
      YFCElement ec = (YFCElement)i.next();
      if ("API".equals(ec.getNodeName())) {
        this.apiList.add(new APICall(ec));
      }
    }
    // visible reads VisibleImpl's default binding attribute, while displayable reads
    // DisplayBinding; isVisible and isDisplayable consult them separately.
    visible = new VisibleImpl(e);
    displayable = new VisibleImpl(e, "DisplayBinding");
    overrideEntityKeyName = e.getAttribute("OverrideEntityKeyName");
    selectionKeyName = e.getAttribute("SelectionKeyName");
    // A missing CloseWindowOnComplete yields false through the explicit default.
    closeOnDone = e.getBooleanAttribute("CloseWindowOnComplete", false);
    setHidden(e.getBooleanAttribute("Hidden"));
    inputNamespace = e.getAttribute("InputNamespace");
  }
  
  public String getID() {
    return ID;
  }
  
  public int getPriority() {
    return priority;
  }
  
  public String getName() {
    return this.name;
  }
  public APICall getAPI() {
    // Returns null when the action has no API calls.
    if (this.apiList.size()>0) { 
      return (APICall)this.apiList.get(0);
    }
    return null;
  }
  
  public void setAPI(APICall API) {
    // Inserting at index 0 makes the new call the one getAPI returns; earlier calls stay in the
    // list, each shifted one place back.
    this.apiList.add(0, API); 
  }
  
  public List getAPIList() {
    return apiList;
  }
  public String getViewID() {
    return viewID;
  }
  
  public void setViewID(String sViewId) {
    this.viewID = sViewId;
  }
  
  public String getJavascript() {
    return javascript;
  }
  
  public void setJavascript(String sJavascript) {
    this.javascript = sJavascript;
  }
  public String getViewGroupID() {
    return viewGroupID;
  }
  public void setViewGroupID(String sViewGroupID) {
    this.viewGroupID = sViewGroupID;
  }

  public boolean isVisible(HttpServletRequest request) {
    return visible.isVisible(request);
  }
  public boolean isDisplayable(HttpServletRequest request) {
    return displayable.isVisible(request);
  }
  
  public String getOverrideEntityKeyName() {
    return overrideEntityKeyName;
  }
  public void setOverrideEntityKeyName(String anOverrideEntityKeyName) {
    this.overrideEntityKeyName = anOverrideEntityKeyName;
  }
  
  public boolean hasSelectionKeyName() {
    // Null, empty and whitespace-only names all count as absent; for example, "  " trims to "" and
    // gives false.
    return (selectionKeyName != null) && !"".equals(selectionKeyName.trim());
  }

  public void setSelectionKeyName(String aSelectionKeyName) {
    this.selectionKeyName = aSelectionKeyName;
  }

  public String getSelectionKeyName() {
    return selectionKeyName;
  }
  /**
   * @return Returns the closeOnDone.
   */
  public boolean isCloseOnDone() {
    return closeOnDone;
  }
  /**
   * @param closeOnFinish The closeOnDone to set.
   */
  public void setCloseOnDone(boolean closeOnFinish) {
    this.closeOnDone = closeOnFinish;
  }
  /**
   * @return Returns the hidden.
   */
  public boolean isHidden() {
    return hidden;
  }
  /**
   * @param hidden The hidden to set.
   */
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }
  
  public String getInputNamespace() {
    return inputNamespace;
  }
  
  public void setInputNamespace(String inputNamespace) {
    this.inputNamespace = inputNamespace;
  }
  
  public boolean isSuppressDecoration() {
    return suppressDecoration;
  }
  
  public void setSuppressDecoration(boolean b) {
    suppressDecoration = b;
  }
  
  public String getJSP() {
    return JSP;
  }
  public void setJSP(String jsp) {
    JSP = jsp;
  }
}
