/*
 * Reads a successful response body into a string for onSuccess and passes errors straight to
 * onError, both on the calling thread.
 */
package com.rentedex.cmp.utiles.http.handler;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class CMPProgressStringHandler extends CMPBaseHttpResponseHandler {

	@Override
	public void success(Response response) {
		String result = null;
		try {
			// A read failure is reported through error with the HTTP code, a fixed message and the
			// exception text, and onSuccess is skipped.
			result = response.body().string();
		} catch (java.io.IOException e) {
			e.printStackTrace();
			JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(response.code(),
					"读取远程服务器数据错误", e.toString());
			this.error(jsonObject);
			return;
		}

		onSuccess(result);
	}

	@Override
	public void error(JSONObject jsonObject) {
		onError(jsonObject);
	}
	public abstract void update(long bytesRead, long contentLength, boolean done);
	public abstract void onSuccess(String result);

	public abstract void onError(JSONObject j);

}
