package com.obbenor.security.dv;

/**
 * Base of the rules: keeps the rule's name and the validation context of the current thread (one rule instance
 * is shared by several inputs and requests).
 */
public abstract class SCValidationRule<C extends SCValidationContext> implements ISCValidationRule {

    private final ThreadLocal<C> validationContext = new ThreadLocal<C>();

    private String name;

    public C getValidationContext() {
        return validationContext.get();
    }

    @SuppressWarnings("unchecked")
    public void setValidationContext(SCValidationContext context) {
        validationContext.set((C) context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
