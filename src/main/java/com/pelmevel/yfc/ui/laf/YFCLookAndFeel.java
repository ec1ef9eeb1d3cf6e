/*
 * Metal-based look and feel that reports "YFC LAF" as both its ID and its name. It replaces the
 * option pane's OK, Cancel, Yes and No labels with strings looked up through YFCUIUtils.getString.
 * It also maps the table, tree, tool bar and combo box UI keys to classes in this package.
 */
package com.pelmevel.yfc.ui.laf;

import com.pelmevel.yfc.ui.util.YFCUIUtils;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class YFCLookAndFeel extends MetalLookAndFeel {

	public YFCLookAndFeel() {
	}

	protected void createDefaultTheme() {
		super.createDefaultTheme();
	}

	public String getDescription() {
		return "Sterling Look And Feel";
	}

	public String getID() {
		return "YFC LAF";
	}

	public String getName() {
		return getID();
	}

	protected void initComponentDefaults(UIDefaults table) {
		super.initComponentDefaults(table);
		// Entries alternate key and value, the pairing that putDefaults expects.
		Object overrides[] = { "OptionPane.okButtonText", YFCUIUtils.getString("OK_Button"), "OptionPane.cancelButtonText", YFCUIUtils.getString("Cancel_Button"), "OptionPane.yesButtonText",
			   YFCUIUtils.getString("Yes_Button"), "OptionPane.noButtonText", YFCUIUtils.getString("No_Button") };
		table.putDefaults(overrides);
	}

	protected void initClassDefaults(UIDefaults table) {
		if (debug) System.out.println("initClassDefaults called");
		super.initClassDefaults(table);
		String yfcPackageName = "com.pelmevel.yfc.ui.laf.";
		Object classDefaults[] = { "TableUI", yfcPackageName + "YFCTableUI", "TreeUI", yfcPackageName + "YFCTreeUI", "ToolBarUI", yfcPackageName + "YFCToolBarUI", "ComboBoxUI", yfcPackageName + "YFCComboBoxUI" };
		table.putDefaults(classDefaults);
		// UIDefaults loads the UI classes named above through the loader stored under ClassLoader,
		// which here is the one that loaded this class.
		table.put("ClassLoader", getClass().getClassLoader());
	}

	protected void initSystemColorDefaults(UIDefaults table) {
		super.initSystemColorDefaults(table);
	}
	/**
	 * Defaults to true, so every initClassDefaults call prints a line to standard output.
	 */
	public boolean debug = true;
}
