/*
 * Solves a constraint problem by depth-first search over a tree of assignment nodes. solve
 * prepares the problem, root node and auditor, then depthFirstBuild asks getNextNode for each
 * successive assignment of a variable and recurses into the next variable until none remain,
 * registering valid leaves. getNextNode undoes the previous sibling, sets the next assignment and
 * propagates constraints, marking the node invalid when that fails. During the search,
 * sendInfoToRecorderToExitOrWriteFile logs a warning when choice counts pass configured limits
 * and, in modes A or E, fails the run once the configured minutes since errorTime have elapsed.
 */
package com.pelmevel.ycp.solver;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

public class YCPSlvManagerDF extends YCPSlvManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPSlvManagerDF.class);

	/**
	 * Choice threshold: compared directly with the per-variable choice count, and multiplied by
	 * the number of variables for the global count.
	 */
	private int leavesForBranch = YFCConfigurator.getInstance().getIntProperty("yfs.solver.leavesForBranch", 1000);
	/**
	 * Mode, compared case-insensitively: "N" turns the interrupt checks off, "A" and "W" add
	 * variable and problem details to the warning, and "A" and "E" fail the run on timeout.
	 */
	private String WarningOrExitOnIntrupt = YFCConfigurator.getInstance().getProperty(
			"yfs.solver.WarningOrExitOnIntrupt", "N");
	/**
	 * Parsed with Double.parseDouble at each check, so a non-numeric value throws there; 0 or a
	 * negative value disables the timeout.
	 */
	private String tIntruptMin = YFCConfigurator.getInstance().getProperty("yfs.solver.IntruptAfterMinutes", "0");
	/**
	 * When true, the check at the top of depthFirstBuild runs only while the manager is not in
	 * update mode.
	 */
	private boolean bIntruptOnlyForRead = YFCConfigurator.getInstance().getBooleanProperty(
			"yfs.solver.IntruptOnlyForRead", true);
	/**
	 * Limits the count-based warning to once per instance; a timeout still logs on every later
	 * check.
	 */
	private boolean warningInvoked = false;

	@Override
	public void solve(YCPSlvProblem oProblem) {

		cat.beginTimer("solver");
		setSolving(true);
		setLookForMore(true);
      
		setProblem(oProblem);

		// Constraints are prepared and variables sorted before the first variable is chosen, so
		// the search order follows the sorted list.
		prepareConstraints(oProblem);
		oProblem.sortVariablesToSolve();
		oProblem.doSolverStartUpActivities();

		setRoot(new YCPSlvTreeNode());
		setAuditor(new YCPSlvAuditor());
		getRoot().setAuditor(getAuditor());
		// Start point for the interrupt timeout measured in sendInfoToRecorderToExitOrWriteFile.
		oProblem.getManager().errorTime = System.currentTimeMillis();
		
		YCPSlvVariable oVariable = oProblem.getNextVariableToSolve(null);

		cat.beginTimer("treebuild");
		// With no variable to solve, the root itself is registered as the only valid leaf.
		if (oVariable == null)
			registerValidLeafNode(oProblem, getRoot());
		else {
			getRoot().setCostKeeper(oVariable.getProblem().getCostKeeper());
			depthFirstBuild(oProblem, oVariable, getRoot());
		}
		cat.endTimer("treebuild");

		cat.beginTimer("undoLast");
		undoLastSelection(getRoot());
		cat.endTimer("undoLast");

		setSolving(false);

		cat.debug("Total choice points: " + getCountOfChoicesMade() + "; Total Constraints invoked: "
				+ getCountOfConstraintsInvoked() + "; Total Failures raised :" + getCountOfFailures());
		cat.endTimer("solver");
	}

	/**
	 * Returns true when at least one child node of oParentNode stays valid, meaning its subtree
	 * reached a valid leaf; loops until getNextNode returns null or preventInfiniteLoop iterations
	 * pass.
	 */
	private boolean depthFirstBuild(YCPSlvProblem oProblem, YCPSlvVariable oVariable, YCPSlvTreeNode oParentNode) {

		YCPSlvTreeNode oLastNode = null;
		YCPSlvVariable oNextVariable = null;
		boolean bValidNodeFound = false;

		if (!WarningOrExitOnIntrupt.equalsIgnoreCase("N")
				&& (bIntruptOnlyForRead == false || (bIntruptOnlyForRead == true && oProblem.getManager()
						.isUpdateMode() == false)))
			sendInfoToRecorderToExitOrWriteFile(oVariable, oParentNode);

		// Counts attempts; if the very first request yields no node, the parent is marked
		// "BranchIncomplete".
		int iCounter = 0;

		do {
			iCounter++;
			oLastNode = getNextNode(oVariable, oParentNode, oLastNode);

			if (oLastNode != null) {
				// The next variable is fetched only for a valid node, and a null result means the
				// node completes every variable, so it is registered as a leaf.
				if (!oLastNode.isValidNode()
						|| (oNextVariable = oProblem.getNextVariableToSolve(oVariable)) == null) {

					if (oLastNode.isValidNode())
						registerValidLeafNode(oProblem, oLastNode);

				} else if (!depthFirstBuild(oProblem, oNextVariable, oLastNode)) {
					// A child whose subtree found no valid leaf is itself made invalid and its
					// reason is passed up.
					oLastNode.setValidNode(false);
					oParentNode.setFailReason(oLastNode.getFailReason());
				}

				if (oLastNode.isValidNode())
					bValidNodeFound = true;

				// Overwritten by each child, so the parent ends with the last child's fail reason.
				oParentNode.setFailReason(oLastNode.getFailReason());
			} else if (iCounter == 1)
				oParentNode.setFailReason("BranchIncomplete");

		} while (oLastNode != null && iCounter < preventInfiniteLoop);

		// oLastNode is null here unless the preventInfiniteLoop limit ended the loop.
		undoLastSelection(oLastNode);

		return bValidNodeFound;
	}

	public YCPSlvTreeNode getNextNode(YCPSlvVariable oVariable, YCPSlvTreeNode oParentNode, YCPSlvTreeNode oLastNode) {
		
		if (cat.isDebugEnabled())
			cat.debug("******* Depth:" + (oParentNode != null ? oParentNode.getLevel() + 2 : 1)
							+ "***************>>>>>>>>>>>> Next Node Request For :" + oVariable.getName());

		cat.beginTimer("next-node");

		cat.beginTimer("undo");
		// The previous sibling's selection is undone first so the new assignment starts from the
		// parent's state.
		undoLastSelection(oLastNode);
		cat.endTimer("undo");

		if (oVariable.isBound()) {
			cat.endTimer("next-node");
			return null;
		}
		
		if(oVariable.getManager().isUpdateMode() == false && WarningOrExitOnIntrupt.equalsIgnoreCase("N") == false)
			sendInfoToRecorderToExitOrWriteFile(oVariable, oParentNode);

		cat.beginTimer("removeLast");
		// The parent's auditor is current while the old assignment is removed; a fresh auditor is
		// then made for the new node.
		setAuditor(oParentNode.getAuditor());
		oVariable.removeLastAssignment(oParentNode, oLastNode);
		cat.endTimer("removeLast");

		if (!oVariable.hasMoreAssignments(oParentNode, oLastNode)) {
			cat.endTimer("next-node");
			return null;
		}

		if (cat.isDebugEnabled())
			cat.debug(">>>>>>>>>>>>>>>Proceeding With Request For :" + oVariable.getName());

		setAuditor(new YCPSlvAuditor());
		YCPSlvTreeNode oNewNode = new YCPSlvTreeNode();

		oNewNode.setVariable(oVariable);
		oNewNode.setAuditor(getAuditor());
		incrementTotalSelectionChoices();
		incrementGlobalSelectionChoices();
		if (cat.isDebugEnabled())
			cat.debug("Total choices so far: " + getCountOfChoicesMade() + " ; Total failures so far :"
					+ getCountOfFailures());

		// Equal only on exact multiples: 2000 gives 2.0 and 2.0, while 2500 gives 2.5 and 2.0.
		double x = getCountOfChoicesMade() / 1000.0;
		double y = (int) getCountOfChoicesMade() / 1000;

		if (x == y) // prints tree after every 1000 loops
			getProblem().printTree(getRoot());

		try {

			cat.beginTimer("selectNext");
			// If setting the assignment or propagation throws YCPSlvFailedException, the node is
			// marked invalid with the current fail code but is still added to the parent.
			Object oAssignment = oVariable.setAssignment(oParentNode, oLastNode);
			oNewNode.setAssignment(oAssignment);

			oVariable.setCurrentAssignedNode(oNewNode);
			cat.endTimer("selectNext");

			cat.beginTimer("propogateC");
			propogateConstraints();
			cat.endTimer("propogateC");

			oNewNode.setCostKeeper(oVariable.getProblem().getCostKeeper());

			if (oNewNode.getCostKeeper() == null)
				oVariable.getProblem().setCostKeeperInNode(oNewNode);

		} catch (YCPSlvFailedException ex) {
			oNewNode.setValidNode(false);
			oNewNode.setFailReason(getCurrentFailCode());
		}

		oParentNode.addChild(oNewNode);

		if (cat.isDebugEnabled())
			cat.debug("Finished Request For :" + oVariable.getName() + "; Assignment was :" + oNewNode.isValidNode());

		if (oNewNode.getCostKeeper() != null && cat.isDebugEnabled() )
			cat.debug(" Cost so far of the solution is :" + oNewNode.getCostKeeper().toString());
		if (oNewNode.getAssignment() != null && cat.isDebugEnabled() )
			cat.debug("Selected value was :" + oNewNode.getAssignment().toString());

		cat.endTimer("next-node");

		return oNewNode;
	}
	
	public void sendInfoToRecorderToExitOrWriteFile(YCPSlvVariable oVariable , YCPSlvTreeNode oParentNode){
		// Minutes to milliseconds: 1.5 gives 1.5 * 60 * 1000 = 90000 ms since errorTime.
		Double exitTime = Double.parseDouble(tIntruptMin); // Set in minutes, ofcourse.
		boolean timeToExit = Double.compare(exitTime, 0.0) > 0 && 
			System.currentTimeMillis() - oVariable.getManager().errorTime > (long)(exitTime*60. * 1000.);
		
		// Example: 10 variables with the default limit of 1000 warns once global choices pass
		// 10000.
		boolean loopToWarn = getCountOfChoicesMadeForVariable() > leavesForBranch || 
			getCountOfChoicesMade() > oVariable.getProblem().getVariablesToSolve().size() * leavesForBranch;
		
		if(timeToExit || (!warningInvoked && loopToWarn)){
			logdebug("Warning timeToExit:" + timeToExit+ " -- loopToWarn:" + loopToWarn + " >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			logdebug( " Parent Node Level: " + oParentNode.getLevel() + " Current Line Selected Assignments " + getCountOfChoicesMadeForVariable() );		
			logdebug(" Global Selection: " + getCountOfChoicesMade()
							+ " Size of problem " + oVariable.getProblem().getVariablesToSolve().size() );
			logdebug( " YCPSlvManagerDF Parent Node Assignment " + oParentNode.getAssignment() );
			if(WarningOrExitOnIntrupt.equalsIgnoreCase("A") || WarningOrExitOnIntrupt.equalsIgnoreCase("W")){
				logdebug( " YCPSlvManagerDF oVariable " + oVariable.toString() );
				logdebug( " YCPSlvManagerDF Solver Problem " + oVariable.getProblem().getVariablesToSolve());
			}
			logdebug("Warning <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>");

			warningInvoked = true;
		}
		
		// Only modes A and E stop the run, and only on timeout; W just logs.
		if (WarningOrExitOnIntrupt.equalsIgnoreCase("A") || WarningOrExitOnIntrupt.equalsIgnoreCase("E")) {
			if(timeToExit)
				oVariable.getManager().fail("Intrupt Solver Run at depthFirstBuild. " +
						"Time exceeds configured " + tIntruptMin + " minutes ");
		}
	}
	
	/**
	 * Despite the name, logs at warn level.
	 */
	private void logdebug(String message){
		cat.warn(message);
	}

}
