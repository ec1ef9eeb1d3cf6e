package com.ibm.sterling.afc.fwk.api;

import java.util.Collection;

/**
 * Defines a repository of APIs that are contributed by a platform module.
 */
public interface IXapiModuleRepository {

  Collection<String> getApiNames();

  /**
   * XapiRepositoryImpl throws IllegalArgumentException for names not in getApiNames.
   */
  IXapi getXapi(String apiName);

  Collection<IXapiMetadata> getConditionallySupportedApis();

}
