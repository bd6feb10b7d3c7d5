/*
 * Callback contract for an HTTP call: onResponse for received replies and onFailure for failed
 * calls, plus two message codes.
 */
package com.rentedex.cmp.utiles.http.handler;

import okhttp3.Call;
import okhttp3.Response;

public interface ICMPHttpResponseHandler {
	public static final int C_iResponseHandler_Success = 1;// 请求成功
	public static final int C_iResponseHandler_Error = 2;// 请求失败

	public void onResponse(Response response);

	public void onFailure(Call call, Exception e);
}
