package com.pelmevel.yfc.util;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.sterling.G11N;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class replaces the strings with tag {String} by its value if passed in a
 * map. A more descriptive error message is returned using this utility. If a
 * parameter is not set here, it will be returned back and it is not an error
 * since description may have other tag that is not set here yet
 */
public class YFCStringReplacer {
    private String description = null;
    private Map map = null;

    public YFCStringReplacer(String s, Map args) {
        description = s;
        map = args;
    }

    /**
     * Collects each name between a "{" and the next "}"; duplicates appear once, and pieces with
     * no "}" are ignored.
     */
    public Set getTokens() {
        Set oSet = new HashSet();
        int first = description.indexOf("{");
        StringTokenizer oToken = new StringTokenizer(description.substring(first == -1 ? description.length() : first), "{");
        while (oToken.hasMoreTokens()) {
            String sToken = oToken.nextToken();
            if (sToken.indexOf("}") != -1) {
                String token = sToken.substring(0, sToken.indexOf("}"));
                oSet.add(token);
            }
        }
        return oSet;
    }

    /**
     * returns string after replacing the tags
     */
    public String replace() {
        // A null map or description, or a description with no "{", comes back unchanged.
        if (map == null) {
            return description;
        }

        if (description == null) {
            return description;
        }

        if (description.indexOf("{") == -1) {
            return description;
        }

        // Text before the first "{" is copied as is so it is not treated as a tag.
        String start = description.substring(0, description.indexOf("{"));
        StringBuffer oBuf = new StringBuffer(start);

        String rest = description.substring(description.indexOf("{"));
        String[] pieces = rest.substring(1).split("\\{", -1);
        for (int i = 0; i < pieces.length; i++) {
            String sToken = pieces[i];
            if (sToken.indexOf("}") != -1) {
                String token = sToken.substring(0, sToken.indexOf("}"));
                String remain = sToken.substring(sToken.indexOf("}") + 1);

                // Known names are swapped for their value, a null value appending the text "null";
                // unknown names are put back as {name}. "{A} of {B}" with only A=3 gives "3 of
                // {B}".
                if (map.containsKey(token)) {
                    oBuf.append(map.get(token));
                } else {
                    oBuf.append("{" + token + "}");
                }
                oBuf.append(remain);
            } else {
                // A "{" with no closing "}" is restored along with its text.
                oBuf.append("{" + sToken);
            }
        }

        if (oBuf.length() == 0) {
            return description;
        }
        return oBuf.toString();
    }

    public static void main(String[] args) {
        Map oMap = new HashMap();
        oMap.put("Module", "YFS:");
        oMap.put("ItemId", "Step Reebok");
        oMap.put("OrderNo", "Y10023");

        // The output keeps {NOrderNo} because the map has no entry for it.
        String desc = "{Module} Item {ItemId} not for Order {OrderNo} but for Order # {NOrderNo}";
        YFCStringReplacer oReplace = new YFCStringReplacer(desc, oMap);

        G11N.printString("resources/afc", "Original [{1}]", new Object[] { desc });
        G11N.printString("resources/afc", "Replaced [{1}]", new Object[] { oReplace.replace() });
    }// end main
}
