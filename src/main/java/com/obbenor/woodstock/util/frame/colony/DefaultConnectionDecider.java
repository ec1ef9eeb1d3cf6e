package com.obbenor.woodstock.util.frame.colony;

import com.pelmevel.yfc.dblayer.YFCDBContext;

/**
 * Decides what no fact of a context decides: the colony is the default one.
 */
public class DefaultConnectionDecider {

	private static final DefaultConnectionDecider instance = new DefaultConnectionDecider();

	public static DefaultConnectionDecider getInstance(YFCDBContext ctx) {
		return instance;
	}

	public String getDefaultColonyId() {
		return ColonyConfig.getInstance().getDefaultColony(null).getColonyId();
	}
}
