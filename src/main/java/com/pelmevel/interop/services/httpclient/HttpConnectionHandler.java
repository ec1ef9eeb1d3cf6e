package com.pelmevel.interop.services.httpclient;

import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Picks a URL from the source for each connection, rotating the start point and moving on to the
 * next URL after an IOException.
 */
public class HttpConnectionHandler {
	private static final YFCLogCategory cat = YFCLogCategory
			.instance(HttpConnectionHandler.class);
	private final HttpConnectionSource connSource;

	public HttpConnectionHandler(HttpConnectionSource connSource) {
		this.connSource = connSource;
	}

	private final Object URLLOCK = new Object();
	private int urlId = 0;

	public final HttpURLConnection createNextConnection(
			PreConnectCallback callback) throws IOException {
		List<URL> urlList = connSource.getURLs();
		int id;
		// Round-robin start position across the configured URLs
		synchronized (URLLOCK) {
			// The index is reset here rather than taken modulo, so a list that shrank between
			// calls still gets a valid index.
			if (urlId >= urlList.size())
				urlId = 0;
			id = urlId;
			urlId++;
		}
		// lastId is the URL just before the start, so each URL is tried once. With 3 URLs and
		// start 1, the order is 1, 2, 0, and the exception from the last one tried is thrown.
		int lastId = (id == 0) ? urlList.size() - 1 : id - 1;
		while (true) {
			URL url = urlList.get(id);
			try {
				HttpURLConnection conn = connSource.createConnection(url);
				callback.preConnect(url, conn);
				conn.connect();
				return conn;
			} catch (IOException e) {
				// look at next one in the list
				if (id == lastId) {
					// we went through all of them but still couldn't get it
					// done
					throw e;
				}
				cat.verbose("Unable to connect to " + url + ", will try next");
				// go to next
				id++;
				if (id >= urlList.size()) {
					id = 0;
				}
			}
		}
	}

	public interface PreConnectCallback {
		void preConnect(URL url, HttpURLConnection conn) throws IOException;
	}
}
