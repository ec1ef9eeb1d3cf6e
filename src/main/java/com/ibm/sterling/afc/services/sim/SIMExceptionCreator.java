/*
 * Builds SIMRemoteAPIException instances for the remote adapter. When the cause is an
 * InvalidRestStatusCodeException, it copies the remote status code and response as string
 * attributes so callers can read what the SIM endpoint returned.
 */
package com.ibm.sterling.afc.services.sim;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator.InvalidRestStatusCodeException;
import com.ibm.sterling.afc.services.remoteadapter.exception.ExceptionCreator;

/**
 * Implementation which creates exceptions specific to SIM
 */
public class SIMExceptionCreator implements ExceptionCreator<SIMRemoteAPIException>
{
    @Override
    public SIMRemoteAPIException createNew(String message, Exception cause)
    {
        SIMRemoteAPIException exp = new SIMRemoteAPIException(message, cause);

        if(cause instanceof InvalidRestStatusCodeException && cause != null)
        {
            InvalidRestStatusCodeException restExp = (InvalidRestStatusCodeException) cause;
            
            // String.valueOf stores both attributes as text, so a null remote response is stored
            // as the string "null".
            exp.setAttribute("SIMResponseCode", String.valueOf(restExp.getRemoteStatusCode()));
            exp.setAttribute("SIMResponseMessage", String.valueOf(restExp.getRemoteResponse()));
        }
        
        return exp;
    }

    @Override
    public SIMRemoteAPIException createNew(Exception cause)
    {
        SIMRemoteAPIException exp = new SIMRemoteAPIException(cause);

        // Copies the same attributes as the two-argument form, but the exception's message here
        // comes from the cause.
        if(cause instanceof InvalidRestStatusCodeException && cause != null)
        {
            InvalidRestStatusCodeException restExp = (InvalidRestStatusCodeException) cause;
            
            exp.setAttribute("SIMResponseCode", String.valueOf(restExp.getRemoteStatusCode()));
            exp.setAttribute("SIMResponseMessage", String.valueOf(restExp.getRemoteResponse()));
        }
        
        return exp;
    }

    @Override
    public SIMRemoteAPIException createNew(String message)
    {
        // With no cause there is nothing to copy, so no attributes are set.
        return new SIMRemoteAPIException(message);
    }
}
