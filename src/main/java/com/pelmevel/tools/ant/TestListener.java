package com.pelmevel.tools.ant;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;

/**
 * Listener the Build task adds to its project: reports each test build file and target as it
 * starts, and whether it passed or failed.
 */
public class TestListener implements BuildListener {

	public void buildStarted(BuildEvent event) {
	}

	public void buildFinished(BuildEvent event) {
		report("Build", event.getProject().getName(), event);
	}

	public void targetStarted(BuildEvent event) {
		System.out.println("Test target " + event.getTarget().getName() + " started");
	}

	public void targetFinished(BuildEvent event) {
		report("Test target", event.getTarget().getName(), event);
	}

	public void taskStarted(BuildEvent event) {
	}

	public void taskFinished(BuildEvent event) {
	}

	public void messageLogged(BuildEvent event) {
	}

	private static void report(String what, String name, BuildEvent event) {
		if (event.getException() == null) {
			System.out.println(what + " " + name + " passed");
		} else {
			System.out.println(what + " " + name + " FAILED: " + event.getException().getMessage());
		}
	}
}
