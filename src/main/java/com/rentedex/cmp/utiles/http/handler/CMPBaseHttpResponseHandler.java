/*
 * Turns OkHttp outcomes into calls to the abstract success and error methods that subclasses
 * implement. A successful response first saves its headers through HeaderUtile and then goes to
 * success. Transport failures and unsuccessful responses become JSON error objects passed to
 * error. The static code and message fields are shared by every handler instance, so one 1004
 * message is reused by later 1004 errors until a success or failure resets the code.
 */
package com.rentedex.cmp.utiles.http.handler;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.NetworkUtils;
import com.rentedex.cmp.utiles.ResourcesUtile;
import com.rentedex.cmp.utiles.http.utile.HeaderUtile;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>
 * <b>功能描述 ： </b></br> 该类用于网络请求回调，该类是需要网络请求的回调基类。
 * </p>
 */
public abstract class CMPBaseHttpResponseHandler implements ICMPHttpResponseHandler {
	/**
	 * Set to 1004 by the first 1004 error body, and cleared to 0 by any successful response or
	 * onFailure.
	 */
	private static int fristErrorCode = 0;
	private static String errorMessage = "";

	@Override
	public final void onFailure(Call call, Exception e) {
		fristErrorCode = 0;
		// Both branches use code -1001 and the exception text; only the user message differs,
		// depending on whether the device reports a network connection.
		boolean connected = NetworkUtils.isConnected(SpeechApp.getInstance());
		if (!connected) {
			JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(
					-1001,
					ResourcesUtile.getStringByResourcesId(R.string.common_net_error), e.toString());
			this.error(jsonObject);
		} else {
			JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(
					-1001,
					ResourcesUtile.getStringByResourcesId(R.string.common_service_error), e.toString());
			this.error(jsonObject);
		}
	}

	@Override
	public final void onResponse(Response response) {
		if (response.isSuccessful()) {
			fristErrorCode = 0;
			Headers headerGroup = response.headers();
			if (headerGroup != null) {
				Map<String, List<String>> cacheMapHander = headerGroup.toMultimap();
				HeaderUtile.setCacheMapHander(cacheMapHander);
			}
			success(response);
		} else {
			String result = null;
			try {
				// If the body cannot be read, the HTTP status message is used instead, falling
				// back to a resource string when that message is null or empty.
				result = response.body().string();
			} catch (Exception e) {
				String message = response.message();
				if (message == null || "".equals(message)) {
					message = ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null);
				}
				JSONObject j = CMPToJsErrorEntityUtile.creatError(response.code(), message, message);
				error(j);
				e.printStackTrace();
				return;
			}
			if (result == null || "".equals(result.trim())) {
				JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(response.code(),
						ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null), response.message());
				this.error(jsonObject);
			} else {
				try {
					Gson gson = new Gson();
					// The body is parsed as a JSON object. Missing code and message keys are
					// filled from the HTTP status code and a resource string, and any parse error
					// falls to the catch below.
					Map fromJson = gson.fromJson(result, Map.class);
					if (!fromJson.containsKey("code")) {
						fromJson.put("code", response.code());
					}
					if (!fromJson.containsKey("message")) {
						fromJson.put("message", ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null));
					}
					// For example, two 1004 bodies in a row with messages A and B both reach error
					// with message A.
					if ("1004".equals(fromJson.get("code").toString())) {
						if (fristErrorCode == 0) {
							fristErrorCode = 1004;
							errorMessage = fromJson.get("message").toString();
						} else {
							fromJson.put("message", errorMessage);
						}
					}
					JSONObject jsonObject = new JSONObject(fromJson);
					this.error(jsonObject);
				} catch (Exception e) {
					JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(response.code(),
							ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null),
							e.toString());
					this.error(jsonObject);
				}

			}
		}
	}

	/**
	 * 请求成功
	 * 
	 * @param response
	 */
	public abstract void success(Response response);

	/**
	 * 请求失败
	 * 
	 * @param j
	 */
	public abstract void error(JSONObject j);
}
