/*
 * Attaches a YFCElement to the YDKJSPEditor form as its model, on the Swing event thread. It
 * registers no event handlers.
 */
package com.pelmevel.tools.ydk.screenxml.ui;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.util.YFCException;

import javax.swing.SwingUtilities;

public class YDKJSPEditorBehavior extends YFCBehavior {

	private YDKJSPEditor myForm;
	
	public YFCElement detailsElement = null;

	public void init(Object obj) {
		myForm = (YDKJSPEditor) getForm();
		detailsElement = (YFCElement) obj;

		try {
			// invokeAndWait blocks until the model is set on the event thread. Called from the
			// event thread itself it throws an Error that this catch does not handle. Checked
			// failures are rethrown wrapped in YFCException.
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
	}
	
	 public EventHandler[] getEventHandlers(){
	  return new EventHandler[]{
	  };
	 }

}
