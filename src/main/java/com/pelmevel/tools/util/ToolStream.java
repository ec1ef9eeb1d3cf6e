package com.pelmevel.tools.util;

import java.io.PrintWriter;

/**
 * Writes generated source text, indenting each line by one tab per tab() not yet undone by
 * untab().
 */
public class ToolStream {

	protected PrintWriter writer;
	private int indent = 0;
	private boolean lineStart = true;

	public ToolStream(PrintWriter writer) {
		this.writer = writer;
	}

	public void tab() {
		indent++;
	}

	public void untab() {
		if (indent > 0)
			indent--;
	}

	public void print(String s) {
		if (lineStart) {
			for (int i = 0; i < indent; i++)
				writer.print('\t');
			lineStart = false;
		}
		writer.print(s);
	}

	/** Writes the indentation of a line not yet started. */
	public void print() {
		print("");
	}

	public void println(String s) {
		print(s);
		println();
	}

	public void println() {
		writer.println();
		lineStart = true;
	}

	/** Writes the given number of empty lines. */
	public void println(int lines) {
		for (int i = 0; i < lines; i++)
			println();
	}

	public void flush() {
		writer.flush();
	}

	public void close() {
		writer.close();
	}
}
