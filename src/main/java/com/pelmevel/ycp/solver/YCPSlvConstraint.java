package com.pelmevel.ycp.solver;

/**
 * A constraint of a solver problem. It registers itself with the problem; the manager queues it when a
 * variable it watches changes and calls propogate, which checks or narrows the variables and calls
 * getManager().fail(...) when they cannot be satisfied.
 */
public abstract class YCPSlvConstraint {
	private YCPSlvProblem problem;
	private boolean beingPropogated = false;

	protected YCPSlvConstraint(YCPSlvProblem problem) {
		this.problem = problem;
		problem.registerConstraint(this);
	}

	public YCPSlvProblem getProblem() {
		return problem;
	}
	public YCPSlvManager getManager() {
		return problem.getManager();
	}

	/** Queues this constraint for the first propagation. */
	public void push() {
		getManager().addConstraintToPropogationList(this);
	}

	public boolean isBeingPropogated() {
		return beingPropogated;
	}

	public void propogate() {
		beingPropogated = true;
		try {
			doPropogate();
		} finally {
			beingPropogated = false;
		}
	}

	/** Called at once when a variable this constraint watches immediately is assigned. */
	public void valueAssignedNotification(YCPSlvVariable oVariable) {
		propogate();
	}

	protected abstract void doPropogate();
}
