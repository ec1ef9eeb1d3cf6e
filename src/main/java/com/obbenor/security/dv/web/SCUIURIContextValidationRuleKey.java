package com.obbenor.security.dv.web;

/**
 * Names an input on one URI (path within the application), so a rule applies to that input only there.
 */
public class SCUIURIContextValidationRuleKey {

    private final String uri;
    private final String name;

    public SCUIURIContextValidationRuleKey(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public String getURI() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SCUIURIContextValidationRuleKey))
            return false;
        SCUIURIContextValidationRuleKey k = (SCUIURIContextValidationRuleKey) o;
        return String.valueOf(uri).equals(String.valueOf(k.uri)) && String.valueOf(name).equals(String.valueOf(k.name));
    }

    public int hashCode() {
        return String.valueOf(uri).hashCode() * 31 + String.valueOf(name).hashCode();
    }

    public String toString() {
        return uri + "#" + name;
    }
}
