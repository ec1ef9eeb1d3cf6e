/*
 * Drives the health monitor's main view. init registers this behaviour with the YHMMain frame,
 * fills the view once and starts a timer that asks the frame to refresh each refresh interval; the
 * Refresh button does the same on a new thread. performUpdate merges the server list, the newest
 * JMS snapshot per queue and the HM_ alerts into one Monitor element for the view.
 */
package com.pelmevel.ycp.hm.ui.screens;

import com.pelmevel.ycp.hm.ui.screens.forms.YHMMain;
import com.pelmevel.ycp.hm.ui.screens.forms.YHMMainView;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * Behaviour of the health monitor's main view (YHMMAIN), the monitor's top level: at the start, on Refresh and every
 * refresh interval of the frame (the server's yfs.hm.statPollInterval) it reads the servers (getServerList), the
 * latest depth of each monitored queue (the JMS snapshots of the collectors) and the alerts the collectors raised
 * (exceptions of an HM_ type), and shows them.
 */
public class YHMMainViewBehavior extends YFCBehavior implements YHMTopLevelBehavior {

	private Timer timer;

	public void init(Object obj) {
		final YHMMain frame = (YHMMain) getFrame();
		frame.setTopLevelBehavior(this);
		performUpdate();
		// A daemon thread, so the timer never keeps the VM alive; the first run waits one full
		// interval because init has just filled the view.
		timer = new Timer("YHMRefresh", true);
		timer.schedule(new TimerTask() {
			public void run() {
				frame.refreshRepository();
			}
		}, frame.getRefreshInterval(), frame.getRefreshInterval());
	}

	public EventHandler[] getEventHandlers() {
		return new EventHandler[] { new EventHandler("btnRefresh", "btnRefreshActionPerformed", "action", "actionPerformed") };
	}

	/** Refreshes off the event thread. */
	public void btnRefreshActionPerformed(ActionEvent ev) {
		// A new thread keeps the refresh off the event thread that delivered the click.
		new Thread(new Runnable() {
			public void run() {
				((YHMMain) getFrame()).refreshRepository();
			}
		}).start();
	}

	/**
	 * Synchronized so calls from different threads build and publish their models one at a time.
	 */
	public synchronized void performUpdate() {
		YHMMain frame = (YHMMain) getFrame();
		final YFCElement root = YFCDocument.createDocument("Monitor").getDocumentElement();
		root.importNode(frame.callExposedAPI("getServerList", YFCDocument.createDocument("Server")).getDocumentElement());

		YFCDocument snapshotIn = YFCDocument.createDocument("Snapshot");
		snapshotIn.getDocumentElement().setAttribute("StatisticsName", "JMS");
		YFCDocument snapshots = frame.post(frame.yantraConfigServlet, "getList", snapshotIn);
		// The TreeMap keeps one snapshot per ServiceName, sorted by that name, holding the
		// greatest StatTimeStamp. Timestamps are compared as text, and a missing one counts as
		// empty and so as oldest. For example, ORDERS snapshots stamped 10:00 and 10:05 leave only
		// the 10:05 one.
		Map latest = new TreeMap();
		for (Iterator i = snapshots.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement s = (YFCElement) i.next();
			YFCElement seen = (YFCElement) latest.get(s.getAttribute("ServiceName"));
			if (seen == null || s.getAttribute("StatTimeStamp", "").compareTo(seen.getAttribute("StatTimeStamp", "")) > 0) {
				latest.put(s.getAttribute("ServiceName"), s);
			}
		}
		YFCElement queues = root.createChild("Queues");
		for (Iterator i = latest.values().iterator(); i.hasNext();) {
			queues.importNode((YFCElement) i.next());
		}

		YFCElement alerts = root.createChild("Alerts");
		YFCDocument inbox = frame.callExposedAPI("getExceptionList", YFCDocument.createDocument("Inbox"));
		for (Iterator i = inbox.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement alert = (YFCElement) i.next();
			String type = alert.getAttribute("ExceptionType");
			// Only exceptions whose type carries the HM_ prefix are monitor alerts; a void type is
			// skipped first so startsWith never sees null.
			if (!YFCCommon.isVoid(type) && type.startsWith("HM_")) {
				alerts.importNode(alert);
			}
		}
		// Swing components are updated on the event dispatch thread; root is final so the runnable
		// can still read it after performUpdate returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				YHMMainView view = (YHMMainView) getForm();
				view.setModel(root);
				view.lblRefreshed.setText(DateFormat.getTimeInstance().format(new Date()));
				revalidateAllComponents();
			}
		});
	}

	public void revalidateAllComponents() {
		getForm().revalidate();
		getForm().repaint();
	}
}
