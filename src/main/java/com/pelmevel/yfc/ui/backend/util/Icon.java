/*
 * Icon carries the settings of one icon read from an XML element, with setters to change them
 * afterwards. Its visible, displayable and alternate-image checks each delegate to a VisibleImpl
 * built from the same element, the last two keyed on the DisplayBinding and AltImageBinding
 * attributes, and are evaluated against each request. The additional tooltip is resolved per
 * request from the XML bound to its namespace and formatted for display.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;

import javax.servlet.http.HttpServletRequest;

public class Icon implements Visible, IDAble {
  private String link;
  private String name;
  private String image;
  private Visible visible;
  private Visible displayable;
  private String viewID;
  private String viewGroupID;
  private XMLPeon additionalToolTip;
  private String javascript;
  private String id;
  // Alternate icon image support.
  private Visible useAltImage;
  private String altImageBinding;
  private String altImage;

  public Icon(YFCElement e) {
    id = e.getAttribute("ID");
    name = e.getAttribute("Name");
    link = e.getAttribute("Link");
    image = e.getAttribute("Image");
    viewID = e.getAttribute("ViewID");
    viewGroupID = e.getAttribute("ViewGroupID");
    javascript = e.getAttribute("Javascript");
    visible = new VisibleImpl(e);
    displayable = new VisibleImpl(e, "DisplayBinding");
    useAltImage = new VisibleImpl(e, "AltImageBinding");
    altImageBinding = e.getAttribute("AltImageBinding");
    altImage = e.getAttribute("AltImage");

    String s = e.getAttribute("AdditionalToolTip");
    // Only a non-null AdditionalToolTip attribute creates the peon; otherwise the field stays null
    // and getAdditionalToolTip returns an empty string.
    if (s != null) {
      additionalToolTip = new XMLPeon(s);
    }
  }

  /**
   * Reads the ID attribute straight from an element, without building an Icon.
   */
  public static String parseId(YFCElement e) {
    return e.getAttribute("ID");
  }

  public String getID() {
    return id;
  }

  public void setID(String id) {
    this.id = id;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getImage() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  public boolean isVisible(HttpServletRequest request) {
    return visible.isVisible(request);
  }

  public boolean isDisplayable(HttpServletRequest request) {
    return displayable.isVisible(request);
  }

  public String getViewID() {
    return viewID;
  }

  public void setViewID(String viewID) {
    this.viewID = viewID;
  }

  public String getViewGroupID() {
    return viewGroupID;
  }

  public void setViewGroupID(String viewGroupID) {
    this.viewGroupID = viewGroupID;
  }

  public String getAdditionalToolTip(HttpServletRequest request) {
    if (additionalToolTip == null) {
      return "";
    }
    // Looks up the request's XML for the binding namespace through Util and reads the bound value
    // from it.
    String s = additionalToolTip.getValue((Util.getInstance().findXML(request, additionalToolTip
        .getBinding().getNamespace())));

    YFCLocale locale = UIApplication.getInstance(
        YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(request.getSession());

    // A value that counts as a number under the session locale and equals zero is blanked, so "0"
    // gives "" while "5" gives " (5)"; non-numeric text is kept as it is.
    if (!YFCObject.isVoid(s) && Util.getInstance().isNumber(locale, s)) {
      if (YFCI18NUtils.getDeFormattedLong(locale, s) == 0) {
        s = "";
      }
    }

    return YFCObject.isVoid(s) ? "" : (" (" + s + ")");
  }

  public String getJavascript() {
    return javascript;
  }

  public void setJavascript(String javascript) {
    this.javascript = javascript;
  }

  public boolean isUseAltImage(HttpServletRequest request) {
    // Without an AltImageBinding attribute the alternate image is never used, whatever the
    // useAltImage check would report.
    if (YFCCommon.isVoid(altImageBinding)) {
      return false;
    }
    return useAltImage.isVisible(request);
  }

  public String getAltImage() {
    return altImage;
  }

  public void setAltImage(String altImage) {
    this.altImage = altImage;
  }
}
