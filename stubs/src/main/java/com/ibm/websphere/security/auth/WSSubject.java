// A stand-in for the application server's WSSubject, not the product: the Subject the current thread runs as.
package com.ibm.websphere.security.auth;

import java.security.AccessController;

import javax.security.auth.Subject;

public class WSSubject
{
    /** The Subject of the current access control context, or null when the thread runs as none. */
    @SuppressWarnings("removal")
    public static Subject getCallerSubject()
    {
        return Subject.getSubject(AccessController.getContext());
    }
}
