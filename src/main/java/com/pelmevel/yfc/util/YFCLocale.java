package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides locale-specific information to the user
 * interfaces. In addition, it is also the class used to represent, and
 * pass around information about the locale associated with a current session.
 * 
 */
@SuppressWarnings("serial")
public class YFCLocale implements java.io.Serializable {
	private final static String YFC_LOCALIZATION_CODE = "yfs.install.localecode"; //$NON-NLS-1$

	  private final static String YFS_LOCALE_ERROR = "System Locale initialization failed"; //$NON-NLS-1$
	  private static Map localeData = new HashMap();
	  private static  java.util.Locale systemLocale;
	  private static YFCLocale defaultLocale;
	  private static String systemLocaleCd;
	  private java.util.Locale jLocale = null;
	  
	  // Attributes
	  private String localeCode;
	  private String localeDescription;
	  private String country;
	  private String language;
	  private String variant;
	  private String dateFormat; 
	  private String timestampFormat;
	  private String timezone;
	  private String volumeUOM;
	  private String weightUOM;
	  private String dimensionUOM;
	  private String currency;
	  private String timeFormat;
	  private String monthDisplayDateFormat;
	  private String dayDisplayDateFormat;
	  private String hourMinuteTimeFormat;
	  
	  
	  private String clientTimestampFormat;
	  private String clientTimeFormat;
	  
	  private String dateHourMinuteFormat;
	  

	/**
	 * Construct an empty locale object
	 */
	protected YFCLocale() {
	}

	public YFCLocale(YFCElement element) {

		localeCode = element.getAttribute("LocaleCode");
		localeDescription = element.getAttribute("LocaleDescription");
		country = element.getAttribute("Country");
		language = element.getAttribute("Language");
		variant = element.getAttribute("Variant");
		dateFormat = element.getAttribute("DateFormat");
		timestampFormat = element.getAttribute("TimestampFormat");
		
		timeFormat = element.getAttribute("TimeFormat");
	    if (YFCCommon.isVoid(timeFormat)) timeFormat = "HH:mm:ss";
	    monthDisplayDateFormat = element.getAttribute("MonthDisplayDateFormat");
	    if (YFCCommon.isVoid(monthDisplayDateFormat)) monthDisplayDateFormat = "MMMMM yyyy";
	    dayDisplayDateFormat = element.getAttribute("DayDisplayDateFormat");
	    if (YFCCommon.isVoid(dayDisplayDateFormat)) dayDisplayDateFormat = "E d";
	    hourMinuteTimeFormat = element.getAttribute("HourMinuteTimeFormat");
	    if (YFCCommon.isVoid(hourMinuteTimeFormat)) hourMinuteTimeFormat = "HH:mm";
	    dateHourMinuteFormat = element.getAttribute("DateHourMinuteFormat");
	    if (YFCCommon.isVoid(dateHourMinuteFormat)) dateHourMinuteFormat = "MM/dd/yyyy HH:mm";
	    
	    if (element.hasAttribute("ClientTimestampFormat"))
	    	clientTimestampFormat = element.getAttribute("ClientTimestampFormat");
	    if (element.hasAttribute("ClientTimeFormat"))
	        clientTimeFormat = element.getAttribute("ClientTimeFormat");
	    
		timezone = element.getAttribute("Timezone");
		volumeUOM = element.getAttribute("VolumeUOM");
		weightUOM = element.getAttribute("WeightUOM");
		dimensionUOM = element.getAttribute("DimensionUOM");
		currency = element.getAttribute("Currency");

        if (YFCCommon.isVoid(variant)) {
            jLocale = new java.util.Locale(getLanguage(), getCountry());
        } else {
            jLocale = new java.util.Locale(getLanguage(), getCountry(), getVariant());
        }
		
	}
    /**
     * Initialize locale details
     */
	public static void init(YFCElement locales) {
		String systemLocaleCode = locales.getAttribute("SystemLocale");
		
		if (systemLocaleCode == null)
		  systemLocaleCode = locales.getAttribute("DefaultLocale");

		init(locales, systemLocaleCode);
  }
	public static void init(YFCDocument doc, String systemLocaleCode) {
		init(doc.getDocumentElement(), systemLocaleCode);
	}
	
	public static void init(YFCElement locales, String systemLocaleCode) {
		
	    for (Iterator i = locales.getChildren(); i.hasNext(); ) {
	      YFCElement localeElement = (YFCElement) i.next();
	      YFCLocale locale = new YFCLocale(localeElement);
	      localeData.put(locale.getLocaleCode(), locale);
	    }
	    initSysLocale(systemLocaleCode);
	}
	/**
	 * Get a YFCLocale via a locale code
	 */
	public static YFCLocale getYFCLocale(String localecd) {
		if( YFCCommon.isVoid((YFCLocale) localeData.get(localecd)) ) {
				String string = YFCConfigurator.getInstance().getProperty(YFC_LOCALIZATION_CODE);
				return (YFCLocale) localeData.get( string );
		} else {
			return (YFCLocale) localeData.get( localecd );
		}		
	}
	/**
	 * Get the YFCLocale for the machine where the application is installed.
	 */
	public static YFCLocale getSysYFCLocale() {
		return (YFCLocale) getYFCLocale(systemLocaleCd);
	}
	/**
	 * Return a list of all locale codes that are available in the the map.
	 */
	public static List getAvailableLocaleCode() {
		Iterator itr;
		java.util.List olist = new java.util.ArrayList();
		if (localeData != null ){
			java.util.Set oset = new java.util.HashSet ();
			oset = localeData.keySet();
			itr = oset.iterator();
			while(itr.hasNext()){
				String lcd = (String) itr.next();
				olist.add(lcd);
			}
		}
			return olist;		
	}
	
