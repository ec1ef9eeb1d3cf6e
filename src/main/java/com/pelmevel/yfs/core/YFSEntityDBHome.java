package com.pelmevel.yfs.core;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;

/**
 * The entity DB home as seen from the YFS layer; callers use its inherited constants such as
 * YANTRA_IDENTIFIER.
 */
public abstract class YFSEntityDBHome<BASE extends YFCEntity, DBI extends BASE> extends YFCEntityDBHome<BASE, DBI> {
}
