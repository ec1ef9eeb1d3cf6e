package com.pelmevel.ycp.solver;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A variable of a solver problem with a finite domain of values. The solver assigns it the first value
 * left in its domain; a value that was tried is removed from the domain before the next one is chosen.
 * Every change of the domain or the value is recorded with the manager, so that backtracking undoes it,
 * and the constraints registered on the variable are queued for propagation.
 */
public class YCPSlvVariable implements YCPSlvAuditSupport {
	private YCPSlvProblem problem;
	private String name;
	private List domain;
	private Object value = null;
	private YCPSlvTreeNode currentAssignedNode = null;
	private Collection whenDomainConstraint = new ArrayList();
	private Collection whenValueConstraint = new ArrayList();
	private Collection whenValueImmediate = new ArrayList();

	public YCPSlvVariable(YCPSlvProblem problem, String name, Collection domain) {
		this.problem = problem;
		this.name = name;
		this.domain = Collections.unmodifiableList(new ArrayList(domain));
		problem.addVariable(this);
	}

	public String getName() {
		return name;
	}
	public YCPSlvProblem getProblem() {
		return problem;
	}
	public YCPSlvManager getManager() {
		return problem.getManager();
	}
	public List getDomain() {
		return domain;
	}
	public Object getValue() {
		return value;
	}
	public boolean isBound() {
		return value != null;
	}

	/** Constraints queued when the domain of this variable shrinks. */
	public Collection getWhenDomainConstraint() {
		return whenDomainConstraint;
	}
	/** Constraints queued when this variable is assigned. */
	public Collection getWhenValueConstraint() {
		return whenValueConstraint;
	}
	/** Constraints told at once when this variable is assigned. */
	public Collection getWhenValueImmediate() {
		return whenValueImmediate;
	}

	/**
	 * Removes a value from the domain; an empty domain fails the current branch.
	 */
	public void removeValue(Object oValue) {
		if (!domain.contains(oValue))
			return;
		List newDomain = new ArrayList(domain);
		newDomain.remove(oValue);
		setDomain(newDomain);
		if (newDomain.isEmpty())
			getManager().fail("Domain of " + name + " is empty");
	}

	/**
	 * The value tried in the last child of the parent node is no longer a choice under that parent.
	 */
	public void removeLastAssignment(YCPSlvTreeNode oParentNode, YCPSlvTreeNode oLastNode) {
		if (oLastNode == null || oLastNode.getAssignment() == null || !domain.contains(oLastNode.getAssignment()))
			return;
		List newDomain = new ArrayList(domain);
		newDomain.remove(oLastNode.getAssignment());
		setDomain(newDomain);
	}

	public boolean hasMoreAssignments(YCPSlvTreeNode oParentNode, YCPSlvTreeNode oLastNode) {
		return !domain.isEmpty();
	}

	/**
	 * Assigns the first value left in the domain and returns it.
	 */
	public Object setAssignment(YCPSlvTreeNode oParentNode, YCPSlvTreeNode oLastNode) {
		Object oValue = domain.get(0);
		Object oldValue = value;
		value = oValue;
		getManager().recordAudit(new PropertyChangeEvent(this, "value", oldValue, oValue));
		getManager().valueAssignedNotification(this);
		if (domain.size() > 1)
			setDomain(Collections.singletonList(oValue));
		return oValue;
	}

	public void setCurrentAssignedNode(YCPSlvTreeNode node) {
		currentAssignedNode = node;
	}
	public YCPSlvTreeNode getCurrentAssignedNode() {
		return currentAssignedNode;
	}

	private void setDomain(List newDomain) {
		List oldDomain = domain;
		domain = Collections.unmodifiableList(newDomain);
		getManager().recordAudit(new PropertyChangeEvent(this, "domain", oldDomain, domain));
		getManager().domainChangedNotification(this);
	}

	public void resetProperty(String propertyName, Object oldValue) {
		if ("domain".equals(propertyName))
			domain = (List) oldValue;
		else if ("value".equals(propertyName))
			value = oldValue;
	}

	public String toString() {
		return name + (isBound() ? "=" + value : " in " + domain);
	}
}
