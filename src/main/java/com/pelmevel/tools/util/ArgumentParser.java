package com.pelmevel.tools.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses command line options of the form <code>-NAME value</code>. The name is kept as given
 * (without the leading '-'); an option followed directly by another option, or standing last, is
 * put in the map with a null value, so callers can test it with containsKey.
 */
public class ArgumentParser {

	private final Map<String, String> options = new LinkedHashMap<String, String>();

	public ArgumentParser(String[] args) {
		this(args, true);
	}

	/**
	 * @param strict when true, a value that follows no option name is an error; when false it is
	 *               skipped.
	 */
	public ArgumentParser(String[] args, boolean strict) {
		if (args == null)
			return;
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg != null && arg.length() > 1 && arg.startsWith("-")) {
				String value = null;
				if (i + 1 < args.length && !isOption(args[i + 1])) {
					value = args[++i];
				}
				options.put(arg.substring(1), value);
			} else if (strict) {
				throw new IllegalArgumentException("Argument without option name: " + arg);
			}
		}
	}

	private static boolean isOption(String arg) {
		return arg != null && arg.length() > 1 && arg.startsWith("-");
	}

	public Map<String, String> getOptions() {
		return options;
	}
}
