package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;
import java.awt.Font;

/**
 * Static helpers that read Font and Color elements, matched by their Name attribute, from a theme
 * document. A missing theme or element falls back to a default.
 */
public abstract class YCPFontManager {
	public final static Font DEFAULT_FONT = new Font("Tahoma", Font.PLAIN, 11);
	public final static String DEFAULT_COLOR = "white";
	/**
	 * method to retrieve the theme document
	 * @param localeCode
	 * @return
	 */
	public static YFCDocument getThemeDoc(String localeCode) {
		return YCPScreenUtils.getThemeXML(localeCode);
	}
	/**
	 * method to retrieve the font given the locale
	 * @param localeCode
	 * @return
	 */
	public static Font getFont(String localeCode, boolean htmlFormat) {
		return getFont(localeCode, htmlFormat, "ControlTextFont"); //$NON-NLS-1$
	}
	/**
	 * method to retrieve the font given the locale and the name of the font
	 * @param localeCode
	 * @param name
	 * @return
	 */
	public static Font getFont(String localeCode, boolean htmlFormat, String name) {
		return getFont(localeCode, htmlFormat, name, getThemeDoc(localeCode));
	}
	/**
	 * method to retrieve the font for a specific theme.
	 * @param localeCode
	 * @param htmlFormat
	 * @param name
	 * @param themeDoc
	 * @return
	 */
	public static Font getFont(String localeCode, boolean htmlFormat, String name, YFCDocument themeDoc) {
		YFCElement $eTheme=null;
		YFCElement $eFont=null;
		String fontName=null;
		int fontSize =0;
		int htmlFontSize =0;
		int fontStyle=0;
		int htmlFontStyle=0;
		if (!YFCObject.isVoid(themeDoc))
			$eTheme = themeDoc.getDocumentElement();
		if (!YFCObject.isVoid($eTheme)) {
			$eFont = YCPDomUtils.getMatchingElement($eTheme, "Name", name, "Font"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		// If the theme document, its root or a Font with this name is missing, fontName stays null
		// and DEFAULT_FONT is returned.
		if (!YFCObject.isVoid($eFont)) {
			fontName = $eFont.getAttribute("FontName"); //$NON-NLS-1$
			fontSize = $eFont.getIntAttribute("FontSize"); //$NON-NLS-1$
			
			// Optional attributes stay 0 when absent; a style of 0 is Font.PLAIN.
			if ($eFont.hasAttribute("HtmlFontSize")) htmlFontSize = $eFont.getIntAttribute("HtmlFontSize"); //$NON-NLS-1$
			if ($eFont.hasAttribute("HtmlFontStyle")) htmlFontStyle = $eFont.getIntAttribute("HtmlFontStyle"); //$NON-NLS-1$
			if ($eFont.hasAttribute("FontStyle")) fontStyle = $eFont.getIntAttribute("FontStyle"); //$NON-NLS-1$
			
		}
		
		Font f = null;
		// Only FontName and FontSize decide the fallback; the HTML attributes play no part in it.
		if (YFCObject.isVoid(fontName) || fontSize==0) f = DEFAULT_FONT;
		else if (!htmlFormat)
			f = new Font(fontName, fontStyle, fontSize);
		else // htmlFormat requested
			f = new Font(fontName, htmlFontStyle, htmlFontSize == 0 ? fontSize : htmlFontSize);
		return f;
	}
	/**
	 * method to get the font when a locale code is specified
	 * @param localeCode
	 * @return
	 */
	public static Font getFont(String localeCode) {
		return getFont(localeCode, false);
	}
	/**
	 * method to retrieve the map font when the theme element and the name of the theme are specified
	 * This method uses the default font if the font cannot be found.
	 * @param $eTheme
	 * @param themeName
	 * @param defaultFont
	 * @return
	 */
	public static String getMapFont(YFCElement $eTheme, String themeName, String defaultFont) {
		YFCElement $eFont = getThemeChildElement($eTheme, themeName, "Font"); //$NON-NLS-1$
		if (!YFCObject.isVoid($eFont)) {
			// FontName Arial with FontSize 12 gives "Arial-BOLD-12". The style is always BOLD,
			// whatever the theme says.
			return $eFont.getAttribute("FontName") + "-BOLD-" + $eFont.getAttribute("FontSize");
		} else {
			return defaultFont;
		}
	}
	/**
	 * method to get the color of an icon
	 * @param $eTheme
	 * @param themeName
	 * @param defaultColor
	 * @return
	 */
	public static String getMapColor(YFCElement $eTheme, String themeName, String defaultColor) {
		YFCElement $eColor = getThemeChildElement($eTheme, themeName, "Color"); //$NON-NLS-1$
		if (!YFCObject.isVoid($eColor)) {
			Color color = new Color($eColor.getIntAttribute("Red"), $eColor.getIntAttribute("Green"), $eColor.getIntAttribute("Blue")); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
			// The mask drops the alpha byte, and the hex string keeps six digits, so Red 0, Green 0,
			// Blue 255 gives "#0000ff". Components outside 0 to 255 make the Color
			// constructor throw IllegalArgumentException.
			String hexStr = String.format("%06x", color.getRGB() & 0x00FFFFFF);
			return "#" + hexStr;
		} else {
			return defaultColor;
		}
	}
	/**
	 * method to retrieve the specific child element specified by the theme name and the child name
	 * @param $eTheme
	 * @param themeName
	 * @param childName
	 * @return
	 */
	private static YFCElement getThemeChildElement(YFCElement $eTheme, String themeName, String childName) {
		return YCPDomUtils.getMatchingElement($eTheme, "Name", themeName, childName); //$NON-NLS-1$
	}
	/**
	 * method to retrieve the color of the icon when the location and the name are provided
	 * @param localeCode
	 * @param name
	 * @return
	 */
	public static String getColor(String localeCode, String name) {
		return getColor(localeCode, name, getThemeDoc(localeCode));
	}
	/**
	 * method to retrieve the color of the icon when the location, the name, and the themeDoc are provided
	 * @param localeCode
	 * @param name
	 * @param themeDoc
	 * @return
	 */
	public static String getColor(String localeCode, String name, YFCDocument themeDoc) {
		YFCElement $eTheme=null;
		YFCElement $eColor=null;
		if (!YFCObject.isVoid(themeDoc))
			$eTheme = themeDoc.getDocumentElement();
		if (!YFCObject.isVoid($eTheme)) {
			$eColor = YCPDomUtils.getMatchingElement($eTheme, "Name", name, "Color"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (!YFCObject.isVoid($eColor)) {
			Color color = new Color($eColor.getIntAttribute("Red"), $eColor.getIntAttribute("Green"), $eColor.getIntAttribute("Blue"));
			String hexStr = String.format("%06x", color.getRGB() & 0x00FFFFFF);
			return "#" + hexStr;
		}
		// With no matching Color element the result is the name "white", not a hex string.
		return DEFAULT_COLOR; 
	}
}
