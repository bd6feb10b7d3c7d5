/*
 * Hosts a Cordova plugin that moves the web view to another HTML page, with an optional loading
 * overlay. For any action other than contentLoaded, execute reads the href from the first argument
 * on the UI thread. It checks the href, resolves it against the current page or the session base
 * URL, and passes it through a URL rewriter before loading. When usLoadDilog is true, initialize
 * wraps the web view in a FrameLayout with a hidden loading view. A page snapshot then becomes
 * that view's background during navigation, and contentLoaded or an onPageFinished message hides
 * it again.
 */
package com.fenrato.plugins.nativepagetransitions;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.SessionInfo;
import com.rentedex.cmp.plugins.cookie.CookieManager;
import com.rentedex.cmp.utiles.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.jalnedex.engine.MyXWalkCordovaView;
import org.jalnedex.engine.UrlInterceptParserUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkGetBitmapCallback;

public class NativePageTransitions2 extends CordovaPlugin {
	
	/**
	 * Static and rewritten on every accepted navigation, so the last prefix computed is shared by
	 * all instances of this plugin.
	 */
	private static String HREF_PREFIX = "file:///android_asset/www/";
	// Display refresh workaround for sdk versions < 4.4 (Kitkat)
	private static final boolean BEFORE_KITKAT = Build.VERSION.SDK_INT < 19;

	private View cachedView;
	private final boolean requiresRedraw = BEFORE_KITKAT;
	
	private static boolean isCrosswalk = false;
	private View pgLoading;//用于加载gif图
	private View imgLoading;//用于加载图片背景
	private View viewLoading;//用于加载模版
	private FrameLayout layout;//包裹模版和Loading对象
	private CallbackContext _callbackContext;

	//开启载入动画的开关
	private boolean usLoadDilog = false;
	
	static{
		// isCrosswalk becomes true only when this engine class can be loaded; if loading fails,
		// the stack trace is printed and the flag stays false.
		try {
			Class.forName("org.jalnedex.engine.XWalkWebViewEngine");
			isCrosswalk = true;
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
	}

	
	/**
	 * Resolved once and cached: a public getView() on the web view is called by reflection, and if
	 * that call fails the web view object itself is cast to View.
	 */
	private View getView() {
		if (cachedView == null) {
			try {
				cachedView = (View)webView.getClass().getMethod("getView").invoke(webView);
			} catch (Exception e) {
				cachedView = (View)webView;
			}
		}
		return cachedView;
	}

	@Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
		// The layout takes the web view's slot in its parent with the same layout params, and the
		// web view moves inside it so the loading view can be stacked above the page.
		if (usLoadDilog) {
		viewLoading = LayoutInflater.from(cordova.getActivity()).inflate(R.layout.dialog_wait, null);
		pgLoading = (View) viewLoading.findViewById(R.id.reg_req_code_gif_view);//动画
		imgLoading = (View) viewLoading.findViewById(R.id.img_dialog_loading_bg);//背景

		layout = new FrameLayout(cordova.getActivity());
        layout.setLayoutParams(getView().getLayoutParams());
        ViewGroup vg = (ViewGroup)getView().getParent();
        if (vg!=null) {
        	vg.addView(layout,getView().getLayoutParams());
			// The web view must leave its old parent before layout.addView below, because a View
			// with a parent cannot be added to another.
			vg.removeView(getView());
		}
        layout.addView(getView());

		// Starts hidden, and is shown only while a page switch is running.
		viewLoading.setVisibility(View.GONE);
		layout.addView(viewLoading);
		}
	}

	/**
	 * Gives an empty string instead of null when the session has no base URL.
	 */
	private static String getBaseUrl() {
		SessionInfo serverInfo = CookieManager.getSession();
		return serverInfo.getBaseUrl() == null ? "" : serverInfo.getBaseUrl();
	}

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

