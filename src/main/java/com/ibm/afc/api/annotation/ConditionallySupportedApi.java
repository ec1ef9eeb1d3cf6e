/*
 * Runtime-retained marker for types whose API support is decided by the validator class; errorCode
 * becomes the exception message when that validator reports the API unsupported.
 */
package com.ibm.afc.api.annotation;

import com.ibm.afc.api.IApiSupportValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConditionallySupportedApi {
	public String name();
	public String errorCode() default "This api is not supported";
	public Class<? extends IApiSupportValidator> validator();
}
