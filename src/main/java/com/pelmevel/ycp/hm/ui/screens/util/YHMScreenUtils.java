/*
 * Central palette and label font for the health monitor screens, plus a static slot for the
 * running monitor's frame. The colours and the font are static finals built once, and each getter
 * returns that same instance, so identity comparison works. getLineColor1 to getLineColor10 hand
 * out the ten entries of LINE_COLORS in order, for graph series.
 */
package com.pelmevel.ycp.hm.ui.screens.util;

import com.pelmevel.yfc.ui.YFCFrame;

import java.awt.Color;
import java.awt.Font;

/**
 * The health monitor's colours and fonts, and the main frame of the running monitor (whose locale the
 * date utilities read). The colours are fixed instances, so callers may compare them by identity.
 */
public class YHMScreenUtils {
	/**
	 * Static and unsynchronized; it stays null until setFrame is called, and a later setFrame
	 * replaces it.
	 */
	private static YFCFrame frame = null;

	private static final Color THEME_FOREGROUND = new Color(255, 255, 255);
	private static final Color THEME_BACKGROUND = new Color(45, 56, 74);
	private static final Color GRADIENT_START = new Color(92, 110, 138);
	/**
	 * GRADIENT_END has the same RGB as THEME_BACKGROUND but is a distinct instance. An identity
	 * check between the two is therefore false, even though equals is true.
	 */
	private static final Color GRADIENT_END = new Color(45, 56, 74);
	private static final Color DISABLED_TEXT = new Color(128, 128, 128);
	private static final Color GRAPH_DEFAULT_BACKGROUND = new Color(0, 0, 0);
	private static final Color DEFAULT_THRESHOLD_LINE = new Color(255, 255, 0);
	private static final Color ALERT_THRESHOLD_LINE = new Color(255, 0, 0);
	private static final Color DEFAULT_LINE = new Color(200, 200, 200);
	/**
	 * Ten series colours, where getLineColorN returns index N-1; for example, getLineColor3 gives
	 * LINE_COLORS[2].
	 */
	private static final Color[] LINE_COLORS = { new Color(0, 255, 0), new Color(0, 191, 255), new Color(255, 165, 0),
			new Color(255, 0, 255), new Color(127, 255, 212), new Color(255, 105, 180), new Color(173, 255, 47),
			new Color(135, 206, 250), new Color(240, 230, 140), new Color(221, 160, 221) };
	private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 11);

	public static void setFrame(YFCFrame f) {
		frame = f;
	}
	public static YFCFrame getFrame() {
		return frame;
	}

	public static Color getThemeForeground() {
		return THEME_FOREGROUND;
	}
	public static Color getThemeBackground() {
		return THEME_BACKGROUND;
	}
	public static Color getGradientStart() {
		return GRADIENT_START;
	}
	public static Color getGradientEnd() {
		return GRADIENT_END;
	}
	public static Color getDisabledTextColor() {
		return DISABLED_TEXT;
	}
	public static Font getLabelFont() {
		return LABEL_FONT;
	}

	public static Color getGraphDefaultBackgroundColor() {
		return GRAPH_DEFAULT_BACKGROUND;
	}
	public static Color getDefaultThresholdLineColor() {
		return DEFAULT_THRESHOLD_LINE;
	}
	public static Color getAlertThresholdLineColor() {
		return ALERT_THRESHOLD_LINE;
	}
	public static Color getDefaultLineColor() {
		return DEFAULT_LINE;
	}
	public static Color getLineColor1() { return LINE_COLORS[0]; }
	public static Color getLineColor2() { return LINE_COLORS[1]; }
	public static Color getLineColor3() { return LINE_COLORS[2]; }
	public static Color getLineColor4() { return LINE_COLORS[3]; }
	public static Color getLineColor5() { return LINE_COLORS[4]; }
	public static Color getLineColor6() { return LINE_COLORS[5]; }
	public static Color getLineColor7() { return LINE_COLORS[6]; }
	public static Color getLineColor8() { return LINE_COLORS[7]; }
	public static Color getLineColor9() { return LINE_COLORS[8]; }
	public static Color getLineColor10() { return LINE_COLORS[9]; }
}
