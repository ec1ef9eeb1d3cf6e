/*
 * Base for a backtracking constraint solver. Variables report domain changes and value assignments
 * here, which queue the affected registered constraints in a pending set that propogateConstraints
 * drains one at a time. Changes are recorded through an auditor as property-change events. Undoing
 * a tree node replays that node's events backwards in reset mode, during which notifications and
 * auditing are ignored. fail raises YCPSlvFailedException to abandon a branch, and counters track
 * choices, invocations and failures both per solution and over the manager's lifetime.
 */
package com.pelmevel.ycp.solver;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is the Manager for the solver. It keeps the problem assigned to it, a list of constraints to be propogated,
 * a list of registered constraints and the auditor that records changes.
 *
 * It contains member functions to assign a problem to it; subclasses drive the execution of the search process.
 */

public abstract class YCPSlvManager {
	/**
	 * One logger is shared by all managers, and its timers measure the phases of
	 * prepareConstraints.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPSlvManager.class);
	public static final String BRANCH_CANNOT_BE_COMPLETED			= "BranchIncomplete";
	static {
		// Printed once, when the class is loaded.
		System.out.println("[YCPSlvManager] Intrupt Solver Debug jar");
	}
	/**
	 * The code passed to the most recent fail call, which is empty when fail was called without
	 * one.
	 */
	private String currentFailCode;
	
	

	/**
	 * 
	 * @param oProblem
	 */
	public abstract void solve(YCPSlvProblem oProblem);
	
	
	
	/**
	 * Called when a valid leaf node has been reached. The manager will inform the problem of this event
	 * and will clean up the problem (cleanup() call) so that the problem can come back to a stable state
	 * @param oProblem
	 * @param oTreeNode
	 */
	public void registerValidLeafNode( YCPSlvProblem oProblem, YCPSlvTreeNode oTreeNode ) {
		// Per-solution counters are logged and then reset, so each solution's figures cover only
		// the work since the previous one. The global counters keep running.
		iTotalSolutions++;
		cat.debug("*************************************************************************");
		cat.debug("Solution # :"+iTotalSolutions+" ::: Total Failures :"+iTotalFails+"; Total Choices :"+iTotalSelectionChoices);
		cat.debug("\t\t#Constraints Invoked :"+iTotalConstraintInvocations);
		cat.debug("*************************************************************************");
		iTotalSelectionChoices = 0;
		iTotalConstraintInvocations = 0;
		iTotalFails = 0;
		// The problem's answer is kept as the look-for-more flag, which setLookForMore can also
		// change.
		bLookForMore = oProblem.informOfSolution();
		oProblem.printTree(oRoot);
		// Cleanup runs last, after the tree has been printed from the root.
		oProblem.cleanup( oTreeNode );
	}
	
	
	/**
	 * This method will return the set of constraints registered with this manager.
	 * @return Collection of YCPSlvConstraint objects
	 */
	public Collection getRegisteredConstraints() {
		return registeredConstraints;
	}


	/**
	 * This method will return true if the Manager is in the process of solving a problem. It would be returning false if it is between problems i.e. no problem
	 * is being solved currently 
	 * @return boolean
	 */
	public boolean isSolving() {
		return bSolving;
	}


	/**
	 * Every constraint registered with the problem is pushed, then the pending set is drained. A
	 * YCPSlvFailedException from propagation is logged and swallowed, so the caller learns of it
	 * only through getCurrentFailCode or the failure counters.
	 */
	protected void prepareConstraints(YCPSlvProblem oProblem) {
		cat.beginTimer("iniitalPush");
		Collection constraints = oProblem.getRegisteredConstraints();
		Iterator i = constraints.iterator();
		while ( i.hasNext() ) {
			YCPSlvConstraint oConstraint = (YCPSlvConstraint)i.next();
			oConstraint.push();
		}
		cat.endTimer("iniitalPush");
		cat.beginTimer("iniitalProp");
		try {
			propogateConstraints();
		} catch ( YCPSlvFailedException ex ) {
			cat.debug("Conflicting constraints. It does not have a solution at all");
			return;
		}
		cat.endTimer("iniitalProp");
	}

	public void recordAudit (PropertyChangeEvent ev) {
		// Changes made while rolling back are not audited, because otherwise undoing would record
		// new events into the auditor.
		if ( bResetMode  ) return;
		if ( oAuditor != null ) {
			oAuditor.recordAudit(ev);
		}
	}

