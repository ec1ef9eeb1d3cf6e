/*
 * Creates and checks version labels and asks for the pair of labels that marks a deployment.
 * Labels are stored under organization DEFAULT, and both create and check reject an XML data
 * source. getLabelsFromUser takes a name from a preset default, from a dialog, or from the last
 * accepted name, and turns it into BEGIN_ and END_ labels. The static default is shared by all
 * callers and is updated after each accepted name.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.shared.dbclasses.YFS_Config_Version_LabelDBHome;
import com.pelmevel.shared.dbi.YFS_Config_Version_Label;
import com.pelmevel.tools.ydk.YDKConfig;
import com.pelmevel.tools.ydk.config.ConfigContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import javax.swing.JOptionPane;

public class ConfigLabelUtils {
	public static void createLabel(ConfigContext ctx, String labelId, String desc) {
		// A void label id returns without inserting anything.
		if (YFCCommon.isVoid(labelId)) {
			return;
		}
		if (ctx.isXMLSource()) {
			throw new IllegalArgumentException("Cannot create a version label on an XML data source");
		}
		YFS_Config_Version_Label lbl = YFS_Config_Version_Label.newInstance(ctx);
		lbl.setLabel_ID(labelId);
		lbl.setOrganization_Code("DEFAULT");
		if (desc != null) {
			lbl.setDescription(desc);
		}
		lbl.insert();
	}
	
	public static boolean doesLabelExist(ConfigContext ctx, String labelId) {
		if (YFCCommon.isVoid(labelId)) {
			return false;
		}
		if (ctx.isXMLSource()) {
			throw new IllegalArgumentException("Cannot create a version label on an XML data source");
		}
		PLTQueryBuilder query = new PLTQueryBuilder(YFS_Config_Version_LabelDBHome.getInstance());
		query.appendString("LABEL_ID", "=", labelId);
		query.appendAND();
		query.appendString("ORGANIZATION_CODE", "=", "DEFAULT");
		// The label counts as present whenever selectWithWhere returns non-null.
		if (YFS_Config_Version_LabelDBHome.getInstance().selectWithWhere(ctx, query) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Once setDefaultVal is called, getLabelsFromUser uses the stored value and no longer shows a
	 * dialog.
	 */
	private static boolean useDefault = false;
	private static String defaultVal = "";
	
	public static void setDefaultVal(String s) {
		defaultVal = (s == null) ? "" : s;
		useDefault = true;
	}
	
	/**
	 * Support is probed with an unfiltered count on the label table. Any exception from that count
	 * means labels are treated as unavailable.
	 */
	private static boolean isLabelSupported(ConfigContext ctx) {
		if (ctx.isXMLSource()) {
			return false;
		}
		try {
			// this should fail if the product is not a supported product
			YFS_Config_Version_LabelDBHome.getInstance().countWithWhere(ctx, "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Shows a notice that the label already exists when a frame is present, then asks again
	 * through getLabelsFromUser.
	 */
	public static String[] getNewLabelsFromUser(ConfigContext ctx) {
		YFCFrame frame = YDKConfig.getInstance().getFrame();
		if (frame != null) {
			String msg = YFCFrame.getString("Error_label_exists_select_new_label");
			JOptionPane.showMessageDialog(frame, msg);
		}
		return getLabelsFromUser(ctx);
	}
	
	/**
	 * Read once, when the class is loaded, from the cdt.requirelabelid property; the default is
	 * false.
	 */
	private static final boolean requireLabelId = YFCConfigurator.getInstance().getBooleanProperty("cdt.requirelabelid", false);

	/**
	 * Returns null to cancel, either because the dialog was dismissed or because
	 * cdt.requirelabelid is set and the name is void. Otherwise a void name yields two null
	 * entries, meaning no labels. Without a default and without label support, the name stays "".
	 * For example, the name R5 gives BEGIN_R5 and END_R5 and becomes the value used later when no
	 * frame is present.
	 */
	public static String[] getLabelsFromUser(ConfigContext ctx) {
		String ret[] = new String[2];
		String baseName = "";
		if (useDefault) {
			baseName = defaultVal;
		} else if (isLabelSupported(ctx)) {
			YFCFrame frame = YDKConfig.getInstance().getFrame();
			if (frame != null) {
				String msg = YFCFrame.getString("Enter_a_label_name_for_this_deployment");
				baseName = JOptionPane.showInputDialog(frame, msg, "");
			} else {
				baseName = defaultVal;
			}
		}
		if ((baseName == null) || (requireLabelId && YFCCommon.isVoid(baseName))) {
			return null;
		}
		if (YFCCommon.isVoid(baseName)) {
			ret[1] = ret[0] = null;
		} else {
			defaultVal = baseName;
			ret[0] = "BEGIN_" + baseName;
			ret[1] = "END_" + baseName;
		}
		return ret;
	}
}
