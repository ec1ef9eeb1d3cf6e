package com.pelmevel.ycp.sys;

import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 'Singleton' class for management.properties file
 */
public class ManagementProperties {

	private static ManagementProperties _instance;
	private static boolean _isLoaded = false;
	
	// Load management.properties into the configurator
	static {
		// Runs once at class load. A missing resource or a load failure leaves _isLoaded false
		// without throwing, and the instance is still created.
		Properties ycpprops = new Properties();
		InputStream inputStream = ManagementProperties.class
				.getResourceAsStream("/resources/management.properties");

		try {
			if (inputStream != null) {
				ycpprops.load(inputStream);
				// Merged into the shared configurator, so getProperty returns these along with
				// every other configured property.
				YFCConfigurator.getInstance().addProperties(ycpprops);
				_isLoaded = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		_instance = new ManagementProperties();
	}
	
	/**
	 * Default private constructor
	 */
	private ManagementProperties()
	{
        // no default action
	}
	
	/**
	 * Get the single instance of this class
	 * @return the single instance
	 */
	public static ManagementProperties getInstance()
	{
		return _instance;
	}
	
	/*
	 * Verify load of properties from properties file 
	 */
	public boolean verifyLoaded()
	{
		return _isLoaded;
	}
	
	/*
	 * Get a property from the configurator
	 */
	public String getProperty(String key)
	{
		return YFCConfigurator.getInstance().getProperty(key);
	}
}
