/*
 * Administers tracing, server inspection and caches across a cluster through a remote manager. The
 * manager sends a named call ("Logger", "Server" or "CacheManager") to one server id or to "ALL"
 * and returns a map keyed by server id. Trace requests are checked, then merged from the trace
 * component table and live node replies into a map keyed by "type+name". That map is either
 * written out as XML or applied by sending level changes to the nodes and writing the matching
 * table row. Server list and detail calls trim per-node XML to the attributes an API template asks
 * for and add database data. Cache calls read, clear or reconfigure cache groups and classes.
 */
package com.pelmevel.ycp.sys;

import com.ibm.sterling.Utils;
import com.pelmevel.shared.dbclasses.YFS_Agent_CriteriaDBHome;
import com.pelmevel.shared.dbclasses.YFS_ServerDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_Trace_ComponentDBHome;
import com.pelmevel.shared.dbi.YFS_Agent_Criteria;
import com.pelmevel.shared.dbi.YFS_Server;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.shared.dbi.YFS_Trace_Component;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.rmi.YFCRemoteManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.quartz.CronExpression;

/**
 * Utility to manage traces and to list/get server properties.
 * Provides facilities to record and update trace levels of the various flows
 * that run in the server.
 * 
 */
public class YSYSAdminManager implements PLTErrorCodes {

	/**
	 * Shared logger for every call. Costly messages are built only after an isVerboseEnabled
	 * check.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YSYSAdminManager.class);

	/**
	 * Created eagerly and returned by getInstance. The class holds no per-call state, so one
	 * instance serves all callers; main builds its own instances with the protected constructor.
	 */
	private static YSYSAdminManager _instance = new YSYSAdminManager();

	protected YSYSAdminManager() {
		// do nothing
	}

	public static YSYSAdminManager getInstance() { return _instance; }
	
	/**
	 * Trace Type values accepted by verifyManageTraceListInput and getTraceableComponentList. Any
	 * other value fails with YSYS008. List.contains compares with equals, so "agents" is rejected
	 * where "AGENTS" passes.
	 */
	private static final List<String> componentTypes = new ArrayList<String> ();
	static {
		componentTypes.add("API");
		componentTypes.add("UE");
		componentTypes.add("IntegrationAgentServer");
		componentTypes.add("AGENTS");
		componentTypes.add("FLOWS");
		componentTypes.add("YantraConsole");
		componentTypes.add("WUFConsole");
		componentTypes.add("ActivityTracking");
		componentTypes.add("HealthMonitor");
        componentTypes.add("BP");
        componentTypes.add("CALLOUT");
        componentTypes.add("TransactionTracing");
        componentTypes.add("UserTracing");
        componentTypes.add("RestService");
	}
	
	/**
	 * Types whose CategorySet is blanked during validation. A blank CategorySet later sends
	 * handleTraceModifyAction down the three-argument setTraceLevel path, so these types never get
	 * a category set on the nodes or in the table.
	 */
	private static final Set<String> logCategoryDisabledTypes = new HashSet<String>();
	static {
	    logCategoryDisabledTypes.add("IntegrationAgentServer");
        logCategoryDisabledTypes.add("BP");
        logCategoryDisabledTypes.add("CALLOUT");
        logCategoryDisabledTypes.add("TransactionTracing");
        logCategoryDisabledTypes.add("UserTracing");
        logCategoryDisabledTypes.add("RestService");
	}
	
	/**
	 * Gets the traces which are currently enabled for the given server.
	 * @param oCtx
	 * @param inDoc
	 */
	public YFCDocument getTraceList(YFSContext oCtx, YFCDocument inDoc) {
		YFCDocument oDoc = null;
		try {

			/*
			 * inDoc will be as follows.
			 * <Traces Type=""/>
			 *   
             * output would be
			 * <Traces>
			 *  <Trace Name="AgentManager" Type="TYPE" Level="VERBOSE"/>
			 *  <Trace Name="PS" Type="TYPE" Level="DEBUG"/>
			 * </Traces> 
			 */

			String type = null;
			
			// Type stays null when there is no input root. This guard covers only this read,
			// because getServerIdList reads the root element without a check.
			if (inDoc != null && inDoc.getDocumentElement() != null) {
				type = inDoc.getDocumentElement().getAttribute("Type");
			}

			// Ids of running servers that match the ServerName or ServerId filters in the input.
			// The list is empty when no filter is given or none matches, and createTraceListXML
			// then filters on attributes over the all-nodes map instead.
			ArrayList serverIdList = getServerIdList(oCtx, inDoc);

			cat.debug("ServerIdList:" + serverIdList.toString());

			// get the list of traces.
			oDoc = createTraceListXML(serverIdList, oCtx,  type, inDoc);

			return oDoc;
		}

		catch (Exception ex) {
			// Any failure, including a YFCException raised by a callee, is wrapped again in a new
			// YFCException before it leaves the API.
			YFCException yex = new YFCException(ex);			
			throw yex;
		}
	}

	/**
	 * Builds the Traces output from the merged trace map. With server ids it asks only those nodes
	 * and keeps entries of the requested type. Without them it asks all nodes and filters each
	 * entry against the Type, ServerName, ServerId and Name attributes of the input root.
	 */
	private YFCDocument createTraceListXML(ArrayList lServerId, YFSContext oCtx, String type,
			YFCDocument inDoc) {

		YFCDocument oDoc;
		YFCElement root;
		Iterator i;
		oDoc = YFCDocument.createDocument("Traces");
		root = oDoc.getDocumentElement();
		Map oTraceMap = null;
		// Always asks all nodes once. The server-id branch replaces this map; the other branch
		// keeps it as its base.
		oTraceMap = getBeingTracedMap(null, type, oCtx);

		if (!lServerId.isEmpty()) {

			// Asks only the listed servers, so only traces they report, plus the database rows,
			// appear.
			oTraceMap = getBeingTracedMap(lServerId, type, oCtx);

			i = oTraceMap.keySet().iterator();

			while (i.hasNext()) {
				YFCElement traceElm;
				String key = (String) i.next();
				Traceable oTrc = (Traceable) oTraceMap.get(key);
				// The type match here ignores case and needs a non-null type. The else branch
				// below uses exact equals and treats a null type as matching everything.
				if ((type).equalsIgnoreCase(oTrc.aType)) {
					traceElm = root.createChild("Trace");
					traceElm.setAttribute("Name", oTrc.aName);
					traceElm.setAttribute("Type", oTrc.aType);
					traceElm.setAttribute("Level", oTrc.aLevel);
					traceElm.setAttribute("CategorySet", oTrc.strCategories);
					if (oTrc.aServerName != null)
						traceElm.setAttribute("ServerName", oTrc.aServerName);
					if (oTrc.aSeverId != null)
						traceElm.setAttribute("ServerId", oTrc.aSeverId);
					// TraceKey is whatever key the merged entry carries. handleTraceElement reads
					// the same field from the map to choose between updating, deleting and
					// inserting a row.
					traceElm.setAttribute("TraceKey", oTrc.aKey);

				}
			}

		}

		else {
			// Asks all nodes a second time. putAll replaces entries under keys already present
			// with the newer Traceable objects.
			oTraceMap.putAll(getBeingTracedMap(null, type, oCtx));

			i = oTraceMap.keySet().iterator();

			while (i.hasNext()) {
				YFCElement traceElm;
				String key = (String) i.next();
				Traceable oTrc = (Traceable) oTraceMap.get(key);
				if (type == null || type.equals(oTrc.aType)) {
					// When the root has any of the four filter attributes, an entry is emitted
					// only if one of the four tests below passes, tried in order. A root with only
					// Level, or only Name, enters this block but passes none of the tests, so
					// nothing is emitted.
					if (inDoc.getDocumentElement().hasAttribute("ServerId")
							|| (inDoc.getDocumentElement().hasAttribute("Name"))
							|| (inDoc.getDocumentElement().hasAttribute("ServerName"))
							|| (inDoc.getDocumentElement().hasAttribute("Level"))) {
						// First test: both ServerName and ServerId are given and both equal the
						// entry's values.
						if (inDoc.getDocumentElement().hasAttribute("ServerName")
								&& (inDoc.getDocumentElement()
										.hasAttribute("ServerId") && (inDoc
										.getDocumentElement().getAttribute(
												"ServerName").equals(
												oTrc.aServerName) && (inDoc
															.getDocumentElement()
															.getAttribute(
																		"ServerId")
															.equals(oTrc.aSeverId))))) {
							traceElm = root.createChild("Trace");
							traceElm.setAttribute("Name", oTrc.aName);
							traceElm.setAttribute("Type", oTrc.aType);
							traceElm.setAttribute("Level", oTrc.aLevel);
							traceElm.setAttribute("CategorySet", oTrc.strCategories);
							if (oTrc.aServerName != null)
								traceElm.setAttribute("ServerName",
										oTrc.aServerName);
							if (oTrc.aSeverId != null)
								traceElm.setAttribute("ServerId", oTrc.aSeverId);
							traceElm.setAttribute("TraceKey", oTrc.aKey);

						} else if (inDoc.getDocumentElement().hasAttribute("ServerName")
								&& (inDoc.getDocumentElement()
										.hasAttribute("Name") && (oTrc.aName
															.equals(inDoc.getDocumentElement()
															.getAttribute("Name"))))) {
							traceElm = root.createChild("Trace");
							traceElm.setAttribute("Name", oTrc.aName);
							traceElm.setAttribute("Type", oTrc.aType);
							traceElm.setAttribute("Level", oTrc.aLevel);
							traceElm.setAttribute("CategorySet", oTrc.strCategories);
							if (oTrc.aServerName != null)
								traceElm.setAttribute("ServerName",
										oTrc.aServerName);
							if (oTrc.aSeverId != null)
								traceElm.setAttribute("ServerId", oTrc.aSeverId);
							traceElm.setAttribute("TraceKey", oTrc.aKey);

						} else if (inDoc.getDocumentElement().hasAttribute("ServerName")
								&& (inDoc.getDocumentElement()
										.getAttribute("ServerName").equals(
												oTrc.aServerName))) {
							traceElm = root.createChild("Trace");
							traceElm.setAttribute("Name", oTrc.aName);
							traceElm.setAttribute("Type", oTrc.aType);
							traceElm.setAttribute("Level", oTrc.aLevel);
							traceElm.setAttribute("CategorySet", oTrc.strCategories);
							if (oTrc.aServerName != null)
								traceElm.setAttribute("ServerName",
										oTrc.aServerName);
							if (oTrc.aSeverId != null)
								traceElm.setAttribute("ServerId", oTrc.aSeverId);
							traceElm.setAttribute("TraceKey", oTrc.aKey);

						} else if (inDoc.getDocumentElement().hasAttribute("ServerId")
								&& (inDoc.getDocumentElement()
										.getAttribute("ServerId").equals(oTrc.aSeverId))) {
							traceElm = root.createChild("Trace");
							traceElm.setAttribute("Name", oTrc.aName);
							traceElm.setAttribute("Type", oTrc.aType);
							traceElm.setAttribute("Level", oTrc.aLevel);
							traceElm.setAttribute("CategorySet", oTrc.strCategories);
							if (oTrc.aServerName != null)
								traceElm.setAttribute("ServerName",
										oTrc.aServerName);
							if (oTrc.aSeverId != null)
								traceElm.setAttribute("ServerId", oTrc.aSeverId);
							traceElm.setAttribute("TraceKey", oTrc.aKey);

						}

					} else {

						// No filter attributes: every entry of the matching type, or of any type
						// when type is null, is emitted.
						traceElm = root.createChild("Trace");
						traceElm.setAttribute("Name", oTrc.aName);
						traceElm.setAttribute("Type", oTrc.aType);
						traceElm.setAttribute("Level", oTrc.aLevel);
						traceElm.setAttribute("CategorySet", oTrc.strCategories);
						if (oTrc.aServerName != null)
							traceElm.setAttribute("ServerName",
									oTrc.aServerName);
						if (oTrc.aSeverId != null)
							traceElm.setAttribute("ServerId", oTrc.aSeverId);
						traceElm.setAttribute("TraceKey", oTrc.aKey);

					}

				}

			}
		}
		return oDoc;
	}

