package com.pelmevel.yfc.ui.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that refuses an insert that would make it longer than its maximum length
 * (0 means no limit).
 */
public class YFCFixedLengthDocument extends PlainDocument {

	private int maxLength = 0;

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		if (maxLength > 0 && getLength() + str.length() > maxLength) {
			int room = maxLength - getLength();
			if (room <= 0) {
				return;
			}
			str = str.substring(0, room);
		}
		super.insertString(offs, str, a);
	}
}
