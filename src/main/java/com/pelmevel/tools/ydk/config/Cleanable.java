package com.pelmevel.tools.ydk.config;

/**
 * Something that holds resources (temporary files, collected data) to release before the tool exits.
 */
public interface Cleanable {
	void clean();
}