	/**
	 * Builds the merged map. Database rows go in first, then each node's getTraceables reply. A
	 * node entry for a key already in the map is merged into it by handleTraceListMap, which keeps
	 * the more detailed level. The type argument is passed to the nodes, but the database rows are
	 * loaded for all types.
	 */
	private Map getBeingTracedMap(List serverList, String type, YFSContext oCtx) {
		Map oTraceMap = new HashMap();
		YFCRemoteManager oMgr = getRemoteManager();
		Object[] arr = { type };
		cat.verbose("Object Array" + arr[0]);
		try {
			Map oMap = new HashMap();
			if (serverList != null && !serverList.isEmpty()) {
				Iterator i = serverList.iterator();
				while (i.hasNext()) {
					// Each call returns a map keyed by the answering server id. If two calls
					// return the same id, the later reply replaces the earlier one in oMap.
					oMap.putAll(oMgr.broadcast((String) i.next(), "Logger",
							"getTraceables", new Class[] { String.class }, arr));
				}
			}
			else
				oMap = oMgr.broadcast("All", "Logger", "getTraceables",
					new Class[] { String.class }, arr);
			// A null filter list loads every row of every component type.
			YFCDocument traceDoc = getTraceListFromDb(oCtx, null);
			handleTraceListMap(oTraceMap, traceDoc);
			// A null reply map from the all-nodes broadcast leaves a map built only from database
			// rows.
			if (oMap == null) {
				return oTraceMap;
			}
			Iterator i = oMap.keySet().iterator();
			while (i.hasNext()) {
				String server = (String) i.next();
				String oVal = (String) oMap.get(server);
				// Each reply value is an XML string. A null value gives a null document, which
				// handleTraceListMap ignores.
				YFCDocument aDoc = (oVal != null) ? YFCDocument
						.getDocumentFor(oVal) : null;
				if (aDoc != null) {
					YFCElement root = aDoc.getDocumentElement();
					YFCIterable<YFCElement> itr = root.getChildren("Trace");
					while (itr.hasNext()) {
						YFCElement next = itr.next();
						// Tags each reported trace with the id of the node that sent it, so the
						// merged Traceable records which node reported it last.
						next.setAttribute("ServerId", server);	
					}
				}
				handleTraceListMap(oTraceMap, aDoc);
			}
			return oTraceMap;
		} catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}
	
	/**
	 * Reads every trace component row, using a blank where clause and an Integer.MAX_VALUE limit,
	 * into a Traceable document. A void filterList keeps all rows; otherwise only rows whose
	 * component type is in the list are kept. Static, so other callers can use it without the
	 * singleton.
	 */
	public static YFCDocument getTraceListFromDb(YFSContext oCtx, ArrayList filterList) {
		YFCDocument doc = YFCDocument.createDocument("Traceable");
		YFCElement root = doc.getDocumentElement();
		List traceList = YFS_Trace_ComponentDBHome.getInstance().listWithWhere(oCtx, " ", Integer.MAX_VALUE);
		if(traceList != null) {
			Iterator iterator = traceList.iterator();
			while(iterator.hasNext()) {
				YFS_Trace_Component traceComponent = (YFS_Trace_Component) iterator.next();
				// Void rows in the result list are skipped, not turned into elements.
				if(!YFCCommon.isVoid(traceComponent)) {
					if(YFCCommon.isVoid(filterList)) {
						YFCElement element = traceComponent.getXML(doc, null);
						root.appendChild(element);
					} else if(filterList.contains(traceComponent.getComponent_Type())) {
						YFCElement element = traceComponent.getXML(doc, null);
						root.appendChild(element);
					}
				}
			}
		}
		return doc;
	}

	/**
	 * Key for the trace map and for lookups in handleTraceElement. For example, type "FLOWS" and
	 * name "MyFlow" give "FLOWS+MyFlow". The same name under two types gives two separate entries.
	 */
	private String getTraceKey(String type, String name) {
		return (type + "+" + name);
	}

	/**
	 * One merged trace entry. The outer class reads its private fields directly. strCategories is
	 * package-private because it is set after construction.
	 */
	static class Traceable {
		private String aName = null;

		private String aType = null;

		private String aLevel = null;

		private String aServerName = null;

		/**
		 * Id of the node whose element was merged into this entry most recently.
		 */
		private String aSeverId = null;

        String strCategories = null;

		/**
		 * TraceKey taken from the first element seen for this type and name, or null if that
		 * element had none. Later merges copy this value and never replace it.
		 */
		private String aKey = null;

		/**
		 * The parameter order differs from the field order: server name comes first and server id
		 * comes last.
		 */
		Traceable(String aServerName, String aType, String aName, String aLevel, String aKey, String aServerId) {
			this.aName = aName;
			this.aType = aType;
			this.aLevel = aLevel;
			this.aKey = aKey;
			this.aServerName = aServerName;
			this.aSeverId = aServerId;
		}

	}

	/**
	 * Merges the Trace-like children of one document into the map under the "type+name" key. A new
	 * key gets a fresh Traceable. An existing key is replaced by a copy that keeps the earlier
	 * name, type, server name, key and level, and then the level is settled by the rules below.
	 */
	private void handleTraceListMap(Map oTraceMap, YFCDocument aDoc) {

		if (aDoc == null) // if YFS_TRACE_COMPONENT is marked as Deleted or
							// empty Component List from any one of the server.
		{
			return;
		}

		YFCElement root = aDoc.getDocumentElement();
		for (Iterator i = root.getChildren(); i.hasNext();) {
			YFCElement traceElm = (YFCElement) i.next();
			String level = traceElm.getAttribute("Level");
			String name = traceElm.getAttribute("Name");
			String type = traceElm.getAttribute("Type");
			String server_name = traceElm.getAttribute("ServerName");
			String server_id = traceElm.getAttribute("ServerId");
			String strCategories = traceElm.getAttribute("CategorySet");
			String traceKey = null;
			// Without a TraceKey attribute the key stays null, and a later modify of this trace
			// inserts a new row instead of updating one.
			if (traceElm.hasAttribute("TraceKey")) {
				traceKey = traceElm.getAttribute("TraceKey");
			}
			String key = getTraceKey(type, name);

			// if this is the first entry
			if (!oTraceMap.containsKey(key)) {
				Traceable oTrc = new Traceable(server_name, type, name, level,
						traceKey, server_id);
				oTrc.strCategories = strCategories;

				oTraceMap.put(key, oTrc);
			} else {
				// we have a previous log level

				Traceable oTrc1 = (Traceable) oTraceMap.get(key);

				// if we have a existing value, duplicate it just in case we
				// need to change it
				Traceable oTrc = new Traceable(oTrc1.aServerName, oTrc1.aType,
						oTrc1.aName, oTrc1.aLevel, oTrc1.aKey, server_id);
				// ServerId and CategorySet come from the newest element, so for those two fields
				// the last source wins. Level and the other fields keep the first source's values.
				oTrc.strCategories = strCategories;
				// Remove followed by put replaces the entry with the fresh copy; the key stays the
				// same.
				oTraceMap.remove(key);
				oTraceMap.put(key, oTrc);

				// A void incoming level leaves the carried-over level unchanged.
				if (YFCObject.isVoid(level))
					continue;

				// If the stored level is void, the incoming level is taken as it is, with no
				// comparison.
				if (YFCObject.isVoid(oTrc.aLevel)) {
					oTrc.aLevel = level;
					continue;
				}

				// if this new value is more detailed (i.e. the enum is lower)
				// then replace it, otherwise, just leave it as is
				if (YFCLogLevel.toLevel(level).toInt() < YFCLogLevel.toLevel(
						oTrc.aLevel).toInt()) {
					// Worked example: if the stored level's toInt is 3 and the incoming level's is
					// 1, 1 < 3 and the incoming level replaces it. If the incoming level's is 5,
					// the stored level stays.
					oTrc.aLevel = level;
				}
			}
		}

	}

	/**
	 * Gets the different levels of trace which can be set for the different
	 * components in the system.
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument getTraceLevels(YFSContext oCtx, YFCDocument inDoc) {

		/*
		 * inDoc will be as follows (Ignored). <TraceLevels Levels=""/>
		 * 
		 * output would be <TraceLevels> <TraceLevel Name="DEBUG" Level="DEBUG">
		 * <TraceLevel Name="VERBOSE" Level="VERBOSE"> </TraceLevels>
		 */

		// create a browse all call to all the nodes that are running in the
		// environment.
		// each of the nodes will respond back with a trace level.

