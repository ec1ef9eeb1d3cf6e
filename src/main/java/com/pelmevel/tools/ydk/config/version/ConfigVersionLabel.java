/*
 * An immutable version label read from an element's LabelID, Description and Timestamp attributes.
 * The timestamp is also kept in milliseconds for ordering. START_LABEL and END_LABEL are markers
 * whose times are the smallest and largest long values, which places them at the two ends of the
 * order.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.yfc.dom.YFCElement;

public final class ConfigVersionLabel implements Comparable<ConfigVersionLabel> {
	public static final ConfigVersionLabel START_LABEL = new ConfigVersionLabel("", "(NONE)", "(NONE)", Long.MIN_VALUE);
	public static final ConfigVersionLabel END_LABEL = new ConfigVersionLabel("", "(NONE)", "(NONE)", Long.MAX_VALUE);
	
	private final String labelID; 
	private final String description; 
	private final String timestamp;
	private final long ts;
	
	public ConfigVersionLabel(YFCElement elem) {
		labelID = elem.getAttribute("LabelID");
		description = elem.getAttribute("Description");
		timestamp = elem.getAttribute("Timestamp");
		ts = elem.getYTimestampAttribute("Timestamp").getTime();
	}

	private ConfigVersionLabel(String labelID, String description, String timestamp, long ts) {
		this.labelID = labelID;
		this.description = description; 
		this.timestamp = timestamp;
		this.ts = ts;
	}

	public final String getLabelID() {
		return labelID;
	}

	public final String getDescription() {
		return description;
	}

	public final String getTimestamp() {
		return timestamp;
	}

	public final long getTs() {
		return ts;
	}
	
	@Override
	public int hashCode() {
		return labelID.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		// When a marker label is passed as the argument, it equals only itself. For other
		// arguments, two labels are equal when their label ids match.
		if (!(o instanceof ConfigVersionLabel)) {
			return false;
		}
		ConfigVersionLabel lbl = (ConfigVersionLabel) o;
		if (this == lbl) {
			return true;
		}
		if ((lbl == START_LABEL) || (lbl == END_LABEL)) {
			return false;
		}
		return labelID.equals(((ConfigVersionLabel) o).labelID);
	}

	/**
	 * Ordering uses only the millisecond time, so two labels with the same timestamp compare as 0
	 * even when their ids differ.
	 */
	public int compareTo(ConfigVersionLabel o) {
		if (ts == o.ts) {
			return 0;
		} else if (ts < o.ts) {
			return -1;
		} else {
			return 1;
		}
	}
	
	@Override
	public String toString() {
		return labelID;
	}
}
