package com.ibm.sterling.afc.services.remoteadapter.common.struct.pair;

import com.pelmevel.yfc.util.YFCCommon;

/**
 * A Generic Key-Value Pair
 * 
 *
 * @param <K> The Key Type
 * @param <V> The Value Type
 */
public class KVPair<K, V> {
	/**
	 * The Pair Key
	 */
	private final K key;
	/**
	 * The Pair Value
	 */
	private final V value;

	private final Sensitivity senstivity;
	
	/**
	 * Creates a new KVPair
	 * @param key The Key
	 * @param value The Value
	 */
	public KVPair(K key, V value) {
		this(key, value, null);
	}

	public KVPair(K key, V value, Sensitivity sensitivity) {
		this.key = key;
		this.value = value;
		this.senstivity = sensitivity;
	}

	/**
	 * @return The Key
	 */
	public K getKey() {
		return key;
	}

	/**
	 * @return The Value
	 */
	public V getValue() {
		return value;
	}
	
	public Sensitivity getSensitivity() {
		return senstivity;
	}
	
	/**
	 * Returns a sanitized string representation of this pair for log output directly.
	 * 
	 * Sanitization takes place if values are to be dropped in the output log. This method should generally be
	 * used to produce log output for end user/log reviewer/application support consumption.
	 * 
	 * Sanitization can be bypassed during debugging or special handling by setting the system property
	 * "remoteadapter.doNotSanitize" to any non-null value to enable inspection of values.
	 * 
	 * 
	 * @return a string representation of this pair suitable for output directly to logs
	 */
	public String toSanitizedString() {
		K key = getKey();
		V clearVal = getValue();

		if (System.getProperty("remoteadapter.doNotSanitize") != null ||
			clearVal == null ) {
			
			// inspection of clear values selected.
			return key + "->" + clearVal;
		} else { // Sanitize...

			String strVal = clearVal.toString();
			
			if (key != null && Sensitivity.AUTHORIZATION.equalsIgnoreCase(key.toString())) {
				return key + "->" + Sensitivity.maskAuthorizationValue(strVal);
			}
						
			if (senstivity == null) {
				return key + "->" + clearVal;
			} else {
				return key + "->" + senstivity.maskValue(strVal);
			}
		}

	}	
	
	@Override
	public String toString() {
		return getKey() + "->" + getValue();
	}

    /** Different levels of sensitivity of the values */
    public static class Sensitivity {
    	public static final String AUTHORIZATION = "Authorization";
		public static final Sensitivity PARTIALLY_MASK = new Sensitivity(0);
		public static final Sensitivity FULLY_MASK = new Sensitivity(1);
		
		private int mode;
			
		private Sensitivity(int mode) { this.mode = mode; }
		
		/**
		 * Mask Authorization value and returns the masked string.
		 * It only supports two authorization methods: Bearer and basic. i.e., this method will return:
		 * 
		 * Bearer ****  // for bearer token
		 * Basic ****   // for basic authorization
		 * <i>(i.e., the entire value except method is masked)</i>
		 * 
		 * All other authorization methods are returned as-is.
		 * 
		 * @param value the authorization value to mask
		 * @return the masked value
		 */
		public static String maskAuthorizationValue(String value) {
			if (YFCCommon.isVoid(value)) { // nothing to mask
				return value;
			}
			
			if (value.trim().startsWith("Bearer")) {
				return "Bearer ****";
			} else if (value.trim().startsWith("Basic")) {
				return "Basic ****";
			} else {
				// for all other authorization types, return value as is
				return value;
			}		
		}
		
		public String maskValue(String value) {
			if (YFCCommon.isVoid(value)) { // nothing to mask
				return value;
			}
			
			if (mode == Sensitivity.FULLY_MASK.mode) { // Fully Mask
				return "****";	
			} else if (mode == Sensitivity.PARTIALLY_MASK.mode) { // Partially Mask
				
				// Start, with assumption that the last 25% should be at most shown if length is also within some
				// threshold. If you put a threshold lower than 4, no value will be shown at all.
				int lastDigitsVisible = (int) (0.25 * value.length());
				lastDigitsVisible = lastDigitsVisible < 4 ? lastDigitsVisible : 4; //max 4 digits visible
				return "****" + value.substring(value.length() - lastDigitsVisible);				
			} else {
				return value; // no sensitivity. So, returned as-it.			
			}							
		}

    }
}
