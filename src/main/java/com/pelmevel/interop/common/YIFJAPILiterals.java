/*
 * An empty interface: it declares no constants and no methods.
 */
package com.pelmevel.interop.common;

public interface YIFJAPILiterals
{
}
