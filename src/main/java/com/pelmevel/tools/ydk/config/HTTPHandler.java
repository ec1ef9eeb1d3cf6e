/*
 * Invokes a named API or flow over HTTP. The request is a form-encoded POST to an interop servlet,
 * and the XML reply is parsed into a document. An Errors reply root becomes an exception, an
 * ApiSuccess root becomes null, and any other reply document is returned. main builds the servlet
 * URL from a base URL and context root, loads the input XML from the classpath and logs the reply.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.w3c.dom.Document;

public class HTTPHandler 
{
	private static YFCLogCategory cat = YFCLogCategory.instance(HTTPHandler.class);
	String _urlString;
    URL _url;
    String _isFlow;
    String _xmlData;

    public HTTPHandler(String urlString)
        throws Exception
    {
        _urlString = urlString;
        _url = new URL(_urlString);
    }

        /**
         * Each call opens a new connection set for POST with both output and input, since a body
         * is sent and a reply read.
         */
        private HttpURLConnection getConnection(URL url)
            throws Exception
        {
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            return connection;
        }
    /**
     * Uses user id "yantra" and an empty password.
     */
    public Document invoke(String apiName, Document apiData, String isFlow)
        throws Exception
    {
        return invoke(apiName, apiData, isFlow, "yantra", "");
    }
   /**
    * The body is written as name=value pairs joined by '&'. IsFlow, the API name and the
    * serialized input document are URL-encoded; the user id and password are written as given.
    */
   public Document invoke(String apiName, Document apiData, String isFlow, String userId, String password)
        throws Exception
    {
        HttpURLConnection connection = getConnection(_url);
        Writer out = new PrintWriter(connection.getOutputStream());
        out.write("YFSEnvironment.userId=" + userId);
        out.write('&');
        out.write("YFSEnvironment.password=" + password);
        out.write('&');
        out.write("YFSEnvironment.progId=yantra");
        out.write('&');
        out.write("IsFlow=");
        out.write(URLEncoder.encode(isFlow));
        out.write('&');
        out.write("InteropApiName=");
        out.write(URLEncoder.encode(apiName));
        out.write('&');
        out.write("InteropApiData=");
        String apiString = URLEncoder.encode(YFCDocument.getDocumentFor(apiData).serializeToString());
        out.write(apiString);
        // The body must be fully sent and the writer closed before getInputStream, which starts
        // reading the reply.
        out.flush();
        out.close();
        InputStream is = null;
        YFCDocument replyDoc;
        try
        {
            is = connection.getInputStream();
            replyDoc = YFCDocument.parse(is);
        }
        finally
        {
            if (is != null)
                is.close();
            connection.disconnect();
        }
        YFCElement root = replyDoc.getDocumentElement();
        if(root.getTagName().equals("Errors"))
            throw new Exception(root.getString());
        if(root.getTagName().equals("ApiSuccess"))
            return null;
        else
            return replyDoc.getDocument();
    }
    public static void main(String args[])
    {
		// Accepts four or five arguments; otherwise it logs the usage and exits with status 0.
		if (args.length != 4 && args.length != 5)
		{
			String message = "Usage: java com.pelmevel.tools.ydk.config.HTTPHandler <url>, <Name (systemApi name or Flow Name>, <is Name flowName (Y/N)>, <xmlFile>, [Context-Root]";
			cat.error(message);
			System.exit(0);
		}
        String url = args[0];
    	String apiName = args[1];
    	String isFlow = args[2];
    	String xmlFile = args[3];
    	// Without a fifth argument the URL becomes <url>/yantra/interop/InteropHttpServlet.
    	String contextRoot = args.length >=5?args[4]:"/yantra";
    	url = url + contextRoot +  "/interop/InteropHttpServlet";
    	try
        {
       	 	Document inDoc = null;
       	 	
		    // The XML file is looked up as a classpath resource from the root, not as a filesystem
		    // path; if it is missing, the error is logged and the program exits.
		    InputStream inStream = Class.forName("com.pelmevel.tools.ydk.config.HTTPHandler").getResourceAsStream("/" + xmlFile);
		    if (inStream != null)
		    {
    	  		inDoc = YFCDocument.parse(inStream).getDocument();
	      	} else
	      	{
				String message = "InputStream is null";
				cat.error(message);
				System.exit(0);
		  	}
    	  
    	  	HTTPHandler client = new HTTPHandler(url);
    	  	Document outDoc = null;
    	  	outDoc = client.invoke(apiName, inDoc, isFlow);

    	  	// A null result (an ApiSuccess reply) logs nothing.
    	  	if (outDoc != null)
    	  	{
				String message = "Output Document is: " + YFCDocument.getDocumentFor(outDoc).getString();
				cat.info(message);
			}

    	} catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
