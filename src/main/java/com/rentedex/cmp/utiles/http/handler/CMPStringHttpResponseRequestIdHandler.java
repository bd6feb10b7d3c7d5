/*
 * Works like the plain string handler, but the success message carries both the body text and the
 * request's tag in its Bundle. This way onSuccess on the main thread receives a request id with
 * the result. Errors are posted as the JSON object in the message's obj field and arrive at
 * onError.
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
public abstract class CMPStringHttpResponseRequestIdHandler extends CMPBaseHttpResponseHandler{

	public Handler handler = null;
	public CMPStringHttpResponseRequestIdHandler() {
		super();
		handler = new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case C_iResponseHandler_Success:
						// Both values are read back under the same keys that success writes.
						String result = msg.getData().getString("result");
						String requestId = msg.getData().getString("requestId");
						onSuccess(result,requestId);
						break;
					case C_iResponseHandler_Error:
						JSONObject j = (JSONObject)msg.obj;
						onError(j);
						// Other message codes are ignored.
						break;
				}
			};
		};
	}
	@Override
	public void success(Response response) {
		String result = null;
		try {
			// A read failure posts an error and skips the success message.
			result = response.body().string();
		} catch (java.io.IOException e) {
			e.printStackTrace();
			JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(response.code(), ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null),e.toString());
			this.sendError(jsonObject);
			return;
		}

		Message message = new Message();
		message.what = C_iResponseHandler_Success;
		message.getData().putString("result",result);
		// The tag is turned into text by string concatenation, so any tag object becomes its
		// toString form.
		message.getData().putString("requestId",response.request().tag()+"");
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
	public abstract void onSuccess(String result,String requestId);

	/**
	 * 请求错误返回
	 * @param j
	 */
	public abstract void onError(JSONObject j);

}
