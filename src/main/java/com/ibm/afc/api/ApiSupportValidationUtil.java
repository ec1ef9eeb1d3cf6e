package com.ibm.afc.api;

import com.ibm.afc.api.annotation.ConditionallySupportedApi;
import com.pelmevel.interop.client.ClientInfo;
import com.pelmevel.interop.client.SystemEnv;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class contains all the helper methods to validate if particular api has conditional/special support.  
 */
public class ApiSupportValidationUtil {
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance(ApiSupportValidationUtil.class);
	
	/*
	 * Validated apis and their status are cached.
	 */
	private static final ConcurrentHashMap<String, UnsupportedApiStruct> validatedApiSet = new ConcurrentHashMap<String, UnsupportedApiStruct>();
	
	/*
	 * UnsupportedApiStruct objects are stored in validatedApiSet map. 
	 */
	private static class UnsupportedApiStruct{
		final String name;
		final String errorMessage;
		final String apiName;
		final boolean isSupported;
		
		private UnsupportedApiStruct(String name, String errorMessage, String apiName, boolean isSupported){
			this.name = name;
			this.errorMessage = errorMessage;
			this.apiName = apiName;
			this.isSupported = isSupported;
		}
	}

	/**
	 * It validates if particular api is supported and throws exception in case api is not supported based on validator feedback.
	 * 
	 * @param env env object (might be YFSEnvironment or YFSContext)
	 * @param apiName is the combination of Service.Operation. e.g. TestService.testXapi
	 * @param annotation is the object of ConditionallySupportedApi annotation.
	 */
	public static void validateBeforeApiCall(YFSEnvironment env, String apiName, ConditionallySupportedApi annotation){
		validateBeforeApiCall(env, apiName, annotation, true);
	}
	
	/**
	 * It validates if particular api is supported and returns boolean value with flag to decide if exception should be thrown.
	 * 
	 * @param env env object (might be YFSEnvironment or YFSContext)
	 * @param apiName is the combination of Service.Operation. e.g. TestService.testXapi
	 * @param annotation is the object of ConditionallySupportedApi annotation.
	 * @param throwError is a boolean flag which decides if exception should be thrown.
	 * @return true if api is supported else false
	 */
	public static boolean validateBeforeApiCall(YFSEnvironment env, String apiName, ConditionallySupportedApi annotation, boolean throwError){
		return validate(env, apiName, annotation, throwError, false);
	}
	
	/**
	 * No environment exists here, so only the validator's javadoc check runs. It never throws and
	 * only returns the flag.
	 */
	public static boolean validateBeforeJavadocGen(String apiName, ConditionallySupportedApi annotation){
		return validate(null, apiName, annotation, false, true);
	}

	/**
	 * A null annotation means the api is supported. Results are cached by apiName alone, so the
	 * first answer is reused for every later call, whatever the environment or caller. A check
	 * that failed with an error counts as unsupported and is not cached.
	 */
	private static boolean validate(YFSEnvironment env, String apiName, ConditionallySupportedApi annotation, boolean throwError, boolean forJavaDoc){
		if(annotation==null){
			return true;
		}
		UnsupportedApiStruct struct = validatedApiSet.get(apiName);
		if(struct == null){
			struct = findSupported(env, apiName, annotation, forJavaDoc);
			// Concurrent first calls may each run the validator. putIfAbsent keeps the first
			// stored result, but each thread acts on the struct it computed itself.
			if(struct.isSupported || struct.name != null){
				validatedApiSet.putIfAbsent(apiName, struct);
			}
		}
		if(!struct.isSupported){
			if(throwError){
				// The annotation's errorCode text becomes the exception message, and the api name
				// is attached as the Api attribute.
				YFCException e = new YFCException(struct.errorMessage);
				e.setAttribute("Api", apiName);
				throw e;
			}
			else{
				return false;
			}
		}
		return true;
	}

	/*
	 * Find out if the api is supported.
	 */
	private static UnsupportedApiStruct findSupported(YFSEnvironment env, String apiName, ConditionallySupportedApi annotation, boolean forJavaDoc){
		YFSContext ctx = null;
		boolean newCtxCreated = false;
		try{
			if(annotation != null){
				Class <? extends IApiSupportValidator> validator = annotation.validator();
				if(validator!=null){
					boolean isSupported = true;
					if(forJavaDoc){
						// A new validator instance is created for every uncached check, which
						// requires a public no-argument constructor.
						isSupported = validator.newInstance().isSupportedDuringJavadocGen(apiName);
					}
					else{
						// A caller's YFSContext is reused as is. Any other environment gets a
						// temporary context, which the finally block closes.
						if(env instanceof YFSContext){
							ctx = (YFSContext)env;
						}else{
							ctx = createNewContext(env);
							newCtxCreated = true;
						}
						isSupported = validator.newInstance().isSupportedDuringApiCall(ctx, apiName);
					}
					return new UnsupportedApiStruct(annotation.name(), annotation.errorCode(), apiName, isSupported);
				}
			}
		}catch(Exception e){
			_cat.error( "Error during checking if api is unsupported:" + apiName + ". " + e.getMessage());
			return new UnsupportedApiStruct(null, annotation.errorCode(), apiName, false);
		}finally{
			if(newCtxCreated && ctx != null){
				ctx.close();
			}
		}
		return new UnsupportedApiStruct(null, null, apiName, true);
	}
	
	/*
	 * Creates YFSContext with all the attributes from YFSEnvironment
	 */
	private static YFSContext createNewContext(YFSEnvironment env) throws Exception{
		YCPContext ctx = new YCPContext(env.getUserId(),env.getProgId());
		ctx.setUserID( env.getUserId());
		ctx.setTokenID( env.getTokenID());
		ctx.setAdapterName(env.getAdapterName());
		ctx.setSystemName(env.getSystemName());
		ctx.setResourceId(env.getResourceId());				
		ctx.setRollbackOnly(env.isRollbackOnly());
		if(env instanceof SystemEnv){
			ctx.setSystemCall(((SystemEnv)env).isSystemCall());
			ctx.setUserTokenIgnored(((SystemEnv)env).isUserTokenIgnored());

		}
		if(env instanceof ClientInfo){
			ctx.setHostIPAddress(((ClientInfo)env).getHostIPAddress());
		}
		return ctx;
	}
}
