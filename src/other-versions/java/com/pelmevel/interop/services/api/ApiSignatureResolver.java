package com.pelmevel.interop.services.api;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.w3c.dom.Document;

/**
 * Call resolveSignature before the getters and before resolveReturnType. resolveReturnType reads
 * resolvedMethod's return type, so it fails while no method has been resolved.
 */
public class ApiSignatureResolver {
	private static YFCLogCategory cat = YFCLogCategory.instance(ApiSignatureResolver.class);

	private ApiNameResolver nameResolver;

	private Class api;

	private String apiName;

	private Method resolvedMethod;

	private Object[] resolvedSignature;

	/**
	 * The environment always comes first, so a single Document argument is looked up as
	 * (YFSEnvironment, Document).
	 */
	private Class[] standardSignature = { YFSEnvironment.class, Document.class };

	private Class[] simpleSignature = { Document.class };

	private CandidateApiSignature candidateSignature;

	private Class[] nonStandardSignature;

	public ApiSignatureResolver(CandidateApiSignature c, ApiNameResolver nmRes)
			throws YFSException {
		candidateSignature = c;
		nameResolver = nmRes;

		String candidateApiName = candidateSignature.getCandidateApiName();

		// For backward compatible documents the candidate name is used as the method name
		// unchanged; the class is resolved in both cases.
		if (!candidateSignature.isApiDocBC) {
			api = nmRes.resolveClassName(candidateApiName);
			apiName = nmRes.resolveMethodName(candidateApiName);
		} else {
			api = nmRes.resolveClassName(candidateApiName);
			apiName = candidateApiName;
		}

		cat.debug("Resolved API Name is: " + apiName);
	}

	public void resolveSignature() throws YFCException {
		/*
		 * In case we are dealing with a ApiDocument BC implementation, the
		 * candidate APIs signature and params would have to be unwrapped
		 */
		if (!candidateSignature.isApiDocBC) {
			// First try getting a method that takes in an env and document
			try {
				cat
						.debug("Trying to resolve invocationto a pure document api");
				// Env is prepended before both lookups below. Two params become {env, p0,
				// p1}.
				resolvedSignature = new Object[candidateSignature.params.length + 1];
				resolvedSignature[0] = candidateSignature.env;
				System.arraycopy(candidateSignature.params, 0, resolvedSignature,
						1, candidateSignature.params.length);
				if (candidateSignature.params.length == 1
						&& candidateSignature.params[0] instanceof Document) {
					resolvedMethod = api.getMethod(apiName, standardSignature);
				} else
					resolvedMethod = resolveMethod(apiName, resolvedSignature);
				cat.debug("Found the api and resolved signature");
				return;
			} catch (java.lang.NoSuchMethodException e) {
				try {
					/*
					 * try getting a implementation of api that just takes in a
					 * document and returns one
					 */
					resolvedMethod = api.getMethod(apiName, simpleSignature);
					resolvedSignature = candidateSignature.params;
					cat
							.debug("Found the simple document api and resolved signature");
					return;
				} catch (java.lang.NoSuchMethodException ne) {
					// The exception from the first lookup is the one logged and wrapped.
					cat.fatal("The api does not exist \n", e);
					throw new YFCException(e, "NoSuchMethod");
				}

			}
		}

		/*
		 * Only backward compatible documents reach this point; their
		 * non-standard arguments are unwrapped below.
		 */
		cat.assertLog(candidateSignature.isApiDocBC || null == candidateSignature.params,
				"The document must be a backward compatible doc here");

		if (candidateSignature.params != null && candidateSignature.isApiDocBC == false)
			throw new YFCException("Input Document is not of  the correct type");
		// isApiDocBC is true only when params[0] is an ApiDocumentBC, so this cast matches that
		// flag.
		ApiDocumentBC bcDoc = (ApiDocumentBC) candidateSignature.params[0];
		cat.assertLog(null != bcDoc, "Backward compatible document cannot be null here");
		cat.assertLog(null != bcDoc.getNonStandardArguments(),
				"Backward compatible doc should contain non-standard argumetns");
		// This explicit check throws a YFCException for a null argument array instead of failing
		// on args.length below.
		if (null == bcDoc.getNonStandardArguments()) {
			cat.fatal("Unable to find the right method to invoke");
			throw new YFCException("Unable to find the right method");
		}

		Object[] args = bcDoc.getNonStandardArguments();
		try {
			// There is one extra slot for the environment. Two args give {YFSEnvironment, class of
			// arg0, class of arg1}.
			nonStandardSignature = (Class[]) Array.newInstance(Class.class,
					args.length + 1);
		} catch (java.lang.NegativeArraySizeException ne) {
			cat.fatal("Negative Array Exception for some reason", ne);
			throw new YFCException(ne);
		}
		nonStandardSignature[0] = YFSEnvironment.class;

		cat.debug("Nonstandatd type [" + 0 + "] = "
				+ YFSEnvironment.class.getName());
		for (int i = 0; i < args.length; i++) {
			// Runtime classes are used, so every element of args must be non-null.
			nonStandardSignature[i + 1] = args[i].getClass();
			cat.debug("Nonstandard type [" + (i + 1) + "]= "
					+ args[i].getClass().getName());
		}

		Method[] methods = api.getMethods();
		// The first method with a matching name and parameters wins. getMethods returns methods in
		// no particular order.
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (m.getName().equals(apiName)) {
				cat
						.debug("Found a matching method. will try to match params");
				if (matchParams(m, nonStandardSignature)) {
					resolvedMethod = m;
					break;
				}
			}
		}

		if (null == resolvedMethod) {
			throw new YFCException(new NoSuchMethodException(apiName));
		}

