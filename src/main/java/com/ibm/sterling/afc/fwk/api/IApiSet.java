package com.ibm.sterling.afc.fwk.api;

/**
 * A named set of the APIs and user exits a deployment exposes.
 */
public interface IApiSet {

  boolean contains(String apiName);

  /**
   * @param fqnUE fully qualified name of the user exit interface
   */
  boolean containsUE(String fqnUE);
}
