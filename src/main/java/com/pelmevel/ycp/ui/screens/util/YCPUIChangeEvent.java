package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCPanel;

import java.util.EventObject;

/**
 * This class represents an event indicating a change to an element,
 * carrying the changed element as its source and the form it belongs to.
 * There are no event types.
 */
public class YCPUIChangeEvent extends EventObject {

	/**
	 * The form can be replaced through setForm, while the source element is fixed at construction.
	 */
	private YFCPanel form;
    /**
     * The java class constructor
     *
     * @param eventSource The source element of the event
     * @param form The form associated with the event
     */
    public YCPUIChangeEvent( YFCElement eventSource, YFCPanel form ) {

        // The element becomes the event source, so getElement and toString cast the source back to
        // YFCElement.
        super(eventSource);
        
        setForm(form);
    }

    /**
     * Return the String representation of this event.
     *
     * @return A string representation of this event
     */
    public String toString() {

        // Events print as the element's node name.
        return ((YFCElement)getSource()).getNodeName();
    }

	/**
	 * @return the form
	 */
	public YFCPanel getForm() {
		return form;
	}

	/**
	 * @param form the form to set
	 */
	public void setForm(YFCPanel form) {
		this.form = form;
	}
	
	public YFCElement getElement(){
		return (YFCElement)getSource();
	}
}
