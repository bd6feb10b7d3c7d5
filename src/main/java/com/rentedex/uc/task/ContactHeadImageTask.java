/*
 * Loads one contact's head image off the main thread. onPreExecute tells the callback the load is
 * starting, and doInBackground downloads the bitmap for the URL passed as the first parameter
 * through UCJumpUtils. onPostExecute then hands the result, which may be null, to the callback on
 * the UI thread.
 */
package com.rentedex.uc.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.utils.UCJumpUtils;

public class ContactHeadImageTask extends AsyncTask<String, Void, Bitmap> {

    private BaseActivity context;

    private LoadImageCallBack mLoadImageCallBack;

    public interface LoadImageCallBack {
        void beforeImageLoad();

        void afterImageLoad(Bitmap b);
    }

    public ContactHeadImageTask(BaseActivity context, LoadImageCallBack callBack) {
        this.context = context;
        mLoadImageCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mLoadImageCallBack.beforeImageLoad();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String imageUrl = params[0];
        Bitmap b = null;
        // Empty URLs and URLs ending in this fixed path skip the download, so the callback
        // receives null for them.
        if (!StringUtils.isEmpty(imageUrl) && !imageUrl.endsWith("/apps_res/v3xmain/images/personal/pic.gif")) {
            b = UCJumpUtils.getInstance().getDownloadImage(imageUrl, context);
        }
        return b;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        mLoadImageCallBack.afterImageLoad(bitmap);
    }
}