		// The values are laid out in the same order as nonStandardSignature: env, then each
		// argument.
		resolvedSignature = new Object[args.length + 1];
		resolvedSignature[0] = candidateSignature.env; // environment goes
														// first
		for (int i = 1; i <= args.length; i++) {
			resolvedSignature[i] = args[i - 1]; // just assigning the
												// values
		}

	}

	/**
	 * Returns the method that most closely resembles the named method and the
	 * passed in parameters.
	 * 
	 * @param apiName
	 * @param params
	 * @return
	 * @throws NoSuchMethodException 
	 */
	private Method resolveMethod(String apiName, Object[] params)
			throws NoSuchMethodException {
		Class[] paramClass = new Class[params.length];
		for (int i = 0; i < params.length; i++) {
			paramClass[i] = (params[i] == null) ? null : params[i].getClass();
		}

		// When no overload matches the parameter types, guess keeps the last method scanned with
		// that name. Only a missing name throws.
		Method guess = null;
		Method[] candidateMethods = api.getMethods();
		for (Method m : candidateMethods) {
			if (apiName.equals(m.getName())) {
				guess = m;
				if (matchParams(m, paramClass)) {
					break;
				}
			}
		}

		if (guess == null) {
			throw new NoSuchMethodException(apiName);
		} else {
			return guess;
		}
	}

	/**
	 * @return Returns the resolvedMethod.
	 */
	public Method getResolvedMethod() {
		return resolvedMethod;
	}

	public String getResolvedMethodName() {
		cat.assertLog(null != apiName, "apiName cannot be null");
		return apiName;
	}

	/**
	 * @return Returns the resolvedSignature.
	 */
	public Object[] getResolvedSignature() {
		cat.assertLog(null != resolvedSignature,
				"Signature has not been resolved yet");
		cat.assertLog(resolvedSignature.length > 0,
				"Are there apis with zero arguments ?");
		return resolvedSignature;
	}

	public Class getApi() {
		return api;
	}

	/**
	 * Lengths must be equal. Each declared type must be assignable from the argument class, or be
	 * a primitive whose wrapper is that class. A null argument class matches any non-primitive type.
	 */
	private boolean matchParams(Method m, Class[] parameters) {
		if (m == null) {
			cat.debug("No match since method is null");
			return false;
		}
		if (m.getParameterTypes().length != parameters.length) {
			cat.debug("Length mismatch. params dont match");
			return false;
		}

		Class[] ca = m.getParameterTypes();
		for (int i = 0; i < ca.length; i++) {
			if (parameters[i] == null) {
				if (ca[i].isPrimitive())
					return false;
				continue;
			}
			if (!ca[i].isAssignableFrom(parameters[i])) {
				if (!ca[i].isPrimitive()) {
					cat
							.debug("Parameter " + i + ca[i].getName()
									+ "is not assignable with"
									+ parameters[i].getName());
					return false;
				} else {
					/* Primitive parameter types are only matched by their wrapper classes */
					cat.debug("Checking for primitive compatibility");
					if (getPrimitiveCompatibility(ca[i], parameters[i]) == false)
						return false;
					
				}
			}
		}
		cat.debug("Found an exact match returning true");
		return true;
	}

	/**
	 * Only these five pairs are accepted. Parameters of type short, byte or char never match.
	 */
	private boolean getPrimitiveCompatibility(Class prim, Class rhs) {

		if (prim.equals(boolean.class) && rhs.equals(Boolean.class))
			return true;
		if (prim.equals(int.class) && rhs.equals(Integer.class))
			return true;
		if (prim.equals(long.class) && rhs.equals(Long.class))
			return true;
		if (prim.equals(double.class) && rhs.equals(Double.class))
			return true;
		if (prim.equals(float.class) && rhs.equals(Float.class))
			return true;
		cat.debug("Primitive type not compatible with rhs");
		return false;
	}

	/**
	 * Maps the value returned by the invoked method to the form expected by
	 * the caller: a void return becomes an empty document, and backward
	 * compatible invocations get the value wrapped in an ApiDocumentBC.
	 * 
	 * @param candidateReturnType
	 * @return
	 */
	public Object resolveReturnType(Object candidateReturnType) {
		// A void method becomes an ApiSuccess document, or a BC document holding one null
		// argument. Any other BC result is wrapped as that document's single argument.
		Class<?> returnClass = resolvedMethod.getReturnType();
		/*
		 * Void return type has to be mapped to an empty document
		 */
		if (returnClass.getName().equals(void.class.getName())) {
			cat.assertLog(null == candidateReturnType,
					"The candidate return type must be null here !");
			if (candidateSignature.isApiDocBC) {
				cat.debug("Returning an empty BC Doc here");
				ApiDocumentBC retDoc = new ApiDocumentBC();
				retDoc.setNonStandardArguments(new Object[] { null });
				return retDoc;
			} else {
				cat.debug("Returning an empty document here");
				return ( YFCDocument.createDocument("ApiSuccess").getDocument());
			}
		}
		cat.debug(" expected  class type of returned object:"
				+ returnClass.getName());
		if (null != candidateReturnType)
			cat.debug(" class of returned object is : "
					+ candidateReturnType.getClass().getName());
		cat.debug("Checking for assignability");
		if (candidateSignature.isApiDocBC) {
			ApiDocumentBC bcReturn = new ApiDocumentBC();
			bcReturn.setNonStandardArguments(new Object[] { candidateReturnType });
			return bcReturn;
		}

		if (Document.class.isAssignableFrom(returnClass)) {
			cat.debug("Return type is indeed a document!!");
			return (Document) candidateReturnType;
		}

		return candidateReturnType;
	}

}
