/*
 * Reads the calling user's identity from the ID token held in the WebSphere caller subject's
 * private credentials. getUniqueID takes the token from a credential hashtable under "id_token".
 * It then calls getAttributeFromJWT twice to decode the token's payload segment as JSON and pull
 * out two claims whose names come from provisioner properties. The result maps each configured
 * claim name to its value, and logout does nothing.
 */
package com.ibm.sterling.afc.auth.ibmid;

import com.ibm.websphere.security.auth.WSSubject;
import com.obbenor.woodstock.util.Base64Coder;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class IBMIDBlueIdImpl implements OIDCHandler{
	
	public static YFCLogCategory cat = YFCLogCategory.instance(IBMIDBlueIdImpl.class);
	/**
	 * Must stay above the next two fields: their property keys embed this provisioner name, and
	 * static fields are initialized in textual order.
	 */
	private static String sProvisionerName =  Manager.getProperty("yfs", "yfs.ibmid.provisioner.name");
	private static String uniqueClaim = Manager.getProperty("yfs", "yfs.ibmid.provisioner." + sProvisionerName + ".uniqueClaim");
	private static String secondaryid = Manager.getProperty("yfs", "yfs.ibmid.provisioner." + sProvisionerName + ".secondaryid");
	
	@Override
	public HashMap<String, String> getUniqueID(HttpServletRequest req,
			HttpServletResponse res) throws Exception {

		Subject caller_subject = null;
		HashMap<String,String> identity = null;
		try {
				identity = new HashMap<String, String>();
				caller_subject = WSSubject.getCallerSubject();
				// Only the first credential hashtable is read, and the token is looked up in it
				// under the "id_token" key.
				Set<Hashtable> privateHTs = caller_subject.getPrivateCredentials(Hashtable.class);
				String idToken = null;
				// With no hashtable credentials idToken stays null; the StringTokenizer in
				// getAttributeFromJWT then throws, the catch below swallows it, and the map comes
				// back empty.
				if(privateHTs != null && privateHTs.size() > 0){ 
					idToken = (String)privateHTs.iterator().next().get("id_token"); 
				}
				//Get value of uniqueClaim from id_token
				String uniqueClaimVal = getAttributeFromJWT(idToken, uniqueClaim);
				//Get value of secondaryClaim from id_token
				String secondaryidVal = getAttributeFromJWT(idToken,secondaryid);
				identity.put(uniqueClaim, uniqueClaimVal);
				identity.put(secondaryid, secondaryidVal);
				
		} catch (Exception e) {
			// Failures are logged at debug level only, so callers get the map as filled so far,
			// possibly empty, instead of an exception.
			cat.debug(e.getLocalizedMessage());
		}
		return identity;
	}
	
	public static String getAttributeFromJWT(String jwtStr, String attr) throws JSONException{
		
		JSONObject claims = null;
		
		// A JWT has three dot-separated segments (header, payload, signature); any other count
		// leaves claims null, and the method returns null.
		StringTokenizer st = new StringTokenizer(jwtStr,".");
		if(st.countTokens() == 3) {
			 String token = st.nextToken();
			 //Payload:
			 token = st.nextToken();
			 // The payload segment is Base64 text; its decoded bytes are parsed as the JSON claims
			 // object.
			 byte[] encodedbyte = token.getBytes();
			 Base64Coder coder = new Base64Coder();
			 String decodedStr = new String(coder.decode(encodedbyte));
			 claims = new JSONObject(decodedStr);
		}
		
		if(claims != null) {
			// The claim value is cast to String, so the named claim must hold a string.
			return (String)claims.get(attr);
		} else {
			return null;
		}
		
	}
	
	
	/**
	 * Logout has no work to do for this provider and leaves the request and response untouched.
	 */
	@Override
	public void logout(HttpServletRequest req, HttpServletResponse res) {
		
	}
}
