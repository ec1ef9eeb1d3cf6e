/*
 * Names a service by transaction name, which the mediator uses as its id.
 */
package com.pelmevel.interop.services;

public interface ServiceDescriptor {
    public String getTransactionName();
}
