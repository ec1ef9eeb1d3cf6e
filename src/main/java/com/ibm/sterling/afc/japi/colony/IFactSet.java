package com.ibm.sterling.afc.japi.colony;

/**
 * The facts that steer which pool a context's statements go to, as the Java API shows them.
 */
public interface IFactSet<T> extends Iterable<T> {
}
