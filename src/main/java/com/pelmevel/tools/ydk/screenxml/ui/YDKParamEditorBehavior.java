/*
 * Sets a parameter element as the YDKParamEditor form's model on the event thread, then keeps the
 * form consistent with its type attribute. Both radio buttons route their actions to
 * enableOnlyValidInputs. That method enables one name field and blanks the attribute behind the
 * other.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.util.YFCException;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class YDKParamEditorBehavior extends YFCBehavior {

	private YDKParamEditor myForm;
	
	public YFCElement detailsElement = null;

	public void init(Object obj) {
		myForm = (YDKParamEditor) getForm();
		detailsElement = (YFCElement) obj;

		try {
			// Blocks until the model is set; must not be called on the event thread. Checked
			// failures are wrapped in YFCException.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					setData();
				}
			});
		} catch (Exception e) {
			throw new YFCException(e);
		}

	}

	private void setData() {
		getForm().setModel(detailsElement);
		// Runs the type check once right after loading, so opening a parameter whose type is
		// "Method" already sets variable to "".
		initialEnableOnlyValidInputs();
	}
	
	private void initialEnableOnlyValidInputs(){
		this.enableOnlyValidInputs(null);
	}
	
	/**
	 * Enables the name field matching the selected parameter type and clears
	 * the attribute of the other one.
	 */
	public void enableOnlyValidInputs(ActionEvent evt){
		// Reads type from the form's model, not from the buttons, so the result follows whatever
		// value the model holds when the action fires.
		YFCElement modelElem = myForm.getModel();
		String paramType = modelElem.getAttribute("type");
		if(YFCObject.equals(paramType, "Method")){
			myForm.txtMethodName.setEnabled(true);
			myForm.txtVariableName.setEnabled(false);
			// The cleared attribute is set to an empty string, not removed.
			modelElem.setAttribute("variable", "");
		}else{
			myForm.txtVariableName.setEnabled(true);
			myForm.txtMethodName.setEnabled(false);
			modelElem.setAttribute("name", "");
		}
	}
	
	 /**
	  * Both radio buttons use the same handler, because either selection changes which name field
	  * is valid.
	  */
	 public EventHandler[] getEventHandlers(){
	  return new EventHandler[]{
	    new EventHandler("radMethod","enableOnlyValidInputs","action","actionPerformed"),
	    new EventHandler("radVariable","enableOnlyValidInputs","action","actionPerformed")
	  };
	 }

}
