/*
 * Builds a URL-encoded query from name/value pairs and appends it to the URL. It then reads the
 * whole response into memory and parses it as UTF-8 JSON. IO and parse failures are logged and
 * give a null result.
 */
package com.dalmeTro.ladyload;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends a GET with the parameters in its query and parses the answer as a JSON object.
 */
public class JsonParser {

	/** The parsed answer, or null when the request or the parse fails. */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			String query = encode(params);
			if (query.length() > 0) {
				// Uses & when the URL already has a query: pairs {q: "a b"} turn s?x=1 into
				// s?x=1&q=a+b.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			// HttpURLConnection throws an IOException here for an HTTP error status, which ends in
			// the null return.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Reads in 8 KB chunks until end of stream; the body is decoded only once complete, so
			// UTF-8 characters split across chunks stay whole.
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e("JsonParser", "request failed: " + url, e);
		} catch (JSONException e) {
			Log.e("JsonParser", "not JSON: " + url, e);
		} finally {
			// Runs on every path, the successful return included.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		// Null or empty params give an empty query, and the URL is left as it was.
		if (params != null) {
			for (NameValuePair pair : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}
}
