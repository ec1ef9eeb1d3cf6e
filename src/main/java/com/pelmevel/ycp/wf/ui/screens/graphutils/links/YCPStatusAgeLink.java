package com.pelmevel.ycp.wf.ui.screens.graphutils.links;

import com.pelmevel.ycp.wf.ui.screens.graphutils.ports.YCPPort;
import com.pelmevel.ycp.wf.ui.screens.util.YCPFlowConsts;

/** Leaves a status after it has lasted the given age (type 1040); its key is the age. */
public class YCPStatusAgeLink extends YCPWFLink {

	private final double age;

	public YCPStatusAgeLink(YCPPort from, YCPPort to, double age) {
		super(from, to, YCPFlowConsts.STATUS_AGE_LINK, null);
		this.age = age;
	}

	protected String getDefaultText() {
		return String.valueOf(age);
	}

	public double getAge() {
		return age;
	}

	public String getKey() {
		return String.valueOf(age);
	}
}
