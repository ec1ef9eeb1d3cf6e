/*
 * Evaluates a condition configured on an element. The condition comes either from an XML binding
 * resolved against the request or from a Condition class named on the element and created by
 * reflection. The binding wins when present, and the class is only tried otherwise. With neither,
 * evaluate returns true.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.ui.util.XMLBinding;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;

import javax.servlet.http.HttpServletRequest;

public class ConditionImpl implements Condition {

  private XMLBinding binding;
  private Condition condition;
  private boolean hasBinding;
  private boolean hasConditionClass;

  public ConditionImpl(YFCElement e) {
    this(e, null, null);
  }

  /**
   * Null attribute names fall back to "Binding" and "ConditionClassName". The named class needs a
   * public no-argument constructor and must implement Condition for the cast to succeed.
   */
  public ConditionImpl(YFCElement e, String bindingAttrName, String conditionClassAttrName) {
    String vb = e.getAttribute(bindingAttrName==null?"Binding":bindingAttrName);
    if (hasBinding=XMLBinding.isXMLBinding(vb)) {
      binding = new XMLBinding(vb);
    } else {
      vb = e.getAttribute(conditionClassAttrName==null?"ConditionClassName":conditionClassAttrName);
      if(!YFCObject.isVoid(vb)) {
		 hasConditionClass = true;
		 try {
			  // If loading fails, the stack trace is printed and condition stays null, so evaluate
			  // then returns false.
			  condition = (Condition) Class.forName(vb).newInstance();
		 } catch (ClassNotFoundException cnfe) {
			  cnfe.printStackTrace();
		 } catch(InstantiationException ie) {
			  ie.printStackTrace();
		 } catch(IllegalAccessException iae) {
			  iae.printStackTrace();
		 }
      }
    }
  }

  public boolean evaluate(HttpServletRequest request) {
    if (hasBinding) {
    	String s = Util.getInstance().resolveValue(request, binding);
        YFCLocale locale = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(request.getSession());
      // The binding is true for "Y" in any case, or for a number in the user's locale greater than
      // zero. "y" gives true, while "0", "N" and a null value give false.
      return (s!=null && (s.equalsIgnoreCase("Y") || 
    		  (Util.getInstance().isNumber(locale, s) && YFCI18NUtils.getDeFormattedLong(locale, s)>0)));
    } else if(hasConditionClass) {
      // With a class configured but not loaded, condition is null and the result is false.
      return condition != null && condition.evaluate(request);
    }
    return true;
  }
  public XMLBinding getBinding() {
    return binding;
  }
  
  public Condition getCondition() {
    return condition;
  }
}
