package com.pelmevel.ycp.solver;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A problem for the solver: its variables, in the order they are solved, and its constraints. The
 * manager calls informOfSolution for every valid leaf; subclasses read the variables' values there.
 */
public abstract class YCPSlvProblem {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPSlvProblem.class);
	private YCPSlvManager manager;
	private List variablesToSolve = new ArrayList();
	private Set registeredConstraints = new LinkedHashSet();
	private Object costKeeper = null;

	public YCPSlvProblem(YCPSlvManager manager) {
		this.manager = manager;
	}

	public YCPSlvManager getManager() {
		return manager;
	}

	public void addVariable(YCPSlvVariable oVariable) {
		variablesToSolve.add(oVariable);
	}
	public List getVariablesToSolve() {
		return variablesToSolve;
	}

	public void registerConstraint(YCPSlvConstraint oConstraint) {
		registeredConstraints.add(oConstraint);
	}
	public Collection getRegisteredConstraints() {
		return registeredConstraints;
	}

	/**
	 * Called when a valid leaf is reached, with all variables assigned.
	 * @return true to look for more solutions
	 */
	public abstract boolean informOfSolution();

	/**
	 * Variables with fewer values left are solved first; ties keep their order.
	 */
	public void sortVariablesToSolve() {
		variablesToSolve.sort(Comparator.comparingInt(v -> ((YCPSlvVariable) v).getDomain().size()));
	}

	/** Hook run once before the tree is built. */
	public void doSolverStartUpActivities() {
	}

	/** Hook run after a solution has been reported. */
	public void cleanup(YCPSlvTreeNode oTreeNode) {
	}

	/**
	 * @return the variable solved after oPrevious, the first one for null, or null after the last
	 */
	public YCPSlvVariable getNextVariableToSolve(YCPSlvVariable oPrevious) {
		int next = oPrevious == null ? 0 : variablesToSolve.indexOf(oPrevious) + 1;
		return next < variablesToSolve.size() ? (YCPSlvVariable) variablesToSolve.get(next) : null;
	}

	public Object getCostKeeper() {
		return costKeeper;
	}
	public void setCostKeeper(Object costKeeper) {
		this.costKeeper = costKeeper;
	}
	public void setCostKeeperInNode(YCPSlvTreeNode oNode) {
		oNode.setCostKeeper(costKeeper);
	}

	public void printTree(YCPSlvTreeNode oRoot) {
		if (oRoot == null || !cat.isDebugEnabled())
			return;
		StringBuffer sb = new StringBuffer();
		appendNode(sb, oRoot);
		cat.debug(sb.toString());
	}

	private void appendNode(StringBuffer sb, YCPSlvTreeNode oNode) {
		for (int i = 0; i < oNode.getLevel(); i++)
			sb.append("  ");
		sb.append(oNode).append('\n');
		for (Iterator i = oNode.getChildren().iterator(); i.hasNext();)
			appendNode(sb, (YCPSlvTreeNode) i.next());
	}
}
