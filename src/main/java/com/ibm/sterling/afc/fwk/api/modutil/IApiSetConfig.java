package com.ibm.sterling.afc.fwk.api.modutil;

import com.ibm.sterling.afc.fwk.api.IApiSet;

/**
 * Gives the API set of a name (the property apiset.name, "DEFAULT" when unset).
 */
public interface IApiSetConfig {

  IApiSet getApiSet(String name);
}
