/*
 * Starts up the tool in a fixed order. It loads the configuration XML from the classpath and
 * passes it to the YDKConfig singleton, then sets the locale from the database. Next it registers
 * resource bundles and attaches the optional frame, creates the database context, and runs the
 * common system setup. It loads the user preferences last. The result is false when no
 * configuration resource is found or any step throws.
 */
package com.pelmevel.tools.ydk;

import com.ibm.icu.util.UResourceBundle;
import com.ibm.sterling.Utils;
import com.pelmevel.tools.ydk.config.CleaningHelper;
import com.pelmevel.tools.ydk.config.ConfigDeployMain;
import com.pelmevel.tools.ydk.config.YDKPropertyHelper;
import com.pelmevel.tools.ydk.util.YDKUtil;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.ycp.core.YCPAppSingleTon;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTColonySync;
import com.pelmevel.yfc.dblayer.PLTUniqueIdSync;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import java.io.InputStream;
import java.util.Iterator;

public class YDKMainUtils {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YDKMainUtils.class);

	public static boolean init(YFCFrame mainFrame) {

		try {
			// Read Configuration.
			InputStream in = ConfigDeployMain.class
					.getResourceAsStream("/ydkconfig.xml");

			// ydkconfig.xml takes precedence; ydkbaseconfig.xml is read only when it is absent.
			if (in == null) {
				in = ConfigDeployMain.class.getResourceAsStream("/ydkbaseconfig.xml");

				if (in == null) {
					String message = "ydkconfig.xml could not be located. ydkresources directory should in the classpath and ydkconfig.xml file should be in ydkresources directory.";
					cat.error(message);
					
					return false;
				}
			}
			YFCDocument cfg = YFCDocument.parse(in);
			YDKConfig.getInstance().init(cfg.getDocumentElement());
				
			// Must follow init, because getLocaleCode reads the Skin element. It also comes before
			// the bundle lookup, which uses the default locale that this call sets.
			setLocale(mainFrame);

			UResourceBundle bundleFile = UResourceBundle.getBundleInstance(YDKConfig.getInstance().getBundleName(),YFCLocale.getDefaultLocale().getLocaleCode());
			YDKUtil.addResourceBundle(bundleFile);
			if(mainFrame != null)
			{

				mainFrame.addResourceBundle(bundleFile);
				YDKConfig.getInstance().setFrame(mainFrame);
			}
	            	
			// Not running inside an application server
			YCPAppSingleTon.setInAppServer(false);

			// Set runtime context
			YDKConfig.getInstance().createContext();

			// Enable the YDK property helper
			YDKPropertyHelper.setEnabled(true);

		
			// Do Initializations	    	
			doCommonInitializations();
			
	        // Load user preferences
	        YDKConfig.getInstance().loadPrefs();
	    	
		} catch (Exception ex) {
			// Any failure, including one from setLocale or loadPrefs, is printed and reported as
			// false instead of being thrown.
			ex.printStackTrace();
			return false;
		}
		return true;
    }


	/**
	 * Registers message bundles in order: the API bundle, each module bundle, the extension
	 * bundle, then the configured skin bundle. After that it initializes system properties, turns
	 * off unique-id and colony sync unless the SyncUniqueIds or SyncColonies system property is
	 * true, and sets VersionManager to staged rollout mode.
	 */
	private static void doCommonInitializations(){
		String message = YDKUtil.getStringFromBundles("Initializing_system") + "...";
		cat.info(message);
		
		// Add resource bundle before all modules are loaded
		YFCI18NUtils
				.addResourceBundle("resources/ycpapibundle");

		for (Iterator<?> itr = ModuleManager.getInstance()
				.getModuleResourceBundles().iterator(); itr.hasNext();) {
			String s = (String) itr.next();
			YFCI18NUtils.addResourceBundle("resources/" + s);
		}

		YFCI18NUtils
				.addResourceBundle("resources/extn/extnbundle");

			YFCI18NUtils.addResourceBundle(YDKConfig.getInstance().getBundleName());

		// Initialize required system properties
		YFSInitializer.initialize();

		// Disable sync for unique id
		if (!Utils.isTrue(System.getProperty("SyncUniqueIds")))
			PLTUniqueIdSync.getInstance().setEnabled(false);

		// Disable sync for colonies
		if (!Utils.isTrue(System.getProperty("SyncColonies")))
			PLTColonySync.getInstance().setEnabled(false);

		// Set VersionManager to work in CDT mode
       	VersionManager.bStagedRolloutModeForCDT = true;
       	
    	message = YDKUtil.getStringFromBundles("Finished_initializing");
    	
		cat.info(message);
	}
	/**
	 * Loads the locales from the database and sets the default locale code.
	 */
	private static void setLocale(YFCFrame frame)
	{
		YFCDocument input = YFCDocument.createDocument("Locale");
		YFCDocument localeDoc = YDKConfig.getInstance().callEntityApi(YDKConfig.getInstance().createContext(), "listLocale", input, input.getDocumentElement());
			if(!YFCObject.isNull(localeDoc))
			{
				YFCElement localeElement=localeDoc.getDocumentElement();
				// The locale list is given the computed code as its DefaultLocale before
				// YFCLocale.init, so the default comes from the same source checked below.
				localeElement.setAttribute("DefaultLocale", YDKConfig.getInstance().getLocaleCode());
				YFCLocale.init(localeElement);
			    if (frame!= null) {
		            	String message = "Setting Default localeCode "+YDKConfig.getInstance().getLocaleCode();
		            	cat.info(message);
		      	 	YFCLocale.getDefaultLocale();
		            YFCLocale.setDefaultLocaleCode(YDKConfig.getInstance().getLocaleCode());
				 	frame.setYFCLocale(YFCLocale.getDefaultLocale());
	                // A null frame locale means the code matched no listed locale. Cleanup runs,
	                // and then the process exits with status 0.
	                if(frame.getYFCLocale()==null) {
	             		message= "The value of locale in ydkbaseconfig.xml(" + YDKConfig.getInstance().getLocaleCode() + ") is invalid. Specify a valid value for the attribute.";
	             	    cat.error(message);
				 	    CleaningHelper.cleanEverything();
				 	    System.exit(0);
	                }
		          }	
			}
			return;
	}
	
}
