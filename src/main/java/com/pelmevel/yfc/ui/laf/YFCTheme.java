/*
 * Supplies the six Metal colours and the theme name from a theme element. Each attribute is parsed
 * once at construction, and any colour slot left null falls back to DefaultMetalTheme.
 */
package com.pelmevel.yfc.ui.laf;

import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme whose colours come from a theme element: the attributes Primary1, Primary2,
 * Primary3, Secondary1, Secondary2, Secondary3 hold "#RRGGBB" or "r,g,b"; an attribute that is
 * missing keeps the Metal default.
 */
public class YFCTheme extends DefaultMetalTheme {

	private String name = "YFC";
	/**
	 * Holds one slot per entry of ATTRS, in the same order; the getters read fixed indices 0 to 5,
	 * so reordering ATTRS changes which colour each getter returns.
	 */
	private ColorUIResource[] colors = new ColorUIResource[6];
	private static final String[] ATTRS = { "Primary1", "Primary2", "Primary3", "Secondary1", "Secondary2", "Secondary3" };

	public YFCTheme() {
	}

	public YFCTheme(YFCElement themeElement) {
		if (themeElement == null) {
			return;
		}
		// A missing or empty Name keeps the default "YFC".
		if (themeElement.getAttribute("Name") != null && themeElement.getAttribute("Name").length() > 0) {
			name = themeElement.getAttribute("Name");
		}
		for (int i = 0; i < ATTRS.length; i++) {
			colors[i] = parse(themeElement.getAttribute(ATTRS[i]));
		}
	}

	/**
	 * A leading "#" goes to Color.decode, as in "#FF8000"; anything else must be three
	 * comma-separated integers, so " 255, 128 ,0" gives red 255, green 128 and blue 0, and a
	 * malformed value throws out of the constructor.
	 */
	static ColorUIResource parse(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		}
		s = s.trim();
		if (s.startsWith("#")) {
			return new ColorUIResource(Color.decode(s));
		}
		String[] p = s.split(",");
		return new ColorUIResource(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
	}

	public String getName() {
		return name;
	}

	protected ColorUIResource getPrimary1() {
		return colors[0] != null ? colors[0] : super.getPrimary1();
	}

	protected ColorUIResource getPrimary2() {
		return colors[1] != null ? colors[1] : super.getPrimary2();
	}

	protected ColorUIResource getPrimary3() {
		return colors[2] != null ? colors[2] : super.getPrimary3();
	}

	protected ColorUIResource getSecondary1() {
		return colors[3] != null ? colors[3] : super.getSecondary1();
	}

	protected ColorUIResource getSecondary2() {
		return colors[4] != null ? colors[4] : super.getSecondary2();
	}

	protected ColorUIResource getSecondary3() {
		return colors[5] != null ? colors[5] : super.getSecondary3();
	}
}
