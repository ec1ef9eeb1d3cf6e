package com.pelmevel.yfc.util;

import com.pelmevel.yfc.core.YFCObject;

import java.util.HashMap;
import java.util.Locale;

public class YFCI18NDBUtils extends YFCObject {
	
	/**
	 * Maps a locale name such as "en_US" to a map from source string to its translation. It is
	 * shared by all threads.
	 */
	private static HashMap i18nDBGlobalMap = new HashMap();
	private static String baseLocaleStr = null;

	public static void loadLocalizedStrings ( HashMap globalMap )	{
		if ( globalMap != null ) {
			// Replaces the whole map with the given one. Null leaves the current map in place.
			i18nDBGlobalMap = globalMap;
		}	
	}

	public static void setBaseLocaleStr ( String aLocaleStr ) {
		baseLocaleStr = aLocaleStr;
	}

	public static String getString ( String inputString, 
		                        YFCLocale locale ) {
		String localizedString = null;
		if  ( inputString == null ) return "";

		//No text to localize, so return the object as it is.
		if ( YFCObject.isVoid ( inputString ) ) return inputString;
		
		//If the input locale is valid, get the localized string
		if ( locale != null ) {

			//First we try for full locale - language_country_variant
			String localeName = getLocaleName (	locale.getLanguage(), locale.getCountry(),
				locale.getVariant() );
			// Only the full locale name is compared with the base locale. A match returns the
			// input without any lookup.
			if ( localeName != null && localeName.equals ( baseLocaleStr ) ) return inputString;
			
			// Lookups are tried in this order: full name, language_country, language, then the
			// same three for the JVM default locale, and finally the input itself.
			localizedString = getLocalizedString ( localeName, inputString );
			//If the localized string is not found, try for partial locale - language_country
			if ( localizedString == null) {
				localeName = getLocaleName ( locale.getLanguage(), locale.getCountry(), "" );
				localizedString = getLocalizedString ( localeName, inputString );
				//If localized string is not found here too, try for language
				if ( localizedString == null) {
					localeName = getLocaleName ( locale.getLanguage(), "", "" );
					localizedString = getLocalizedString ( localeName, inputString );
				}
			}
		}

		//If the localized string was found, return it. 
		if ( localizedString != null ) return localizedString;
		
		//If the localized string is not found so far, get the default java locale
		Locale defLocale = Locale.getDefault();
		
		//First we try for full locale - language_country_variant
		String localeName = getLocaleName (	defLocale.getLanguage(), defLocale.getCountry(),	defLocale.getVariant() );
		localizedString = getLocalizedString ( localeName, inputString );
		//If the localized string is not found, try for partial locale - language_country
		if ( localizedString == null) {
			localeName = getLocaleName ( defLocale.getLanguage(), defLocale.getCountry(), "" );
			localizedString = getLocalizedString ( localeName, inputString );
			//If localized string is not found here too, try for language
			if ( localizedString == null) {
				localeName = getLocaleName ( defLocale.getLanguage(), "", "" );
				localizedString = getLocalizedString ( localeName, inputString );
			}
		}
		if ( localizedString != null ) return localizedString;

		//If the localized string is not found so far, just return the original string
		return inputString;
	}

	/**
	 * Each part is added only after the one before it: ("en", "", "POSIX") gives "en" and ("en",
	 * "US", "") gives "en_US".
	 */
	private static String getLocaleName ( String language, String country, String variant ) {
		String localName = "";
		if ( !YFCObject.isVoid ( language ) ) {
			localName = language;
			if ( !YFCObject.isVoid ( country ) ) {
				localName = localName + "_" + country;
				if ( !YFCObject.isVoid ( variant ) ) {
					localName = localName + "_" + variant;
				}
			}
		}
		return localName;
	}

	private static String getLocalizedString ( String localeName, String inputString ) {
		HashMap retVal = (HashMap) i18nDBGlobalMap.get ( localeName );
		if ( retVal != null ) return (String) retVal.get ( inputString );
		else return null;
	}

	/**
	 * Returns the first map found for the full name, language_country or language. Unlike
	 * getString it never falls back to the default locale, and it returns null when none match.
	 */
	public static HashMap getLocalizedMap ( YFCLocale locale ) {
		if  ( locale == null ) return null;
		HashMap retVal = null;
		
		//First we try for full locale - language_country_variant
		String localeName = getLocaleName (	locale.getLanguage(), locale.getCountry(),
			locale.getVariant() );
		retVal = (HashMap) i18nDBGlobalMap.get ( localeName );
		if ( retVal == null ) {
			//If the localized string is not found, try for partial locale - language_country
			localeName = getLocaleName ( locale.getLanguage(), locale.getCountry(), "" );
			retVal = (HashMap) i18nDBGlobalMap.get ( localeName );
			if ( retVal == null) {
				//If localized string is not found here too, try for language
				localeName = getLocaleName ( locale.getLanguage(), "", "" );
				retVal = (HashMap) i18nDBGlobalMap.get ( localeName );
			}
		}
		return retVal;
	}	
}