	protected void undoLastSelection(YCPSlvTreeNode oLastNode) {
		// Null is ignored. For a node without a variable, such as the root, the rollback still
		// runs.
		if ( oLastNode == null ) return;
		if ( oLastNode.getVariable() != null ) {
			if ( cat.isDebugEnabled() )
				cat.debug("Undoing last selection for :"+oLastNode.getVariable().getName()+"; Assignment was :"+oLastNode.isValidNode());
			if ( oLastNode.getAssignment() != null ) {
				if ( cat.isDebugEnabled() )
					cat.debug("Selected value was :"+oLastNode.getAssignment().toString());
			}
		} else {
			cat.debug("Undoing when variable is null, Root node?");
		}
		// Rolls back the changes recorded in the node's own auditor, not in the manager's auditor.
		YCPSlvAuditor oOldAuditor = oLastNode.getAuditor();
		rollBackChanges(oOldAuditor);
	}
	
	protected void propogateConstraints() {
		if ( cat.isDebugEnabled() )
			cat.debug("Start propogations with "+pendingConstraintSet.size()+" constraints ");
		int count = 0;
		// Takes whichever constraint the HashSet iterator yields first, so the order is
		// unspecified. The constraint is removed only after propogate returns, so it stays pending
		// if propogate throws, and constraints it queues while running are picked up in later
		// rounds.
		while ( pendingConstraintSet.size() > 0 ) {
			count ++;
			Iterator i = pendingConstraintSet.iterator();
			YCPSlvConstraint oConstraint = (YCPSlvConstraint)i.next();
			iTotalConstraintInvocations++;
			iGlobalContraintInvocations++;
			oConstraint.propogate();
			pendingConstraintSet.remove(oConstraint);
		}
		if ( cat.isDebugEnabled() )
			cat.debug("Propogated total of "+count+" constraints ");
	}

	/**
	 * Constraints currently being propagated are not queued, and the set absorbs duplicates.
	 */
	public void addConstraintToPropogationList(YCPSlvConstraint oConstraint) {
		if ( oConstraint.isBeingPropogated() == false )
			pendingConstraintSet.add(oConstraint);
	}

	public void domainChangedNotification(YCPSlvVariable oVariable) {
		// Skipped during rollback so that restoring old domains triggers no propagation.
		if ( bResetMode ) return;
		if ( cat.isDebugEnabled() )
			cat.debug("Variable "+oVariable.getName()+" notified of domain change ");
		int cnt1 = pendingConstraintSet.size();
		Collection constraints = oVariable.getWhenDomainConstraint();
		if ( constraints == null ) return;
		Iterator j = constraints.iterator();
		while ( j.hasNext() ) {
			YCPSlvConstraint oConstraint = (YCPSlvConstraint)j.next();
			// Requires a problem to be set. Constraints not registered with that problem are not
			// queued, even if the variable lists them.
			if ( oConstraint.isBeingPropogated() == false && problem.getRegisteredConstraints().contains(oConstraint)) {
				pendingConstraintSet.add(oConstraint);
			}
		}
		int cnt2 = pendingConstraintSet.size();
		if ( cnt2 != cnt1 ) {
			if ( cat.isDebugEnabled() )
				cat.debug("Pending set has increased from "+cnt1+" to "+cnt2);	
		}
	}


	public void valueAssignedNotification (YCPSlvVariable oVariable ) {
		if ( bResetMode ) return;
		if ( cat.isDebugEnabled() )
			cat.debug("Variable "+oVariable.getName()+" notified of value assignment ");
		// Immediate constraints are told synchronously before anything is queued, and without the
		// registration check that applies to queued constraints.
		Collection immediateConstraints = oVariable.getWhenValueImmediate();
		if (immediateConstraints != null && immediateConstraints.size() > 0) {
			Iterator i = immediateConstraints.iterator();
			while (i.hasNext()) {
				YCPSlvConstraint constr = (YCPSlvConstraint)i.next();
				constr.valueAssignedNotification(oVariable);
			}
		}
		
		int cnt1 = pendingConstraintSet.size();
		Collection constraints = oVariable.getWhenValueConstraint();
		// With no when-value list, the immediate notifications above are the only effect.
		if ( constraints == null ) return;
		Iterator j = constraints.iterator();
		while ( j.hasNext() ) {
			YCPSlvConstraint oConstraint = (YCPSlvConstraint)j.next();
			if ( oConstraint.isBeingPropogated() == false && problem.getRegisteredConstraints().contains(oConstraint)) {
				pendingConstraintSet.add(oConstraint);
			}
		}
		int cnt2 = pendingConstraintSet.size();
		if ( cnt2 != cnt1 ) {
			if ( cat.isDebugEnabled() )
				cat.debug("Pending set has increased from "+cnt1+" to "+cnt2);	
		} 
	}

