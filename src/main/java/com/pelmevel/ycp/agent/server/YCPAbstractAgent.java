/*
 * Runs one step of a batch agent and leaves the job-specific work to subclasses through getJobs
 * and executeJob. run reads FlowName, TransactionKey and colony data from the input, pushes a pool
 * partition, and prepares the context. It then dispatches on the agent message's Action. For "Get"
 * it locks the criteria, asks getJobs for a page of jobs, pushes each job as a queue message
 * through the ServiceCallback, and re-posts the input with a LastMessage so the next run continues
 * paging; an empty page calls the completion service instead. "GetAndExecute" pages and executes
 * jobs in-process, and any other Action executes one job. setCallbackProperties must be called
 * before a Get run creates jobs, because every push uses the stored callback and transport
 * properties.
 */
package com.pelmevel.ycp.agent.server;

import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.util.YIFAgentCallback;
import com.pelmevel.shared.dbclasses.YFS_Document_ParamsDBHome;
import com.pelmevel.shared.dbclasses.YFS_Process_TypeDBHome;
import com.pelmevel.shared.dbclasses.YFS_SubFlowDBHome;
import com.pelmevel.shared.dbclasses.YFS_TransactionDBHome;
import com.pelmevel.shared.dbi.YFS_Document_Params;
import com.pelmevel.shared.dbi.YFS_Process_Type;
import com.pelmevel.shared.dbi.YFS_SubFlow;
import com.pelmevel.shared.dbi.YFS_Transaction;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.agent.YCPAgentActions;
import com.pelmevel.ycp.agent.YCPAgentLiterals;
import com.pelmevel.ycp.customdb.YFS_Object_LockImpl;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.w3c.dom.Document;

/**
 * The abstract service for the agent.
 */
