package com.obbenor.security.dv;

/**
 * A validation rule registered with the {@link SCValidator} of an application for an input name and input type.
 */
public interface ISCValidationRule {

    /**
     * Returns the valid form of the input, or throws when the input breaks the rule.
     */
    String getValid(String context, String input) throws SCValidationException;

    /**
     * Sets the context of the validation running on this thread.
     */
    void setValidationContext(SCValidationContext validationContext);

    String getName();

    void setName(String name);
}
