package com.obbenor.security.dv;

/**
 * A rule written in Java: the subclass validates the input itself.
 */
public abstract class SCJavaValidationRule<C extends SCValidationContext> extends SCValidationRule<C> {

    public abstract String getValidInput(String context, String input) throws SCValidationException;

    public abstract String getValid(String context, String input) throws SCValidationException;

    /**
     * Returns a form of the input that is safe to show or log.
     */
    public abstract String getSafe(String context, String input);
}
