package com.pelmevel.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.rmi.ConnectIOException;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * This class provides some convenience methods on top of Java's HttpURLConnection. 
 */
public class YFCHttpConnector implements YFCConsts, YFCErrors { 
    private static YFCLogCategory cat = YFCLogCategory.instance(YFCHttpConnector.class);      
       
    /**
     * This method will send an HTTP POST request to a URL, and then return the output
     * at the URL as a Java String.
     * @param aUrl - The URL of the application server to which the request is being posted.
     * @param params - A Map of String elements which are the name-value pairs of elements 
     * which are part of the post body.
     */
	public static String post(String aUrl, Map params)	throws IOException, MalformedURLException, ProtocolException {
        cat.beginTimer("post");

        if ( cat.isVerboseEnabled() ) {
            cat.verbose("Parameters:" + aUrl + ":" + YFCLogUtil.toString(params) );
        }       
        URL urlYFSAPI = new URL(aUrl);
        HttpURLConnection connection = (HttpURLConnection) urlYFSAPI.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);

        connection.setRequestMethod("POST");

        cat.debug("Connection opened, ready to post.");

        Writer out = new OutputStreamWriter(connection.getOutputStream());
        String name, value;
        Iterator i = params.keySet().iterator();

        while (i.hasNext()) {
            name = (String) i.next();
            value = (String) params.get(name);

            name = URLEncoder.encode(name);
            value = URLEncoder.encode(value);
            out.write(name);
            out.write('=');
            out.write(value);
            out.write('&');
        }
        out.close();

        cat.debug("Data posted. Ready to read");

        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringWriter sout = new StringWriter(500);
        char cbuf[] = new char[500];

        int cread = 0;

        try {
            while ((cread = in.read(cbuf)) != -1) {
                sout.write(cbuf, 0, cread);
            }
        } finally {
            in.close();
        }
        sout.close();
        String retVal = sout.toString();

        cat.debug("Data read " + retVal.length() + " . Ready to return");
        cat.debug(retVal);

        return retVal;
	}

    /**
     * This method posts the YFCHttpApiRequest object, serialized, to the remote URL and
     * returns the YFCHttpApiResponse object deserialized from the reply.
     */    
    public static YFCHttpApiResponse postSerialized(String aUrl, YFCHttpApiRequest req)	throws RemoteException {
        cat.beginTimer("postSerialized");

        if ( cat.isVerboseEnabled() ) {
            cat.verbose("Parameters:" + aUrl + ":" + YFCLogUtil.toString(req) );
        }           
        try {
	        URL urlYFSAPI = new URL(aUrl);
	        HttpURLConnection connection = (HttpURLConnection) urlYFSAPI.openConnection();
	        connection.setDoOutput(true);
	        connection.setDoInput(true);

	        connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "java/object");
	        cat.debug("Connection opened, ready to post serialized YFCHttpApiRequest object.");

    	    ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
	        try {
	            out.writeObject(req);
	            out.flush();
	        } finally {
	            out.close();
	        }

	        cat.debug("Ready to read serialized YFCHttpApiResponse object.");
    	    
	        ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
	        // Only the response object is read; a stream of any other class is refused.
	        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(YFCHttpApiResponse.class.getName() + ";!*"));
	        try {
	            return (YFCHttpApiResponse)in.readObject();
	        } finally {
	            in.close();
	        }
		} catch (ClassNotFoundException cnfe) {
	        cat.debug("ClassNotFoundException occured");
			throw new MarshalException(null, cnfe);
		} catch (IOException ioe) {
	        cat.debug("IOException occured");
			throw new ConnectIOException(aUrl, ioe);
		}
	}
}
