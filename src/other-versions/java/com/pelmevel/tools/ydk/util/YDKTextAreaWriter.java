/*
 * A Writer that appends each written chunk to a JTextPane as HTML. The constructor switches the
 * pane to text/html, makes it read-only and clears it. write inserts each chunk at the document's
 * current length through the editor kit, so text appears in write order. flush and close have no
 * work to do.
 */
package com.pelmevel.tools.ydk.util;

import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;

/**
 * Writer that appends the written text as HTML to a JTextPane
 */

public class YDKTextAreaWriter extends Writer {
	private JTextPane jtxt = null;
	Element root = null;
	private Position endPos = null;
	HTMLDocument doc = null;
	StringBuffer oBuf = new StringBuffer(10000);
	public YDKTextAreaWriter(JTextPane inTxtPane) {
		jtxt = inTxtPane;
		jtxt.setContentType("text/html");
		jtxt.setEditable(false);
		jtxt.setText("");
	}

	public void flush() throws IOException {
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		final String str = new String(cbuf, off, len);
		try {
			// invokeAndWait blocks the caller until the chunk is inserted on the event dispatch
			// thread. It throws an Error if called from that thread, so write must be called from
			// another thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						jtxt.getEditorKit().read(new StringReader(str),
								jtxt.getDocument(),
								jtxt.getDocument().getLength());
					}
					catch (Exception ex) {
						System.out.println("end position = " + jtxt.getDocument().getEndPosition().getOffset());
						System.out.println("start position = " + jtxt.getDocument().getStartPosition().getOffset());
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			// An interrupt or a failure to run the task is wrapped in a YFCException.
			throw new YFCException(ex);
		}
	}

	public void close() throws IOException {
	}
}
