package com.pelmevel.tools.ydk.util;

import com.pelmevel.yfc.util.YFCException;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * This class is a wrapper for the java.io.PrintWriter class, which does some extra work in terms of tracking indentation
 * and writing the indentation if it was requested after a println statement.
 *
 */

public class YDKWriter {
	PrintWriter pr = null;
	/**
	 * Current indent, one tab character per tab() call.
	 */
	StringBuffer sbuf = new StringBuffer();
	private YDKWriter(){}
	public YDKWriter(PrintWriter p) {
		this.pr = p;
	}
	public YDKWriter(String fileName,boolean append) {
		try {
			// Later write errors are not thrown; PrintWriter only records them for checkError.
			this.pr = new PrintWriter(new FileWriter(fileName,append));
		}catch(Exception ex) {
			throw new YFCException(ex);
		}
	}
	/**
	 * Called when the indent is to be increased by 1 tab
	 *
	 */
	public void tab() {
		this.sbuf.append('\t');
	}
	/**
	 * Called when the indent is to be reset by 1 tab previous indentation
	 *
	 */
	public void untab() {
		// Each untab must follow a tab; on an empty indent deleteCharAt throws
		// StringIndexOutOfBoundsException.
		this.sbuf.deleteCharAt(sbuf.length()-1);
	}
	/**
	 * Writes the string passed in followed by a newline
	 * @param aString
	 */
	public void println(String aString) {
		// Indent precedes every line, so println() writes the indent then a line break.
		this.pr.print(sbuf.toString());
		this.pr.println(aString);
	}
	/**
	 * Writes a newline
	 *
	 */
	public void println() {
		this.println("");
	}
	/**
	 * Writes the string passed in without any newline
	 * @param s
	 */
	public void print(String s) {
		// Writes no indent; use printWithTabs at the start of a line.
		this.pr.print(s);
	}
	/**
	 * Writes the string passed in after writing the tabs for the current indentation
	 * @param s
	 */
	public void printWithTabs(String s) {
		this.pr.print(sbuf.toString());
		this.pr.print(s);
	}
	/**
	 * flushes the buffer
	 *
	 */
	public void flush() {
		this.pr.flush();
	}
	/**
	 * closes the writer, and it's underlying resources
	 *
	 */
	public void close(){
		this.pr.close();
	}
}
