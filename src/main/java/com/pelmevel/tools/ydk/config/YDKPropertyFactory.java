/*
 * Installs a property factory whose helper is a single YDKPropertyHelper; init must run before
 * property lookups for the delegate to take effect.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.ycp.propmgmt.helper.PLTPropertyFactoryImpl;
import com.pelmevel.ycp.propmgmt.helper.PLTPropertyHelper;

public class YDKPropertyFactory extends PLTPropertyFactoryImpl
{
	public static void init()
	{
		PLTPropertyFactoryImpl.getImplInstance().setDelegate(new YDKPropertyFactory());
	}

	private final PLTPropertyHelper helper = new YDKPropertyHelper();

    @Override
    public PLTPropertyHelper getPropertyImpl()
    {
    	return helper;
    }
}
