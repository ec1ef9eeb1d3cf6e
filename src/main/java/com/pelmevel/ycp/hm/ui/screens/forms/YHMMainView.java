/*
 * Builds the main monitor panel. A gradient header holds the title, the last-refresh label and the
 * Refresh button, and a tabbed pane below holds the Servers, Queues and Alerts tables. Each table
 * is named by the xml path of its rows in the model, such as
 * xml:/Monitor/Queues;ChildTag=Snapshot. Each column pairs a localized title with an attribute of
 * the row element.
 */
package com.pelmevel.ycp.hm.ui.screens.forms;

import com.pelmevel.ycp.hm.ui.screens.util.YHMGradientPanel;
import com.pelmevel.ycp.hm.ui.screens.util.YHMScreenUtils;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * The health monitor's main view (form YHMMAIN): under a title bar with the time of the last refresh, the
 * servers of the installation, the depths of the monitored JMS queues (the collectors' snapshots) and the
 * monitor's alerts, each in a table bound to its list in the model (Monitor/Servers, Queues, Alerts).
 */
public class YHMMainView extends YFCPanel {

	private static final long serialVersionUID = 1L;

	public JLabel lblTitle;
	public JLabel lblRefreshed;
	public JButton btnRefresh;
	public JTabbedPane tbpMonitor;
	public JTable tblServers;
	public JTable tblQueues;
	public JTable tblAlerts;

	public void init(Object value) {
		initComponents();
		super.init(value);
	}

	private void initComponents() {
		YHMGradientPanel header = new YHMGradientPanel(YHMScreenUtils.getGradientStart(), YHMScreenUtils.getGradientEnd());
		header.setLayout(new BorderLayout());
		lblTitle = new JLabel(getString("Yantra_System_Management"));
		lblTitle.setForeground(YHMScreenUtils.getThemeForeground());
		lblRefreshed = new JLabel();
		lblRefreshed.setForeground(YHMScreenUtils.getThemeForeground());
		btnRefresh = new JButton(getString("Refresh"));
		// btnRefresh is the component name that YHMMainViewBehavior's event handler uses to route
		// actionPerformed to btnRefreshActionPerformed.
		btnRefresh.setName("btnRefresh");
		// Made non-opaque so the header's gradient shows behind the label and the button.
		java.awt.Container east = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT));
		((javax.swing.JPanel) east).setOpaque(false);
		east.add(lblRefreshed);
		east.add(btnRefresh);
		header.add(lblTitle, BorderLayout.WEST);
		header.add(east, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);

		// Title keys and attributes pair by position: key i titles the column showing attribute i,
		// so both arrays need the same length. For example, the Queues tab shows ServiceName,
		// StatisticsValue and StatTimeStamp of each Snapshot.
		tblServers = table("xml:/Monitor/Servers;ChildTag=Server", new String[] { "Server_Name", "Server_Type", "Status",
				"Start_Time" }, new String[] { "Name", "Type", "Status", "StartTime" });
		tblQueues = table("xml:/Monitor/Queues;ChildTag=Snapshot", new String[] { "Queue", "Queue_Depth", "Time_Collected" },
				new String[] { "ServiceName", "StatisticsValue", "StatTimeStamp" });
		tblAlerts = table("xml:/Monitor/Alerts;ChildTag=Inbox", new String[] { "Alert_Type", "Description", "Status",
				"Raised_On" }, new String[] { "ExceptionType", "Description", "Status", "Createts" });
		tbpMonitor = new JTabbedPane();
		tbpMonitor.addTab(getString("Servers"), new JScrollPane(tblServers));
		tbpMonitor.addTab(getString("Queues"), new JScrollPane(tblQueues));
		tbpMonitor.addTab(getString("Alerts"), new JScrollPane(tblAlerts));
		add(tbpMonitor, BorderLayout.CENTER);
		setTitle(getString("Yantra_System_Management"));
	}

	/**
	 * Translates each title key in order through getString and names the table with the given
	 * binding path.
	 */
	private JTable table(String name, String[] titleKeys, String[] attributes) {
		String[] titles = new String[titleKeys.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(titleKeys[i]);
		}
		JTable t = new JTable(new YFCXMLTableModel(titles, attributes));
		t.setName(name);
		return t;
	}
}