public abstract class YCPAbstractAgent implements YCPAgentActions, YCPAgentLiterals, YCPAgent, YIFAgentCallback {
	/**
	 * The current run's input document. initialize sets it; pushCreatedMessages reads its
	 * LastMessage; rePostCurrentMessage rewrites that LastMessage and sends the whole document
	 * back to the queue.
	 */
	private YFCDocument oDoc = null;
	/**
	 * Taken from the root FlowName attribute. It is used as the lock name, the context's progId
	 * and call name, the sub flow lookup key and the SYSTEST label.
	 */
	private String _sFlowName = null;
	/**
	 * Used by initializeGetMessage when the criteria has no TransactionKey, and to build the
	 * "<key>.queryTimeout" property name.
	 */
	private String _sTransactionKey = null;
	/**
	 * setCallbackProperties sets this and _prop; createMessage and pushMessage dereference both
	 * without checks.
	 */
	private ServiceCallback _scb = null;
	private TransportProperties _prop = null;
	/** The environment of the run whose jobs are pushed: a transacted send joins its transaction. */
	private YFSEnvironment _env = null;
	/**
	 * Fetched in initialize and shared by the Get and execute paths for their counters, which
	 * printDebugInfo prints.
	 */
	private YFCStatisticsContext oStatCtx = null;
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YCPAbstractAgent.class);

	/**
	 * Attributes copied onto the root of every pushed job message: FlowName always, and
	 * TransactionKey only when it is non-void. A new table is built on each run.
	 */
	private Hashtable defaultAttribs = null;
	/**
	 * handleColony sets this and _sTableType only when the incoming value is non-void. A run
	 * without colony data therefore keeps the previous run's values on this instance.
	 */
	private String _sColonyId = null;
	private String _sTableType = null;
	/**
	 * Only read by printDebugInfo, which appends DataKey and DataType when dataKey is non-void;
	 * this class never assigns either field.
	 */
	String dataKey = null;
	String dataType = null;
	/**
	 * Set to true when a Get run fails to lock the criteria or getJobs returns no jobs; this class
	 * never resets it.
	 */
	private boolean bgetJobsReturnedNothing = false;
	
	
	/**
	 * Default constructor.
	 */
	protected YCPAbstractAgent() {
	}

	/**
	 * Abstract method that needs to be implemented by all subclasses of the YCP
	 * Abstract Agent.
	 * 
	 * @param env
	 *            A YFSEnvironment object that contains the user information for
	 *            this invocation.
	 * @param inMessage
	 *            The XML input for the service.
	 */
	public abstract void executeJob(YFSEnvironment env, Document inMessage)
			throws Exception;

	/**
	 * Method that needs to be implemented by all subclasses of the YCP
	 * Abstract Agent.
	 * 
	 * @param env
	 *            A YFSEnvironment object that contains the user information for
	 *            this invocation.
	 * @param criteria
	 *            The agent criteria.
	 * @param lastMessageCreated
	 *            The last message that was created. This is required to support
	 *            paging. lastMessageCreated is maintained by the agent. The
	 *            first time it is null. This is used to decide if it is the
	 *            first time or not. This is guaranteed to be persisted across
	 *            save points so should not be assigned to an instance variable
	 *            or a member variable of the parent class. You can use this
	 *            message to retrieve the information that you used the last
	 *            time and can use the information to get more jobs.
	 * <p>
	 * <b>IMPORTANT</b> This document should never be changed in this method.
	 * </p>
	 *  
	 */
	public abstract List getJobs(YFSEnvironment env, Document criteria,
			Document lastMessageCreated) throws Exception;

	/*
	 * For use by sub-classes
	 */
	protected String getApiName() {
		// Returns the flow name of the current run, or null before the first run has called
		// initialize.
		return _sFlowName;
	}

	/**
	 * The run method. The input carries the FlowName and TransactionKey
	 * attributes on its root and the agent message inside an AgentDetails
	 * element.
	 * 
	 * @param env
	 *            The Yantra Environment used by the service.
	 * @param inMessage
	 *            The input XML.
	 * @return null.
	 */
	public final Document run(YFSEnvironment env, Document inMessage) {
		// The order matters: the partition is pushed first, then the context flags are changed,
		// and the finally block restores both even if processing throws.
		cat.debug("Starting a run of the agent ");
		// Stays null if handleColony throws, so the finally block pops a partition only when one
		// was pushed.
		String partition = null;
		// The original flags are saved here so the finally block can put the shared context back
		// as it was.
		boolean origDataAccessFilter = ((YFSContext)env).getDataAccessFilter();
		boolean origDSExtensionDisabled = ((YFSContext)env).isDataSecurityExtensionDisabled();
		try {
			// Pushed before any database access, so every later query resolves its pool with the
			// ColonyId and TableType facts.
			partition = handleColony(env, inMessage);
			((YFSContext)env).setDataAccessFilter(false);
			((YFSContext)env).setDataSecurityExtensionDisabled(true);
			if(YFCLogUtil.isVerboseEnabled()) {
				cat.verbose(" Input document is " + YFCLogUtil.toString(inMessage));
			}
			// Logs the input with tag 1 before processing and tag 2 after success, when message
			// logging is on.
			printMessage(1, inMessage);
			// Saved because initialize may replace the timeout with the agent's own value. It is
			// restored only when processMessage returns normally.
			int oldQueryTimeout = ((YFSContext) env).getQueryTimeout();

			initialize(env, inMessage);
			YFCDocument oAgentMessage = YFCDocument.createDocument();
			// The agent message is the first child element of AgentDetails, copied into its own
			// document so dispatch works on it alone.
			YFCNode elemAgentMessage = oAgentMessage.importNode(oDoc
					.getDocumentElement().getChildElement("AgentDetails")
					.getFirstChildElement(), true);
			oAgentMessage.appendChild(elemAgentMessage);

			// LastMessage is present only on a re-posted Get message; on the first page it is
			// null, which selects lockCriteria's first-page call.
			YFCElement oLastMessageElem = null;
			if (oDoc != null)
				oLastMessageElem = oDoc.getDocumentElement().getChildElement(
						"LastMessage");
			processMessage(env, oAgentMessage.getDocument(), oLastMessageElem);
			((YFSContext) env).setQueryTimeout(oldQueryTimeout);
			printMessage(2, inMessage);
		}
		finally {
			
			((YFSContext)env).setDataAccessFilter(origDataAccessFilter);
			((YFSContext)env).setDataSecurityExtensionDisabled(origDSExtensionDisabled);
			if(partition != null) {
				((YFSContext)env).getPoolResolver().popPartition(partition);
			}
			
		}
		// The result is always null; the work is done through side effects and queue pushes.
		return null;
	}

	/**
	 * Method is invoked if and when the agent rolls back.
	 * @param env
	 * @param inXML
	 */
	public void handlePostRollback(YFSEnvironment env,Document inXML) {
	}

	/**
	 * Method is invoked if pushing the jobs created by getJobs fails.
	 * @param env
	 */
	public void handleErrorOnPushAgentMessages(YFSEnvironment env) throws Exception {
	}
	
	/**
	 * Enabled by the system property yantra.agent.logmessage. It writes at error level as "[1]
	 * <xml>" or "[2]   <xml>".
	 */
	private void printMessage(int count, Document inMessage) {
		if (Boolean.getBoolean("yantra.agent.logmessage") == true) {
			YFCDocument prtDoc = YFCDocument.getDocumentFor(inMessage);
			if (prtDoc != null)
				cat.error("[" + count + "]   " + prtDoc.getString());
		}
	}

	/**
	 * Implementation of YIFAgentCallback interface
	 * 
	 * @see com.pelmevel.interop.util.YIFAgentCallback#setCallbackProperties(com.pelmevel.interop.services.ServiceCallback,
	 *      com.pelmevel.interop.services.TransportProperties)
	 */
	public final void setCallbackProperties(ServiceCallback scb,
			TransportProperties prop) {
		// Stored for later use by every push in this instance: pushMessage, createMessage and
		// pushBulkAgentMessage.
		_scb = scb;
		_prop = prop;
	}

	/*
	 * For use by sub-classes
	 */
	public void log(String sClassNMethodName, String aMessage) {
		// Writes at debug level as "<name> - <message>".
		cat.debug(sClassNMethodName + " - " + aMessage);
	}

	public void startTimer(String timerName) {
	    cat.beginTimer(timerName);
	}

	public void endTimer(String timerName) {
	    cat.endTimer(timerName);
	}

	/**
	 * Method that does a get jobs and creates jobs and repeats the process
	 * until no jobs are found.
	 * 
	 * @param env
	 * @param criteria
	 */
	private void execute(YFSEnvironment env, final Document criteria)
			throws Exception {
		cat.debug("In get and Execute method");
		boolean finished = false;
		// Null on the first getJobs call, which marks the first page. After each batch it holds
		// that batch's last job, which is handed back to getJobs for paging.
		Document lastMessageCreated = null;
		while (!finished) {
			cat.debug("Calling getJobs");
			List messages = getJobs(env, criteria, lastMessageCreated);
			// Commits whatever getJobs changed before any job runs, so job failures cannot roll it
			// back.
			commit(env);
			// This is the only exit. A subclass that keeps returning jobs for the same
			// lastMessageCreated keeps the loop running.
			if (messages == null || messages.size() == 0) {
				cat.debug("No Messages Created");
				finished = true;
			} else {
				int messageIndex = 0;
				cat.debug("getJobs returned " + String.valueOf(messages.size())
						+ " messages");
				Iterator oIter = messages.iterator();
				while (oIter.hasNext()) {
					cat
							.debug("Calling Process Message for message "
									+ String.valueOf(++messageIndex));
					Document message = (Document) oIter.next();
					// A job's own LastMessage child is read only for the lock when the job itself
					// carries a Get or GetAndExecute action.
					YFCElement lastMessage = YFCDocument.getDocumentFor(message)
							.getDocumentElement().getChildElement("LastMessage");
					// Each job goes back through processMessage. A job without one of those
					// Actions reaches executeOneJob, which rolls back and rethrows on failure,
					// ending the loop.
					processMessage(env, message, lastMessage);
					// One commit per job, so each job's work is kept independently of later jobs.
					commit(env);
					cat.debug("Finished Processing Message");
					lastMessageCreated = message;
				}
			}
		}
	}

	/**
	 * Dispatches the message by its Action: gets jobs, gets and executes
	 * jobs, or executes a single job.
	 */
	private void processMessage(YFSEnvironment env, Document inMessage,
			YFCElement oLastMessage) {
		YFCDocument oAgentMessage = YFCDocument.getDocumentFor(inMessage);
		YFCElement elemAgentMessage = oAgentMessage.getDocumentElement();
		// The Action attribute on the agent message root. A missing Action falls through to
		// single-job execution.
		String sMessageAction = elemAgentMessage.getAttribute("Action");
		try {
			if (YFCUtils.equals("Get", sMessageAction)) {
				cat.verbose("Getting jobs to execute");
				
				//Lock the criteria
				if (lockCriteria(env, inMessage, oLastMessage)) {
					initializeGetMessage(env, inMessage);
					pushCreatedMessages(env, oAgentMessage);
				} else {
					
					cat.verbose("Failed to obtain lock... ");
					// With no lock this run creates no jobs and does not re-post, so the Get chain
					// for this criteria stops here.
					bgetJobsReturnedNothing = true;
				}

			} else if (YFCUtils.equals("GetAndExecute", sMessageAction)) {
				// If the lock is not obtained, GetAndExecute does nothing and logs nothing.
				if (lockCriteria(env, inMessage, oLastMessage)) {
					initializeGetMessage(env, inMessage);
					
					execute(env, inMessage);
					
				}
			} else {
				cat.verbose("Executing message....");
				if(YFCLogUtil.isVerboseEnabled()) {
					cat.verbose("Execute Message is " + YFCLogUtil.toString(inMessage));
				}
				executeOneJob(env, inMessage);
			}
		} catch (Exception ex) {
			// Every exception, including a YFCException, is wrapped in a new YFCException before
			// it leaves.
			YFCException yex = new YFCException(ex);
			throw yex;
		}

	}

	private void initialize(YFSEnvironment env, Document inMessage) {
		// Initialize all variables.
		oDoc = YFCDocument.getDocumentFor(inMessage);
		YFCElement messageElement = oDoc.getDocumentElement();
		defaultAttribs = new Hashtable();

		_sFlowName = messageElement.getAttribute("FlowName");
		_sTransactionKey = messageElement.getAttribute("TransactionKey");

		defaultAttribs.put("FlowName", _sFlowName);
		// TransactionKey is put on job messages only when it has a value; FlowName is put even
		// when null.
		if (!YFCObject.isVoid(_sTransactionKey))
			defaultAttribs.put("TransactionKey", _sTransactionKey);

		oStatCtx = YFCStatisticsContextFactory.getContext();
		((YFSContext) env).setProgID(_sFlowName);
		((YFSContext) env).clearCache();
		((YFSContext) env).setCallType("Agent");
		((YFSContext) env).setCallName(_sFlowName);
		// This reads AgentDetails/first child. Input without AgentDetails fails here with a
		// NullPointerException.
		setQueryTimeoutForAgent(messageElement, env);
	}

    private String handleColony(YFSEnvironment env, Document doc) {
        String colonyId = null;
        String tableType = null;
        YFCDocument oDoc = YFCDocument.getDocumentFor(doc);
        YFCElement root = oDoc.getDocumentElement();
        // Every step is null-checked, so a document with no root or no AgentDetails simply
        // contributes no colony data.
        YFCElement agentDetails = root==null?null:root.getChildElement("AgentDetails");
        YFCElement oCritElem = agentDetails==null?null:agentDetails.getChildElement("MessageXml");
        // Without AgentDetails/MessageXml, ColonyId and TableType come from the root attributes;
        // otherwise they come only from MessageXml.
        if(oCritElem == null) {
            if(root != null) {
                String sColonyId = root.getAttribute("ColonyId");
                if(!YFCObject.isVoid(sColonyId)) {
                    colonyId = sColonyId;
                    _sColonyId = colonyId;
                }
                String sTableType = root.getAttribute("TableType");
                if(!YFCObject.isVoid(sTableType)) {
                    tableType = sTableType;
                    _sTableType = tableType;
                }
            }
        } else {
            // Void values are still passed on, but only non-void ones overwrite the stored fields
            // or become pool facts.
            colonyId = oCritElem.getAttribute("ColonyId");
            tableType = oCritElem.getAttribute("TableType");
            if(!YFCObject.isVoid(colonyId)) {
                _sColonyId = colonyId;
            }
            if(!YFCObject.isVoid(tableType)) {
                _sTableType = tableType;
            }
        }
        YFSContext ctx = (YFSContext)env;
        // The partition is pushed before the facts are added, so the facts belong to it. For
        // example, root ColonyId="C1" with no MessageXml adds the fact ColonyId=C1, and run pops
        // the partition in its finally block.
        String partition = ctx.getPoolResolver().pushPartition("YCPAbstractAgent");
        if(!YFCObject.isVoid(colonyId)) {
            ctx.getPoolResolver().addFact("ColonyId", colonyId);
        }
        if(!YFCObject.isVoid(tableType)) {
            ctx.getPoolResolver().addFact("TableType", tableType);
        }
        return partition;
    }

	

	private void executeOneJob(YFSEnvironment oEnv, Document obj) {
		
		long startTime = System.currentTimeMillis();
		YTimestamp oStartTs = YTimestamp.newTimestamp(startTime);
		
		try {
		    // Turned off again per job so executeJob sees unfiltered data.
		    oEnv.setDataAccessFilter(false);
			executeJob(oEnv, obj);
			oStatCtx.addToStatistic("ExecuteMessageSuccess", 1.0);
		} catch (Exception ex) {
			// Counters from the failed job are cleared first, so the statistics show only
			// ExecuteMessageError plus anything recorded afterwards.
			oStatCtx.clear();
			oStatCtx.addToStatistic("ExecuteMessageError", 1.0);
			// The job's work is undone first. handlePostRollback then runs in a fresh transaction
			// that is committed; if the hook fails, its work is rolled back and its exception
			// dropped, and the original exception is rethrown.
			rollback(oEnv);
			try {
				handlePostRollback(oEnv,obj);
				commit(oEnv);
			}
			catch(Exception e) {
				rollback(oEnv);
			}
			throw new YFCException(ex);
		}
		finally {
			// Runs on both success and failure, so every job is timed.
			long endTime = System.currentTimeMillis();
			YTimestamp oEndTs = YTimestamp.newTimestamp(endTime);
			printDebugInfo(oStartTs, oEndTs, endTime - startTime);
		}
	}
	
	private void printDebugInfo(YTimestamp startts, YTimestamp endts, long diff) {
		// Output is produced only when the SYSTEST system property is set.
		if(YFCCommon.isVoid(System.getProperty("SYSTEST")))
			return;
		
		// The line reads "SYSTEST~<flow>~<start>~<end>~<elapsed ms>~" followed by "name:value;"
		// pairs. For example, a 250 ms run gives "...~250~ExecuteMessageSuccess:<value>;".
		StringBuffer oBuf = new StringBuffer();
		oBuf.append("SYSTEST~");
		oBuf.append(_sFlowName + "~");
		oBuf.append(startts.getString() + "~");
		oBuf.append(endts.getString() + "~");
		oBuf.append(diff + "~");
		Map oMap = oStatCtx.getStatisticsMap();
		for(Iterator i = oMap.keySet().iterator();i.hasNext();){
			YFCStatisticsContext.YFCStatisticsObject key = (YFCStatisticsContext.YFCStatisticsObject)i.next();
			// Invocations entries print their count, minimum and maximum instead of a single
			// value.
			if("Invocations".equals(key.getName())){
				oBuf.append(key.getName() + ":" + oStatCtx.getStatCount(key) + ";");
				oBuf.append("Minimum:" + oStatCtx.getStatMinimum(key) + ";");
				oBuf.append("Maximum:" + oStatCtx.getStatMaximum(key) + ";");
			}
			else {
				oBuf.append(key.getName() + ":" + oStatCtx.getStatistic(key) +";");
			}
		}

		if (dataKey != null && !YFCCommon.isVoid(dataKey))
		{
			//Add Data Key information to the output
			oBuf.append("DataKey:" + dataKey + ";");
			oBuf.append("DataType:" + dataType + ";");
		}

		
		printToStdOut(oBuf.toString());
	}
	
	/**
	 * Static and synchronized, so calls from all instances in this JVM are serialized.
	 */
	private static synchronized void printToStdOut(String s){
		System.out.println(s);
	}

	private void commit(YFSEnvironment oEnv) {
		try {
			// A null environment is ignored. A failed commit is rethrown wrapped in a
			// YFCException, which stops the caller.
			if (oEnv != null)
				((YFSContext) oEnv).commit();
		} catch (SQLException sqex) {
			YFCException yex = new YFCException(sqex);
			throw yex;
		}
	}

	private void rollback(YFSEnvironment oEnv) {
		try {
			if (oEnv != null)
				((YFSContext) oEnv).rollback();
		} catch (SQLException sqex) {
			YFCException yex = new YFCException(sqex);
			YFSSystem.log("Exception while trying to rollback", yex);
		}
	}

	/**
	 * Subclasses can override either overload. By default the environment is ignored.
	 */
	protected String getLockParameters(YFSEnvironment env, Document inMessage) {
		return getLockParameters(inMessage);
	}
	
	protected String getLockParameters(Document inMessage) {
		// With the default, every lockRecord call for this agent differs only by flow name.
		return "";
	}

	/**
	 * Locks the agent criteria record; returns whether the lock was obtained.
	 */
	private boolean lockCriteria(YFSEnvironment env, Document inMessage, YFCElement lastMessage) {
		boolean bLocked = false;

		String sLockParams = getLockParameters(env, inMessage);

		if (lastMessage == null) {
			// The final argument is false on a first page and true on a continuation; lockRecord
			// decides what that means.
			bLocked = YFS_Object_LockImpl.lockRecord((YFSContext) env,
					"AGENT_CRITERIA", _sFlowName, sLockParams, false);
		} else {
			bLocked = YFS_Object_LockImpl.lockRecord((YFSContext) env,
					"AGENT_CRITERIA", _sFlowName, sLockParams, true);
		}
		return bLocked;
	}

	/**
	 * Fills in transaction, process type and document parameters on the
	 * criteria when no transaction key is present.
	 */
	private void initializeGetMessage(YFSEnvironment env, Document inMessage) {
		// The criteria document is edited in place, so getJobs later receives the added
		// attributes.
		YFCElement oCritElem = YFCDocument.getDocumentFor(inMessage)
				.getDocumentElement();
		String sTransactionKey = oCritElem
				.getAttribute("TransactionKey");
		// Filling happens only when the criteria lacks a TransactionKey, and the lookup then uses
		// the root's TransactionKey from initialize.
		if (YFCObject.isVoid(sTransactionKey)) {
			YFS_Transaction oTran = YFS_TransactionDBHome.getInstance()
					.selectWithPK((YFSContext) env, _sTransactionKey);
			if (oTran == null)
				throw new YFCException("YCP0063");
			oCritElem.setAttribute("TransactionKey", oTran
					.getTransaction_Key());
			oCritElem.setAttribute("TransactionId", oTran.getTranid());
			YFS_Process_Type oProcessType = YFS_Process_TypeDBHome
					.getInstance().selectWithPK((YFSContext) env,
							oTran.getProcess_Type_Key());
			oCritElem.setAttribute("ProcessTypeKey", oProcessType
					.getProcess_Type_Key());
			oCritElem.setAttribute("ProcessType", oProcessType
					.getProcess_Type());
			// Builds a where-clause element named after the document params table code and selects
			// the document params by the process type's DocumentType.
			YFCElement oWhereClauseElem = YFCDocument
					.createDocument(YFS_Document_Params.getTableCode())
					.getDocumentElement();
			oWhereClauseElem.setAttribute("DocumentType", oProcessType
					.getDocument_Type());
			YFS_Document_Params oDocParams = YFS_Document_ParamsDBHome
					.getInstance().selectWithKey((YFSContext) env,
							oWhereClauseElem);
			oCritElem.setAttribute("DocumentParamsKey", oDocParams
					.getDocument_Params_Key());
			oCritElem.setAttribute("DocumentType", oDocParams
					.getDocument_Type());
		}
	}

	/**
	 * Calls getJobs and pushes the created messages, or invokes the
	 * completion service when there are none.
	 */
	private void pushCreatedMessages(YFSEnvironment oEnv,
			YFCDocument oAgentMessage) throws Exception {
		// Stored before getJobs so that every send during this call uses this run's environment.
		_env = oEnv;

		// Call getJobs to get jobs to execute
		YFCDocument oLastMessage = YFCDocument.createDocument();
		YFCElement oLastMessageElem = oDoc.getDocumentElement()
				.getChildElement("LastMessage");
		Document dLastMessage = null;
		if (oLastMessageElem != null) {
			oLastMessage.appendChild(oLastMessage.importNode(oLastMessageElem
					.getFirstChildElement(), true));
			dLastMessage = oLastMessage.getDocument();
		}

		cat.debug("Invoking getJobs now");
		if(YFCLogUtil.isVerboseEnabled())
			cat.verbose("Agent Get Message is " + YFCLogUtil.toString(oAgentMessage));
		List messages = null;
		int isolationLevel=-1;
		try {
			cat.assertLog(oStatCtx != null, "Statistics context is null");
			oStatCtx.addToStatistic("GetJobsProcessed", 1.0);
			// The isolation level is lowered only for DB types 2 and 3. The finally block restores
			// it even if getJobs throws.
			isolationLevel=((YFSContext)oEnv).getTransactionIsolation();
			setIsolationLevelUnCommited((YFSContext)oEnv);
            oEnv.setDataAccessFilter(false);
			messages = getJobs(oEnv, oAgentMessage.getDocument(),
					dLastMessage);
		} catch (Exception e) {
			// A YFCException is rethrown as is; any other exception is wrapped.
			if(e instanceof YFCException)
				throw (YFCException)e;
			throw new YFCException(e);
		}
		finally{
			resetIsolationLevel((YFSContext)oEnv,isolationLevel);
		}
			
		int iSize = 0;
		if (messages != null) {
			iSize = messages.size();
			cat.debug("Obtained [" + iSize + "] messages from getJobs");
		}

		// We have some messages. Let's create and push them into the
		// queue
		if (messages != null && iSize > 0) {
			// Put the list of messages into the queue

			// Add stat for the total messages created
			oStatCtx.addToStatistic("ExecuteMessageCreated", iSize);

			try {
				// Only runtime failures trigger the handleErrorOnPushAgentMessages hook, and the
				// failure is rethrown after it.
				pushAgentMessages(messages);
			} catch (RuntimeException e) {
				handleErrorOnPushAgentMessages(oEnv);
				throw e;
			}
			// Now push current Message into the agent queue...
			rePostCurrentMessage((Document) messages.get(iSize - 1), iSize);
		} else {
			// An empty page ends paging: nothing is re-posted, and the completion service is
			// looked up instead.
			bgetJobsReturnedNothing = true;
			cat.debug("No Messages Created");
			invokeAgentCompletedService(oEnv, oAgentMessage);
		}
	}


	private void invokeAgentCompletedService(YFSEnvironment oEnv, YFCDocument getterDoc) {
		String agentCompletionService = "";
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		
		// The sub flow is selected by SUB_FLOW_NAME equal to this agent's flow name.
		pltQryBuilder.appendString("SUB_FLOW_NAME","=", _sFlowName);

		YFS_SubFlow subFlow = YFS_SubFlowDBHome.getInstance().selectWithWhere((YFSContext)oEnv, pltQryBuilder);

		if (subFlow != null) {		
			String config_xml = subFlow.getConfigXML();
			YFCDocument config_doc = YFCDocument.getDocumentFor(config_xml);
			YFCElement doc_top = config_doc.getDocumentElement();

			// The service name is read from ConfigXML at Link/Properties/@AgentCompletedService.
			YFCElement tmp = doc_top.getChildElement("Link");		            

			tmp = tmp.getChildElement("Properties");  

			agentCompletionService = tmp.getAttribute("AgentCompletedService");

			if (YFCObject.isVoid(agentCompletionService)) {
				cat.debug("Agent criteria does not define a service to be invoked upon completion of work");
				return;
			}
			else {
				//Invoke the service
				YFCDocument inGetMessagesXml = YFCDocument.createDocument();
				YFCNode importedNode = inGetMessagesXml.importNode(getterDoc.getDocumentElement(), true);
				inGetMessagesXml.appendChild(importedNode);
				
				try {
					YIFApi oApi = YIFClientFactory.getInstance().getLocalApi();
					// The service runs in a separate environment created through the local API,
					// with userId and progId set to "system".
					YFCDocument svcEnvDoc = YFCDocument.createDocument("YFSEnvironment");
					YFCElement envRoot = svcEnvDoc.getDocumentElement();
					envRoot.setAttribute("userId", "system");
					envRoot.setAttribute("progId", "system");		            
					YFSEnvironment svcEnv = oApi.createEnvironment(svcEnvDoc.getDocument());
					if((svcEnv instanceof InteropEnvStub)){
						((InteropEnvStub)svcEnv).setSystemCall(true);
					}
					oApi.executeFlow(svcEnv, agentCompletionService, inGetMessagesXml.getDocument());
				} catch (Exception ce) {
					// Errors from the completion service are logged and swallowed, so they do not
					// fail the Get run.
					cat.error(ce);
				}
				return;
			}
		} else {
			cat.warn("Unable to get sub flow record!");
		}
	}


	private void resetIsolationLevel(YFSContext context, int isolationLevel){
		// The isolation level is changed only when getDBType returns 2 or 3; other databases keep
		// their level.
		if (context.getDBType() == 3 || context.getDBType() == 2) {
			context.setTransactionIsolation(isolationLevel);
		}
	}
	private void setIsolationLevelUnCommited(YFSContext context){
		if (context.getDBType() == 3 || context.getDBType() == 2) {
			context.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		}
	}

	/**
	 * Pushes each created job as its own agent message, or as one bulk
	 * message when the bulk sender is enabled.
	 */
	private void pushAgentMessages(List messages) {
		// Disabled by default. When enabled, one send carries all jobs instead of one send per
		// job.
		if(YFCConfigurator.getInstance().getBooleanProperty("agent.bulk.sender.enabled",false)){
			pushBulkAgentMessage(messages);
		} else {
			Iterator oIter = messages.iterator();
			while (oIter.hasNext()) {
				// Each job is wrapped as Message(FlowName, TransactionKey?, ColonyId?,
				// TableType?)/AgentDetails/<job root>, the same shape that run reads on the
				// execute side.
				YFCDocument oMessageDoc = YFCDocument.createDocument("Message");
				YFCElement elemMessage = oMessageDoc.getDocumentElement();
				elemMessage.setAttributes(defaultAttribs);
				setColonyInfoOnMessage(elemMessage);
				YFCElement oAgentDetailsElement = elemMessage.createChild("AgentDetails");
				oAgentDetailsElement.importNode(YFCDocument.getDocumentFor(
						(Document) oIter.next()).getDocumentElement());
				pushMessage(oMessageDoc);
			}
		}

	}

	private void pushBulkAgentMessage(List messages) {
		Queue<ServiceMessage> msgList = new LinkedList<ServiceMessage>();
		// The container is marked as a bulk message; each job message inside it is not.
		YFCDocument bulkDoc = YFCDocument.createDocument("ContainerMessage");
		bulkDoc.setNodeValue("Message container that contains agent messages for bulk processing");
		ServiceMessage bulk=createMessage(bulkDoc, true);
		Iterator oIter = messages.iterator();
		while (oIter.hasNext()) {
			YFCDocument oMessageDoc = YFCDocument.createDocument("Message");
			YFCElement elemMessage = oMessageDoc.getDocumentElement();
			elemMessage.setAttributes(defaultAttribs);
			setColonyInfoOnMessage(elemMessage);
			YFCElement oAgentDetailsElement = elemMessage.createChild("AgentDetails");
			oAgentDetailsElement.importNode(YFCDocument.getDocumentFor(
					(Document) oIter.next()).getDocumentElement());
			ServiceMessage m=createMessage(oMessageDoc, false);
			msgList.add(m);
		}
		bulk.setMessageList(msgList);
		// The whole batch goes out in a single sendMessage call with this run's environment.
		_scb.sendMessage(bulk, _env);
		
	}

	private ServiceMessage createMessage(YFCDocument oMessageDoc, boolean bulk) {
		
		ServiceMessage msg=_scb.createMessage();
		// Status "00", the service id from the transport properties' string form, their flow and
		// sub flow names, and the XML as a string.
		msg.setStatus("00");
		msg.setServiceId(_prop.toString());
		msg.setFlowName(_prop.getFlowName());
		msg.setSubFlowName(_prop.getSubFlowName());
		msg.setXMLData(oMessageDoc.getString());
		if(bulk) {
			msg.setBulkMessage(true);
		}
		return msg;
	}

	/**
	 * Re-posts the current agent message with the last created job attached
	 * as LastMessage, so the next run continues from there.
	 */
	private void rePostCurrentMessage(Document lastCreatedMessage, int iSize) {
		// oDoc is edited in place: any earlier LastMessage is removed so that only one remains.
		YFCElement oDocElem = oDoc.getDocumentElement();
		YFCElement oPrevLastMessageElem = oDocElem
				.getChildElement("LastMessage");
		if (oPrevLastMessageElem != null) {
			oDocElem.removeChild(oPrevLastMessageElem);
		}

		YFCElement oLastMessageElem = oDoc.createElement("LastMessage");
		oLastMessageElem.setAttribute("LastMessagesAdded", iSize);
		oLastMessageElem.importNode(YFCDocument
				.getDocumentFor(lastCreatedMessage).getDocumentElement());
		oDocElem.appendChild(oLastMessageElem);
		// The whole input is re-sent, keeping FlowName, TransactionKey and AgentDetails, so the
		// next run repeats the Get with the new paging state.
		pushMessage(oDoc);
	}

	private void pushMessage(YFCDocument oMessageDoc) {
		// Sent with the stored transport properties and _env, so the send uses the environment of
		// the run that created the jobs.
		_scb.sendMessage(_prop, oMessageDoc.getDocument(), _env);
	}

	
	/**
	 * sets the timeout fetched from criteria or server property to the context
	 * @param messageElement
	 * @param env
	 */
	private void setQueryTimeoutForAgent(YFCElement messageElement, YFSEnvironment env) {
		// The precedence is: the QueryTimeout attribute on the agent message, then
		// "<TransactionKey>.queryTimeout", then yfs.agentserver.queryTimeout. For example,
		// TransactionKey "T1" with no attribute reads "T1.queryTimeout".
		YFCElement criteriaDetailsElement = messageElement.getChildElement("AgentDetails").getFirstChildElement();
		String timeoutPropForAgent = _sTransactionKey + ".queryTimeout";

		String sTimeout;
		if (!YFCCommon.isVoid(criteriaDetailsElement.getAttribute("QueryTimeout"))) {
			sTimeout = criteriaDetailsElement.getAttribute("QueryTimeout");
		}
		else if(!YFCCommon.isVoid(YFSSystem.getProperty(timeoutPropForAgent))){
			sTimeout = YFSSystem.getProperty(timeoutPropForAgent);
		}
		else{
			sTimeout = YFSSystem.getProperty("yfs.agentserver.queryTimeout");
		}
		// If no source gives a value, the timeout is left unchanged. A non-numeric value throws
		// NumberFormatException.
		if (!YFCCommon.isVoid(sTimeout)) {
			((YFSContext) env).setQueryTimeout(Integer.parseInt(sTimeout));
		}
	}
	
	private void setColonyInfoOnMessage(YFCElement elemMessage){
		// Only non-void values are stamped, so messages carry colony data only when some run has
		// supplied it.
		if(!YFCObject.isVoid(_sColonyId)){
			elemMessage.setAttribute("ColonyId", _sColonyId);
		}
		if(!YFCObject.isVoid(_sTableType)){
			elemMessage.setAttribute("TableType", _sTableType);
		}
	}
}
