/*
 * Hands a successful response body to the subclass, wrapped in CMPProgressResponseBody, whose
 * listener forwards progress to update. Errors are routed to onError. When params was supplied it
 * is passed with every callback; otherwise each callback gets an empty params array.
 */
package com.rentedex.cmp.utiles.http.handler;

import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.http.entity.CMPProgressListener;
import com.rentedex.cmp.utiles.http.entity.CMPProgressResponseBody;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class CMPProgressResponseBodyHandler extends
		CMPBaseHttpResponseHandler {
	Map<String, String> params;

	public CMPProgressResponseBodyHandler(Map<String, String> params) {
		super();
		this.params = params;
	}

	public CMPProgressResponseBodyHandler() {
		this(null);
	}

	@Override
	public void success(Response response) {
		// The wrapped body reports progress through this listener, which also logs each update.
		CMPProgressListener progressListener = new CMPProgressListener() {
			@Override
			public void update(long bytesRead, long contentLength, boolean done) {
				if (params != null) {
					CMPProgressResponseBodyHandler.this.update(bytesRead, contentLength, done, params);
				} else {
					CMPProgressResponseBodyHandler.this.update(bytesRead, contentLength, done);
				}
				LogUtils.v(bytesRead + "   " + contentLength + "   " + done);
			}
		};
		// The body is not read here. onSuccess and onError run on the thread that called
		// onResponse, with no hop to the main thread.
		CMPProgressResponseBody progressResponseBody = new CMPProgressResponseBody(
				response.body(), progressListener);
		if (params != null) {
			onSuccess(progressResponseBody, params);
		} else {
			onSuccess(progressResponseBody);
		}
	}

	@Override
	public void error(JSONObject jsonObject) {
		if (params != null) {
			onError(jsonObject, params);
		} else {
			onError(jsonObject);
		}
	}

	public abstract void update(long bytesRead, long contentLength, boolean done,
			Map<String, String>... params);

	public abstract void onSuccess(CMPProgressResponseBody progressResponseBody,
			Map<String, String>... params);

	public abstract void onError(JSONObject j, Map<String, String>... params);
}
