package com.pelmevel.ycp.hm;

import com.pelmevel.interop.util.YFSContextManager;
import com.pelmevel.ycp.core.YCPSystem;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the health monitor's collectors. Each child element of the collectables document names a
 * Collectable class (Class) and the collector's name (Name), and is handed to the collector as
 * its property element; every collector then takes a sample each yfs.hm.statPollInterval
 * milliseconds (default 60000).
 * <p>
 * Usage: YHMCollector &lt;collectables.xml&gt;, e.g.
 * &lt;Collectables&gt;&lt;Collectable Name="OrderQueue" Class="com.pelmevel.ycp.hm.jms.YHMJMSCollectable"
 * JMSType="AMQ" ProviderURL="tcp://localhost:61616" QName="dynamicQueues/ORDERS"/&gt;&lt;/Collectables&gt;
 */
public class YHMCollector extends TimerTask {

	private static final YFCLogCategory cat = YFCLogCategory.instance(YHMCollector.class);
	private final List<Collectable> collectables = new ArrayList<Collectable>();

	public YHMCollector(YFCDocument config) throws Exception {
		for (Iterator i = config.getDocumentElement().getChildren(); i.hasNext();) {
			YFCElement e = (YFCElement) i.next();
			Collectable c = (Collectable) Class.forName(e.getAttribute("Class")).getDeclaredConstructor().newInstance();
			c.setName(e.getAttribute("Name"));
			c.setPropElem(e);
			collectables.add(c);
		}
	}

	public void run() {
		for (Collectable c : collectables) {
			try {
				c.collect();
			} catch (RuntimeException e) {
				cat.error(e);
			}
		}
	}

	public static long getPollInterval() {
		return Long.parseLong(YFSSystem.getProperty("yfs.hm.statPollInterval", "60000").trim());
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: YHMCollector <collectables.xml>");
			System.exit(1);
		}
		Class.forName("com.pelmevel.yfs.core.YFSSystem");
		YCPSystem.initializeCacheManagement();
		YFSSystem.initializeEntities();
		YFCI18NUtils.initBundles();
		YFSContextManager.getInstance().initialize();
		YHMCollector collector = new YHMCollector(YFCDocument.getDocumentForXMLFile(args[0]));
		cat.info("Collecting " + collector.collectables.size() + " health monitor collectors every "
				+ getPollInterval() + " ms");
		new Timer("YHMCollector").schedule(collector, 0, getPollInterval());
	}
}
