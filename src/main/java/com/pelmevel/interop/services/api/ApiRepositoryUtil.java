/*
 * Lists API names from one of two sources, chosen once at class load by the
 * api.repo.dynamic.enabled setting. The dynamic path borrows an IXapiRepository from the service
 * registry and always returns it in a finally block. It reads all names plus the metadata of
 * conditionally supported APIs, drops the names that fail validation, and sorts the rest. The
 * legacy path sorts the keys of DefaultApiRepository's map instead.
 */
package com.pelmevel.interop.services.api;

import com.ibm.afc.api.ApiSupportValidationUtil;
import com.ibm.sterling.afc.fwk.api.IXapiMetadata;
import com.ibm.sterling.afc.fwk.api.IXapiRepository;
import com.ibm.sterling.afc.fwk.service.util.PLTServiceRegistry;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 
 * Utility to read API names from either the default or the dynamic API repository.
 *
 */
public class ApiRepositoryUtil {
	
	//This method should be used by FRAMEWORK Clients.(Application writers should call the
	//getAPiNames method without any parameters
	public static Collection<String> getApiNames() {
		// Passes false for docOnly, which only affects the legacy path.
		return getApiNames(false);
	}
	
	public static boolean isUEExposed(String fqn) {
    	IXapiRepository repo = 
    		(IXapiRepository)PLTServiceRegistry.getInstance().getService(IXapiRepository.class);
    	try {
    		return repo.isUEExposed(fqn);
    	} finally {
    		PLTServiceRegistry.getInstance().returnService(repo);
    	}
    }
	
	public static Collection<String> getApiNames(boolean docOnly) {
		
		// isDynamic is fixed when the class initialises, so later changes to the property are not
		// seen here.
		if( isDynamic ) {
			List<String> ret = new ArrayList();
			Set<String> allApiNamesAsSet = new HashSet<String>();
			Set<IXapiMetadata> conditionallySupportedApis = new HashSet<IXapiMetadata>();
			IXapiRepository repo = 
				(IXapiRepository)PLTServiceRegistry.getInstance().getService(IXapiRepository.class);
			try {
				allApiNamesAsSet = repo.getModifiableApiNamesSet();
				conditionallySupportedApis = repo.getConditionallySupportedApis();
			} finally {
				PLTServiceRegistry.getInstance().returnService(repo);
			}
			// Example: if the repository returns A, B and C, and C's metadata fails validation, C
			// is removed and the result is [A, B].
			if( conditionallySupportedApis.size() > 0) {
				Set<IXapiMetadata> evaluatedUnsupportedApis = filterOutConditionallySupportedApis(conditionallySupportedApis);
				for( IXapiMetadata apiMeta : evaluatedUnsupportedApis ) {
					// Metadata with a void name is skipped, since it matches no entry in the set.
					if( !YFCCommon.isVoid(apiMeta.getApiName()) ) {
						allApiNamesAsSet.remove(apiMeta.getApiName());
					}
				}
			}
			ret.addAll(allApiNamesAsSet);
			Collections.sort(ret);
			
			return ret;
		} else {
			return getLegacyNames(docOnly);
		}
	}

	private static Set<IXapiMetadata> filterOutConditionallySupportedApis(
			Set<IXapiMetadata> conditionallySupportedApis) {
		Set<IXapiMetadata> ret = new HashSet<IXapiMetadata>();
		// Any exception stops the scan and returns only the unsupported APIs found so far, so
		// later conditional APIs stay listed.
		try {
			Iterator<IXapiMetadata> it = conditionallySupportedApis.iterator();
			while( it.hasNext() ) {
				IXapiMetadata apiMeta = it.next();
				boolean supported = ApiSupportValidationUtil.
					validateBeforeJavadocGen(apiMeta.getApiName(), apiMeta.getConditionallySupportedAnnotation());
				if( !supported ) {
					ret.add(apiMeta);
				}
			}
		} catch( Exception e) { //This is a best attempt to print out. The caller can ignore this working anyway.
			System.err.println("Error evaluating conditionally supported apis." + e.getMessage() );
		}
				
		return ret;
	}

	private static Collection<String> getLegacyNames( boolean docOnly ) {
		// docOnly is handed to DefaultApiRepository.getApiMap, and the keys of that map are the
		// names.
		List<String> ret = new ArrayList<String>( 
				DefaultApiRepository.getApiMap(docOnly).keySet());
		Collections.sort(ret);
		return ret;
	}
	
	/**
	 * Defaults to true when the property is absent.
	 */
	private static final boolean isDynamic = 
		YFCConfigurator.getInstance().getBooleanProperty("api.repo.dynamic.enabled",
				true);
	
	public static boolean isDynamicApi(){
		return isDynamic;
	}
}
