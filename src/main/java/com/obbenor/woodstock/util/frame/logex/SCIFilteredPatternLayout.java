package com.obbenor.woodstock.util.frame.logex;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * An extension to PatternLayout that replaces confidential data with another pattern.
 * This filtering can be enabled by setting the FilterSet property on the Pattern Layout.
 * 
 */


public class SCIFilteredPatternLayout extends PatternLayout {

	/**
	 * We need a reference to a LogFilterUtil object to store the filter pattern data...
	 */
	protected LogFilterUtil filter = null;
	
	/**
	 * Constructs a FilteredPatternLayout.
	 */
	public SCIFilteredPatternLayout() {
		super();
	}
	
	/**
	 * Constructs SCIFilteredPatternLayout with a specific pattern.
	 * 
	 * @param pattern
	 */
	public SCIFilteredPatternLayout(String pattern) {
		super(pattern);
	}
		
	private String filterSet = null;
	
	/**
	 * Sets the filterSet configuration parameter.
	 * @param filterSet
	 */
	public void setFilterSet(String filterSet) {
		this.filterSet = filterSet;
	}
	
	/**
	 * Creates the LogFilterUtil object.
	 * <br/><br/>
	 * {@inheritDoc}
	 */
	@Override
	public void activateOptions() {
		// The filter is rebuilt from the current filterSet on every activation. A later
		// setFilterSet takes effect only after activateOptions runs again.
		filter = new LogFilterUtil(filterSet,false);
		super.activateOptions();
	}
	
	/**
	 * Filters the message.
	 * <br/><br/>
	 * {@inheritDoc}
	 */
	@Override
	public String format(LoggingEvent event) {
		String data = super.format(event);
		// Before activation filter is null, and the pattern output is returned unfiltered.
		if (filter != null) {
			// Replacement works on the whole formatted line, not just the event message.
			return filter.replaceMessage(data);	
		}
		return data;
	}
}
