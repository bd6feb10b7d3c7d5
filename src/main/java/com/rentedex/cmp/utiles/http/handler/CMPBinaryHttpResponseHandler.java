package com.rentedex.cmp.utiles.http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.utiles.ResourcesUtile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
				case C_iResponseHandler_Success:
					// The stream holds the response body, already read in success.
					InputStream result = (InputStream)msg.obj;
					onSuccess(result);
					break;
				case C_iResponseHandler_Error:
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
		// The body is read fully here, off the main thread, and passed on as an in-memory stream.
		InputStream result;
		try {
			result = new ByteArrayInputStream(response.body().bytes());
		} catch (IOException e) {
			error(CMPToJsErrorEntityUtile.creatError(response.code(), ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null), e.toString()));
			return;
		}
		Message message = new Message();
		message.what = C_iResponseHandler_Success;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public void error(JSONObject jsonObject) {
		Message message = new Message();
		message.what = C_iResponseHandler_Error;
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
