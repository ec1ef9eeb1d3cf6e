package com.pelmevel.ycp.wf.ui.screens.graphutils.views;

import com.nwoods.jgo.JGoView;
import com.pelmevel.ycp.wf.ui.screens.graphutils.YCPWFGraph;

import java.awt.Rectangle;

import javax.swing.BorderFactory;

/**
 * Shows a workflow graph under a title. A static view lets nothing be moved; with multiple selection
 * disabled only one object is selected at a time. Zooming steps the scale by a quarter, or fits the
 * graph into the view.
 */
public class YCPWFView extends JGoView {

	private static final long serialVersionUID = 1L;

	private boolean staticView;

	public YCPWFView(YCPWFGraph graph) {
		super(graph);
	}

	public YCPWFGraph getGraph() {
		return (YCPWFGraph) getDocument();
	}

	public void setTitle(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}

	public void setStaticView(boolean b) {
		staticView = b;
	}

	public boolean isStaticView() {
		return staticView;
	}

	public void setMultiSelectDisabled(boolean b) {
		setMultipleSelection(!b);
	}

	protected boolean canMoveObjects() {
		return !staticView && super.canMoveObjects();
	}

	public void fireZoomIn() {
		setScale(getScale() * 1.25);
	}

	public void fireZoomOut() {
		setScale(getScale() / 1.25);
	}

	/** Scales so that the whole graph shows (no larger than full size); an empty graph keeps its scale. */
	public void fireZoomToFit() {
		Rectangle r = getDocument().computeBounds();
		int w = r.x + r.width, h = r.y + r.height;
		if (w <= 0 || h <= 0 || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		setScale(Math.min(1.0, Math.min((double) getWidth() / w, (double) getHeight() / h)));
	}
}
