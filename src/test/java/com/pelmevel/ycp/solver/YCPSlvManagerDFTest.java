/*
 * Builds all-different problems over Integer domains and solves them with the depth-first manager,
 * recording each solution the manager reports through informOfSolution. One test checks that three
 * variables over {1, 2, 3} yield every permutation exactly once, and that every variable is
 * unbound with its full domain back after the search. The other checks that three variables over
 * two values yield no solution and count failures.
 */
package com.pelmevel.ycp.solver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Solves small all-different problems depth first through YCPSlvManagerDF.
 */
public class YCPSlvManagerDFTest {

	/** Collects each solution as the list of the variables' values. */
	static class Problem extends YCPSlvProblem {
		/**
		 * One entry per reported solution, in the order the manager reports them.
		 */
		List<List<Object>> solutions = new ArrayList<>();

		Problem(YCPSlvManager manager) {
			super(manager);
		}

		@Override
		public boolean informOfSolution() {
			List<Object> s = new ArrayList<>();
			for (Object v : getVariablesToSolve())
				s.add(((YCPSlvVariable) v).getValue());
			solutions.add(s);
			return true;
		}
	}

	/** An assigned value is removed from the domains of the other variables. */
	static class AllDifferent extends YCPSlvConstraint {
		final List<YCPSlvVariable> vars;

		AllDifferent(YCPSlvProblem problem, YCPSlvVariable... vars) {
			super(problem);
			// Adds this constraint to each variable's when-value list, so every variable of the
			// problem is covered by it.
			this.vars = Arrays.asList(vars);
			for (YCPSlvVariable v : vars)
				v.getWhenValueConstraint().add(this);
		}

		@Override
		protected void doPropogate() {
			for (YCPSlvVariable v : vars)
				if (v.isBound())
					for (YCPSlvVariable w : vars)
						if (w != v) {
							// Two bound variables with the same value fail the branch. Otherwise a
							// bound value is removed from every other variable, e.g. v0 = 1 leaves
							// v1 and v2 with {2, 3}.
							if (w.isBound() && w.getValue().equals(v.getValue()))
								getManager().fail("same value");
							w.removeValue(v.getValue());
						}
		}
	}

	private static Problem allDifferent(int variables, Integer... domain) {
		Problem p = new Problem(new YCPSlvManagerDF());
		YCPSlvVariable[] vars = new YCPSlvVariable[variables];
		for (int i = 0; i < variables; i++)
			vars[i] = new YCPSlvVariable(p, "v" + i, Arrays.asList(domain));
		new AllDifferent(p, vars);
		return p;
	}

	@Test
	void findsEveryPermutationAndRestoresTheDomains() {
		// Three variables over three values give 3 * 2 * 1 = 6 all-different assignments.
		Problem p = allDifferent(3, 1, 2, 3);
		p.getManager().solve(p);

		assertEquals(6, p.solutions.size());
		// A set as large as the list shows that no solution was reported twice.
		assertEquals(6, new HashSet<>(p.solutions).size());
		for (List<Object> s : p.solutions)
			assertEquals(Set.of(1, 2, 3), new HashSet<>(s));
		assertFalse(p.getManager().isSolving());
		for (Object v : p.getVariablesToSolve()) {
			assertFalse(((YCPSlvVariable) v).isBound());
			// The domains must come back as [1, 2, 3] in their original order, not just as the
			// same values.
			assertEquals(Arrays.asList(1, 2, 3), ((YCPSlvVariable) v).getDomain());
		}
	}

	@Test
	void unsatisfiableProblemFailsEveryBranch() {
		// Three variables over two values cannot all differ, so every branch must end in a
		// failure.
		Problem p = allDifferent(3, 1, 2);
		p.getManager().solve(p);

		assertTrue(p.solutions.isEmpty());
		assertTrue(p.getManager().getCountOfFailures() > 0);
		// Holds when the root is invalid or none of its children is valid.
		assertFalse(p.getManager().getRoot().isValidNode() && p.getManager().getRoot().getChildren().stream()
				.anyMatch(n -> ((YCPSlvTreeNode) n).isValidNode()));
	}
}