			if ("contentLoaded".equals(action)) {
				contentLoaded();
				callbackContext.success();
			} else {
					// A missing or non-object first argument throws JSONException out of execute
					// before any UI work is queued.
					final JSONObject json = args.getJSONObject(0);
					cordova.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
						String href;
						try {
							// An explicit JSON null becomes a Java null; the literal text "null"
							// is rejected by the next check as well.
							href = json.isNull("href") ? null : json.getString("href");
						} catch (JSONException e) {
							e.printStackTrace();
							callbackContext.error(e.toString());
							return;
						}

						if (href == null || "null".equals(href)) {
							callbackContext.error("url 地址为空!");
						} else if (!href.startsWith("#") && href.contains(".html")) {
							// Only hrefs that do not start with "#" and contain ".html" get here;
							// anything else receives the illegal-URL error.
							Uri parsedUri = Uri.parse(href);
							// An href with its own scheme is used as-is, with an empty prefix.
							if (parsedUri.getScheme() != null && !"".equals(parsedUri.getScheme())) {
								HREF_PREFIX = "";
							} else {
								String preUrl = webView.getUrl();
								// Only the exact scheme "http" uses the session base URL; any
								// other scheme, such as file or https, resolves against the
								// current page's directory.
								if (Uri.parse(preUrl).getScheme().equals("http")){
									HREF_PREFIX = getBaseUrl();
								} else {
									// Keeps everything up to and including the last slash, so a
									// current page ending in /app/index.html and href page.html
									// load a URL ending in /app/page.html.
									HREF_PREFIX = preUrl.substring(0, preUrl.lastIndexOf("/") + 1);
								}
							}
							String loadUrl = HREF_PREFIX+href;
							// The rewriter decides whether the built URL is replaced; if
							// replacement throws, the error goes to the caller and nothing is
							// loaded.
							if (UrlInterceptParserUtil.shouldRepalceLoadUrl(loadUrl)){
								try {
									loadUrl = UrlInterceptParserUtil.ReplaceLoadUrl(loadUrl);
								} catch (Exception e) {
									e.printStackTrace();
									callbackContext.error(e.toString());
									return;
								}
							}
                            final String tURL =loadUrl;
							if (usLoadDilog) {
								// The snapshot arrives asynchronously, so the overlay is shown and
								// the load starts inside the callback rather than on this line.
								getBitmap(new XWalkGetBitmapCallback() {
									@Override
									public void onFinishGetBitmap(Bitmap bitmap, int i) {
										viewLoading.setBackgroundDrawable(new BitmapDrawable(bitmap));
										viewLoading.setVisibility(View.VISIBLE);

										pgLoading.setVisibility(View.VISIBLE);
										imgLoading.setVisibility(View.VISIBLE);
										callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
										LogUtils.v("页面切换" + tURL);
										webView.loadUrlIntoView(tURL, false);
									}
								});
							} else {
								webView.loadUrlIntoView(tURL, false);
							}
							callbackContext.success();
                        }else{
                            callbackContext.error("url 非法！!");
                        }
						}
					});
			}
		return true;
	}
	
	/**
	 * Hides the overlay on the UI thread, as the view may only be touched there; it does nothing
	 * unless usLoadDilog is true.
	 */
	private void contentLoaded() {
		if (usLoadDilog) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtils.v("切换完成" + webView.getUrl());
				viewLoading.setVisibility(View.GONE);
			}
		});
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		super.onMessage(id,data);
		if ("onPageFinished".endsWith(id) && usLoadDilog){
			// Hides the overlay 100 ms after the matching message, then posts the change to the UI
			// thread since TimerTask runs on the timer's own thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					cordova.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtils.v("切换完成" + webView.getUrl());
							viewLoading.setVisibility(View.GONE);
						}
					});
				}
			}, 100);
		}
		return null;
	}

	/**
	 * Always returns null; the captured Bitmap is only given to the callback. The web view's
	 * getView() must be a MyXWalkCordovaView or the cast throws.
	 */
	private Bitmap getBitmap(XWalkGetBitmapCallback callback) {
		MyXWalkCordovaView view = (MyXWalkCordovaView)webView.getView();
		view.captureBitmapAsync(callback);
		return null;
	}
}
