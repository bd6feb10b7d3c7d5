package com.rentedex.cmp.utiles.http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p><b>功能描述 ： </b></br>
 * 返回数据类型为二进制类型的子类需要继承该类。
 * </p>
 */
public abstract class CMPBinaryHttpResponseHandler extends CMPBaseHttpResponseHandler {
	
	public Handler handler = null;
	public CMPBinaryHttpResponseHandler() {
		super();
		// Results are posted to the main looper, so onSuccess and onError run on the UI thread.
		handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The stream comes from the response body and is read on the main thread.
					InputStream result = (InputStream)msg.obj;
					onSuccess(result);
					break;
				case 2:
					// An error arrives here as a JSONObject and is passed on as its string form.
					String j = msg.obj.toString();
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
		// Only the stream is passed on; the body is not read here, so it stays open until
		// onSuccess reads it.
		InputStream result = response.body().byteStream();
		Message message = new Message();
		message.what = 1;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public void error(JSONObject jsonObject) {
		Message message = new Message();
		message.what = 2;
		message.obj = jsonObject;
		handler.sendMessage(message);
	}

	/**
	 * 请求成功返回
	 * @param is
	 */
	public abstract void onSuccess(InputStream is);

	/**
	 * 请求失败返回
	 * @param j
	 */
	public abstract void onError(String j);
}
