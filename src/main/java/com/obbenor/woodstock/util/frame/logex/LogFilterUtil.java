package com.obbenor.woodstock.util.frame.logex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces confidential data in log lines. The filter set is a list of rules separated by ';',
 * each "regex=replacement" split at its last '=', e.g. "(password=)\S+=$1****".
 */
public class LogFilterUtil {

	private final List<Pattern> patterns = new ArrayList<Pattern>();
	private final List<String> replacements = new ArrayList<String>();

	/**
	 * @param filterSet the rules; null or blank filters nothing
	 * @param caseSensitive false to match the patterns ignoring case
	 */
	public LogFilterUtil(String filterSet, boolean caseSensitive) {
		if (filterSet == null) {
			return;
		}
		for (String rule : filterSet.split(";")) {
			int eq = rule.lastIndexOf('=');
			if (rule.trim().length() == 0 || eq <= 0) {
				continue;
			}
			patterns.add(Pattern.compile(rule.substring(0, eq).trim(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE));
			replacements.add(rule.substring(eq + 1).trim());
		}
	}

	public String replaceMessage(String data) {
		if (data == null) {
			return null;
		}
		for (int i = 0; i < patterns.size(); i++) {
			Matcher m = patterns.get(i).matcher(data);
			data = m.replaceAll(replacements.get(i));
		}
		return data;
	}
}