	private void rollBackChanges( YCPSlvAuditor oAuditor ) {
		if (oAuditor == null )
			return;
		// Reset mode blocks auditing and notifications while old values are restored.
		bResetMode = true;
		List events = oAuditor.getEventList();
		if ( cat.isDebugEnabled() )
			cat.debug("Total "+events.size()+"changes are being rolled back are ");
		// undo recorded changes in reverse order
		while (events.size() > 0) {
			// Events are undone last-first and removed one at a time until the list is empty. A
			// property changed twice therefore ends at its earliest old value: after 5->7 then
			// 7->9, it is restored to 7 and then to 5.
			PropertyChangeEvent event = (PropertyChangeEvent)events.get(events.size()-1);
			((YCPSlvAuditSupport)event.getSource()).resetProperty(event.getPropertyName(),event.getOldValue());
			events.remove(events.size()-1);
		}
		if ( cat.isDebugEnabled() )
			cat.debug("Finished rollback of changes ");
		bResetMode = false;
	}

	public void fail() {
		// Uses an empty code and an empty reason.
		fail("");
	}
	public void fail(String reason) {
		fail("",reason);
	}
	/**
	 * Counts the failure and stores the code before throwing. The exception is unchecked, since
	 * fail declares none, so the stack unwinds to whoever catches YCPSlvFailedException.
	 */
	public void fail(String failCode, String reason) {
		iTotalFails++;
		iGlobalFails++;
		cat.debug("Failure Raised ! Reason - "+reason );
		currentFailCode = failCode;
		YCPSlvFailedException ex = new YCPSlvFailedException(reason);
		throw ex;
	}

	/**
	 * Constraints waiting to be propagated, filled by the notifications and
	 * addConstraintToPropogationList and drained by propogateConstraints.
	 */
	private Set pendingConstraintSet = new HashSet();
	/**
	 * Returned as-is by getRegisteredConstraints, so callers see and can change the live set.
	 */
	private Set registeredConstraints = new HashSet();
	/**
	 * The auditor that recordAudit forwards to; when it is null, changes are not recorded.
	 */
	private YCPSlvAuditor oAuditor = null;


	public boolean inResetMode() {
		return bResetMode;
	}
	public long getCountOfChoicesMade() {
		return iGlobalSelectionChoices;
	}
	public long getCountOfConstraintsInvoked() {
		return iGlobalContraintInvocations;
	}
	public long getCountOfFailures() {
		return iGlobalFails;
	}

	public void setSolving(boolean solving) {
		bSolving = solving;
	}
	public YCPSlvAuditor getAuditor() {
		return oAuditor;
	}
	public void setAuditor(YCPSlvAuditor auditor) {
		oAuditor = auditor;
	}
	public YCPSlvProblem getProblem() {
		return problem;
	}
	public void setProblem(YCPSlvProblem problem) {
		this.problem = problem;
	}


	public String getCurrentFailCode() {
		return currentFailCode;
	}





	public YCPSlvTreeNode getRoot() {
		return oRoot;
	}
	public void setRoot(YCPSlvTreeNode root) {
		oRoot = root;
	}


	/**
	 * The iTotal counters are per solution and are reset in registerValidLeafNode, while the
	 * iGlobal counters run for the manager's lifetime.
	 */
	private int iTotalSolutions = 0;
	private int iTotalFails = 0;
	private int iTotalSelectionChoices = 0;
	private int iTotalConstraintInvocations = 0;
	private long iGlobalFails = 0;
	private long iGlobalSelectionChoices = 0;
	private long iGlobalContraintInvocations = 0;
	private boolean bSolving = false;
	private boolean bResetMode = false;
	private boolean bLookForMore = true;
	private boolean isUpdateMode = false;
	private YCPSlvProblem problem = null;

	/**
	 * Subclasses count a choice here and, separately, in incrementGlobalSelectionChoices.
	 */
	protected void incrementTotalSelectionChoices() {
		iTotalSelectionChoices ++ ;
	}


	protected void incrementGlobalSelectionChoices() {
		iGlobalSelectionChoices++;
		
	}


	public void setLookForMore(boolean lookForMore) {
		bLookForMore = lookForMore;
	}
	/**
	 * Returns the per-solution choice count, which incrementTotalSelectionChoices raises.
	 */
	public long getCountOfChoicesMadeForVariable() {
		return iTotalSelectionChoices;
	}


	/**
	 * A setter despite its name; the overload with no argument reads the flag.
	 */
	public void isUpdateMode(boolean flag) {
		isUpdateMode = flag;
		
	}
	public boolean isUpdateMode() {
		return isUpdateMode;
	}
	public static int preventInfiniteLoop= 1000;

	private YCPSlvTreeNode oRoot = null;
	public long errorTime =0;
}
