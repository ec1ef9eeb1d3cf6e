package com.pelmevel.interop.services.api;

import com.ibm.sterling.G11N;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

/*
 * 
 * Main responsibility of this class is mapping a list of args to an actual method on a class. This services the
 * ApiFactory class.
 *
 *Contains logic to resolve the apiname and parameter signature to an Actual Method on the api. The 
 *candidate apiName supplied by the user could be of the 
 *form classname.methodName or just methodName or be a backward compatible api. In all the above cases of method
 *dispatch the user may have the redundant 1st environment parameter supplied. We check for matching the input 
 *environment parameter count, and depending on these 2 factors we finally arrive at the correct method.
 *
 */

public class ApiSignatureResolver {
	private static YFCLogCategory cat = YFCLogCategory.instance(ApiSignatureResolver.class) ;
	private Class api;
	private String apiName;
	private CandidateApiSignature candidateSignature;
	private ApiNameResolver nameResolver;
	private Object [] resolvedSignature;
	/*
	 * Holds the resolved Method to be invoked with signature Signature
	 * on the api. Populated after a call to resolveSignature.
	 */
	private Method resolvedMethod;
	
	private Class [] standardSignature = {YFSEnvironment.class, Document.class};
	private Class [] simpleSignature = { Document.class};
	private Class [] nonStandardSignature;
	
	public ApiSignatureResolver(CandidateApiSignature signature, ApiNameResolver nameResolver)
		throws YFSException {
		this.candidateSignature = signature;
		this.nameResolver = nameResolver;
		String candidateApiName = this.candidateSignature.getCandidateApiName();
		// Backward-compatible docs use the candidate name unchanged as the method name; both paths
		// resolve the class.
		if ( false == candidateSignature.isApiDocBC ) {
			//Resolve to an actual java class name and a method name
			this.api = nameResolver.resolveClassName(candidateApiName);
			this.apiName = nameResolver.resolveMethodName(candidateApiName);
		} else { //only the class to resolve
			this.api = nameResolver.resolveClassName(candidateApiName);
			this.apiName = candidateApiName;	
		}
		cat.debug("Resolved API Name is: " + this.apiName );	
	}

