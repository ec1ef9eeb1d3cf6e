/*
 * Adapts task-queue processing to the custom-agent model. getJobs unwraps the LastMessage element
 * added by YCPBaseAgent and passes the criteria and that message to a private YCPTaskQueueAgent,
 * which fetches the jobs. For each job, executeJob locks the task queue row named by TaskQKey,
 * builds a task document with the job's TransactionFilters attached, and calls the subclass's
 * executeTask. Rollback handling goes to the inner agent too. executeJob, getJobs and
 * handlePostRollback are final, so subclasses supply only executeTask.
 */
package com.pelmevel.ycp.japi.util;

import com.pelmevel.shared.dbclasses.YFS_Task_QueueDBHome;
import com.pelmevel.shared.dbi.YFS_Task_Queue;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.agent.server.YCPTaskQueueAgent;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.List;

import org.w3c.dom.Document;

/**
 * A base task queue agent. Downstream custom task queue agents can extend this
 * class and already get rid of all the boilerplate code.
 *
 */
public abstract class YCPBaseTaskAgent extends YCPBaseAgent {

    /**
     * Used only for fetching jobs and for rollback handling; its own executeTask does nothing
     * because tasks run through executeJob here.
     */
    private YCPTaskQueueAgent tqAgent = new YCPTaskQueueAgent(){
    	@Override
    	public void executeTask (YFSEnvironment env, Document oInput){} //Dummy implementation.
    };

    protected YCPBaseTaskAgent() {
        super();
    }

    public abstract Document executeTask(YFSEnvironment env, Document oInput) throws Exception;
	
	public static void main(String[] args) {
		System.out.println(" ");
		System.out.println(" ");
		System.out.println("Usage agentrunner.sh -Jyfs.<transaction_id> -A<options for custom Task based Agent>");
		System.out.println("Options for custom task based agents are....");
		System.out.println("\"NumRecordsToBuffer=1000&<additional options>\" ");
		System.out.println("   Arguments: ");
		System.out.println("        \\?  - Usage - This message.");
		System.out.println("        NumRecordsToBuffer - Positive integer. Number of task records buffered for every getTasks from db. Defaults to 5000");
		System.out.println("        Any additional custom options.");
		System.exit(0);    	
	}
    @Override
    public final void executeJob(YFSEnvironment env,Document oInput) throws Exception {
    	YFCDocument inYFCDoc = YFCDocument.getDocumentFor(oInput);
		YFCElement eleRoot = inYFCDoc.getDocumentElement();
		YFCElement eleTranFltrs = eleRoot.getChildElement("TransactionFilters", false);
		
		String strKey = eleRoot.getAttribute("TaskQKey");

		YFS_Task_Queue oTq = null;
		try {
			// The environment is cast to YFSContext, so any other environment type fails with a
			// ClassCastException before the lookup.
			oTq = YFS_Task_QueueDBHome.getInstance().selectWithPKForUpd((YFSContext)env,strKey);

		}catch (YFCDBException ydbe) {
			//Another tq already picked up this record. Will get ignored.
			log("ExecuteJob","Task Q record with key ["+strKey+"] already being processed by somebody else." );
			return;
		}

		// With no matching row, the input document is logged and executeTask is never called.
		if(oTq == null) {
			log("ExecuteJob","Task Q record not found");
			log("ExecuteJob",inYFCDoc.getString());
			return;
		}

		YFCDocument taskDoc = YFCDocument.createDocument();
		YFCElement taskRoot = oTq.getXML(taskDoc,null);

		// The filters are deep-copied into the new document so executeTask sees them as a child of
		// the task root.
		YFCElement eleTFs = taskDoc.importNode(eleTranFltrs, true);
		taskRoot.appendChild(eleTFs);
		// The root is attached only after the filters are appended, so the document is complete
		// when it reaches executeTask.
		taskDoc.appendChild(taskRoot);

		// The document returned by executeTask is discarded.
		executeTask(env,taskDoc.getDocument());
    }
    @Override
    public final List getJobs(YFSEnvironment env,Document oCriteria) throws Exception {
		YFCDocument oDoc = YFCDocument.getDocumentFor(oCriteria);
		YFCDocument oLastMessage = YFCDocument.createDocument();
		// The first child element of LastMessage is the previous last-message root, re-rooted in a
		// fresh document; the criteria passed on still contain the LastMessage wrapper.
		YFCElement oLastMessageElem = oDoc.getDocumentElement().getChildElement("LastMessage");
		Document dLastMessage = null;
		if (oLastMessageElem != null){
			oLastMessage.appendChild(oLastMessage.importNode(oLastMessageElem.getFirstChildElement(),true));
		    dLastMessage = oLastMessage.getDocument();
		}
        // dLastMessage stays null when the criteria carry no LastMessage element.
        return tqAgent.getJobs(env,oCriteria,dLastMessage);
    }
    @Override
    public final void handlePostRollback(YFSEnvironment env, Document oInput) {
		tqAgent.handlePostRollback(env, oInput);
   } 
}
