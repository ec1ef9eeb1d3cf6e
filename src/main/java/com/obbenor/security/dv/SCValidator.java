/*
 * Keeps one validator per application id, created on first request and held in a static map. Each
 * validator holds one rule registry per input type, created lazily. Adding and reading rules both
 * go to the registry of the given type. As a result, rules added for one type are never returned
 * for another.
 */
package com.obbenor.security.dv;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The validation rules of one application, by input type.
 */
public class SCValidator {

    /**
     * Entries are added under the class lock and never removed.
     */
    private static final HashMap<String, SCValidator> instances = new HashMap<String, SCValidator>();

    private final HashMap<String, ISCRuleRegistry> registries = new HashMap<String, ISCRuleRegistry>();

    private final String applicationId;

    protected SCValidator(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Synchronized, so concurrent first calls for the same id get the same instance. A null id is
     * a valid HashMap key.
     */
    public static synchronized SCValidator getInstanceFor(String applicationId) {
        SCValidator validator = instances.get(applicationId);
        if (validator == null) {
            validator = new SCValidator(applicationId);
            instances.put(applicationId, validator);
        }
        return validator;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * An unknown input type gets a new empty registry, so lookups with it return empty lists,
     * never null.
     */
    public synchronized ISCRuleRegistry getRuleRegistry(String inputType) {
        ISCRuleRegistry registry = registries.get(inputType);
        if (registry == null) {
            registry = new SCRuleRegistry();
            registries.put(inputType, registry);
        }
        return registry;
    }

    /**
     * @param key the input name, or an object naming it more closely (e.g. the URI and the name)
     */
    public void addRule(Object key, ISCValidationRule rule, String inputType) {
        // Lookups must use an equal key: a plain name and a URI key with that same name are
        // different keys.
        getRuleRegistry(inputType).addRule(key, rule);
    }

    public ArrayList<ISCValidationRule> getRules(Object key, String inputType) {
        return getRuleRegistry(inputType).getRules(key);
    }

    public ArrayList<ISCValidationRule> getGlobalRules(String inputType) {
        return getRuleRegistry(inputType).getGlobalRules();
    }

    public ArrayList<ISCValidationRule> getDefaultRules(String inputType) {
        return getRuleRegistry(inputType).getDefaultRules();
    }
}
