package com.pelmevel.ycp.solver;

/**
 * Raised by YCPSlvManager.fail when a constraint finds the current assignments inconsistent. The
 * manager catches it to mark the tree node invalid.
 */
public class YCPSlvFailedException extends RuntimeException {
	public YCPSlvFailedException(String reason) {
		super(reason);
	}
}
