/*
 * Runs a set of Ant build files as tests, one child Ant call per file, and records each outcome in
 * an XML results tree and a text summary. execute gathers files from the nested filesets into a
 * queue. It then drains the queue on the calling thread or on several worker threads, each of
 * which pulls files through getNextTask inside emptyQueue. Every finished run goes through
 * BuildStatus.recordStatus, which updates the pass and fail counters, a Test element and a
 * per-directory Summary tree. The tree, the counters and the status object are static, so they add
 * up across every Build task run in the same JVM; at the end execute adds totals and writes the
 * tree to the output file.
 */
package com.pelmevel.tools.ant.taskdefs;

import com.pelmevel.tools.ant.TestListener;
import com.pelmevel.tools.ant.TestingContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Ant;
import org.apache.tools.ant.types.FileSet;

/**
 * Building Testcases through a top level Ant build File
 */
public class Build extends Task {
	/**
	 * Root of the results document that every Build instance in the JVM writes into; execute
	 * serializes it after each run.
	 */
	private static YFCDocument testsNode = YFCDocument.createDocument("Tests");
	private static YFCElement testsElem = testsNode.getDocumentElement();

	/**
	 * FileSets added by Ant for each nested fileset element; execute expands each one in the order
	 * it was added.
	 */
	private List filesets = new LinkedList();

	public void addFileset(FileSet fs) {
		filesets.add(fs);
	}

	private boolean inheritAll = true;

	public void setInheritAll(boolean b) {
		inheritAll = b;
	}

	private boolean inheritRefs = true;

	public void setInheritRefs(boolean b) {
		inheritRefs = b;
	}

	private boolean failonerror = false;

	public void setFailonerror(boolean b) {
		failonerror = b;
	}

	/**
	 * File name, relative to a fileset's base directory, from which to resume; sorted names that
	 * compare below it are skipped.
	 */
	private String restartfrom = null;

	public void setRestartfrom(String restart) {
		restartfrom = restart;
	}

	/**
	 * Written as a buildnumber attribute on the root only when nonzero and at least one test was
	 * counted.
	 */
	private int buildnumber = 0;

	public void setBuildnumber(int bno) {
		buildnumber = bno;
	}

	private String xmloutfile = "testResults.xml";
	/**
	 * Counters shared by all instances and only changed inside the synchronized recordStatus;
	 * getNumFailures and getNumPasses read them.
	 */
	private static int fail;
	private static int pass;

	public void setXmloutfile(String xof) {
		System.out.println("Inside setXmloutfile: " + xof);
		xmloutfile = xof;
	}

	private static String nl = System.getProperty("line.separator");

	/**
	 * Stores status of the tests being executed
	 * 
	 */
	public static class BuildStatus {

		/**
		 * Text summary that gets the stack trace of each failure; passes add nothing here.
		 */
		StringBuffer status = new StringBuffer("Build Summary:").append(nl)
				.append(nl);

