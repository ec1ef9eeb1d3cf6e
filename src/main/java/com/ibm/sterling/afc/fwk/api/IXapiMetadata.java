/*
 * Describes one API: its name, the interface class declaring it, whether it is valid, and any
 * conditional-support annotation.
 */
package com.ibm.sterling.afc.fwk.api;

import com.ibm.afc.api.annotation.ConditionallySupportedApi;

public interface IXapiMetadata {
  boolean isValid();

  String getInterfaceClassName();

  ConditionallySupportedApi getConditionallySupportedAnnotation();

  String getApiName();
}
