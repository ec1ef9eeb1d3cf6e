/*
 * Extends YFS_Base_Transaction without adding or overriding any field or method.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.YFS_Base_Transaction;

public class YFS_Base_TransactionImpl extends YFS_Base_Transaction
{

}
