/*
 * Validates an entity key that arrives URL-encoded: the value is decoded as UTF-8, passed through
 * the inherited XML input validation, then re-encoded, so a passing key is returned in the same
 * encoded form.
 */
package com.pelmevel.yfc.ui.backend.security;

import com.obbenor.security.dv.SCValidationException;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class YFCEntityKeyValidationRule extends YFCXMLInputValidationRule {
    @Override
	public String getValid(String context, String input) throws SCValidationException{
    	// Input that YFCCommon.isVoid reports as void is returned as is, skipping decoding,
    	// validation and encoding.
    	if(YFCCommon.isVoid(input) ) {
    		return input;
    	}
    	try {
			input = URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
    	input = super.getValid(context, input);
    	try {
			input = URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
    	return input;
    }
 }
