package com.pelmevel.yfc.ui;

/**
 * A panel that holds other forms (for example in tabs). The actions of the forms inside stay
 * their own and do not join an outer panel's actions.
 */
public class YFCPanelContainer extends YFCPanel {
}
