/*
 * Writer that appends each written chunk of characters to a JTextPane shown as HTML. The
 * constructor makes the pane a read-only HTML view and clears it. Each write then has the pane's
 * editor kit parse its chunk on the event thread. Flush and close do nothing, since every write is
 * already in the document.
 */
package com.pelmevel.tools.ydk.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTMLDocument;

public class YDKTextAreaWriter extends Writer {
	private static YFCLogCategory cat = YFCLogCategory.instance(YDKTextAreaWriter.class);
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

	public void write(char[] cbuf, int off, int len) throws IOException {
		final String str = new String(cbuf, off, len);

		try {
			// invokeAndWait holds the caller until the chunk is inserted, so chunks appear in call
			// order; write must not be called on the event thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						// Reading at the document's current length appends the chunk rather than
						// replacing text.
						jtxt.getEditorKit().read(
								new StringReader(str),
								jtxt.getDocument(),
								jtxt.getDocument()
										.getLength());
					} catch (Exception ex) {
						String message = "end position = "
								+ jtxt.getDocument().getEndPosition().getOffset();
						cat.error(message);
						message = "start position = "
								+ jtxt
										.getDocument()
										.getStartPosition()
										.getOffset();
                        cat.error(message);
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}

	public void close() throws IOException {

	}
}
