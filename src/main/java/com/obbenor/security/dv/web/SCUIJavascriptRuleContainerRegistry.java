package com.obbenor.security.dv.web;

import com.obbenor.security.dv.ISCRuleRegistry;

import java.util.ArrayList;

/**
 * A rule registry that also names the JavaScript functions the page runs on an input.
 */
public interface SCUIJavascriptRuleContainerRegistry extends ISCRuleRegistry {

    ArrayList<String> getJSFunctions(String inputName);

    ArrayList<String> getDefaultJSFunctions();

    ArrayList<String> getGlobalJSFunctions();
}
