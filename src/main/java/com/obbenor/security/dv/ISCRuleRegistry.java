package com.obbenor.security.dv;

import java.util.ArrayList;

/**
 * The rules of one input type (e.g. HTTPParameterValue) of an application, by input name. Rules under "_default_"
 * apply to inputs with no rules of their own, rules under "_global_" to every input.
 */
public interface ISCRuleRegistry {

    ArrayList<ISCValidationRule> getRules(Object key);

    ArrayList<ISCValidationRule> getDefaultRules();

    ArrayList<ISCValidationRule> getGlobalRules();

    void addRule(Object key, ISCValidationRule rule);
}
