/*
 * Keeps, under each key, an ordered list of rules with no duplicates. A key is an input name, a
 * URI key, or the "_default_" or "_global_" name. Every access to the map holds the registry's
 * lock. Readers get copies of the lists.
 */
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.HashMap;

public class SCRuleRegistry implements ISCRuleRegistry {

    /**
     * Keys are matched with equals and hashCode, so equal URI keys built separately find the same
     * list.
     */
    private final HashMap<Object, ArrayList<ISCValidationRule>> rules = new HashMap<Object, ArrayList<ISCValidationRule>>();

    /**
     * Returns a copy, empty when the key has no rules.
     */
    public synchronized ArrayList<ISCValidationRule> getRules(Object key) {
        ArrayList<ISCValidationRule> list = rules.get(key);
        // Because a copy is returned, callers may call addAll on it without changing the registry.
        return list == null ? new ArrayList<ISCValidationRule>() : new ArrayList<ISCValidationRule>(list);
    }

    public ArrayList<ISCValidationRule> getDefaultRules() {
        return getRules("_default_");
    }

    public ArrayList<ISCValidationRule> getGlobalRules() {
        return getRules("_global_");
    }

    public synchronized void addRule(Object key, ISCValidationRule rule) {
        ArrayList<ISCValidationRule> list = rules.get(key);
        if (list == null) {
            list = new ArrayList<ISCValidationRule>();
            rules.put(key, list);
        }
        // contains uses the rule's equals, so adding an equal rule again keeps a single entry at
        // its first position.
        if (!list.contains(rule))
            list.add(rule);
    }
}
