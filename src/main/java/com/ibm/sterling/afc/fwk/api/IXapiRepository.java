/*
 * Platform-wide API lookup: lists API names, fetches an API with optional validation, checks UE
 * exposure, and lists conditionally supported APIs.
 */
package com.ibm.sterling.afc.fwk.api;

import java.util.Collection;
import java.util.Set;

/**
 * Defines a repository of platform APIs.
 */
public interface IXapiRepository {

  Collection<String> getApiNames();

  Set<String> getModifiableApiNamesSet();

  IXapi getXapi(String apiName, boolean validate);

  boolean isUEExposed(String fqnUE);

  Set<IXapiMetadata> getConditionallySupportedApis();
}
