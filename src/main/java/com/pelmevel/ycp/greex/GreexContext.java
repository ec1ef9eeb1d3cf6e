package com.pelmevel.ycp.greex;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;

/**
 * The data a rule is evaluated against: the rule data element, further elements added under a
 * namespace name (read by paths written "name::path"), the id of the rule being evaluated, the helper
 * that collects the rule messages and the bundle that gives readable texts.
 */
public class GreexContext {
    private Element ruleData;
    private Map namespaces = new HashMap();
    private XPath xpath = XPathFactory.newInstance().newXPath();
    private String ruleId;
    private MessageHelper messageHelper;
    private ResourceBundle bundleResolver;

    public GreexContext(Element ruleData) {
        this.ruleData = ruleData;
    }

    public Element getRuleData() {
        return ruleData;
    }

    public void addNamespace(String name, Element data) {
        namespaces.put(name, data);
    }

    public Element getNamespace(String name) {
        return (Element) namespaces.get(name);
    }

    public XPath getXPath() {
        return xpath;
    }

    public String getRuleId() {
        return ruleId;
    }
    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }
    public MessageHelper getMessageHelper() {
        return messageHelper;
    }
    public void setMessageHelper(MessageHelper messageHelper) {
        this.messageHelper = messageHelper;
    }
    public ResourceBundle getBundleResolver() {
        return bundleResolver;
    }
    public void setBundleResolver(ResourceBundle bundleResolver) {
        this.bundleResolver = bundleResolver;
    }
}