		/**
		 * Synchronized on the single shared status instance, so worker threads append Test
		 * elements and bump counters one at a time. A Test child is appended on every call, but a
		 * file named testsuite.xml gets no dir, name or Time attributes and, when it succeeds, is
		 * neither counted nor added to the Summary tree.
		 */
		public synchronized void recordStatus(Ant ant, BuildException exception,
				File buildfile, long time) {
			YFCElement testElem = testsElem.createChild("Test");
			String testDir = buildfile.getParentFile().getName().toString();
			String testName = buildfile.getName().toString();
			if (!testName.equals("testsuite.xml")) {
				testElem.setAttribute("dir", testDir);
				testElem.setAttribute("name", testName);
				testElem.setAttribute("Time", time);
			}
			if (exception != null) {
				fail++;
				// Reports the deepest BuildException in the cause chain rather than the wrapper
				// thrown by the child Ant call.
				BuildException be = getRootBuildException(exception);
				StringWriter sw = new StringWriter();
				be.printStackTrace(new PrintWriter(sw));
				status.append("ERROR: ").append(sw.toString()).append(nl)
						.append(nl);
				testElem.setAttribute("result", "Failure");
				if (be.getException() != null) {
					String exceptionValue = be.getException().getMessage();

					// When the wrapped exception's message is an XML document, its root's Error
					// child supplies errorCode and errorDescription; other messages are stored
					// only as exceptionValue.
					if (!YFCObject.isVoid(exceptionValue)
							&& exceptionValue
									.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") > -1) {
						YFCElement errorElem = YFCDocument
								.getDocumentFor(exceptionValue)
								.getDocumentElement().getChildElement("Error");
						if (!YFCObject.isVoid(errorElem)) {
							testElem.setAttribute("errorCode", errorElem
									.getAttribute("ErrorCode"));
							testElem.setAttribute("errorDescription", errorElem
									.getAttribute("ErrorDescription"));
						}
					}
					testElem.setAttribute("exceptionValue", exceptionValue);
					testElem.setAttribute("errorLocation", be.getLocation()
							.toString());
				} else {
					testElem.setAttribute("exceptionValue", be.toString());
					testElem.setAttribute("errorLocation", be.getLocation()
							.toString());
				}
				updateSummaryTree(buildfile, false);
			} else if (!testName.equals("testsuite.xml")) {
				pass++;
				// Tests in these directories are counted as passes but labelled for manual
				// checking instead of Success.
				if (testDir.equals("Console") || testDir.equals("RF")
						|| testDir.equals("labels")
						|| testDir.equals("printDocumentSet")) {
					testElem.setAttribute("result", "Manual Check Required");
				} else {
					testElem.setAttribute("result", "Success");
				}
				updateSummaryTree(buildfile, true);
			}
		}

		/**
		 * Walks the file's absolute path and, for each directory after the first component named
		 * tests up to the file name, finds or creates a nested TestModuleGroup and updates its
		 * counts. For example, .../tests/orders/create/t1.xml updates Summary/orders and then
		 * Summary/orders/create. If no path component is named tests, nothing is updated.
		 */
		private void updateSummaryTree(File buildfile, boolean bSucceded) {
			YFCElement summaryElm = testsElem.getChildElement("Summary", true);
			String testName = buildfile.getName().toString();
			boolean start = false;
			StringTokenizer st = new StringTokenizer(buildfile
					.getAbsolutePath(), File.separator);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if ("tests".equals(token)) {
					start = true;
					continue;
				} else if (!start) {
					continue;
				} else if (testName.equals(token)) {
					break;
				}
				YFCElement aElm = getChildElementWithToken(summaryElm, token);
				updatedSummaryElement(aElm, bSucceded);
				summaryElm = aElm;
			}
		}

		/**
		 * Linear search by Name among the current node's children; a missing group is created, so
		 * the same directory always maps to one element.
		 */
		private YFCElement getChildElementWithToken(YFCElement summaryElm,
				String token) {
			Iterator i = summaryElm.getChildren();
			while (i.hasNext()) {
				YFCElement aElm = (YFCElement) i.next();
				if (aElm != null) {
					if (aElm.getAttribute("Name").equals(token)) {
						return aElm;
					}
				}
			}
			YFCElement aElm = summaryElm.createChild("TestModuleGroup");
			aElm.setAttribute("Name", token);
			return aElm;
		}

		private void updatedSummaryElement(YFCElement aElm, boolean bSucceded) {
			// Total is bumped on every call, so the ratios below use the new count: total 3 and
			// pass 2, then a success, gives total 4, pass 3 and percentPass formatted as 75.00% by
			// the percent formatter.
			int ltotal = aElm.getIntAttribute("total") + 1;
			int lpass = aElm.getIntAttribute("pass");
			int lfail = aElm.getIntAttribute("fail");
			if (bSucceded) {
				lpass++;
			} else {
				lfail++;
			}
			float lpercentPass = 0;
			float lpercentFail = 0;
			if (ltotal != 0) {
				lpercentPass = (float) lpass / ltotal;
				lpercentFail = (float) lfail / ltotal;
			}
			NumberFormat nf = NumberFormat.getPercentInstance();
			nf.setMinimumFractionDigits(2);
			aElm.setAttribute("total", ltotal);
			aElm.setAttribute("pass", lpass);
			aElm.setAttribute("fail", lfail);
			aElm.setAttribute("percentPass", nf.format(lpercentPass));
			aElm.setAttribute("percentFail", nf.format(lpercentFail));

		}