	/*
	 * Attempts to resolve the method to be invoked given all the required information.
	 */
	public void resolveSignature() throws YFCException {
		if (false == candidateSignature.isApiDocBC) { //Try the modern api resolution approach first
			try {
				cat.debug("Trying to resolve invocationto a pure document api");
				// The environment is prepended to the arguments, so [doc] becomes [env, doc].
				this.resolvedSignature = new Object[this.candidateSignature.params.length+1];
				this.resolvedSignature[0] = this.candidateSignature.env;
				System.arraycopy(this.candidateSignature.params, 0, this.resolvedSignature, 1,this.candidateSignature.params.length);
				//First check for the standard (environment, Document) api when a single document is passed
				if(1 == candidateSignature.params.length && candidateSignature.params[0] instanceof Document) {
					this.resolvedMethod = this.api.getMethod(this.apiName,standardSignature);
				} else {
				 this.resolvedMethod = 
						resolveMethod(this.apiName, this.resolvedSignature);
				}
				cat.debug("Found the api and resolved signature");
			} catch(NoSuchMethodException e ) {
				try {
					// Fallback signature with no environment. Here the arguments are passed on
					// unchanged, without env.
					this.resolvedMethod = this.api.getMethod(this.apiName, this.simpleSignature);	
					this.resolvedSignature = this.candidateSignature.params;
					cat.debug("Found the simple document api and resolved signature");
				} catch (NoSuchMethodException ee ) {
					cat.fatal(G11N.getString("resources/afc", "The api does not exist.\n"), 
							e );
					// The caller depends on the "NoSuchMethod" code. The first lookup's exception
					// is the one logged and wrapped.
					throw new YFCException(e, "NoSuchMethod") ; //Caller knows how to handle this code.
				} 
			}	
		} else { //Its a pre v5 XML doc that we have to transform here.
			cat.assertLog(true == this.candidateSignature.isApiDocBC || 
					null ==	this.candidateSignature.params,
					"The document must be a backward compatible doc here");
			if(null != this.candidateSignature.params) {
				if(false == this.candidateSignature.isApiDocBC) {
					throw new YFCException("Input Document is not of  the correct type");
				}
			}	
			// In this branch the first parameter must be an ApiDocumentBC carrying the real
			// arguments.
			ApiDocumentBC bcDoc = 
				(ApiDocumentBC)this.candidateSignature.params[0];
			cat.assertLog(null != bcDoc, "Backward compatible document cannot be null here");
			cat.assertLog(null != bcDoc.getNonStandardArguments(), 
			"Backward compatible doc should contain non-standard argumetns");
			if(null == bcDoc.getNonStandardArguments()) {
				cat.fatal(
				  G11N.getString("resources/afc", "Unable to find the right method to invoke")
				);
				throw new YFCException("Unable to find the right method");
			}
			Object [] args = bcDoc.getNonStandardArguments();
			try {
			 // The signature has one more slot than the arguments, with the environment first. For
			 // example, args (String, Integer) give [YFSEnvironment, String, Integer].
			 this.nonStandardSignature = (Class[])Array.newInstance(Class.class,args.length+1);
				//Populate Non standard Signature.
			this.nonStandardSignature[0] = YFSEnvironment.class;
			cat.debug("Nonstandatd type [0] = " + YFSEnvironment.class.getName() );
			for ( int i = 0; i < args.length; i++) {
				this.nonStandardSignature[i+1] = args[i].getClass();	
				cat.debug( "Nonstandard type [" + (i+1) + "]= " + args[i].getClass().getName());
			}
			//Attempt to find a match.
			Method [] methods = this.api.getMethods();
			Method m;
	
				// The first public method with this name and compatible parameters wins. The order
				// of getMethods is unspecified, so it decides between overloads that both match.
				for ( int i = 0 ; i < methods.length; i++) {
					m = methods[i];
					if (m.getName().equals(this.apiName)) {
						cat.debug("Found a matching method. will try to match params");
						if( matchParams(m,this.nonStandardSignature)) {
							this.resolvedMethod = m;
							break;
						}
					}
				}
				if(null == this.resolvedMethod) {
					throw new YFCException(new NoSuchMethodException(this.apiName));
				}
				//Deflate the bc doc. This needs to be handled in a better way. Basic premise here is LHS of bc doc 
				//must be similar to resolvedApiParams
				this.resolvedSignature = new Object[args.length + 1];
				this.resolvedSignature[0] = this.candidateSignature.env;
				for(int i = 1; i <= args.length; i++) {
					this.resolvedSignature[i] = args[i-1]; 
				}
			} catch(NegativeArraySizeException e ) {
				cat.fatal(G11N.getString("resources/afc", "Negative Array Exception for some reason"), e);
				throw new YFCException(e);
			}
		}
	}
	/*
	 * Try to find a matching method either by exact match or compatible match. No need
	 * to compute which one is more applicable than the other. Lets implement that later.
	 */
	private Method resolveMethod( String apiName, Object [] params) throws
	NoSuchMethodException {	
		Class [] paramClass = new Class[params.length];
		for (int i=0; i<params.length; i++){
			// A null argument has no runtime class, so its slot holds null.
			paramClass[i] = params[i] == null ? null : params[i].getClass();
		}
		// guess keeps the last same-named method scanned even when its parameters do not match.
		// Only a match stops the scan early.
		Method guess = null;
		for (Method m : this.api.getMethods()) {
			if (apiName.equals(m.getName())) {
				guess = m;
				if (matchParams(m, paramClass))
					break;
			}
		}
		// NoSuchMethodException is thrown only when no method has the name; the caller then tries
		// the Document-only signature.
		if (guess == null) {
			throw new NoSuchMethodException(apiName);
		} else {
			return guess;
		}
	}
	
	public Method getResolvedMethod() {
		return this.resolvedMethod;
	}
	
	public String getResolvedMethodName() {
		cat.assertLog(null != this.apiName, "apiName cannot be null");
		return this.apiName;
	}
	/*
	 * You better resolve the signature before you call this api.
	 */
	public Object [] getResolvedSignature() {
		cat.assertLog(null != this.resolvedSignature, "Signature has not been resolved yet");
		cat.assertLog(this.resolvedSignature.length > 0, "Are there apis with zero arguments ?");
		return this.resolvedSignature;
	}
	
