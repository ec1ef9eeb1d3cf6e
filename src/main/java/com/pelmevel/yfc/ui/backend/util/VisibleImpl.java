package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCElement;

import javax.servlet.http.HttpServletRequest;

/**
 * Visibility of a console element from its XML: the binding attribute (Binding by default, or
 * the one named, e.g. DisplayBinding) or, without one, the condition class (ConditionClassName,
 * or for a named binding the attribute of that name with Binding replaced by
 * ConditionClassName) decides; with neither the element is visible.
 */
public class VisibleImpl implements Visible {
  private final Condition condition;

  public VisibleImpl(YFCElement e) {
    condition = new ConditionImpl(e);
  }

  public VisibleImpl(YFCElement e, String bindingAttrName) {
    condition = new ConditionImpl(e, bindingAttrName, bindingAttrName.replace("Binding", "ConditionClassName"));
  }

  public boolean isVisible(HttpServletRequest request) {
    return condition.evaluate(request);
  }
}