		public String summarize() {
			return status.toString();
		}

		/**
		 * Return the initial exception that caused the failure
		 * 
		 * @param e
		 * @return the initial exception that caused the failure
		 */
		public BuildException getRootBuildException(BuildException e) {
			// Follows getCause while it is a BuildException and returns the last one reached; for
			// A caused by B caused by an IOException it returns B, and it returns e itself when
			// its cause is null or not a BuildException.
			BuildException be;
			Throwable t = e.getCause();
			if (t == null || (!(t instanceof BuildException)))
				return e;
			be = (BuildException) t;
			while (t instanceof BuildException) {
				be = (BuildException) t;
				t = be.getCause();
			}
			return be;
		}
	}

	public static BuildStatus status = new BuildStatus();

	/**
	 * Registered on the project at the start of every execute, so it sees the events of each child
	 * Ant build.
	 */
	public static BuildListener listener = new TestListener();

	public static int getNumFailures() {
		return fail;
	}

	public static int getNumPasses() {
		return pass;
	}

	public static void log() {
		System.out.println("-------------------------------------------");
		System.out.println(status.summarize());
		System.out.println("#Failures: " + Build.getNumFailures());
		System.out.println("-------------------------------------------");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		// Each included file becomes one queued test; names are sorted as strings so a run order,
		// and restartfrom, are repeatable.
		getProject().addBuildListener(listener);
		Iterator it = filesets.iterator();
		while (it.hasNext()) {
			FileSet fs = (FileSet) it.next();
			DirectoryScanner ds = fs.getDirectoryScanner(getProject());
			File basedir = ds.getBasedir();
			String[] files = ds.getIncludedFiles();
			// sorting file names in ascending order
			Arrays.sort(files);
			int i = 0;
			if ((restartfrom != null) && (restartfrom.length() > 0)
					&& (files.length > 0)) {
				log("Restart From:" + restartfrom, Project.MSG_DEBUG);
				// Example: sorted files a/t.xml, c/t.xml and e/t.xml with restartfrom c skip only
				// a/t.xml, because a/t.xml compares below c while c/t.xml does not.
				while ((i < files.length) && (files[i].compareTo(restartfrom) < 0)) {
					log("Skipping File[" + i + "]=" + files[i],
							Project.MSG_DEBUG);
					i++;
				}
			}
			while (i < files.length) {
				q.add(new File(basedir, files[i]));
				i++;
			}
		}
		log("QLength = " + q.size(), Project.MSG_DEBUG);
		// With more than one thread every worker competes for the same queue, and execute blocks
		// in join until all have finished before reading the counters.
		if (getThreadcount() > 1) {
			Thread[] th = new Thread[getThreadcount()];
			int i;
			for (i = 0; i < th.length; i++) {
				th[i] = new Thread(new BuildWorker());
				th[i].setDaemon(true);
				th[i].start();
			}
			for (i = 0; i < th.length; i++) {
				try {
					th[i].join();
				} catch (Exception e) {
					log("Exception occured." + e.getMessage());
				}
			}
			// Only one failure is kept; if several workers fail, whichever wrote last is rethrown.
			if (workerFailure != null) {
				throw workerFailure;
			}
		} else {
			emptyQueue();
		}
		// Totals come from the static counters, so they include every test recorded in this JVM,
		// not only this task's queue.
		long total = getNumPasses() + getNumFailures();
		if (total != 0) {
			float percentPass = (float) getNumPasses() / total;
			float percentFail = (float) getNumFailures() / total;
			NumberFormat nf = NumberFormat.getPercentInstance();
			nf.setMinimumFractionDigits(2);
			testsElem.setAttribute("total", total);
			testsElem.setAttribute("pass", getNumPasses());
			testsElem.setAttribute("fail", getNumFailures());
			testsElem.setAttribute("percentPass", nf.format(percentPass));
			testsElem.setAttribute("percentFail", nf.format(percentFail));
			if (buildnumber != 0) {
				testsElem.setAttribute("buildnumber", buildnumber);
			}
		}
		try {
			System.out.println("XML output file is: " + xmloutfile);
			// The file is overwritten; a write failure is only printed and does not fail the task.
			FileWriter fw = new FileWriter(xmloutfile);
			try {
				testsNode.serialize(fw);
			} finally {
				fw.close();
			}
		} catch (IOException ioe) {
			System.out.println("IOException: " + ioe);
		}
	}

	/**
	 * Number of worker threads and the queue of build files to execute
	 */
	private int threadcount = 1;
	/**
	 * FIFO queue of build Files filled by execute and emptied by getNextTask.
	 */
	private Vector q = new Vector();
	/**
	 * Set by a worker thread and read by execute after join; volatile makes the write visible to
	 * that thread.
	 */
	private volatile BuildException workerFailure;

	/**
	 * Returns the next build file from the queue, or null when it is empty
	 * 
	 * @return
	 */
	private synchronized Object getNextTask() {
		// Removing the head under the queue lock hands each file to exactly one caller; null tells
		// emptyQueue to stop.
		synchronized (q) {
			if (q.size() > 0)
				return q.remove(0);
		}
		return null;
	}

	public int getThreadcount() {
		return threadcount;
	}

	public void setThreadcount(int threadcount) {
		this.threadcount = threadcount;
	}

	/**
	 * Executes all the builds in the queue
	 */
	public void emptyQueue() {
		File buildfile = (File) getNextTask();
		while (buildfile != null) {
			// A fresh ant task per file runs that file with its own directory as the base
			// directory.
			Ant ant = (Ant) getProject().createTask("ant");
			log(
					"\n\n**************************************************************************\n");
			String startTime = new java.util.Date(System.currentTimeMillis())
					.toString();
			if (buildfile.getName().equals("testsuite.xml")) {
				log("Begin test suite: " + buildfile.getAbsolutePath()
						+ " at: " + startTime);
			} else {
				log("Begin test case: " + buildfile.getAbsolutePath() + " at: "
						+ startTime);
			}
			ant.setDir(buildfile.getParentFile());
			ant.setAntfile(buildfile.getName());
			ant.setInheritRefs(inheritRefs);
			ant.setInheritAll(inheritAll);
			long start = 0;
			long end = 0;
			try {
				start = System.currentTimeMillis();
				ant.execute();
				end = System.currentTimeMillis();
				status.recordStatus(ant, null, buildfile, (end - start));
			} catch (BuildException e) {
				end = System.currentTimeMillis();
				// With failonerror the exception ends this loop, and in a worker it ends that
				// worker while the others keep going; otherwise the failure is recorded and the
				// next file runs.
				if (failonerror) {
					throw e;
				} else {
					status.recordStatus(ant, e, buildfile, (end - start));
				}
			} finally {
				// Log the end time of the test case or suite.
				if (!buildfile.getName().equals("testsuite.xml")) {
					log("End test case at: "
							+ new java.util.Date(System.currentTimeMillis())
									.toString());
				} else {
					log("End test suite at: "
							+ new java.util.Date(System.currentTimeMillis())
									.toString());
				}

				// Roll back the testing context used by this build file.
				try {
					log("Perform rollback for :" + buildfile.getName(),Project.MSG_VERBOSE);
					// The rollback runs after every file whether it passed or failed; an exception
					// here replaces any exception already leaving the try block.
					TestingContext.getInstance("yantra", buildfile.getName())
							.rollback();
				} catch (SQLException se) {
					throw new BuildException(se.getMessage(), se,
							getLocation());
				} catch (Exception e) {
					throw new BuildException(e.getMessage(), e, getLocation());
				}
			}
			buildfile = (File) getNextTask();
		}
	}

	/**
	 * Builtin Worker class
	 * 
	 */
	public class BuildWorker implements Runnable {
		public void run() {
			try {
				// Any BuildException thrown while draining the queue is stored for execute to
				// rethrow after join, rather than dying with the thread.
				emptyQueue();
			} catch (BuildException e) {
				workerFailure = e;
			} finally {
				// Close the worker thread's testing context.
				TestingContext.getInstance("yantra", "WorkerThread").close();
			}
		}
	}

}
