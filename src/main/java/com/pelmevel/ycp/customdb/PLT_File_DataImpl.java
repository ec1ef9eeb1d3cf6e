/*
 * Declares no members, so every behaviour comes from PLT_File_Data unchanged.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_File_Data;

public class PLT_File_DataImpl extends PLT_File_Data
{

}
