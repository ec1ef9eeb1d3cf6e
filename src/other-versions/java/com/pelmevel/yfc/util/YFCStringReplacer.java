package com.pelmevel.yfc.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Replaces {Name} placeholders in a text with values from a map. Names not in the map stay as
 * written.
 */
public class YFCStringReplacer {

	private String description = null;
	private Map map = null;

	public YFCStringReplacer(String s, Map args) {
		description = s;
		map = args;
	}

	/**
	 * Collects the distinct names between a "{" and the next "}". For example, "{A} x {B" yields
	 * only "A".
	 */
	public Set getTokens() {
		/* Find Occurence of all tokens */
		Set oSet = new HashSet();

		int first = description.indexOf("{");
		StringTokenizer oToken = new StringTokenizer(description.substring(first == -1 ? description.length() : first),"{");
		while (oToken.hasMoreTokens()) {
			String sToken = oToken.nextToken();
			if (sToken.indexOf("}") != -1) {
				/* Extract Token */
				String token = sToken.substring(0, sToken.indexOf("}"));
				oSet.add(token);
			}
		}
		return oSet;
	}

	public String replace() {
		/* If no replacement map present return */
		if (map == null) return description;

		/* If no reference present return */
		if (this.description == null) return description;

		Map oSet = new HashMap();

		/* will there be any occurence */
		if (description.indexOf("{") == -1) return description;

		/* Add the starter of the string */
		String start = description.substring(0,description.indexOf("{"));
		StringBuffer oBuf = new StringBuffer(start);

		// Each "{" is dropped by the split, so it is added back for every segment.
		String rest = description.substring(description.indexOf("{"));
		String[] pieces = rest.substring(1).split("\\{", -1);
		for (int i = 0; i < pieces.length; i++) {
			String sToken = pieces[i];
			if (sToken.indexOf("}") != -1) {
				/* Extract Token */
				String token = sToken.substring(0, sToken.indexOf("}"));
				String remain = sToken.substring(sToken.indexOf("}")+1);
				// A key mapped to null appends the text "null".
				if (map.containsKey(token))
					oBuf.append(map.get(token));
				else
					oBuf.append("{"+token+"}");
				oBuf.append(remain);
			} else {
				oBuf.append("{"+sToken);
			}
		}

		if (oBuf.length() == 0) return description;
		return oBuf.toString();
	}

	public static void main(String args[]) {
		Map oMap = new HashMap();
		oMap.put("Module", "YFS:");
		oMap.put("ItemId", "Step Reebok");
		oMap.put("OrderNo", "Y10023");

		String desc = "{Module} Item {ItemId} not for Order {OrderNo} but for Order # {NOrderNo}";
		YFCStringReplacer oReplace = new YFCStringReplacer(desc, oMap);

		System.out.println("Original ["+desc+"]");
		System.out.println("Replaced ["+oReplace.replace()+"]");
	}
}
