package com.ibm.sterling.afc.fwk.service;

/**
 * Visits the services of a repository; a non-null result stops the scan.
 */
public interface IServiceVisitor<T, R> {

  R visit(T service);
}
