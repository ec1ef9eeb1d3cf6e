package com.pelmevel.ycp.greex;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects, while rules are evaluated, which rule produced each return name and the message each rule
 * gives for it.
 */
public class MessageHelper {
    private Map ruleForReturnName = new HashMap();
    private Map ruleMessages = new HashMap();

    public void setCurrentRuleForReturnNames(String returnName, String ruleId) {
        ruleForReturnName.put(returnName, ruleId);
    }

    public String getRuleForReturnName(String returnName) {
        return (String) ruleForReturnName.get(returnName);
    }

    public void setRuleMessage(String ruleId, String returnName, String message) {
        ruleMessages.put(ruleId + "\u0000" + returnName, message);
    }

    public String getRuleMessage(String ruleId, String returnName) {
        return (String) ruleMessages.get(ruleId + "\u0000" + returnName);
    }
}