	/**
	 * Get the Locale object corresponding to the given locale
	 * 
	 *  @return the Locale object for this session.
	 */
	public java.util.Locale getLocale() {
		return jLocale;
	}

	public com.ibm.icu.util.ULocale getULocale() {
		return jLocale == null ? null : com.ibm.icu.util.ULocale.forLocale(jLocale);
	}

	/** Makes the loaded locale of that code the default; an unknown code leaves none. */
	public static void setDefaultLocaleCode(String localeCode) {
		defaultLocale = (YFCLocale) localeData.get(localeCode);
	}

    /**
     * Get the locale code
     * 
     * @return the locale code.
     */
    public String getLocaleCode() {
      return localeCode;
    }
    
    /**
     * Get the locale description
     * 
     * @return the locale description.
     */
    public String getLocaleDescription() {
      return localeDescription;
    }
      
    /**
     * Get the country string
     * 
     * @return the country string used for the Locale object.
     */
    public String getCountry() {
      return country;
    }

    /**
     * Get the language string used for the Locale object.
     * 
     * @return the language string.
     */
    public String getLanguage() {
      return language;
    }

    /**
     * Get the variant
     * 
     * @return the variant, if any, for this locale.
     */
    public String getVariant() {
      return variant;
    }    

    /**
     * Get date format for this locale
     * 
     * @return pattern of date format
     */
    public String getDateFormat() {
      return dateFormat;
    }

    /**
     * Get timestamp format for this locale
     * 
     * @return the timestamp format.
     */
    public String getTimestampFormat() {
      return timestampFormat;
    }
    
    /**
     * Get default timezone for this locale
     * 
     * @return default timezone.
     */
    public String getTimezone() {
      return timezone;
    }

    /**
     * Get default currency code for this locale
     * 
     * @return default currency code.
     */
    public String getCurrency() {
    	return currency;
    }

    /**
     * Get default volume unit of measure for this locale
     * 
     * @return default volume UOM.
     */
    public String getVolumeUOM() {
      return volumeUOM;
    }

    /**
     * Get default weight unit of measure for this locale
     * 
     * @return default weight UOM.
     */
    public String getWeightUOM() {
      return weightUOM;
    }

    /**
     * Get default dimension unit of measure for this locale
     * 
     * @return default dimension UOM.
     */
    public String getDimensionUOM() {
      return dimensionUOM;
    }

    /**
     * Get the system Locale
     * 
     * @return the Locale on the system.
     */
  	public static  java.util.Locale getSysLocale() {
  		return systemLocale;
  	}  
    /**
     * Get the default locale
     * 
     * @return default locale object.
     */
	public static YFCLocale getDefaultLocale() {
		return defaultLocale;
	}
    
	/**
	 * if the locale code specification is of the form language_country_variant,this method provides the 
	 * language_country_variant part of it 
	 */
	public String getLocaleSuffix(){
		String sLanguage = getLanguage();
		String sCountry;
		String sVariant;
		String sLocaleSuffix = "";
		if (!YFCCommon.isVoid (sLanguage)){
			sLocaleSuffix = "_" + sLanguage;
			sCountry = getCountry();
			if (!YFCCommon.isVoid (sCountry)){
				sLocaleSuffix = sLocaleSuffix + "_" + sCountry;
				sVariant = getVariant();
				if (!YFCCommon.isVoid (sVariant)){
					sLocaleSuffix = sLocaleSuffix + "_" + sVariant;
				}
				
			}
		}
		
		return 	sLocaleSuffix;
	}
	static private void initSysLocale(String systemLocalCode) {
	    if (localeData != null){
	    	if (localeData.containsKey(systemLocalCode)){
				YFCLocale ylcl = (YFCLocale) localeData.get(systemLocalCode);
				if (ylcl != null){
					defaultLocale = ylcl;
					systemLocale = new java.util.Locale(ylcl.getLanguage(),ylcl.getCountry());
					systemLocaleCd = systemLocalCode;
				}
			}

			//initialize installation time zone for the first time
			YFCTimeZone.initInstallationTimeZone();
		}
	}
	/**
	 * Returns the installation time zone for this installation of the Application
	 * 
	 *  @return the installation time zone string, or an empty string if none is set.
	 */
	public static String getInstallationTimeZone() {
		String s = YFCTimeZone.getInstallTimeZoneString();
		return s==null ? "" : s;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getMonthDisplayDateFormat() {
		return monthDisplayDateFormat;
	}

	public String getDayDisplayDateFormat() {
		return dayDisplayDateFormat;
	}

	public String getHourMinuteTimeFormat() {
		return hourMinuteTimeFormat;
	}

	public String getDateHourMinuteFormat() {
		return dateHourMinuteFormat;
	}

	/**
	 * This is the timestamp format to be used by the client.
	 * @return String representing the client timestamp format
	 */
    public String getClientTimestampFormat() {
        return clientTimestampFormat;
    }

    /**
     * This is the time format to be used by the client
     * @return String representing the client time format
     */
    public String getClientTimeFormat() {
        return clientTimeFormat;
    }

	
}
