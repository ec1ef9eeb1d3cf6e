/*
 * Inherits all behavior from PLT_Activity_Config_Metadata and adds no members of its own.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbi.PLT_Activity_Config_Metadata;

public class PLT_Activity_Config_MetadataImpl extends
		PLT_Activity_Config_Metadata {

}
