package com.pelmevel.yfc.ui.backend.util;

/**
 * Escapes text for an HTML page: &amp;, &lt;, &gt;, the double and the single quote become entities,
 * so the text can stand in element content and in quoted attribute values.
 */
public class HTMLEncode
{
	/** Null stays null. */
	public static String htmlEscape(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