		try {

			// Each node is expected to reply with a String array of level names under its server
			// id.
			Map oMap = getRemoteManager().broadcast("ALL", "Logger",
					"getTraceLevels", null, null);
			return createTraceLevelsXML(oCtx, oMap);

		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);			
			throw yex;
		}

	}

	/**
	 * Reads only the first key the reply map's iterator yields, so one node's list makes up the
	 * whole result. An empty map gives an empty TraceLevels element. A null array for that key
	 * throws at arr.length, and the exception is wrapped.
	 */
	private YFCDocument createTraceLevelsXML(YFSContext oCtx,
			Map oMap) {

		try {
			YFCDocument oDoc = YFCDocument.createDocument("TraceLevels");
			YFCElement root = oDoc.getDocumentElement();

			Iterator i = oMap.keySet().iterator();
			if (i.hasNext()) {
				YFCElement aElm;
				String oName = (String) i.next();
				String[] arr = (String[]) oMap.get(oName);
				for (int j = 0; j < arr.length; j++) {
					aElm = root.createChild("TraceLevel");
					String level = arr[j];
					// The same string is used for Name and Level; no display name is looked up.
					aElm.setAttribute("Name", level);
					aElm.setAttribute("Level", level);
				}
			}

			return oDoc;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		} 
	}

	/**
	 * Manages traces previously created for a give set of components.
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument modifyTraces(YFSContext oCtx, YFCDocument inDoc) {
		// Order matters in modifyTraces. Validation may blank CategorySet on the input elements,
		// the merged map supplies each trace's TraceKey, and manageTraces then acts on each
		// element.
		cat.verbose("Beigin Modify Traces");

		try {

			// Throws before any broadcast or database write when the input is bad. It also edits
			// the input document in place.
			verifyManageTraceListInput(oCtx, inDoc);

			// Left null so the nodes report traces of every type, because one request may mix
			// types.
			String type = null;

			// get the servers which needs to be invalidated
			List serverIdList = getServerIdList(oCtx, inDoc);

			// get the list of traces that are present for this set of servers.
			// const this to null at present as we create a map of list of
			// traces and sub set that we need to work on.
			Map oTraceMap = getBeingTracedMap(
					(!serverIdList.isEmpty()) ? serverIdList : null, type,
					oCtx);

			// Manage teh list of traces
			manageTraces(oCtx, inDoc, oTraceMap);

			// Always returns null. The effects are the broadcasts and the trace component rows.
			return null;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);			
			throw yex;
		} finally {
			// Closes the timer named modifyTraces on every exit path, including exceptions.
			cat.endTimer("modifyTraces");
		}
	}

	/**
	 * Resolves input filters to running server ids. It broadcasts getServerDetails to all nodes;
	 * each reply is an XML string whose root carries Id, Name and Type. Child elements are matched
	 * first, then the root. A server that matches several filters is added once per match, so the
	 * list can hold duplicates.
	 */
	private ArrayList getServerIdList(YFSContext oCtx, YFCDocument inDoc) {

		cat.verbose("Inside ServerIdList");
		ArrayList lServerName = new ArrayList();
		YFCElement root = inDoc.getDocumentElement();

		try {

			YFCRemoteManager oMgr = getRemoteManager();

			Map oMap = oMgr.broadcast("ALL", "Server", "getServerDetails",
					null, null);

			YFCElement ele, element;
			cat.verbose("MAP:" + oMap);

			for (Iterator i = root.getChildren(); i.hasNext();) {
				ele = (YFCElement) i.next();
				// A child with ServerName matches a node of the same Type whose Name equals the
				// child's Name attribute. The ServerName value itself is not compared.
				if (ele.hasAttribute("ServerName")) {
					String type = ele.getAttribute("Type");

					for (Iterator j = oMap.keySet().iterator(); j.hasNext();) {
						String serverId = (String) j.next();
						String oVal = (String) oMap.get(serverId);
						if (oVal != null) {
							YFCDocument aDoc = YFCDocument
									.getDocumentFor(oVal);
							element = aDoc.getDocumentElement();
							if (type.equals(element.getAttribute("Type"))) {
								if (ele.hasAttribute("Name")
										&& ((ele.getAttribute("Name")).equals(element
												.getAttribute("Name"))))
									lServerName
											.add(element.getAttribute("Id"));
							}
						}
					}
				}

				else if (ele.hasAttribute("ServerId")) {
					String type = ele.getAttribute("Type");
					for (Iterator j = oMap.keySet().iterator(); j.hasNext();) {

						String serverId = (String) j.next();
						String oVal = (String) oMap.get(serverId);
						if (oVal != null) {

							YFCDocument aDoc = YFCDocument
									.getDocumentFor(oVal);
							element = aDoc.getDocumentElement();

							if (type.equals(element.getAttribute("Type"))) {
								if (ele.getAttribute("ServerId").equals(
										element.getAttribute("Id"))) {
									lServerName
											.add(element.getAttribute("Id"));
								}
							}
						}
					}

				}

			}
			// The root's own ServerName filter uses the same rule as for children: Type plus Name
			// must match. ServerName is checked before ServerId, so a root with both uses only
			// this rule.
			if (root.hasAttribute("ServerName")) {
				for (Iterator j = oMap.keySet().iterator(); j.hasNext();) {
					String type = root.getAttribute("Type");
					String serverId = (String) j.next();
					String oVal = (String) oMap.get(serverId);
					if (oVal != null) {
						YFCDocument aDoc = YFCDocument.getDocumentFor(oVal);
						element = aDoc.getDocumentElement();
						if ((element.getAttribute("Type")).equals(type)) {
							if ((root.hasAttribute("Name"))
									&& ((root.getAttribute("Name")).equals(element
											.getAttribute("Name"))))
								lServerName.add(element.getAttribute("Id"));
						}
					}
				}
			} else if (root.hasAttribute("ServerId")) {
				// The root ServerId filter is the strictest: Type, Id and Name must all match the
				// node.
				String type = root.getAttribute("Type");

				for (Iterator j = oMap.keySet().iterator(); j.hasNext();) {
					String serverId = (String) j.next();
					String oVal = (String) oMap.get(serverId);
					if (oVal != null) {
						YFCDocument aDoc = YFCDocument.getDocumentFor(oVal);
						element = aDoc.getDocumentElement();
						if (element.getAttribute("Type").equals(type)) {
							if ((root.getAttribute("ServerId")).equals(element
									.getAttribute("Id"))) {
								if ((root.getAttribute("Name")).equals(element
										.getAttribute("Name"))) {
									lServerName.add(element.getAttribute("Id"));
								}
							}
						}
					}
				}
			}

		}

		catch (Exception e) {
			YFCException yex = new YFCException(e);			
			throw yex;
		}

		cat.verbose("ServerList:" + lServerName.toString());

		return lServerName;

	}

	/**
	 * Checks the modifyTraces input. The root must be Traces, and each child needs a listed Type
	 * and a non-void Name. A non-void Level must be VERBOSE, DEBUG, SQLDEBUG or TIMER. Other
	 * logger levels fail with YSYS003.
	 */
	private void verifyManageTraceListInput(YFSContext oCtx, YFCDocument inDoc) {

		if (inDoc == null) {
			throw new YFCException("YCP0042");
		}
		if (!(inDoc.getDocumentElement().getTagName()).equals("Traces")) {
			throw new YFCException("YCP0042");
		}
		YFCElement root = inDoc.getDocumentElement();
		YFCElement aElm;
		for (Iterator i = root.getChildren(); i.hasNext();) {
			aElm = (YFCElement) i.next();
			if (YFCObject.isVoid(aElm.getAttribute("Type"))) {
				throw new YFCException("YSYS004");
			}
			String type = aElm.getAttribute("Type");
			if (!componentTypes.contains(type)) {
				throw new YFCException("YSYS008", type);
			}
			    // Changes the caller's document. Any CategorySet sent for these types is replaced
			    // by an empty string before the traces are applied.
			    if (logCategoryDisabledTypes.contains(type)) {
			        aElm.setAttribute("CategorySet", "");
			    }
			if (YFCObject.isVoid(aElm.getAttribute("Name"))) {
				throw new YFCException("YSYS004");
			}
			// An empty Level passes this check. handleTraceElement still treats the attribute as
			// present and sends an empty level.
			if (aElm.hasAttribute("Level")
					&& (!YFCObject.isVoid(aElm.getAttribute("Level")))) {
				String level = aElm.getAttribute("Level");

				if (!YFCObject.equals(YFCLogLevel.VERBOSE.toString(), level)
						&& !YFCObject.equals(YFCLogLevel.DEBUG
								.toString(), level)
						&& !YFCObject.equals(YFCLogLevel.SQLDEBUG
								.toString(), level)
						&& !YFCObject.equals(YFCLogLevel.TIMER
								.toString(), level))
					throw new YFCException("YSYS003", level);
			}
		}

	}

	/**
	 * Applies each child of the input root in document order. An exception on one child stops the
	 * loop, so the children already applied stay applied.
	 */
	private void manageTraces(YFSContext oCtx, YFCDocument inDoc, Map oMap) {
		cat.debug("In ManageTraces method");

		if (cat.isVerboseEnabled()) {
			cat.verbose("Manage traces document is " + YFCLogUtil.toString(inDoc));
		}
		YFCElement root = inDoc.getDocumentElement();
		YFCElement aTraceElm;
		for (Iterator i = root.getChildren(); i.hasNext();) {
			aTraceElm = (YFCElement) i.next();
			handleTraceElement(oCtx, aTraceElm, oMap);

		}
	}

	/**
	 * Turns one Trace element into a node broadcast and a table write. The existing TraceKey,
	 * looked up by "type+name" in the merged map, decides update or delete versus insert; with no
	 * entry the key stays null.
	 */
	private void handleTraceElement(YFSContext oCtx, YFCElement aTraceElm, Map oMap) {
		String type = aTraceElm.getAttribute("Type");
		String name = aTraceElm.getAttribute("Name");
		String action = aTraceElm.getAttribute("Action");
		String server_name = aTraceElm.getAttribute("ServerName");
		String serverId = aTraceElm.getAttribute("ServerId");
		String traceKey = null;
		String categorySet = aTraceElm.getAttribute("CategorySet");
		String key = getTraceKey(type, name);
		if (!YFCCommon.isVoid(oMap)) {
			Traceable traceable = (Traceable) oMap.get(key);
			if(!YFCCommon.isVoid(traceable)) {
				traceKey = traceable.aKey;
			}
		}

		String level = "";
        if (cat.isVerboseEnabled()) {
            cat.verbose("In handleTraceElement " + type + " " + name + " " + action + " " + categorySet);
        }

		// No Action means MODIFY. Only "DELETE", in any case, is treated differently later on.
		if (YFCObject.isVoid(action))
			action = "MODIFY";

		if (YFCObject.isVoid(type)) {
			throw new YFCException("YSYS004");
		}

		// if levels attribute is null then change to deletion

		if (aTraceElm.hasAttribute("Level")) {
			// With Level present the change is always applied, even when Level is empty. The
			// target is ServerName if given, else ServerId, else "ALL". Only the ServerName case
			// passes true, which stores that name on the row.
			level = aTraceElm.getAttribute("Level");

			if (!YFCObject.isVoid(server_name)) {
				handleTraceModifyAction(server_name, type, name, level,
						categorySet, action, traceKey, oCtx, true);
			} else if (!YFCObject.isVoid(serverId)) {
				handleTraceModifyAction(serverId, type, name, level,
						categorySet, action, traceKey, oCtx, false);
			} else {
				handleTraceModifyAction("ALL", type, name, level, categorySet,
						action, traceKey, oCtx, false);
			}
		} else if ((!(oMap.containsKey(key)))
				|| "DELETE".equalsIgnoreCase(action)) {
			// Without Level, work is done only for a trace not yet known or for a DELETE, with the
			// level forced to empty. A Level-less MODIFY of a trace already in the map does
			// nothing.
			level = "";
			if (!YFCObject.isVoid(server_name)) {
				handleTraceModifyAction(server_name, type, name, level,
						categorySet, action, traceKey, oCtx, true);
			} else if (!YFCObject.isVoid(serverId)) {
				handleTraceModifyAction(serverId, type, name, level,
						categorySet, action, traceKey, oCtx, false);
			} else {
				handleTraceModifyAction("ALL", type, name, level, categorySet,
						action, traceKey, oCtx, false);
			}
		}
	}

	/**
	 * Delegates with an empty category set, which selects the three-argument setTraceLevel call.
	 */
	private void handleTraceModifyAction(String server, String type,
			String name, String level, String action, String key,
			YFSContext oCtx, boolean isServerName) {
		this.handleTraceModifyAction(server, type, name, level, "", action, key, oCtx, isServerName);
	}

    private void handleTraceModifyAction(String server, String type,
            String name, String level, String categorySet, String action, String key,
            YFSContext oCtx, boolean isServerName) {
		// The node call is sent to "ALL" whatever the server argument is; server reaches only the
		// table row, and only when isServerName is true. Nodes are updated before the table, so a
		// failed broadcast leaves the row unchanged.
		try {
			cat.debug("In HandleTraceModifyAction" + type + " " + name + " " + level + " " + action
					+ " " + key + " [" + categorySet + "]");
			YFCRemoteManager oMgr = getRemoteManager();
			// DELETE removes the trace from the nodes by type and name; the level and category set
			// are not sent.
			if ("DELETE".equalsIgnoreCase(action)) {
				oMgr.broadcast("ALL", "Logger", "removeTraceable", 
						new Class[] { String.class, String.class }, new Object[] { type, name });
			} else if (YFCCommon.isVoid(categorySet)) {
                oMgr.broadcast("ALL", "Logger", "setTraceLevel", new Class[] {
                        String.class, String.class, String.class },
                        new Object[] { type, name, level });
			} else {
			    oMgr.broadcast("ALL", "Logger", "setTraceLevel", new Class[] {
			            String.class, String.class, String.class, String.class },
			            new Object[] { type, name, level, categorySet });
			}
			updateTraceModificationsToDb(isServerName?server: null, key, type,
					name, level, categorySet, action, oCtx);
			return;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);			
			throw yex;
		}

	}

	/**
	 * Delegates with an empty category set, so the stored Category_Set is overwritten with an
	 * empty string.
	 */
	private void updateTraceModificationsToDb(String server_name, String key,
			String type, String name, String level, String action,
			YFSContext oCtx) {
		this.updateTraceModificationsToDb(server_name, key, type, name, level, "", action, oCtx);
	}

	private void updateTraceModificationsToDb(String server_name, String key,
            String type, String name, String level, String categorySet, String action,
            YFSContext oCtx) {
		cat.debug("In updateTraceModificationsInDb" + key + " " + type + " " + name
				+ " " + level + " " + action);

		cat.debug("category set: [" + categorySet + "]");
		// A DELETE without a TraceKey changes no row, because the row to remove is found only by
		// primary key.
		if ("DELETE".equalsIgnoreCase(action)) {
			if (!YFCCommon.isVoid(key)) {
				cat.debug("Deleting entity with key = " + key
						+ " from YFS_Trace_Component");
				YFCEntity entity = YFS_Trace_ComponentDBHome.getInstance().selectEntityWithPK(oCtx, key);
				entity.delete();
			}

		} else {
			// With a TraceKey the existing row is rewritten, and it is updated only if a field
			// actually changed. Without one (no row yet for the type and name) a new row is inserted.
			if (!YFCCommon.isVoid(key)) {

				YFS_Trace_Component entity = (YFS_Trace_Component) YFS_Trace_ComponentDBHome.getInstance().selectEntityWithPK(oCtx, key);
				entity.setComponent_Name(name);
				entity.setComponent_Level(level);
				entity.setComponent_Type(type);
				// Server_Name is null for ServerId or "ALL" targets, so updating a row that held a
				// server name clears it.
				entity.setServer_Name(server_name);
                entity.setCategory_Set(categorySet);
				if (entity.hasChanged()) {
					cat.debug("Updating entity with key = " + key
							+ " in YFS_Trace_Component");
					entity.update();
				}
			} else {
				YFS_Trace_Component entity = YFS_Trace_Component.newInstance();
				entity.setComponent_Name(name);
				entity.setComponent_Level(level);
				entity.setComponent_Type(type);
				entity.setServer_Name(server_name);
                entity.setCategory_Set(categorySet);
				// A new instance gets the context here before insert; the update path uses an
				// entity loaded through the context.
				entity.setDBContext(oCtx);
				cat.debug("Inserting entity  in YFS_Trace_Component");
				entity.insert();
			}
		}
	}

	/**
	 * Gets the properties of the servers which are building up the YantraPlatform.
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument getServerProperties(YFSContext oCtx, YFCDocument inDoc) {

		/*
		 * inDoc will be as follows. <Server Id=""/>
		 * <p/>
		 * output would be <Properties Id=""> <Property Name="Port" Value="3312"
		 * /> <Property Name="Host" Value="oct22" /> </Properties>
		 */

		try {

			// Requires a Server root with a non-void Id before any remote call.
			validateServerXML(oCtx, inDoc);
			String serverId = inDoc.getDocumentElement().getAttribute("Id");
			return createServerPropertiesXML(oCtx, serverId);
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

    /**
     * Asks one node for its cache percentage. ServerId is required; a void one throws inside the
     * try and is wrapped again. A node that does not answer gives an empty Server element.
     * Otherwise the node's XML is returned with ServerId set on its root.
     */
    public YFCDocument getServerCachePercent(YFCDocument inDoc) {

        cat.debug("inDoc is: " + inDoc.getString());
        YFCDocument outDoc = YFCDocument.createDocument("Server");
        outDoc.getDocumentElement();
        try {


            String serverId = inDoc.getDocumentElement().getAttribute("ServerId");
            if (YFCCommon.isVoid(serverId)) {
                throw new YFCException("ServerId cannot be null");
            }
            YFCRemoteManager oMgr = getRemoteManager();
            Map oMap = oMgr.broadcast(serverId, "Server",
                    "getServerCachePercent", null, null);

            // The reply must be under the same id that was asked for; a reply under another key is
            // ignored.
            if ( oMap.containsKey(serverId) && oMap.get(serverId) != null) {
                String oVal;
                oVal = (String) oMap.get(serverId);
                if (oVal != null) {
                    outDoc = YFCDocument.getDocumentFor(oVal);
                    outDoc.getDocumentElement().setAttribute("ServerId", serverId);
                }

            }
            return outDoc;
        } catch (Exception e) {
            throw new YFCException(e);
        }
    }
	
	/**
	 * Puts one Property element per entry of the Properties object the node returns. A missing or
	 * null reply raises YCP0426, which the catch below wraps again. The order of elements follows
	 * the key set iterator and is not sorted.
	 */
	private YFCDocument createServerPropertiesXML(YFSContext oCtx,
			String serverId) {

		YFCElement root, aPropElm;
		YFCDocument oDoc = YFCDocument.createDocument("Properties");
		root = oDoc.getDocumentElement();
		root.setAttribute("Id", serverId);
		YFCRemoteManager oMgr = getRemoteManager();

		try {
			Map oMap = oMgr.broadcast(serverId, "Server",
					"getServerProperties", null, null);

			if (!oMap.containsKey(serverId) || oMap.get(serverId) == null) {
				throw new YFCException("YCP0426");
			}
			Properties oProp = (Properties) oMap.get(serverId);

			Iterator i = oProp.keySet().iterator();
			// create a child of properties for every property that is fetched.
			while (i.hasNext()) {
				String key = (String) i.next();
				// Properties.getProperty returns null for a value that is not a String.
				String value = oProp.getProperty(key);
				aPropElm = root.createChild("Property");
				aPropElm.setAttribute("Name", key);
				aPropElm.setAttribute("Value", value);
			}
			return oDoc;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		} 

	}

	/**
	 * Gets the list of components which are currently registered in the system for different servers.
	 * This usually gives the list of components and information like API names, flow names etc.,
	 * @param oCtx
	 * @param inDoc
	 */
	public YFCDocument getTraceableComponentList(YFSContext oCtx,
			YFCDocument inDoc) {

		/*
		 * inDoc will be as follows. <TraceComponents Type="" />
		 * 
		 * 
		 * output would be as follows. 
		 * <TraceComponents Count=""> 
		 *    <TraceComponent Name="" />
		 * </TraceComponents>							
		 */

		try {
			
			// Needs a root with a Type from componentTypes. Unlike verifyManageTraceListInput, the
			// YSYS008 raised here does not carry the type.
			if (inDoc == null || inDoc.getDocumentElement()==null) {
				throw new YFCException("YCP0042");
			}
			String type = inDoc.getDocumentElement().getAttribute("Type");
			if (YFCObject.isVoid(type)) {
				throw new YFCException("YSYS004");
			}
			if (!componentTypes.contains(type)) {
				throw new YFCException("YSYS008");
			}
			return createTraceableComponentListXML(oCtx, type);

		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * Asks the local node, named by the remote manager, for its traceable components. If the reply
	 * map lacks that name but is not empty, the first key its iterator yields is used. The node's
	 * XML string is returned as it is.
	 */
	private YFCDocument createTraceableComponentListXML(YFSContext oCtx,
			String type) {
		YFCDocument outDoc;
		try {
			YFCRemoteManager oMgr = getRemoteManager();
			String server = oMgr.getName();
			Object[] arr = { type };
			Map oMap = oMgr.broadcast(server, "Server",
					"getTraceableComponents", new Class[] { String.class }, arr);
			// fall back to the first responding server
			if (!oMap.containsKey(server) && oMap.size() != 0) {
				Iterator i = oMap.keySet().iterator();
				if (i.hasNext()) {
					server = (String) i.next();
				}
			}
			if (oMap.containsKey(server))
			{
				String retVal = (String)oMap.get(server);
				outDoc = YFCDocument.getDocumentFor(retVal);
	            return outDoc;
	            
			} else{
				// No reply at all gives an empty TraceComponents root with no Count attribute.
				outDoc = YFCDocument.createDocument("TraceComponents");
				return outDoc;
				}
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * Gets the list of servers which are registered with a give Yantra Platform environment.
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument getServerList(YFSContext oCtx, YFCDocument inDoc) {

		/*
		 * inDoc will be as follows. <Server Type="" />
		 * 
		 * 
		 * output would be as follows. <Servers> <Server Id=""
		 * Status="Running" Name="" StartTime="" Type="" /> </Servers>
		 */

		try {

			// Type is optional. A void value from getAttribute would still be compared in
			// createServerListXML, so only an absent attribute that yields null disables the type
			// filter.
			if (inDoc == null || inDoc.getDocumentElement()==null) {
				throw new YFCException("YCP0042");
			}

			String type = inDoc.getDocumentElement().getAttribute("Type");

			YFCDocument template = YCPTemplateManager.getInstance()
					.getAPITemplate(oCtx, "getServerList", inDoc, null);

			// With no template, each matching node still gets a Server element, but none of its
			// attributes are copied.
			return createServerListXML(oCtx, type, (template != null) ? template.getDocumentElement() : null);

		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * Lists every answering node. Nodes are skipped when their reply is null or their Type differs
	 * from the requested one. Each attribute is copied only when the template's Server child names
	 * it, then the dashboard fields are added.
	 */
	private YFCDocument createServerListXML(YFSContext oCtx, String type, YFCElement tempServers) {
		
		try {
			YFCDocument oDoc = YFCDocument.createDocument("Servers");
			YFCElement root = oDoc.getDocumentElement();
			
			YFCElement aServerElm;
			YFCElement dtlRoot;
			YFCDocument dtlDoc;
			YFCElement template = null;
			if (tempServers != null) {
				// Only the template's Server child matters; it lists the attributes wanted on each
				// output Server.
				template = tempServers.getChildElement("Server");
			}
			
			YFCRemoteManager oMgr = getRemoteManager();
			Map oMap = oMgr.broadcast("ALL", "Server", "getServerDetails",
					null, null);
			
			for (Iterator i = oMap.keySet().iterator(); i.hasNext();) {
				
				String server = (String) i.next();
				String oVal = (String) oMap.get(server);
				if (oVal != null) {
					dtlDoc = YFCDocument.getDocumentFor(oVal);
					dtlRoot = dtlDoc.getDocumentElement();
					// we have to do the check
					if (type != null) {
						if (!(type.equals(dtlRoot.getAttribute("Type")))) {
							continue;
						}
					}
					aServerElm = root.createChild("Server");
					if ((template != null) && template.hasAttribute("Id")) {
						// Id comes from the reply map key, not from the node's XML.
						aServerElm.setAttribute("Id", server);
					}
					if ((template != null) && (template.hasAttribute("Name"))) {
						aServerElm.setAttribute("Name", dtlRoot
								.getAttribute("Name"));
					}

					if ((template != null) && (template.hasAttribute("Type"))) {
						aServerElm.setAttribute("Type", dtlRoot
								.getAttribute("Type"));
					}

					if ((template != null)
							&& (template.hasAttribute("Status"))) {
						aServerElm.setAttribute("Status", dtlRoot
								.getAttribute("Status"));
					}

					updateForServersDashboardForList(oCtx, dtlRoot, aServerElm, template);
				}
			}
			
			return oDoc;
		}
		
		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}
		
	}
	
	/**
	 * Adds the template-requested dashboard fields to one server entry: StartTime, SubType from
	 * the server table, and the most detailed AGENTS trace level across the node's services with
	 * its elapsed minutes.
	 */
	private void updateForServersDashboardForList(YFSContext oCtx, YFCElement dtlRoot, YFCElement targetElem, YFCElement template){
		
		PLTQueryBuilder builder = null;
		String startTime = dtlRoot.getAttribute("StartTime");
		long serverStartTime = 0;
		if (!YFCCommon.isVoid(startTime)) {
			// StartTime must match yyyy-MM-dd'T'HH:mm:ss or the parse fails. Without StartTime the
			// server start stays 0 and plays no part in the elapsed time.
			serverStartTime = new YTimestamp(startTime, "yyyy-MM-dd'T'HH:mm:ss", false).getTime();
		}
		
		if ((template != null) && (template.hasAttribute("StartTime"))) {
			// Copied even when void.
			targetElem.setAttribute("StartTime", startTime);
		}
		
		
		if ((template != null) && (template.hasAttribute("SubType"))) {
			String server = dtlRoot.getAttribute("Name");
			builder = new PLTQueryBuilder(true);
			builder.appendString("SERVER_NAME", "=", server);
			YFS_Server oServer = YFS_ServerDBHome.getInstance().selectWithWhere(oCtx, builder);
			if(oServer != null) {
				// Server type "00" is labelled IntegrationServer and any other code AgentServer.
				// The details path checks "01" for agents instead.
				targetElem.setAttribute("SubType", oServer.getServerType().equals("00")?"IntegrationServer":"AgentServer");
			}
		}
		
		if ((template != null) && (template.hasAttribute("MaxTraceLevel") || template.hasAttribute("MaxElapsedTraceEnabledTimeInMins"))) {
			String maxLevel = null;
			String maxElapsedTime = null;
			for (Iterator i = dtlRoot.getChildren("Service"); i.hasNext();) {
				YFCElement service = (YFCElement) i.next();
				String name = service.getAttribute("Name");
				builder = new PLTQueryBuilder(true);
				builder.appendString("COMPONENT_NAME", "=", name).appendAND();
				builder.appendString("COMPONENT_TYPE", "=", "AGENTS");
				List<YFS_Trace_Component> oTcList = YFS_Trace_ComponentDBHome.getInstance().listWithWhere(oCtx, builder, Integer.MAX_VALUE);
				
				for (Iterator k = oTcList.iterator(); k.hasNext();) {
					YFS_Trace_Component oTc = (YFS_Trace_Component) k.next();
					// The trace start is the row's modify time, raised to the server start when
					// the server started later. Example: row modified at 10:00, server started at
					// 10:30, now 11:00 gives a start of 10:30 and 30 elapsed minutes.
					long traceStartTime = oTc.getModifyts().getTime();
					
					if(serverStartTime > traceStartTime) {
						traceStartTime = serverStartTime;
					}
					
					// Uses this JVM's clock, while the details path uses the database date.
					// Integer division drops partial minutes, so 119 seconds gives 1.
					int traceElapsedTimeMins = new Long(( System.currentTimeMillis() - traceStartTime ) / ( 60000 ) ).intValue() ;
					
					// Rows younger than one full minute are skipped here; the details path uses >=
					// 0 and counts them.
					if (traceElapsedTimeMins > 0) {
						String level = oTc.getComponent_Level();
						// Lowest toInt wins, and ties go to the longer elapsed time. Example:
						// DEBUG for 5 min, then the same level for 12 min gives 12. A level with a
						// smaller toInt replaces both the level and the time.
						if (YFCCommon.isVoid(maxLevel) || (YFCLogLevel.toLevel(level).toInt() < YFCLogLevel.toLevel(
								maxLevel).toInt())) {
							maxLevel = level;
							maxElapsedTime = traceElapsedTimeMins + "";
						} else if (YFCLogLevel.toLevel(level).toInt() == YFCLogLevel.toLevel(
								maxLevel).toInt()) {
							if (!YFCCommon.isVoid(maxElapsedTime) && (traceElapsedTimeMins > Integer.parseInt(maxElapsedTime))){
								maxLevel = level;
								maxElapsedTime = traceElapsedTimeMins + "";
							}
						}
					}
				}
				
			}
			
			// maxLevel stays null when no row qualified.
			if ((template.hasAttribute("MaxTraceLevel"))) {
				targetElem.setAttribute("MaxTraceLevel", maxLevel);
			}
			// Elapsed minutes are reported only when StartTime is known, even though rows were
			// counted without it.
			if ((template.hasAttribute("MaxElapsedTraceEnabledTimeInMins")) && !YFCCommon.isVoid(startTime)) {
				targetElem.setAttribute("MaxElapsedTraceEnabledTimeInMins", maxElapsedTime);
			}
			
		}
	}

	/**
	 * Gets the details of a given server with respect to the service details which are part of the server.
	 * These include trace, transport, exception handling, schedule properties and agent criteria.
	 * 
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument getServerDetails(YFSContext oCtx, YFCDocument inDoc) {

		/*
		 * 
		 * inExample. <Server Id=""/>
		 * 
		 * outDoc Format <Server Id="" Status="" Name="" Type="" StartTime="" >
		 * <Service Name="" NoOfThreads="" Status=""> <TraceInfo TraceLevel=""
		 * ElapsedTraceEnabledTime=""/> <TransportProperties QName=""
		 * InitialContextFactory="" ProviderURL="" QCFLookup=""
		 * MessageSelector="" TransportType=""/> <ExceptionHandling
		 * ExceptionType="" ExceptionQName="" Reprocess=""
		 * RestartWaitTime="" Restartable=""/> <ScheduleInfo
		 * ScheduleTrigger="" ScheduleTriggerTimeInterval="+ 180 Min"
		 * AdvancedSchedulingEnabled=""
		 * AdvancedSchedulingCronExpr=""/> <AgentCriteriaInfo
		 * AgentCriteriaXML="" /> <RunInfo PendingJobs =""/> </Service>
		 * 
		 * </Server> <Server>
		 */

		validateServerXML(oCtx, inDoc);
		// Checks run outside the try, so their YFCException reaches the caller as it is, while any
		// failure while building the details is wrapped as YCP0315 with the Id.
		String serverId = inDoc.getDocumentElement().getAttribute("Id");

		YFCDocument template = YCPTemplateManager.getInstance()
				.getAPITemplate(oCtx, "getServerDetails", inDoc,
						null);
		try {
			return createServerDetailsXML(oCtx, serverId, (template != null) ? template.getDocumentElement() : null);
		} catch (Exception e) {
			YFCException ex = new YFCException(e, "YCP0315");
			ex.setAttribute("Id", serverId);
			throw ex;
		}
		
	}

	/**
	 * Fetches one node's detail XML, enriches it, then trims it to the template. Enrichment must
	 * run first because it reads Name and StartTime, which trimming may remove. No reply for the
	 * id throws, and the caller reports that as YCP0315.
	 */
	private YFCDocument createServerDetailsXML(YFSContext oCtx, String serverId, YFCElement template) {
		
		try {
			YFCRemoteManager oMgr = getRemoteManager();
			Map oMap = oMgr.broadcast(serverId, "Server", "getServerDetails",
					null, null);

			Object oVal = oMap.get(serverId);
			if (oVal == null) {
				throw new YFCException("Server not found");
			}
			YFCElement oElem = YFCDocument.getDocumentFor((String) oVal)
					.getDocumentElement();
			
			updateForServersDashboardForDetails(oCtx, oElem, template);
			
			// With a template, each of these attributes the template does not name is dropped.
			// Without a template every attribute is kept.
			if (template != null && (!template.hasAttribute("Id"))) {
				oElem.removeAttribute("Id");
			}

			if (template != null && (!template.hasAttribute("Name"))) {
				oElem.removeAttribute("Name");
			}

			if (template != null && (!template.hasAttribute("Type"))) {
				oElem.removeAttribute("Type");
			}

			if (template != null && (!template.hasAttribute("Status"))) {
				oElem.removeAttribute("Status");
			}
			
			// Returns the whole parsed reply document, with the enriched root.
			return oElem.getOwnerDocument();
		}
		
		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}
		
	}
	
	/**
	 * Fills each Service of one server with the sections the template asks for: trace level and
	 * age, transport, schedule and next trigger time, exception handling, agent criteria and
	 * pending jobs. It also sets server-level trace maxima and SubType. The current time comes
	 * from the database date.
	 */
	private void updateForServersDashboardForDetails(YFSContext oCtx, YFCElement dtlRoot, YFCElement template) {

		PLTQueryBuilder builder = null;
		
		long currenttime = YTimestamp.newTimestamp(oCtx.getDBDate()).getTime();
		String startTime = dtlRoot.getAttribute("StartTime");
		long serverStartTime = 0;
		if (!YFCCommon.isVoid(startTime)) {
			serverStartTime = new YTimestamp(startTime, "yyyy-MM-dd'T'HH:mm:ss", false).getTime();
		}
		
		
		String server = dtlRoot.getAttribute("Name");
		
		YFS_Server oServer;
		YFCDocument doc = YFCDocument.createDocument("Server");
		doc.getDocumentElement().setAttribute("ServerName", server);
		oServer = YFS_ServerDBHome.getInstance().selectWithKey(oCtx, doc.getDocumentElement());
        // A node with no server table row gets no enrichment at all. Even StartTime is then kept
        // whatever the template says.
        if(oServer == null) {
        	return;
        }
        // Only type "01" counts as an agent, which turns on the agent-criteria and pending-job
        // lookups.
        boolean isAgent = oServer.getServerType().equals("01");
		
		YFCElement tempService = null;
		YFCElement tempTraceElem = null;
		YFCElement tempTraspElem = null;
		YFCElement tempExcpElem = null;
		YFCElement tempSchedElem = null;
		YFCElement tempCritElem = null;
		YFCElement tempRunElem = null;
		// Template sections are read once; a null slot means that section is neither created nor
		// filled for any service.
		if (template != null) {
			tempService = template.getChildElement("Service");
			if (tempService != null) {
				tempTraceElem = tempService.getChildElement("TraceInfo");
				tempTraspElem = tempService.getChildElement("TransportProperties");
				tempExcpElem = tempService.getChildElement("ExceptionHandling");
				tempSchedElem = tempService.getChildElement("ScheduleInfo");
				tempCritElem = tempService.getChildElement("AgentCriteriaInfo");
				tempRunElem = tempService.getChildElement("RunInfo");
			}
		}

		// Kept across all services for the server-level maxima. serviceLevel below resets for each
		// service.
		String maxLevel = null;
		String maxElapsedTime = null;
 		for (Iterator i = dtlRoot.getChildren("Service"); i.hasNext();) {
			YFCElement service = (YFCElement) i.next();
			
			YFCElement traceElem = null;
			YFCElement traspElem = null;
			YFCElement excpElem = null;
			YFCElement schedElem = null;
			YFCElement critElem = null;
			YFCElement runElem = null;
			
			// Sections are created before any value is computed, which fixes their order under
			// Service as TraceInfo, TransportProperties, ExceptionHandling, ScheduleInfo,
			// AgentCriteriaInfo, RunInfo.
			if (tempTraceElem != null) {
				traceElem = service.createChild("TraceInfo");
			}
			
			if (tempTraspElem != null) {
				traspElem = service.createChild("TransportProperties");
			}

			if (tempExcpElem != null) {
				excpElem = service.createChild("ExceptionHandling");
			}

			if (tempSchedElem != null) {
				schedElem = service.createChild("ScheduleInfo");
			}

			if (tempCritElem != null) {
				critElem = service.createChild("AgentCriteriaInfo");
			}

			if (tempRunElem != null) {
				runElem = service.createChild("RunInfo");
			}
			
			String name = service.getAttribute("Name");
			builder = new PLTQueryBuilder(true);
			builder.appendString("COMPONENT_NAME", "=", name).appendAND();
			builder.appendString("COMPONENT_TYPE", "=", "AGENTS");
			List<YFS_Trace_Component> oTcList = YFS_Trace_ComponentDBHome.getInstance().listWithWhere(oCtx, builder, Integer.MAX_VALUE);
			
			String serviceLevel = null;
			String serviceElapsedTime = null;
			for (Iterator k = oTcList.iterator(); k.hasNext();) {
				YFS_Trace_Component oTc = (YFS_Trace_Component) k.next();
				long traceStartTime = oTc.getModifyts().getTime();
				
				if(serverStartTime > traceStartTime) {
					traceStartTime = serverStartTime;
				}

				// The elapsed time is measured against the database clock read once at the start,
				// so all services share the same "now".
				int traceElapsedTimeMins = new Long((currenttime - traceStartTime) / (60000)).intValue();

				if (traceElapsedTimeMins >= 0) {
					String level = oTc.getComponent_Level();
					if (YFCCommon.isVoid(maxLevel)
							|| (YFCLogLevel.toLevel(level).toInt() < YFCLogLevel.toLevel(maxLevel).toInt())) {
						maxLevel = level;
						maxElapsedTime = traceElapsedTimeMins + "";
					} else if (YFCLogLevel.toLevel(level).toInt() == YFCLogLevel.toLevel(maxLevel).toInt()) {
						if (!YFCCommon.isVoid(maxElapsedTime) && (traceElapsedTimeMins > Integer.parseInt(maxElapsedTime))) {
							maxLevel = level;
							maxElapsedTime = traceElapsedTimeMins + "";
						}
					}
					// Same rule as the server-level maximum, applied only to this service's rows.
					if (YFCCommon.isVoid(serviceLevel)
							|| (YFCLogLevel.toLevel(level).toInt() < YFCLogLevel.toLevel(serviceLevel).toInt())) {
						serviceLevel = level;
						serviceElapsedTime = traceElapsedTimeMins + "";
					} else if (YFCLogLevel.toLevel(level).toInt() == YFCLogLevel.toLevel(serviceLevel).toInt()) {
						if (!YFCCommon.isVoid(serviceElapsedTime) && (traceElapsedTimeMins > Integer.parseInt(serviceElapsedTime))) {
							serviceLevel = level;
							serviceElapsedTime = traceElapsedTimeMins + "";
						}
					}

				}
			}

			if ((tempTraceElem != null) && (tempTraceElem.hasAttribute("TraceLevel"))) {
				traceElem.setAttribute("TraceLevel", serviceLevel);
			}

			if ((tempTraceElem != null) && (tempTraceElem.hasAttribute("ElapsedTraceEnabledTimeInMins")) && !YFCCommon.isVoid(startTime)) {
				traceElem.setAttribute("ElapsedTraceEnabledTimeInMins",	serviceElapsedTime);
			}
			
			// The SubFlow row is looked up by the service name. A missing row makes sf null and
			// the getConfigXML call throws, which getServerDetails reports as YCP0315.
			doc = YFCDocument.createDocument("SubFlow");
			doc.getDocumentElement().setAttribute("SubFlowName", name);
			YFS_SubFlow sf = YFS_SubFlowDBHome.getInstance().selectWithKey(oCtx, doc.getDocumentElement());

			String queue = "";
			String icf = "";
			String pURL = "";
			String qcf = "";
			String msel = "";
			String transpType = "";
			String agentclass = "";
			String scheduleTrigger = "";
			String timeinterval = "";
			String scheduleTriggerAdvanced = "";
			String cronExprAdvanced = "";
			
			YFCDocument configDoc = YFCDocument.getDocumentFor(sf.getConfigXML());
			// Scans every Properties element in the flow config, at any depth. For each field the
			// first non-void value wins, except TransportType.
			for (Iterator j = configDoc.getDocumentElement().getElementsByTagName("Properties").iterator(); j.hasNext();) {
				YFCElement propertiesElem = (YFCElement) j.next();
				
				String thisQueue =  propertiesElem.getAttribute("QName");
				if (YFCCommon.isVoid(queue) && !YFCCommon.isVoid(thisQueue)) {
					// A value written as ${name} is replaced by the system property of that name;
					// for example "${my.qname}" looks up "my.qname". If the property is unset the
					// result is void, and a later Properties element can still fill the field.
					if (thisQueue.startsWith("${") && thisQueue.endsWith("}") ) {
						thisQueue = thisQueue.substring(2, thisQueue.length()-1);
						queue = YFSSystem.getProperty(thisQueue);
					} else {
						queue = thisQueue;
					}
				}

				// InitialContextFactory and MessageSelector are taken literally, with no ${}
				// lookup.
				String thisIcf =  propertiesElem.getAttribute("InitialContextFactory");
				if (YFCCommon.isVoid(icf) && !YFCCommon.isVoid(thisIcf)) {
					icf = thisIcf;
				}


				String thisPURL =  propertiesElem.getAttribute("ProviderURL");
				if (YFCCommon.isVoid(pURL) && !YFCCommon.isVoid(thisPURL)) {
					if (thisPURL.startsWith("${") && thisPURL.endsWith("}") ) {
						thisPURL = thisPURL.substring(2, thisPURL.length()-1);
						pURL = YFSSystem.getProperty(thisPURL);
					} else {
						pURL = thisPURL;
					}
				}

				String thisQCF =  propertiesElem.getAttribute("QCFLookup");
				if (YFCCommon.isVoid(qcf) && !YFCCommon.isVoid(thisQCF)) {
					if (thisQCF.startsWith("${") && thisQCF.endsWith("}") ) {
						thisQCF = thisQCF.substring(2, thisQCF.length()-1);
						qcf = YFSSystem.getProperty(thisQCF);
					} else {
						qcf = thisQCF;
					}
				}

				String thisMsel =  propertiesElem.getAttribute("MessageSelector");
				if (YFCCommon.isVoid(msel) && !YFCCommon.isVoid(thisMsel)) {
					msel = thisMsel;
				}

				// TransportType comes from the parent element and is counted only when that parent
				// also has a Server child. The last such value wins rather than the first.
				String thisTranspType =  ((YFCElement)propertiesElem.getParentElement()).getAttribute("TransportType");
				if (!YFCCommon.isVoid(thisTranspType) && !YFCCommon.isVoid((YFCElement) propertiesElem.getParentElement().getChildElement("Server"))) {
					transpType = thisTranspType;
				}

				// This class name is loaded later to count pending jobs.
				String thisClass =  propertiesElem.getAttribute("ClassName");
				if (YFCCommon.isVoid(agentclass) && !YFCCommon.isVoid(thisClass)) {
					agentclass = thisClass;
				}

				String thisScheduleTrigger =  propertiesElem.getAttribute("ScheduleTrigger");
				if (YFCCommon.isVoid(scheduleTrigger) && !YFCCommon.isVoid(thisScheduleTrigger)) {
					scheduleTrigger = thisScheduleTrigger;
				}

				String thisScheduleTriggerTimeInterval =  propertiesElem.getAttribute("ScheduleTriggerTimeInterval");
				if (YFCCommon.isVoid(timeinterval) && !YFCCommon.isVoid(thisScheduleTriggerTimeInterval)) {
					timeinterval = thisScheduleTriggerTimeInterval;
				}

				String thisEnableAdvancedScheduling =  propertiesElem.getAttribute("EnableAdvancedScheduling");
				if (YFCCommon.isVoid(scheduleTriggerAdvanced) && !YFCCommon.isVoid(thisEnableAdvancedScheduling)) {
					scheduleTriggerAdvanced = thisEnableAdvancedScheduling;
				}

				String thisAdvancedSchedulingCronExpr =  propertiesElem.getAttribute("AdvancedSchedulingCronExpr");
				if (YFCCommon.isVoid(cronExprAdvanced) && !YFCCommon.isVoid(thisAdvancedSchedulingCronExpr)) {
					cronExprAdvanced = thisAdvancedSchedulingCronExpr;
				}
			}

			if ((tempTraspElem != null) && (tempTraspElem.hasAttribute("QName"))) {
				traspElem.setAttribute("QName", queue);
			}

			if ((tempTraspElem != null) && (tempTraspElem.hasAttribute("InitialContextFactory"))) {
				traspElem.setAttribute("InitialContextFactory", icf);
			}

			if ((tempTraspElem != null) && (tempTraspElem.hasAttribute("ProviderURL"))) {
				traspElem.setAttribute("ProviderURL", pURL);
			}

			if ((tempTraspElem != null) && (tempTraspElem.hasAttribute("QCFLookup"))) {
				traspElem.setAttribute("QCFLookup", qcf);
			}

			if ((tempTraspElem != null) && (tempTraspElem.hasAttribute("MessageSelector"))) {
				traspElem.setAttribute("MessageSelector", msel);
			}

			if ((tempTraspElem != null) && (tempTraspElem.hasAttribute("TransportType"))) {
				traspElem.setAttribute("TransportType", transpType);
			}

			if ((tempSchedElem != null) && (tempSchedElem.hasAttribute("ScheduleTrigger"))) {
				schedElem.setAttribute("ScheduleTrigger", scheduleTrigger);
			}

			if ((tempSchedElem != null) && (tempSchedElem.hasAttribute("ScheduleTriggerTimeInterval"))) {
				schedElem.setAttribute("ScheduleTriggerTimeInterval", timeinterval);
			}

			if ((tempSchedElem != null) && (tempSchedElem.hasAttribute("AdvancedSchedulingEnabled"))) {
				schedElem.setAttribute("AdvancedSchedulingEnabled", scheduleTriggerAdvanced);
			}

			if ((tempSchedElem != null) && (tempSchedElem.hasAttribute("AdvancedSchedulingCronExpr"))) {
				schedElem.setAttribute("AdvancedSchedulingCronExpr", cronExprAdvanced);
			}

			// Next trigger time: zero unless ScheduleTrigger is true. With advanced scheduling it
			// is the next Quartz cron fire time after now. Otherwise it steps forward from the
			// server start in interval minutes until it passes now. Example: start 10:00, interval
			// 180, now 14:30 gives 13:00, then 16:00.
			if ((tempSchedElem != null) && (tempSchedElem.hasAttribute("NextScheduleTriggerTime"))) {
				long nexttriggertime = 0;
				if (Utils.isTrue(scheduleTrigger) ) {
					if (Utils.isTrue(scheduleTriggerAdvanced)) {
						try {
							CronExpression cr = new CronExpression(cronExprAdvanced);
			
							Date next = cr.getNextValidTimeAfter(new Date(currenttime));
							nexttriggertime = next.getTime();
						} catch (Exception e) {
							// A cron expression that does not parse stops the whole details call.
							throw new YFCException(e);
						}
					} else {
						nexttriggertime = serverStartTime;
						while (nexttriggertime <= currenttime ) {
							// The interval is read as whole minutes; a non-numeric value throws
							// NumberFormatException.
							nexttriggertime = nexttriggertime + Long.parseLong(timeinterval) * 60000; 
						}
					}
				}
				// Zero means no trigger was computed and is shown as an empty string rather than
				// the epoch.
				if (nexttriggertime == 0) {
					schedElem.setAttribute("NextScheduleTriggerTime", "");
				} else {
					schedElem.setAttribute("NextScheduleTriggerTime", new YTimestamp(nexttriggertime, false));
				}
			}

			String extype = "";
			String exqueue = "";
			String reprocess = "";
			String rwt = "";
			String rst = "";
			
			// The same first-non-void-wins scan, over every ExceptionHandling element in the
			// config.
			for (Iterator j = configDoc.getDocumentElement().getElementsByTagName("ExceptionHandling").iterator(); j.hasNext();) {
				
				YFCElement exceptionElem = (YFCElement) j.next();
				
				String thisExtype =  exceptionElem.getAttribute("ExceptionType");
				if (YFCCommon.isVoid(extype) && !YFCCommon.isVoid(thisExtype)) {
					extype = thisExtype;
				}

				String thisExqueue =  exceptionElem.getAttribute("ExceptionQName");
				if (YFCCommon.isVoid(exqueue) && !YFCCommon.isVoid(thisExqueue)) {
					exqueue = thisExqueue;
				}

				String thisReprocess =  exceptionElem.getAttribute("Reprocess");
				if (YFCCommon.isVoid(reprocess) && !YFCCommon.isVoid(thisReprocess)) {
					reprocess = thisReprocess;
				}

				String thisRWT =  exceptionElem.getAttribute("RestartWaitTime");
				if (YFCCommon.isVoid(rwt) && !YFCCommon.isVoid(thisRWT)) {
					rwt = thisRWT;
				}

				String thisRestartable =  exceptionElem.getAttribute("Restartable");
				if (YFCCommon.isVoid(rst) && !YFCCommon.isVoid(thisRestartable)) {
					rst = thisRestartable;
				}
			}

			if ((tempExcpElem != null) && (tempExcpElem.hasAttribute("ExceptionType"))) {
				excpElem.setAttribute("ExceptionType", extype);
			}

			if ((tempExcpElem != null) && (tempExcpElem.hasAttribute("ExceptionQName"))) {
				excpElem.setAttribute("ExceptionQName", exqueue);
			}

			if ((tempExcpElem != null) && (tempExcpElem.hasAttribute("Reprocess"))) {
				excpElem.setAttribute("Reprocess", reprocess);
			}

			if ((tempExcpElem != null) && (tempExcpElem.hasAttribute("RestartWaitTime"))) {
				excpElem.setAttribute("RestartWaitTime", rwt);
			}

			if ((tempExcpElem != null) && (tempExcpElem.hasAttribute("Restartable"))) {
				excpElem.setAttribute("Restartable", rst);
			}
			
			String pendingJobs = "";
			String messageXML = "";
			
			// Only agents read criteria, matched on the subflow's flow and server keys. Of several
			// matching rows, only the first the list yields is used.
			if (isAgent) {
				builder = new PLTQueryBuilder(true);
				builder.appendString("FLOW_KEY", "=", sf.getFlowKey()).appendAND();
				builder.appendString("SERVER_KEY", "=", sf.getServerKey());
				List<YFS_Agent_Criteria> acList = YFS_Agent_CriteriaDBHome.getInstance().listWithWhere(oCtx, builder, Integer.MAX_VALUE);
				// only the first agent criteria is considered
				Iterator k = acList.iterator();
				if (k.hasNext()) {
					YFS_Agent_Criteria ac = (YFS_Agent_Criteria) k.next();
		
					messageXML = ac.getMessage_Xml();
	
					if (!YFCCommon.isVoid(agentclass) && (tempRunElem != null) && (tempRunElem.hasAttribute("PendingJobs"))) {
						try {
							// Loads ClassName and calls its getPendingJobCount(YFSContext,
							// YFCElement) on a new instance, passing the criteria message root.
							// Any exception leaves PendingJobs empty and the details call goes on.
							Class c = Class.forName(agentclass);
							Method m = c.getMethod("getPendingJobCount", YFSContext.class, YFCElement.class);
							Long pending = (Long)m.invoke(c.newInstance(), oCtx, YFCDocument.getDocumentFor(messageXML).getDocumentElement());
							pendingJobs = pending+"";
						} catch (Exception e) {
						}			
					}
					
				}
			}
			
			if ((tempCritElem != null) && (tempCritElem.hasAttribute("AgentCriteriaXML"))) {
				critElem.setAttribute("AgentCriteriaXML", messageXML);
			}
			
			if ((tempRunElem != null) && (tempRunElem.hasAttribute("PendingJobs"))) {
				runElem.setAttribute("PendingJobs", pendingJobs);
			}
			
			// Service attributes the template does not name are removed after enrichment, since
			// Name was needed above.
			if ((tempService != null) && (!tempService.hasAttribute("Name"))) {
				service.removeAttribute("Name");
			}
			
			if ((tempService != null) && (!tempService.hasAttribute("NoOfThreads"))) {
				service.removeAttribute("NoOfThreads");
			}
			
			if ((tempService != null) && (!tempService.hasAttribute("Status"))) {
				service.removeAttribute("Status");
			}
			
		}
 		
		// Removed only now, after the elapsed-time and schedule values that read it.
		if (template != null && (!template.hasAttribute("StartTime"))) {
			dtlRoot.removeAttribute("StartTime");
		}

		if ((template != null) && (template.hasAttribute("MaxTraceLevel"))) {
			dtlRoot.setAttribute("MaxTraceLevel", maxLevel);
		}
		
		if ((template != null) && (template.hasAttribute("MaxElapsedTraceEnabledTimeInMins")) && !YFCCommon.isVoid(startTime)) {
			dtlRoot.setAttribute("MaxElapsedTraceEnabledTimeInMins", maxElapsedTime);
		}
		
		if ((template != null) && (template.hasAttribute("SubType"))) {
			// Agent is type "01"; every other server row type is shown as IntegrationServer.
			dtlRoot.setAttribute("SubType", isAgent?"AgentServer":"IntegrationServer");
		}
		
	}
	
	/**
	 * Updates the property values in memory and is applicable for the current run which means even if you restart your system
	 * and ensuing properties are not loaded, then this update is of no use.
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument modifyServer(YFSContext oCtx, YFCDocument inDoc) {

		/*
		 * 
		 * inExample. <Server Id="" Type="" >
		 * 
		 * </Server>
		 */

		try {
			// The Id has already been checked, so the running check below always runs. It fetches
			// full server details, so an unknown Id fails as YCP0315 before any change is sent.
			validateServerXML(oCtx, inDoc);
			String serverId = inDoc.getDocumentElement().getAttribute("Id");
			String serverType = inDoc.getDocumentElement().getAttribute(
					"Type");
			String action = inDoc.getDocumentElement().getAttribute(
					"Action");

			if (!YFCCommon.isVoid(serverId)) {
				validateServerIdIsRunning(oCtx, serverId, serverType, action);
			}
			// Sends the whole input document as a string to the target node's modifyServer.
			invokeModifyServer(oCtx, serverId, inDoc);
			return null;

		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * The shutdown rules use the Type the node itself reports; the requested Type is only logged.
	 */
	private void validateServerIdIsRunning(YFSContext oCtx, String serverId,
			String serverType, String action) {
		YFCDocument inDocForDetail = YFCDocument.createDocument("Server");
		inDocForDetail.getDocumentElement().setAttribute("Id", serverId);
		YFCDocument serverDetail = getServerDetails(oCtx,
				inDocForDetail);
		if (cat.isVerboseEnabled()) {
			cat.verbose("Found running server: " + serverId);
			cat.verbose("Requested Type: " + serverType);
			cat.verbose("Found Type: "
					+ serverDetail.getDocumentElement().getAttribute("Type"));
		}
		validateShutdown(oCtx,action, serverDetail.getDocumentElement().getAttribute("Type"));
	}

	private void invokeModifyServer(YFSContext oCtx, String serverId,
			YFCDocument inDoc) {
		
		try {
			YFCRemoteManager oMgr = getRemoteManager();
			Object[] arr = { inDoc.toString() };
			oMgr.broadcast(serverId, "Server", "modifyServer",
					new Class[] { String.class }, arr);
			
			return;
		} catch (Exception ex) {
			// Unwraps an InvocationTargetException so the caller sees the node's own exception,
			// wrapped once, not the reflection wrapper.
			if (ex instanceof InvocationTargetException) {
				Throwable yt = ((InvocationTargetException) ex)
						.getTargetException();
				YFCException yex = new YFCException((Exception) yt);				
				throw yex;
			}
			YFCException yex = new YFCException(ex);
			throw yex;
		}
		
	}

	/**
	 * The root must be CachedGroups. A wrong root raises YCP0042 with the expected and found tag
	 * names attached.
	 */
	private void validateGetCachedDetailsDocument(YFSContext oCtx,
			YFCDocument inDoc) {
		if (inDoc == null || inDoc.getDocumentElement()==null) {
			throw new YFCException("YCP0042");
		}

		if (!(inDoc.getDocumentElement().getTagName())
				.equals("CachedGroups")) {
			YFCException yex = new YFCException("YCP0042");
			yex.setAttribute("ExpectedNode", "CachedGroups");
			yex.setAttribute("FoundNode", inDoc.getDocumentElement()
					.getTagName());
			throw yex;
		}
	}

	/**
	 * Maps each requested group Name to its input element. Node type 1 is the DOM element node
	 * type, so text and comments are skipped. A void Name raises YCP0042, and a repeated Name
	 * keeps the last element.
	 */
	private Map getRequestedCacheMap(YFSContext oCtx, YFCDocument inDoc) {
		Map oNameMap = new HashMap();
		YFCNode aElm;
		YFCElement bElm;
		YFCNodeList oNd = inDoc.getDocumentElement().getChildNodes();
		if (oNd != null) {
			for (int i = 0; i < oNd.getLength(); i++) {
				aElm = oNd.item(i);
				// element nodes only
				if (aElm.getNodeType() == 1) {
					bElm = (YFCElement) aElm;
					if (YFCObject.isVoid(bElm.getAttribute("Name")))
						throw new YFCException("YCP0042");
					String aName = bElm.getAttribute("Name");
					oNameMap.put(aName, bElm);
				}
			}
		}
		return oNameMap;
	}

	/**
	 * Gets the details of the cache which is set for a given server. The details 
	 * provided include properties like the max size of cache, current size of cache records 
	 * etc., for each of the distinct cache groups 
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument getCachedDetails(YFSContext oCtx, YFCDocument inDoc) {

		/*
		 * inDoc will be as follows. <CachedGroups> <CachedGroup Name="Yantra">
		 * <CachedClass Class="com.pelmevel.locale.YFSLocale" /> </CachedGroup>
		 * </CachedGroups>
		 * 
		 * outDoc would be as follows. <CachedGroups>
		 * <CachedGroup Name="Group1" > <Cached Class="AgentCache"
		 * Enabled="true" Action="Clear" Items="1" LastRefreshTime="January
		 * 7,2004" LogLevel="" MaxSize="" Misses="" Size="" /> </CacheGroup>
		 * </CachedGroups>
		 */

		try {

			// When no groups are requested, every group the node reports is returned.
			boolean includeAll = true;

			cat.debug("In getCachedDetails");

			validateGetCachedDetailsDocument(oCtx, inDoc);

			// get the requested classes in a map.
			Map oNameMap = getRequestedCacheMap(oCtx, inDoc);

			if (oNameMap.size() > 0) {
				includeAll = false;
			}
			String serverId = inDoc.getDocumentElement().getAttribute(
					"ServerId");

			if (YFCCommon.isVoid(serverId)) {
				// Without ServerId, the local node's cache is read.
				serverId = YFCRemoteManager.getInstance().getServerId();
			}

			boolean details = false;
			if (!YFCCommon.isVoid(inDoc.getDocumentElement().getAttribute(
					"AdditionalInfo"))) {
				details = inDoc.getDocumentElement().getBooleanAttribute(
						"AdditionalInfo");
			}
			YFCRemoteManager oMgr = getRemoteManager();

			Map oMap = null;
			// AdditionalInfo=true uses the one-argument Boolean call; otherwise the no-argument
			// form is sent.
			if (details) {
				oMap = oMgr.broadcast(serverId, "CacheManager",
						"getCachedDetails", new Class[] { Boolean.class },
						new Object[] { new Boolean(details) });
			} else {
				oMap = oMgr.broadcast(serverId, "CacheManager",
						"getCachedDetails", null, null);
			}
			YFCDocument outDoc = YFCDocument.createDocument("CachedGroups");
			YFCElement outRoot = outDoc.getDocumentElement();
			
			YFCDocument tempDoc = null;
			String oVal = (String) oMap.get(serverId);
			// No reply from the node gives an empty CacheDetails root, so the output has no
			// groups.
			if (oVal == null) {
				tempDoc = YFCDocument.createDocument("CacheDetails");
			} else {
				tempDoc = YFCDocument.getDocumentFor(oVal);
			}
			YFCElement root = tempDoc.getDocumentElement();

			YFCNodeList oNdd = root.getChildNodes();
			for (int i = 0; i < oNdd.getLength(); i++) {
				YFCNode aElm = oNdd.item(i);
				if (aElm.getNodeType() == 1) {
					String aName = ((YFCElement) aElm).getAttribute("Name");

					// A reported group is kept if it was requested by Name, or if no group was
					// requested.
					if (oNameMap.containsKey(aName) || includeAll) {
						// check listed class enabeld
						YFCElement inElm = (YFCElement) oNameMap.get(aName);

						// A requested group with child classes is copied shallowly, then only the
						// reported children whose Class is listed are added. A requested group
						// without children, or any group under includeAll, is deep-copied whole.
						if (inElm != null
								&& inElm.getFirstChildElement() != null) {

							// append only list classes
							YFCElement outElm = (YFCElement) outDoc.importNode(
									aElm, false);
							outRoot.appendChild(outElm);
							Set classSet = new HashSet();
							for (Iterator it = inElm.getChildren(); it
									.hasNext();) {
								YFCElement chElm = (YFCElement) it.next();
								String className = chElm.getAttribute("Class");
								classSet.add(className);
							}
							for (Iterator it1 = aElm.getChildren(); it1
									.hasNext();) {
								YFCElement chElm = (YFCElement) it1
										.next();
								String className = chElm.getAttribute("Class");
								if (classSet.contains(className)) {
									YFCElement newElm = (YFCElement) outDoc
											.importNode(chElm, true);
									outElm.appendChild(newElm);
								}
							}

						}

						else {

							// append all child elements
							YFCElement outElm = (YFCElement) outDoc.importNode(
									aElm, true);
							outRoot.appendChild(outElm);
						}

					}
				}
			}

			return outDoc;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * Manages cache for a given server. The management here includes refreshing the cache. 
	 * Refreshing of cache can be specific to groups and/or classes. 
	 * @param oCtx
	 * @param inDoc
	 * @return
	 */
	public YFCDocument modifyCache(YFSContext oCtx, YFCDocument inDoc) {

		/*
		 * inDoc will be as follows. <CachedGroups> <CachedGroup Name="Group1"
		 * Action="Clear"> <CachedClass Action="Clear" Class="com.pelmevel.MonM" /> </CachedGroup>
		 * </CachedGroups>
		 */

		try {

			cat.debug("In modifyCache");
			if (inDoc == null || inDoc.getDocumentElement()==null) {
				throw new YFCException("YCP0042");
			}

			if (!("CachedGroups").equals(inDoc.getDocumentElement()
					.getNodeName())) {
				YFCException yex = new YFCException("YCP0042");
				yex.setAttribute(YFSSystem.getString(oCtx, "Expected"),
						"CachedGroups");
				yex.setAttribute(YFSSystem.getString(oCtx, "Found"), inDoc
						.getDocumentElement().getNodeName());
				throw yex;
			}
			YFCElement root = inDoc.getDocumentElement();
			handleCacheXML(oCtx, root);
			return null;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * ServerId on the root picks one node; void means every node. The for loop's update step calls
	 * handleCacheGroup after each assignment, so it runs once per child in order.
	 */
	private void handleCacheXML(YFSContext oCtx, YFCElement root) {
		String serverId = root.getAttribute("ServerId");
		YFCElement aGroupElm;
		Iterator i = root.getChildren();
		for (; i.hasNext(); handleCacheGroup(oCtx, aGroupElm, serverId))
			aGroupElm = (YFCElement) i.next();

	}

	/**
	 * A group needs a Name (YSYS005). Its optional Action must be Clear, in any case, which
	 * refreshes the whole group; any other value raises YSYS006. The group refresh is sent before
	 * the group's class children are handled.
	 */
	private void handleCacheGroup(YFSContext oCtx, YFCElement aGroupElm, String serverId) {
		try {
			String aGroupName = aGroupElm.getAttribute("Name");
			String aGroupAction = aGroupElm.getAttribute("Action");

			if (YFCObject.isVoid(aGroupName)) {
				throw new YFCException("YSYS005");
			}
			if (!YFCObject.isVoid(aGroupAction)) {
				// only action supported at present is refresh
				if ("Clear".equalsIgnoreCase(aGroupAction)) {
					YFCRemoteManager oMgr = getRemoteManager();
					if (YFCCommon.isVoid(serverId)) {
						oMgr.broadcast("ALL", "CacheManager", "refreshGroup",
								new Class[] { String.class },
								new Object[] { aGroupName });
					} else {
						cat.debug("Clearing cache for " + serverId);
						oMgr.broadcast(serverId, "CacheManager",
								"refreshGroup", new Class[] { String.class },
								new Object[] { aGroupName });
					}
				} else
					throw new YFCException("YSYS006");
			}
			YFCElement aCacheClassElm;
			for (Iterator i = aGroupElm.getChildren(); i.hasNext(); handleCacheClass(
					oCtx, aGroupName, aCacheClassElm, serverId))
				aCacheClassElm = (YFCElement) i.next();

			return;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * A class needs an Action (YSYS007) and a Class (YCP0046, Field ClassName). Clear refreshes
	 * that class within its group. Modify re-initialises it from a settings map. Any other action
	 * raises YSYS007.
	 */
	private void handleCacheClass(YFSContext oCtx, String aGroupName,
			YFCElement aCacheClassElm, String serverId) {
		try {
			String aClassName = aCacheClassElm.getAttribute("Class");
			String aClassAction = aCacheClassElm.getAttribute("Action");

			if (YFCObject.isVoid(aClassAction)) {
				throw new YFCException("YSYS007");
			}
			if (YFCObject.isVoid(aClassName)) {
				YFCException yex = new YFCException(
						"YCP0046");
				yex.setAttribute("Field", "ClassName");
				throw yex;
			}
			if ("Clear".equalsIgnoreCase(aClassAction)) {
				YFCRemoteManager oMgr = getRemoteManager();
				if (YFCCommon.isVoid(serverId)) {
					oMgr.broadcast("ALL", "CacheManager", "refresh",
							new Class[] { String.class, String.class },
							new Object[] { aClassName, aGroupName });
				} else {
					oMgr.broadcast(serverId, "CacheManager", "refresh",
							new Class[] { String.class, String.class },
							new Object[] { aClassName, aGroupName });
				}
			} else if ("Modify".equalsIgnoreCase(aClassAction)) {
				String sEnabled = null;
				String isSizeBasedAlgo = null;

				// Anything that Utils.isTrue does not accept, including a missing Enabled, is sent
				// as "false", so a Modify without Enabled disables the class.
				if(Utils.isTrue(aCacheClassElm
						.getAttribute("Enabled"))) {
					sEnabled = "true";
				} else {
					sEnabled = "false";
				}
				int limit = aCacheClassElm.getIntAttribute("Limit");
				String sizebasedAlgo = aCacheClassElm
				.getAttribute("isSizeBasedAlgo");
				if (!YFCCommon.isVoid(sizebasedAlgo)) {
					if(Utils.isTrue(sizebasedAlgo)) {
						isSizeBasedAlgo = "true";
					} else {
						isSizeBasedAlgo = "false";
					}
				}
				// SizeLimit is multiplied by 1024 before sending; for example 512 becomes 524288.
				int sizelimit = aCacheClassElm.getIntAttribute("SizeLimit") * 1024;

				Map oMap = new HashMap();
				oMap.put("enabled", sEnabled);
				oMap.put("limit.rows", String.valueOf(limit));
				oMap.put("limit.maxsize", String.valueOf(sizelimit));
				// The key is spelled sizedBasedAlgo as the cache side receives it, and it is sent
				// only when the input gave isSizeBasedAlgo.
				if (!YFCCommon.isVoid(sizebasedAlgo)) {
					oMap.put("sizedBasedAlgo", isSizeBasedAlgo);
				}
				YFCRemoteManager oMgr = getRemoteManager();
				if (YFCCommon.isVoid(serverId)) {
					oMgr.broadcast("ALL", "CacheManager", "init", new Class[] {
							String.class, String.class, Map.class }, new Object[] {
							aClassName, aGroupName, oMap });
				} else {
					oMgr.broadcast(serverId, "CacheManager", "init", new Class[] {
							String.class, String.class, Map.class }, new Object[] {
							aClassName, aGroupName, oMap });
				}
			} else {
				throw new YFCException("YSYS007");
			}
			return;
		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	/**
	 * Shared check for the server APIs: a Server root with a non-void Id, or YCP0042 or YSYS001.
	 */
	private void validateServerXML(YFSContext oCtx, YFCDocument inDoc) {

		if (inDoc == null  || inDoc.getDocumentElement()==null) {
			throw new YFCException("YCP0042");
		}
		if (!("Server").equals(inDoc.getDocumentElement().getTagName())) {
			throw new YFCException("YCP0042");
		}
		if (YFCObject.isVoid(inDoc.getDocumentElement().getAttribute(
				"Id"))) {
			throw new YFCException("YSYS001");
		}

	}

	/**
	 * Applies only to a Shutdown action, in any case. A global property blocks every shutdown.
	 * Per-type properties block IntegrationAgentServer, ApplicationServer or HealthMonitor,
	 * compared without case. && binds before ||, so each type is paired with its own property.
	 */
	private void validateShutdown(YFSContext oCtx, String action, String serverType) {

		if(("Shutdown").equalsIgnoreCase(action)) {

			if(Utils.isTrue(YFSSystem.getProperty("sysadmin.shutdown.disable.all"))) {
				throw new YFCException("YSYS009");
			}

			if(("IntegrationAgentServer").equalsIgnoreCase(serverType) && Utils.isTrue(YFSSystem.getProperty("sysadmin.shutdown.disable.agent"))
					|| ("ApplicationServer").equalsIgnoreCase(serverType) && Utils.isTrue(YFSSystem.getProperty("sysadmin.shutdown.disable.app"))
					|| ("HealthMonitor").equalsIgnoreCase(serverType) && Utils.isTrue(YFSSystem.getProperty("sysadmin.shutdown.disable.hm"))) {
				throw new YFCException("YSYS009");
			}
		}

	}

	/**
	 * Any failure to get the remote manager is reported as YSYS002.
	 */
	private YFCRemoteManager getRemoteManager() {
		try {
			return YFCRemoteManager.getInstance();

		}

		catch (Exception ex) {
			YFCException yex = new YFCException(ex, "YSYS002");						
			throw yex;
		}
	}

	/**
	 * Manual run: lists all servers with an empty input, then prints details for two fixed server
	 * ids, using a context opened under the system user.
	 */
	public static void main(String[] args) {
		YFSContext oEnv = null;
		try {
			oEnv = new YCPContext("system", "system");

			// test server list with no conditions
			YFCDocument doc = YFCDocument.createDocument("Servers");
			System.out.print(new YSYSAdminManager().getServerList(oEnv, doc));

			// test server details
			doc = YFCDocument.createDocument("Server");
			doc.getDocumentElement().setAttribute("Id", "CocDataExtractServer_0");
			System.out
					.print(new YSYSAdminManager().getServerDetails(oEnv,
							doc));

			doc = YFCDocument.createDocument("Server");
			doc.getDocumentElement().setAttribute("Id", "YCD_EmailJMSServer_0");
			System.out
					.print(new YSYSAdminManager().getServerDetails(oEnv,
							doc));

		} catch (Exception ex) {
			throw new YFCException(ex);
		}

		finally {
			// Closes the database context before the remote manager shuts down, whether or not the
			// calls above succeeded.
			if (oEnv != null)
				oEnv.close();
			// The server list exported this JVM's remote node, which would keep the JVM up.
			try {
				YFCRemoteManager.closeInstance();
			} catch (Exception e) {
				cat.error(e);
			}
		}
	}
}
