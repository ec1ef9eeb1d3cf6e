package com.obbenor.woodstock.util.frame.colony.util;

/**
 * Tells a FactResolver where the facts of an object stand in its XML form. The single-schema
 * resolver reads none; no member is called yet.
 */
public interface XMLFactLookup {
}
