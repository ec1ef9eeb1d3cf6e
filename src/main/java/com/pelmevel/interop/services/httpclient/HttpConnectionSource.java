/*
 * Gives the URLs to try and opens a connection to one of them; HttpConnectionHandler picks which.
 */
package com.pelmevel.interop.services.httpclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public interface HttpConnectionSource {
	List<URL> getURLs();

	HttpURLConnection createConnection(URL url) throws IOException;
}
