package com.pelmevel.yfc.dblayer;

import java.util.Set;

/** Picks, out of the attributes of an entity changed since a check point, the ones that matter to the caller. */
public interface RelevantFilter {
	Set<String> getRelevantChangedAttributes(Set<String> changedAttributes, YFCEntity entity);
}
