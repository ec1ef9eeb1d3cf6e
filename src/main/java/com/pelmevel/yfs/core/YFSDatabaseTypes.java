package com.pelmevel.yfs.core;

import com.pelmevel.yfc.dblayer.YFCDatabaseTypes;

/**
 * The database types as seen from the YFS layer.
 */
public interface YFSDatabaseTypes extends YFCDatabaseTypes {
}
