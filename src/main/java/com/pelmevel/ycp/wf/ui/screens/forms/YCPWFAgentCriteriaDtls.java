/*
 * Builds the agent criteria form as three tabs (criteria, advanced scheduling, JMS security) above
 * a Save button. Each bound field is named with a path of the form "xml:/AgentCriteria/...";
 * showSchedule passes those names to YFCTextXMLBinder to read values back from the model. setModel
 * replaces the server and option combo models from the model's MasterData before handing the
 * element to the base panel. Any click on the two schedule check boxes or on an option combo
 * queues showSchedule, which copies the model's option and value for each TIMES entry back into
 * its combo and text field.
 */
package com.pelmevel.ycp.wf.ui.screens.forms;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCTextXMLBinder;
import com.pelmevel.yfc.ui.util.YFCXMLComboModel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Details of an agent criteria: its id (the name of its agent's flow), its server (from MasterData/Servers),
 * the criteria parameters and the run time (trigger messages on a
 * schedule, an interval or advanced scheduling, JMS security), with tabs for advanced scheduling
 * (an option and a value for minute, hour, day of month, month and day of week; the options come
 * from MasterData/*Option, Option and OptionDescription) and for the JMS security parameters.
 */
public class YCPWFAgentCriteriaDtls extends YFCPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] TIMES = { "Minute", "Hour", "Dotm", "Month", "Dotw" };

	public JTabbedPane tabMain;
	public JPanel pnlCriteriaParameters;
	public JPanel pnlJmsSecurityParameters;
	public JTextField txtAgentCriteriaId;
	public JComboBox cmbServer;
	public JCheckBox chkScheduleTriggerMsg;
	public JLabel lblScheduleTriggerMsgInterval;
	public JTextField txtScheduleTriggerMsgInterval;
	public JCheckBox chkEnableJmsSecurity;
	public JCheckBox chkEnableAdvancedScheduling;
	public JComboBox cmbMinuteOption;
	public JComboBox cmbHourOption;
	public JComboBox cmbDotmOption;
	public JComboBox cmbMonthOption;
	public JComboBox cmbDotwOption;
	public JTextField txtMinuteOption;
	public JTextField txtHourOption;
	public JTextField txtDotmOption;
	public JTextField txtMonthOption;
	public JTextField txtDotwOption;
	public JButton btnSave;
	/**
	 * Parallel to TIMES; both arrays stay null until initComponents runs.
	 */
	private JComboBox[] combos;
	private JTextField[] values;

	/**
	 * The components are created before the base init runs, so they already exist when it does.
	 */
	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		pnlCriteriaParameters = new JPanel();
		chkScheduleTriggerMsg = new JCheckBox(getString("Schedule_Trigger_Messages"));
		// This name is also the path showSchedule uses to read the value back from the model.
		chkScheduleTriggerMsg.setName("xml:/AgentCriteria/RunTime/@ScheduleTrigger");
		lblScheduleTriggerMsgInterval = new JLabel(getString("Interval_In_Minutes"));
		txtScheduleTriggerMsgInterval = new JTextField();
		txtScheduleTriggerMsgInterval.setName("xml:/AgentCriteria/RunTime/@ScheduleTriggerTimeInterval");
		chkEnableAdvancedScheduling = new JCheckBox(getString("Enable_Advanced_Scheduling"));
		chkEnableAdvancedScheduling.setName("xml:/AgentCriteria/RunTime/@EnableAdvancedScheduling");
		chkEnableJmsSecurity = new JCheckBox(getString("Enable_JMS_Security"));
		chkEnableJmsSecurity.setName("xml:/AgentCriteria/RunTime/@EnableJmsSecurity");
		// Cells fill row by row, so the blank labels put each check box on its own row; the eighth
		// cell is left empty.
		JPanel runTime = new JPanel(new GridLayout(4, 2, 5, 5));
		runTime.add(chkScheduleTriggerMsg);
		runTime.add(new JLabel());
		runTime.add(lblScheduleTriggerMsgInterval);
		runTime.add(txtScheduleTriggerMsgInterval);
		runTime.add(chkEnableAdvancedScheduling);
		runTime.add(new JLabel());
		runTime.add(chkEnableJmsSecurity);
		txtAgentCriteriaId = new JTextField();
		txtAgentCriteriaId.setName("xml:/AgentCriteria/@AgentCriteriaId");
		// The mandatory flag is stored as a client property on the field.
		txtAgentCriteriaId.putClientProperty("YFCXMLBinding.isMandatory", "true");
		// Starts with no source element; setModel swaps in a model over MasterData/Servers when
		// the model carries one.
		cmbServer = new JComboBox(new YFCXMLComboModel(null, "ServerKey", "ServerName"));
		cmbServer.setName("xml:/AgentCriteria/@ServerKey");
		cmbServer.putClientProperty("YFCXMLBinding.isMandatory", "true");
		JPanel keys = new JPanel(new GridLayout(2, 2, 5, 5));
		keys.add(label("FlowName", txtAgentCriteriaId));
		keys.add(txtAgentCriteriaId);
		keys.add(label("Server", cmbServer));
		keys.add(cmbServer);
		JPanel criteria = new JPanel(new java.awt.BorderLayout());
		criteria.add(keys, "North");
		criteria.add(pnlCriteriaParameters, "Center");
		criteria.add(runTime, "South");

		cmbMinuteOption = combo("Minute");
		cmbHourOption = combo("Hour");
		cmbDotmOption = combo("Dotm");
		cmbMonthOption = combo("Month");
		cmbDotwOption = combo("Dotw");
		txtMinuteOption = value("Minute");
		txtHourOption = value("Hour");
		txtDotmOption = value("Dotm");
		txtMonthOption = value("Month");
		txtDotwOption = value("Dotw");
		// Built in TIMES order, so combos[i] and values[i] both belong to TIMES[i].
		combos = new JComboBox[] { cmbMinuteOption, cmbHourOption, cmbDotmOption, cmbMonthOption, cmbDotwOption };
		values = new JTextField[] { txtMinuteOption, txtHourOption, txtDotmOption, txtMonthOption, txtDotwOption };
		// The listener does not call showSchedule directly; invokeLater runs it after the current
		// event has been dispatched, so it reads the model once the other listeners for that event
		// have finished.
		ActionListener show = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showSchedule();
					}
				});
			}
		};
		chkScheduleTriggerMsg.addActionListener(show);
		chkEnableAdvancedScheduling.addActionListener(show);
		// Only the option combos get the listener; editing a value text field does not refresh the
		// schedule.
		for (int i = 0; i < TIMES.length; i++) {
			combos[i].addActionListener(show);
		}
		// One row per TIMES entry, holding its label, option combo and value field.
		JPanel scheduling = new JPanel(new GridLayout(TIMES.length, 3, 5, 5));
		for (int i = 0; i < TIMES.length; i++) {
			scheduling.add(new JLabel(getString("Option" + TIMES[i])));
			scheduling.add(combos[i]);
			scheduling.add(values[i]);
		}
		JPanel advanced = new JPanel(new java.awt.BorderLayout());
		advanced.add(scheduling, "North");

		pnlJmsSecurityParameters = new JPanel();
		tabMain = new JTabbedPane();
		// Tab order matters: showSchedule treats index 1 as the Advanced Scheduling tab and does
		// nothing while that tab is disabled.
		tabMain.addTab(getString("Criteria_Parameters"), criteria);
		tabMain.addTab(getString("Advanced_Scheduling"), advanced);
		tabMain.addTab(getString("Agent_JMS_Security_Parameters"), pnlJmsSecurityParameters);
		btnSave = new JButton(getString("Save"));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSave);
		add(tabMain, "Center");
		add(buttons, "South");
	}

	/**
	 * Stores the label on the field under "YFCXMLBinding.associatedLabel" so the field can be
	 * linked to its label.
	 */
	private JLabel label(String key, JComponent field) {
		JLabel l = new JLabel(getString(key));
		field.putClientProperty("YFCXMLBinding.associatedLabel", l);
		return l;
	}

	private static JComboBox combo(String time) {
		JComboBox c = new JComboBox(new YFCXMLComboModel(null, "Option", "OptionDescription"));
		c.setName("xml:/AgentCriteria/RunTime/@" + time + "Option");
		return c;
	}

	private static JTextField value(String time) {
		JTextField t = new JTextField();
		t.setName("xml:/AgentCriteria/RunTime/@" + time + "Value");
		return t;
	}

	/**
	 * Shows the options and values of the advanced schedule as the model has them once the behaviour has
	 * handled a change (it sets defaults, pairs the day options, blanks a value its option takes none).
	 */
	private void showSchedule() {
		// Skips the refresh when there is no model yet or the advanced scheduling tab is disabled.
		if (getModel() != null && tabMain.isEnabledAt(1)) {
			for (int i = 0; i < TIMES.length; i++) {
				((YFCXMLComboModel) combos[i].getModel()).setSelectedCode(YFCTextXMLBinder.getValue(getModel(), combos[i].getName()));
				values[i].setText(YFCTextXMLBinder.getValue(getModel(), values[i].getName()));
			}
		}
	}

	/** Fills the server and option combos from the model's master data before showing the model. */
	public void setModel(YFCElement element) {
		// A null element, or one without MasterData, leaves the combo models as they are but is
		// still passed on to the base panel.
		YFCElement master = element == null ? null : element.getChildElement("MasterData");
		// The check on cmbMinuteOption covers a call made before init, when no components exist
		// yet.
		if (master != null && cmbMinuteOption != null) {
			cmbServer.setModel(new YFCXMLComboModel(master.getChildElement("Servers"), "ServerKey", "ServerName"));
			for (int i = 0; i < TIMES.length; i++) {
				// The search covers all descendants of MasterData. The options combo is built over
				// the parent of the first match, so it lists that parent's option elements; when
				// nothing matches, the combo keeps its previous model.
				YFCNodeList options = master.getElementsByTagName(TIMES[i] + "Option");
				if (options.getLength() > 0) {
					combos[i].setModel(new YFCXMLComboModel(((YFCElement) options.item(0)).getParentElement(), "Option", "OptionDescription"));
				}
			}
		}
		// This call comes last, after the combos have their option lists.
		super.setModel(element);
	}
}
