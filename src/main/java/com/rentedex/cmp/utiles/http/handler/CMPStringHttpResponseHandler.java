/*
 * Reads a successful response body as a string and posts it, or any error object, to a Handler on
 * the main looper, so subclasses get onSuccess and onError on the main thread. The message code,
 * C_iResponseHandler_Success or C_iResponseHandler_Error, selects which callback runs.
 */
package com.rentedex.cmp.utiles.http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.ResourcesUtile;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p><b>功能描述 ： </b></br>
 * 返回数据类型为字符串类型的子类需要继承该类。
 * </p>
 */
public abstract class CMPStringHttpResponseHandler extends CMPBaseHttpResponseHandler{

	public Handler handler = null;
	public CMPStringHttpResponseHandler() {
		super();
		// Created per instance in the constructor and bound to the main looper, so even a handler
		// built on a background thread delivers on the main thread.
		handler = new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case C_iResponseHandler_Success:
					String result = msg.obj.toString();
					onSuccess(result);
					break;
				case C_iResponseHandler_Error:
					JSONObject j = (JSONObject)msg.obj;
					onError(j);
					break;
				default:
					break;
				}
			};
		};
	}
	@Override
	public void success(Response response) {
		String result = null;
		try {
			// The body is read before posting because OkHttp's string() consumes it. A read
			// failure posts an error instead of a result.
			result = response.body().string();
		} catch (java.io.IOException e) {
			e.printStackTrace();
			JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(response.code(), ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null),e.toString());
			this.sendError(jsonObject);
			return;
		}

		Message message = new Message();
		message.what = C_iResponseHandler_Success;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public void error(JSONObject jsonObject) {
		sendError(jsonObject);
	}

	private void sendError(JSONObject jsonObject){
		Message message = new Message();
		message.what = C_iResponseHandler_Error;
		message.obj = jsonObject;
		handler.sendMessage(message);
	}

	/**
	 * 请求成功返回
	 * @param result
	 */
	public abstract void onSuccess(String result);

	/**
	 * 请求错误返回
	 * @param j
	 */
	public abstract void onError(JSONObject j);

}
