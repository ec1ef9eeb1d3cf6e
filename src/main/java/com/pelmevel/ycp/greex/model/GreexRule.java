package com.pelmevel.ycp.greex.model;

/**
 * A rule; rules of a policy are evaluated by priority, lower numbers first.
 */
public class GreexRule {
    private int priority;

    public GreexRule(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
