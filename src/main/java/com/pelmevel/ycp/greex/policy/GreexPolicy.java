package com.pelmevel.ycp.greex.policy;

/**
 * A policy, a set of rules; policies are evaluated by priority, lower numbers first.
 */
public class GreexPolicy {
    private int priority;

    public GreexPolicy(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
