package com.obbenor.security.dv;

/**
 * What a rule knows of the validation it runs in: the application whose rules apply.
 */
public class SCValidationContext {

    private final String applicationId;

    public SCValidationContext(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
