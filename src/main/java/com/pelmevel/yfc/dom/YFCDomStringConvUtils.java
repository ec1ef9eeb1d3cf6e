/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.pelmevel.yfc.dom;

public class YFCDomStringConvUtils
{
}
