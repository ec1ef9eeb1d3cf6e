/*
 * Merges two platform error-code interfaces into one type, so implementers inherit both sets.
 */
package com.ibm.sterling.shared.afc.services;

import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTSharedErrors;

public interface AFCServicesErrorCodes extends PLTSharedErrors,PLTErrorCodes {

}
