/*
 * Carries the name of a context class the factory could not provide.
 */
package com.pelmevel.interop.services;

public class ServiceNotFoundException extends ServiceException {
    public ServiceNotFoundException(String name) {
        super(name);
    }
}
