/*
 * Renders XML elements in a JTree and filters which of them are shown, driven by a map from tag
 * name to NodeDescriptor. The DEFAULT_TAG entry is the fallback for any tag without its own entry.
 * For each element, the descriptor chooses whether the label comes from the tag name or an
 * attribute. It also picks a tooltip attribute, an icon keyed by one attribute's value, and a
 * style keyed by another attribute's value, where italics is shown by disabling the label. The
 * localization hooks return their input unchanged, so subclasses can override them to translate
 * the displayed text.
 */
package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.tree.YFCTreeFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A default tree cell renderer that uses the attribute passed in to display the
 * element in the tree.
 */
public class YCPDefaultTreeCellRendererForAttribute extends
		DefaultTreeCellRenderer implements YFCTreeFilter {

	public static final String STYLE_ITALICS = "STYLE_ITALICS";
	public static final String STYLE_PLAIN = "STYLE_PLAIN";
	public static final String DEFAULT_TAG = "DefaultTag";

	/**
	 * Holds the per-tag display settings; every field may be null, and each null setting is
	 * skipped when rendering.
	 */
	public static class NodeDescriptor {
		String attributeName = null;
		boolean useTagName = false;

		String toolTip = null;

		String attributeForIconDisplay = null;
		Map attributeIconMap = null;

		String attributeForStyleDisplay = null;
		Map attributeStyleMap = null;

		public NodeDescriptor(String anAttributeName, boolean anUseTagName,
				String aToolTip, String anAttributeForIconDisplay,
				Map anAttributeIconMap) {
			// Without style settings, both style fields stay null, so the style step is skipped
			// during rendering.
			this(anAttributeName, anUseTagName, aToolTip,
					anAttributeForIconDisplay, anAttributeIconMap, null, null);
		}

		public NodeDescriptor(String anAttributeName, boolean anUseTagName,
				String aToolTip, String anAttributeForIconDisplay,
				Map anAttributeIconMap, String anAttributeForStyle,
				Map anAttributeStyleMap) {
			attributeName = anAttributeName;
			useTagName = anUseTagName;

			toolTip = aToolTip;

			attributeForIconDisplay = anAttributeForIconDisplay;
			attributeIconMap = anAttributeIconMap;

			attributeForStyleDisplay = anAttributeForStyle;
			attributeStyleMap = anAttributeStyleMap;
		}
	}

	/**
	 * Keyed by tag name, with values of type NodeDescriptor; it must be non-null because every
	 * lookup reads it.
	 */
	private Map nodeMap = null;

	protected String getLocalizedString(String aValue) {
		return aValue;
	}

	/**
	 * The element lets an override localize differently per node; by default the element is
	 * ignored.
	 */
	protected String getLocalizedString(YFCElement elem, String aValue) {
		return getLocalizedString(aValue);
	}

	public YCPDefaultTreeCellRendererForAttribute(Map aNodeMap) {
		nodeMap = aNodeMap;
	}

	/**
	 * An element with no descriptor, even through DEFAULT_TAG, is hidden. Otherwise it is shown
	 * when the tag name is the label or when the label attribute exists.
	 */
	public boolean isDisplayable(YFCElement treeNode) {
		NodeDescriptor n = getNode(treeNode.getTagName());
		if (n == null)
			return false;

		return n.useTagName ? true : treeNode.hasAttribute(n.attributeName);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		// The superclass sets the default text, icon and colors first; any value that is not a
		// YFCElement keeps those defaults.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		if (value instanceof YFCElement == false) {
			return this;
		}

		YFCElement element = (YFCElement) value;
		String text = null;
		NodeDescriptor n = null;

		n = getNode(element.getTagName());
		// One renderer instance paints every cell, so the enabled state and tooltip are reset
		// before each node. Without this, one node's italics or tooltip would carry over to the
		// next.
		enable();
		setToolTipText(null);
		if (n == null) {
			text = element.getTagName();
		} else {
			if (n.useTagName || n.attributeName == null) {
				text = element.getTagName();
			} else {
				text = element.getAttribute(n.attributeName);
			}

			// toolTip names an attribute rather than holding the text; that attribute's value
			// becomes the localized tooltip.
			if (n.toolTip != null) {
				if (element.getAttribute(n.toolTip) != null) {
					setToolTipText(getLocalizedString(element
							.getAttribute(n.toolTip)));
				}
			}

			// The icon is whatever the map holds for the attribute's value, so a value that is not
			// in the map sets a null icon.
			if (n.attributeIconMap != null) {
				if (element.hasAttribute(n.attributeForIconDisplay)) {
					String attributeValue = element
							.getAttribute(n.attributeForIconDisplay);
					setIcon((Icon) n.attributeIconMap.get(attributeValue));
				}
			}

			if (n.attributeStyleMap != null) {
				if (element.hasAttribute(n.attributeForStyleDisplay)) {
					String attributeValue = element
							.getAttribute(n.attributeForStyleDisplay);

					String styleValue = (String) n.attributeStyleMap
							.get(attributeValue);
					// Only STYLE_ITALICS changes the rendering, by disabling the label; any other
					// mapped value leaves the defaults in place.
					if (styleValue != null) {
						if (STYLE_ITALICS.equals(styleValue)) {
							YCPUISystem
									.trace("Setting italics style on this tree node");
                                                        disable ();
						} else {
							YCPUISystem
									.trace("Setting default style on this tree node");
						}
					}
				}
			}
		}

		// When the chosen source yields null, such as an attribute the element lacks, the null is
		// traced and the text becomes empty, so the label paints blank.
		if (text == null) {
			if (n == null) {
				YCPUISystem
						.trace("Found null text on " + element.getTagName());
			} else {
				YCPUISystem.trace("Found null text on "
						+ element.getTagName() + "[" + n.attributeName + "]");
			}

			text = "";
		}

		setText(getLocalizedString(element, text));
		setBackgroundSelectionColor(getThemeBkGroundSelectionColor());
		return this;
	}
    
    private Color getThemeBkGroundSelectionColor()
    {
         return UIManager.getLookAndFeelDefaults().getColor("TreeSelectionColor");
    }
    
    private Font getDefaultFont()
    {
    	return YCPFontManager.getFont(YCPUISystem.getFrame().getYFCLocale().getLocaleCode(),false);
    }
    
    private Font getModifiedFont()
    {
    	Font defaultFont = getDefaultFont();
    	return new Font (defaultFont.getFontName(),Font.ITALIC,defaultFont.getSize());
    }

	/**
	 * Tries an exact tag match first, then the DEFAULT_TAG entry, and returns null when neither
	 * exists. For example, with entries for Order and DefaultTag, a Line element gets the
	 * DefaultTag descriptor.
	 */
	private NodeDescriptor getNode(String tagName) {
		NodeDescriptor n = (NodeDescriptor) nodeMap.get(tagName);
		if (n == null)
			n = (NodeDescriptor) nodeMap.get(DEFAULT_TAG);
		return n;
	}

}
