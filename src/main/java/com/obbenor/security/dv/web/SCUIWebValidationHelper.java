package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCRuleRegistry;
import com.obbenor.security.dv.ISCValidationRule;
import com.obbenor.security.dv.SCValidationException;
import com.obbenor.security.dv.SCValidator;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Validates one request input against the rules of the application: the rules of the input on the request's
 * URI, else those of the input's name, else the URI's "_default_" rules, else the "_default_" rules; then the
 * "_global_" rules always.
 */
public class SCUIWebValidationHelper {

    private static final HashMap<String, SCUIWebValidationHelper> instances = new HashMap<String, SCUIWebValidationHelper>();

    private final String applicationId;

    private SCUIWebValidationHelper(String applicationId) {
        this.applicationId = applicationId;
    }

    public static synchronized SCUIWebValidationHelper getInstanceFor(String applicationId) {
        SCUIWebValidationHelper helper = instances.get(applicationId);
        if (helper == null) {
            helper = new SCUIWebValidationHelper(applicationId);
            instances.put(applicationId, helper);
        }
        return helper;
    }

    /**
     * @param context what the input is, for the messages
     * @param name the input name, null when the rules of the type's defaults apply
     * @param inputType e.g. HTTPParameterName, HTTPParameterValue, HTTPHeaderName
     * @return the valid input
     */
    public String getValid(String context, String input, String name, String inputType, HttpServletRequest request,
            HttpServletResponse response) throws SCValidationException {
        ISCRuleRegistry registry = SCValidator.getInstanceFor(applicationId).getRuleRegistry(inputType);
        String uri = request.getRequestURI().replaceFirst(request.getContextPath(), "").replaceFirst(";.*", "");
        ArrayList<ISCValidationRule> rules = new ArrayList<ISCValidationRule>();
        if (name != null) {
            rules = registry.getRules(new SCUIURIContextValidationRuleKey(uri, name));
            if (rules.isEmpty())
                rules = registry.getRules(name);
        }
        if (rules.isEmpty())
            rules = registry.getRules(new SCUIURIContextValidationRuleKey(uri, "_default_"));
        if (rules.isEmpty())
            rules = registry.getDefaultRules();
        rules.addAll(registry.getGlobalRules());

        SCUIWebValidationContext validationContext = new SCUIWebValidationContext(applicationId, request, response);
        for (ISCValidationRule rule : rules) {
            rule.setValidationContext(validationContext);
            try {
                input = rule.getValid(context, input);
            } finally {
                rule.setValidationContext(null);
            }
        }
        return input;
    }
}
