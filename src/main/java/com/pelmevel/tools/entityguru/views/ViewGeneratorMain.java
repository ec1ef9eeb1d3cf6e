/*
 * Command-line entry point for view generation. It parses the arguments into an option map, picks
 * a generator for the -DB value through ViewGeneratorFactory, and hands that generator the same
 * map, which it then validates.
 */
package com.pelmevel.tools.entityguru.views;

import com.pelmevel.tools.util.ArgumentParser;

import java.util.Map;

public class ViewGeneratorMain {

	public static void main(String[] args) throws Exception {
		ViewGeneratorMain oUpg = new ViewGeneratorMain();
		oUpg.generateAllViews(args);
	}
	private void generateAllViews(String[] args) throws Exception {

		ArgumentParser parser = new ArgumentParser(args);
		Map options = parser.getOptions();

		String databaseType = (String) options.get("DB");
		ViewGeneratorInterface factory = ViewGeneratorFactory.getViewGenerator(databaseType);

		factory.generateAllViews(options);

	}

}