	public Class getApi() {
		return this.api;
	}
	/*
	 * Will match for compatible and equable classes.(Just check for method with same name)
	 */
	private boolean matchParams(Method m, Class [] parameters) {
		if(null == m) {
			cat.debug("No match since method is null");
			return false;
		}
		// The arity must be equal; varargs are not expanded.
		if(m.getParameterTypes().length != parameters.length) {
			cat.debug("Length mismatch. params dont match");
			return false;
		}
		Class [] ca = m.getParameterTypes();
		for( int i = 0 ; i < ca.length; i++ ) {
			// A null argument has no class; it fits any parameter but a primitive one.
			if(null == parameters[i]) {
				if(ca[i].isPrimitive())
					return false;
				continue;
			}
			//Check for assignability
			if( false == ca[i].isAssignableFrom(parameters[i])) {
				// A primitive parameter also accepts its wrapper class, for example int accepts
				// Integer.
				if(ca[i].isPrimitive())	{
					cat.debug("Checking for primitive compatibility");
					if(getPrimitiveCompatibility(ca[i], parameters[i])) {
						continue;
					}
					return false;
				} else {
					cat.debug("Parameter " + i + ca[i].getName() + "is not assignable with" + parameters[i].getName());
					return false;
				}
			}
		}
		cat.debug("Found an exact match returning true");
		return true;
	}
											   
	private boolean getPrimitiveCompatibility(Class prim, Class rhs ) {
		// Only boolean, int, long, double and float accept their wrappers. Byte, short and char
		// return false here.
		if(prim.equals(Boolean.TYPE)){
			if(rhs.equals(Boolean.class)) {
			  return true;
			}
		}
		if(prim.equals(Integer.TYPE)){
			if(rhs.equals(Integer.class)) {
			  return true;
			}
		}
		if(prim.equals(Long.TYPE)){
			if(rhs.equals(Long.class)) {
			  return true;
			}
		}
		if(prim.equals(Double.TYPE)){
			if(rhs.equals(Double.class)) {
			  return true;
			}
		}
		if(prim.equals(Float.TYPE)){
			if(rhs.equals(Float.class)) {
			  return true;
			}
		}
		cat.debug("Primitive type not compatible with rhs");
		return false;
	}
	/*
	 * On success Object is Document or bcDoc of the return type.If the api is a void api invokeApi will return
	 * an empty doc. 
	 */
	public Object resolveReturnType(Object candidateReturnType) {
		Class returnClass= this.resolvedMethod.getReturnType();
		// A void method yields a placeholder result instead of null.
		if ( returnClass.getName().equals(Void.TYPE.getName())) {
			cat.assertLog(null == candidateReturnType, "The candidate return type must be null here !");
			if(true == this.candidateSignature.isApiDocBC) {
				cat.debug("Returning an empty BC Doc here");
				ApiDocumentBC retDoc = new ApiDocumentBC();
				//Alas ! We need null arguments array here instead of an empty one.
				Object [] str = {null};
				retDoc.setNonStandardArguments(str);
				return retDoc;
			} else {
				cat.debug("Returning an empty document here");
				// Non-BC void calls get a new document with root "ApiSuccess".
				return (Document) YFCDocument.createDocument("ApiSuccess").getDocument();
			}
		} else {
			cat.debug(" expected  class type of returned object:"+returnClass.getName());
			if(null != candidateReturnType) {
				cat.debug(" class of returned object is : " + candidateReturnType.getClass().getName());
			}
			cat.debug("Checking for assignability");
			if(true == this.candidateSignature.isApiDocBC) {
				ApiDocumentBC bcReturn = new ApiDocumentBC();
				// The BC result wraps the raw return value as its only argument.
				Object [] str = {candidateReturnType};
				bcReturn.setNonStandardArguments(str);
				return bcReturn;
			} else {
				// This is true when the declared return type is Document or one of its subtypes.
				if ( Document.class.isAssignableFrom(returnClass) ) {
					cat.debug("Return type is indeed a document!!");
					return (Document)candidateReturnType;	
				} else { //Things will give a runtime exception if this is not the right thing to do
					return candidateReturnType;
				}
			}
		}
	}
}
