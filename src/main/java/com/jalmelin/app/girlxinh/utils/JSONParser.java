package com.jalmelin.app.girlxinh.utils;

import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends form parameters to the gallery server and parses its answer.
 */
public class JSONParser {

	/**
	 * @return the answer as a JSONObject, or null when the request or the parse fails
	 */
	public JSONObject makeHttpRequest(String url, final String method,
			List<NameValuePair> params) {
		try {
			HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
				@Override
				public String getMethod() {
					return method;
				}
			};
			request.setURI(URI.create(url));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
