/*
 * Filled from a UI link by init, then read by DBContext to choose readers and producers, by
 * DBConsumer for its context and service id, and by the table readers and writers for table names.
 * init sets only what the link holds; flowName and schemaHolder come only through their setters.
 * Defaults are one thread, transacted, not synchronous.
 */
package com.pelmevel.interop.services.db;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.ExceptionProperties;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.services.ff.schema.SchemaHolder;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Properties;

/**
 * Properties of a DB transport node (types DB and DBINFC), read from its UI link: the table it
 * reads from or writes to (YFS_IMPORT, YFS_EXPORT or an interface table), the selector of a
 * reader, the reply table of a synchronous receiver, and for interface tables the warehouse,
 * table type, interface type, remote host and the flat-file schema of the records.
 */
public class DBTransportProperties extends TransportProperties {

	private static YFCLogCategory cat = YFCLogCategory.instance(DBTransportProperties.class);

	/**
	 * Never set by init; DBConsumer names its database context after it.
	 */
	private String flowName;
	private String subFlowName;
	private int numThreads = 1;
	private boolean isReceiver;
	private boolean isTransacted = true;
	private boolean synchronous;
	private String tableName;
	private String replyTableName;
	private String messageSelector;
	private String whse;
	private String tableType;
	private String interfaceType;
	private String remoteHostId;
	private Properties headerProperties;
	private SchemaHolder schemaHolder;
	private ExceptionProperties exceptionProperties;

	public void init(YIFUILink uiLink) {
		// Set before the early return, so a link without a property element still gives a receiver
		// or sender with every other field at its default.
		isReceiver = Utils.isTrue(uiLink.getIsReceiver());
		YFCElement p = uiLink.getPropElem();
		if (p == null)
			return;
		// RunTimeId becomes the sub flow name, which is the service id readers register under.
		subFlowName = p.getAttribute("RunTimeId");
		tableName = p.getAttribute("TableName");
		replyTableName = p.getAttribute("ReplyTableName");
		messageSelector = p.getAttribute("Selector");
		whse = p.getAttribute("Whse");
		tableType = p.getAttribute("TableType");
		interfaceType = p.getAttribute("InterfaceType");
		remoteHostId = p.getAttribute("RemoteHostId");
		// A void IsTransacted keeps the default true; any present value replaces it with whatever
		// Utils.isTrue makes of it.
		if (!YFCCommon.isVoid(p.getAttribute("IsTransacted")))
			isTransacted = Utils.isTrue(p.getAttribute("IsTransacted"));
		synchronous = Utils.isTrue(p.getAttribute("IsSynchronous"));
		// Threads is read only for receivers, since only they get reader threads. The value is
		// trimmed, so " 4 " gives 4, while "four" is logged and leaves the count at 1, or at any
		// earlier setNumThreads value.
		if (isReceiver && !YFCCommon.isVoid(p.getAttribute("Threads"))) {
			try {
				numThreads = Integer.parseInt(p.getAttribute("Threads").trim());
			} catch (NumberFormatException e) {
				cat.fatal(G11N.getString("resources/afc", "Invalid Number of Threads Specified"), e);
			}
		}
		YFCElement headers = p.getChildElement("HeaderProperties");
		// The attributes are copied only when the HeaderProperties child has some; otherwise
		// getHeaderProperties stays null.
		if (headers != null && headers.hasAttributes()) {
			headerProperties = new Properties();
			headerProperties.putAll(headers.getAttributes());
		}
		// Read from the link's exception element, not the property element, but still skipped when
		// the early return fires.
		if (uiLink.getExceptionElem() != null)
			exceptionProperties = getExceptionProperties(uiLink.getExceptionElem());
	}

	/**
	 * This is the text DBConsumer logs when a table read fails.
	 */
	public String toString() {
		return "DB[" + flowName + "/" + subFlowName + " table=" + tableName + "]";
	}

	public int getNumThreads() { return numThreads; }
	public void setNumThreads(int n) { numThreads = n; }
	public void setSubFlowName(String subFlowName) { this.subFlowName = subFlowName; }
	public String getSubFlowName() { return subFlowName; }
	public void setFlowName(String flowName) { this.flowName = flowName; }
	public String getFlowName() { return flowName; }
	/**
	 * Returns DB whatever the node type.
	 */
	public String getType() { return "DB"; }
	public ExceptionProperties getExceptionProperties() { return exceptionProperties; }

	public boolean getIsReceiver() { return isReceiver; }
	public void setIsReceiver(boolean b) { isReceiver = b; }
	public boolean getIsTransacted() { return isTransacted; }
	public void setIsTransacted(boolean b) { isTransacted = b; }
	public boolean getSynchronous() { return synchronous; }
	public void setSynchronous(boolean b) { synchronous = b; }
	public String getTableName() { return tableName; }
	public void setTableName(String s) { tableName = s; }
	public String getReplyTableName() { return replyTableName; }
	public void setReplyTableName(String s) { replyTableName = s; }
	public String getMessageSelector() { return messageSelector; }
	public void setMessageSelector(String s) { messageSelector = s; }
	public String getWhse() { return whse; }
	public void setWhse(String s) { whse = s; }
	public String getTableType() { return tableType; }
	public void setTableType(String s) { tableType = s; }
	public String getInterfaceType() { return interfaceType; }
	public void setInterfaceType(String s) { interfaceType = s; }
	public String getRemoteHostId() { return remoteHostId; }
	public void setRemoteHostId(String s) { remoteHostId = s; }
	/**
	 * The held object itself is returned, so a caller's changes show here.
	 */
	public Properties getHeaderProperties() { return headerProperties; }
	public SchemaHolder getSchemaHolder() { return schemaHolder; }
	public void setSchemaHolder(SchemaHolder h) { schemaHolder = h; }
}
