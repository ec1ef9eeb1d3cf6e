/*
 * Contract for reading and saving tuning Properties per bundle name, plus creating a backup,
 * reading the previous version and restoring it.
 */
package com.obbenor.woodstock.tuning.interfaces;

import java.util.Properties;

public interface ITuningProperty {
	public Properties getTuningProperties(String bundleName);

	public void saveTuningProperties(Properties tuningProperties, String bundleName);
	
	public void restorePreviousVersionOfProperties(String bundleName);

	public void createBackup(String bundleName);

	public Properties getPreviousTuningProperties(String bundleName);

}
