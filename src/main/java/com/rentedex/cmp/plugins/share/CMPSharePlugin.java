/*
 * Opens the ShareSDK OnekeyShare dialog for the "share" action, filling the title, text, link and
 * images from the first argument object. The callback is never invoked, so JavaScript receives
 * neither success nor error from a share. Any other action returns false.
 */
package com.rentedex.cmp.plugins.share;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPSharePlugin extends CordovaPlugin
{
	private static final String SHARE_ACTION="share";

	private static final String URL_KEY="url";
	private static final String IMGURL_KEY="imgUrl";
	private static final String TITLE_KEY="title";
	private static final String TEXT_KEY="text";
	private static final String IMAGE_KEY="imgPath";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException
	{
   	 	boolean result = false;
	    if (action.equals(SHARE_ACTION))
	    {
	        this.share(args.optJSONObject(0),callbackContext);
	        result = true;
	    }
		return result;
	}
	
	private void share(final JSONObject params,CallbackContext callbackContext)
	{
		// optString yields "" for absent keys, so every field below is non-null, though it may be
		// empty.
		String url = params.optString(URL_KEY);
		String imgUrl= params.optString(IMGURL_KEY);
		String title = params.optString(TITLE_KEY);
		String text = params.optString(TEXT_KEY);
		String path= params.optString(IMAGE_KEY);

		OnekeyShare oks = new OnekeyShare();
	      //关闭sso授权
	      oks.disableSSOWhenAuthorize();
	      // 标题为空时使用分享文本作为标题
		if(title != null && !title.equals("")) {
			oks.setTitle(title);
		} else {
			oks.setTitle(text);
		}
	      // titleUrl是标题的网络链接
	      oks.setTitleUrl(url);
			// The site label takes the raw title even when it is empty, unlike setTitle above,
			// which falls back to the text.
			oks.setSite(title);
		oks.setText(text);
	      // imgUrl is always set, even when empty, while the local image path below is set only
	      // when non-empty.
	      oks.setImageUrl(imgUrl);
		if(path != null && !path.equals("")) {
			oks.setImagePath(path);
		}
		// The same link serves as the content URL and the site URL.
		oks.setUrl(url);
		oks.setSiteUrl(url);
	      
	      // 启动分享GUI
	      oks.show(cordova.getActivity());
	}
}
