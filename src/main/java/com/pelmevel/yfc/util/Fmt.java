package com.pelmevel.yfc.util;

import com.obbenor.baseutil.SCUtil;

/**
 * Common utils - please use Fmt as the name of the class
 */
public class Fmt extends SCUtil {
}
