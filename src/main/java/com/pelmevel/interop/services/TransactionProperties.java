/*
 * Declares no members; it serves only as a type.
 */
package com.pelmevel.interop.services;

public interface TransactionProperties {
}
