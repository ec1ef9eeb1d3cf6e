package com.pelmevel.interop.services.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * The principal a SimpleLoginModuleAdapter adds to the subject: the user ID, with the TypeName
 * option of the login module that authenticated it.
 */
public class SCIAuthPrincipal implements Principal, Serializable {
	private static final long serialVersionUID = 1L;

	private final String type;
	private final String name;

	public SCIAuthPrincipal(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SCIAuthPrincipal))
			return false;
		SCIAuthPrincipal p = (SCIAuthPrincipal) o;
		return (type == null ? p.type == null : type.equals(p.type))
				&& (name == null ? p.name == null : name.equals(p.name));
	}

	@Override
	public int hashCode() {
		return (type == null ? 0 : type.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return type + ":" + name;
	}
}
