/*
 * Contract shared by the view generators: generate every view from an option map, or write a
 * single view.
 */
package com.pelmevel.tools.entityguru.views;

import java.io.IOException;
import java.util.Map;

public interface ViewGeneratorInterface {

	void generateAllViews(Map options) throws Exception;
	void generate(View view) throws IOException;
}
