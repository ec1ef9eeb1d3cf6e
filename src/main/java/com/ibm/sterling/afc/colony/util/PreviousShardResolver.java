package com.ibm.sterling.afc.colony.util;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Collection;

/**
 * Names the colonies a record may have lived in before it moved to its present shard. A select that
 * finds nothing in the current colony retries in each of them, in the order returned.
 */
public interface PreviousShardResolver {
	Collection<String> getPreviousColonies(YFCDBContext ctx, YFCEntityDBHome home, YFCElement element);
}
