// A stand-in for the diagram library's text object, not the product: draws its (multi-line) text centred in its bounds.
package com.nwoods.jgo;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class JGoText extends JGoObject {

	private String text;

	public JGoText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}

	public void setText(String t) {
		text = t == null ? "" : t;
		if (getDocument() != null) {
			getDocument().fireUpdate(JGoDocumentEvent.CHANGED, this);
		}
	}

	public void paint(Graphics2D g, JGoView view) {
		String[] lines = text.split("\n");
		FontMetrics fm = g.getFontMetrics();
		int y = getTop() + (getHeight() - lines.length * fm.getHeight()) / 2 + fm.getAscent();
		g.setColor(Color.black);
		for (String line : lines) {
			g.drawString(line, getLeft() + (getWidth() - fm.stringWidth(line)) / 2, y);
			y += fm.getHeight();
		}
	}
}
