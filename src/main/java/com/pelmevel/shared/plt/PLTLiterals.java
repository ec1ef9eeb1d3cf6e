package com.pelmevel.shared.plt;

/**
 * XML names and literal values of the platform layer, shared by the classes that implement it.
 */
public interface PLTLiterals {
}
