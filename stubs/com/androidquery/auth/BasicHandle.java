/* Stand-in for android-query's BasicHandle (absent from 0.25.9): sends an HTTP Basic Authorization header with each request. */
package com.androidquery.auth;

import android.util.Base64;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.apache.http.HttpRequest;

public class BasicHandle extends AccountHandle {
	private final String header;

	public BasicHandle(String username, String password) {
		header = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	@Override
	public boolean authenticated() {
		return true;
	}

	@Override
	protected void auth() {
	}

	@Override
	public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
		return false;
	}

	@Override
	public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
		return false;
	}

	@Override
	public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
		request.addHeader("Authorization", header);
	}

	@Override
	public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpURLConnection conn) {
		conn.setRequestProperty("Authorization", header);
	}
}
