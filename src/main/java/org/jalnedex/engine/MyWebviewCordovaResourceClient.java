/*
 * Routes Cordova's system WebView resource requests through UrlInterceptParserUtil. A URL it
 * accepts is rewritten to a local app path and served from Cordova's resource API. Every other
 * request, and any rewrite or open that throws, goes to SystemWebViewClient. The uptime field
 * keeps the finish time of the last served rewrite from one call to the next, so each log entry
 * can show the gap since then. The remaining overrides only delegate to the base class.
 */
package org.jalnedex.engine;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.plugins.cookie.CookieManager;
import com.rentedex.cmp.utiles.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MyWebviewCordovaResourceClient extends SystemWebViewClient {
	/**
	 * Epoch milliseconds when the last rewritten resource was served. It is 0 until the first one,
	 * so the first logged gap is the full clock value.
	 */
	private long uptime;
	public MyWebviewCordovaResourceClient(SystemWebViewEngine parentEngine) {
		super(parentEngine);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String urlStr) {
		long stime = System.currentTimeMillis();
		String orgs = urlStr;
		boolean isrepalced = false;
		if(UrlInterceptParserUtil.shouldRepalceLoadUrl(urlStr)) {
			long btime = System.currentTimeMillis();
			String resultUrl = null;
			try {
				resultUrl = UrlInterceptParserUtil.ReplaceLoadUrl(urlStr);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed rewrite hands the untouched original URL to the default handler.
				return super.shouldInterceptRequest(view, urlStr);
			}
			isrepalced = true;
			urlStr = resultUrl;
			long ltime = System.currentTimeMillis();
		}
		if(isrepalced) {
			try {
				SessionInfo session = CookieManager.getSession();
				String jsessionId = "";
				if(session == null){

				}else {
					jsessionId = session.getJsessionId();
				}
				// Opens the rewritten URI through Cordova's resource API. A throw here lands in
				// the catch below, and the request then falls through to the default handler with
				// the rewritten URL, not the original.
				CordovaResourceApi.OpenForReadResult ofrr = parentEngine.getCordovaWebView().getResourceApi().openForRead(Uri.parse(urlStr),true);
				long etime = System.currentTimeMillis();
				LogUtils.init("replace url:");
				// Logs the gap since the previous rewritten load, how long this load took, and
				// both the original and the rewritten URL.
				LogUtils.i("距离上一次请求时间："+(stime-uptime)+"   加载本资源时长："+(etime-stime)+"   "+orgs+"替换后的url:"+urlStr);
				uptime = System.currentTimeMillis();
				// The MIME type comes from the open result, and both responses below declare UTF-8
				// as their encoding.
				if(ofrr.inputStream != null) {
					return new WebResourceResponse(ofrr.mimeType,"UTF-8",ofrr.inputStream);
				}
				// Serve an error text in place of the missing resource
				String info = "引用路径加载出错,请坚检查页面加载引用url是否合法";
				InputStream stream = new ByteArrayInputStream(info.getBytes("UTF-8"));
				return new WebResourceResponse(ofrr.mimeType,"UTF-8",stream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.shouldInterceptRequest(view,urlStr);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
		super.onReceivedClientCertRequest(view, request);
	}

}
