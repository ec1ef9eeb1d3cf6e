/*
 * Base class for custom agents. Subclasses implement executeJob and may override the two-argument
 * getJobs, which returns an empty list by default. The three-argument getJobs folds the last
 * message into the criteria, when one is given, and then delegates to the two-argument form, so
 * subclasses see a single document. run is disabled, and log, startTimer and endTimer are final
 * pass-throughs to the parent agent.
 */
package com.pelmevel.ycp.japi.util;

import com.pelmevel.ycp.agent.server.YCPAbstractAgent;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public abstract class YCPBaseAgent extends YCPAbstractAgent {

	protected YCPBaseAgent() {
	}
	
	public List getJobs(YFSEnvironment env, Document oCriteria) throws Exception {
		return new ArrayList();
	}

	@Override
	public abstract void executeJob(YFSEnvironment env, Document oInput) throws Exception;
	/**
	 * @param env
	 * @param oCriteria
	 * @param oLastMessageCreated
	 * @throws Exception
	 */
	@Override
	public List getJobs(YFSEnvironment env,Document oCriteria, Document oLastMessageCreated) throws Exception
	{
		if (oLastMessageCreated == null){
			return getJobs(env,oCriteria);
		}
		YFCDocument critDoc = YFCDocument.getDocumentFor(oCriteria);
		YFCDocument lstMsg = YFCDocument.getDocumentFor(oLastMessageCreated);
		YFCElement rootElm = critDoc.getDocumentElement();
		YFCElement lstRootElm = lstMsg.getDocumentElement();
		// A deep import copies the last message's whole tree into the criteria document, since a
		// node owned by one DOM document cannot be appended to another.
		YFCElement impElm = critDoc.importNode(lstRootElm, true);
		// The criteria root gains a LastMessage child holding that copied root, which is the shape
		// YCPBaseTaskAgent.getJobs unwraps.
		YFCElement lstNode = rootElm.createChild("LastMessage");
		lstNode.appendChild(impElm);
		oCriteria = critDoc.getDocument();
		return getJobs(env,oCriteria);
   }

   /**
    * Always throws, wrapping UnsupportedOperationException in YFCException; being final, no
    * subclass can re-enable it.
    */
   public final void run(Map argBuf) throws Exception {
	   throw new YFCException(new UnsupportedOperationException());
   }
   @Override
   public void handlePostRollback(YFSEnvironment env, Document oInput) {
		super.handlePostRollback(env, oInput);
   } 
   /**
	 * This method is used to log the message.
	 * 
	 * @param sClassNMethodName -
	 *                     Class name and method name
	 * @param sMsg -
	 *                     Message to be logged
	 */
	@Override
	public final void log(String sClassNMethodName, String sMsg) {
		super.log(sClassNMethodName, sMsg);
	}
	
	/**
	 * Only prints usage text and ends the JVM with status 0.
	 */
	public static void main(String[] args) {
		System.out.println(" ");
		System.out.println(" ");
		System.out.println("Usage agentrunner.sh -Jyfs.customagent<transaction_id> -A<options for custom Agent>");
		System.out.println("Options for custom agents are....");
		System.out.println("\"NumRecordsToBuffer=1000&<additional options>\" ");
		System.out.println("   Arguments: ");
		System.out.println("        \\?  - Usage - This message.");
		System.out.println("        NumRecordsToBuffer - Positive integer. Number of records buffered for every getJobs from db. Defaults to 5000");
		System.out.println("        Any additional custom options.");
		System.exit(0);
	}
	
	/**
 	 * This method is used to mark the start/stop time of the timer.
	 */
	@Override
	public final void startTimer(String timerName) {
		super.startTimer(timerName); 
	}    
	@Override
	public final void endTimer(String timerName) {
		super.endTimer(timerName);
	} 
	
}
