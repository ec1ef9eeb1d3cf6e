/*
 * Reads fonts and colors from a per-locale theme document and finds child elements by their Name
 * attribute. It turns those attributes into Font objects or "#rrggbb" strings. The shorter
 * overloads load the theme for the locale and use ControlTextFont as the default font name. A
 * missing document, entry or size falls back to DEFAULT_FONT or DEFAULT_COLOR. The getMap helpers
 * work on a theme element the caller has already fetched and return the caller's default instead.
 */
package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.ycp.common.YCPDomUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.awt.Color;
import java.awt.Font;

public abstract class YCPFontManager 
{	
	/**
	 * These fields are public and not final, so any caller can replace these shared defaults.
	 */
	public static Font DEFAULT_FONT = new Font ("Tahoma",Font.PLAIN,11);
	public static String DEFAULT_COLOR = "white"; 
	
	/**
	 * The overloads that take no document call this method on every lookup.
	 */
	public static YFCDocument getThemeDoc (String localeCode)
	{
		return YCPScreenUtils.getThemeXML(localeCode);
	}
	
	public static Font getFont (String localeCode, boolean htmlFormat )
    {
        return getFont (localeCode, htmlFormat, "ControlTextFont");
    }
    
    public static Font getFont (String localeCode, boolean htmlFormat, String name)
    {
        return getFont (localeCode, htmlFormat, name, getThemeDoc(localeCode));
    }
	
    /**
     * Each lookup step runs only if the previous one found something, so a void document, root or
     * Font entry all end at DEFAULT_FONT.
     */
    public static Font getFont (String localeCode, boolean htmlFormat, String name, YFCDocument themeDoc)
	{
		Font f = null;
		YFCElement themeElem = null;
		YFCElement fontElem = null;
		String fontName = null;
		int fontSize = 0;
		int htmlFontSize = 0;
		int fontStyle = 0;
		int htmlFontStyle = 0;

		if (!YFCObject.isVoid (themeDoc))
		    themeElem = themeDoc. getDocumentElement ();
		
		if (!YFCObject.isVoid (themeElem))
			fontElem = YCPDomUtils
					.getMatchingElement (themeElem, "Name", name, "Font");
		
		if (!YFCObject.isVoid (fontElem)) 
		{
			fontName = fontElem.getAttribute ("FontName");
			// Style values are java.awt.Font constants: 0 plain, 1 bold, 2 italic, 3 both. An
			// absent style or HTML size stays 0; an HTML font without HtmlFontSize takes FontSize.
			fontSize = fontElem.getIntAttribute ("FontSize");
			if (fontElem.hasAttribute ("HtmlFontSize"))
				htmlFontSize = fontElem.getIntAttribute ("HtmlFontSize");

			if (fontElem.hasAttribute ("HtmlFontStyle"))
				htmlFontStyle = fontElem.getIntAttribute ("HtmlFontStyle");

			if (fontElem.hasAttribute ("FontStyle"))
				fontStyle = fontElem.getIntAttribute ("FontStyle");
		}
		
		// For example, FontName Tahoma, FontSize 12, HtmlFontSize 14 and FontStyle 1 give bold 12
		// for Swing and plain 14 for HTML, because HtmlFontStyle is absent. A FontSize of 0 gives
		// DEFAULT_FONT even when HtmlFontSize is set.
		if (YFCObject.isVoid (fontName) || fontSize == 0)
			f = DEFAULT_FONT;
		else if (!htmlFormat)
			f = new Font (fontName, fontStyle, fontSize);
		else
			f = new Font (fontName, htmlFontStyle, htmlFontSize == 0 ? fontSize : htmlFontSize);
		return f;
	} //getFont

	public static Font getFont (String localeCode )
	{
	    return getFont (localeCode, false);
	}
	
	/**
	 * Formats the named Font as name-BOLD-size, for example Tahoma-BOLD-11; the style is always
	 * BOLD, whatever the theme says.
	 */
	public static String getMapFont (YFCElement themeElem, String themeName,
			String defaultFont) 
	{
		YFCElement fontElem = getThemeChildElement (themeElem, themeName,
				"Font");
		if (!YFCObject.isVoid (fontElem)) 
		{
			return (fontElem.getAttribute ("FontName") + "-" + "BOLD" + "-" +
					fontElem.getAttribute ("FontSize"));
		}

		return defaultFont;
	} //getMapFont

	public static String getMapColor (YFCElement themeElem, String themeName,
			String defaultColor) 
	{
		YFCElement colorElem = getThemeChildElement (themeElem, themeName,
				"Color");
		if (!YFCObject.isVoid (colorElem)) {
			// Color components outside 0 to 255 make the Color constructor throw
			// IllegalArgumentException.
			Color color = new Color (colorElem.getIntAttribute ("Red"),
					colorElem.getIntAttribute ("Green"), colorElem
							.getIntAttribute ("Blue"));
			// getRGB packs alpha into the top byte, which the mask removes, and %06x pads the
			// result to six hex digits. For example, Red 0, Green 128 and Blue 255 give #0080ff.
			String hexColor = String.format ("%06x", color.getRGB () & 0x00FFFFFF);
			return "#"+hexColor;
		}
		return defaultColor;
	} //getMapColor

	private static YFCElement getThemeChildElement (YFCElement themeElem, String themeName,
			String childTagName) 
	{

		return YCPDomUtils.getMatchingElement (themeElem, "Name", themeName,
				childTagName);
	} //getThemeChildElement
	

	public static String getColor (String localeCode, String name)
	{
	    return getColor (localeCode, name, getThemeDoc (localeCode));
	}
	
	/**
	 * Uses the same conversion as getMapColor, but starts from the document and falls back to
	 * DEFAULT_COLOR instead of a caller-supplied default.
	 */
	public static String getColor (String localeCode, String name, YFCDocument themeDoc)
	{
		YFCElement themeElem = null;
		YFCElement colorElem = null;
	
        if (!YFCObject.isVoid (themeDoc))
         themeElem = themeDoc. getDocumentElement ();
		
		if (!YFCObject.isVoid (themeElem))
			colorElem = YCPDomUtils.getMatchingElement (themeElem, "Name",
					name, "Color");
		
		if (!YFCObject.isVoid (colorElem)) 
		{
			Color color = null;
	
			color = new Color (colorElem.getIntAttribute ("Red"), colorElem
					.getIntAttribute ("Green"), colorElem
					.getIntAttribute ("Blue"));
			
			String hexColor = String.format ("%06x", color.getRGB () & 0x00FFFFFF);
			return "#"+hexColor;
		}
		return DEFAULT_COLOR;
	} //getColor
} //end class
