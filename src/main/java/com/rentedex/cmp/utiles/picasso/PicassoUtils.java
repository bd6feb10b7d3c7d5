/*
 * Loads images into ImageViews through one shared Picasso instance, built on first use from the
 * session OkHttp client with a 10 MB disk cache. The entry points that take a relative path,
 * avatar id or UC file link first build a full URL, prefixing the current server URL where one is
 * available. All of them then go through loadWithSession, which by default crops the image to a
 * circle with a member placeholder. The loadFromRes and loadFromPath methods skip URL building and
 * use the shared instance directly.
 */
package com.rentedex.cmp.utiles.picasso;

import android.content.Context;
import android.widget.ImageView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.MyOkhttp3Downloader;
import com.rentedex.cmp.utiles.http.utile.OkHttpUtil;
import com.rentedex.uc.utils.CMPLog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * @Description: Picasso利用
 */
public class PicassoUtils {
    /**
     * Built on the first getPicasso call and reused by every load after that. The Context passed
     * on that first call is the one used to build it.
     */
    private static Picasso picasso;

    /**
     * For userid "42" this requests "<serverurl>/rentedex/rest/orgMember/avatar/42?maxWidth=100",
     * always cropped to a circle. Unlike the relative-path loaders, it does not check for null
     * server info.
     */
    public static void loadHandler(Context context, String userid, ImageView iv, boolean cacheget) {
        ServerInfo info = ServerInfoManager.getServerInfo();
        String imgurl = info.getServerurl() + "/rentedex/rest/orgMember/avatar/" + userid + "?maxWidth=100";
        PicassoUtils.loadWithSession(context, imgurl, iv, true, cacheget);
    }

    /**
     * @Description:加载url的图片
     */
    public static void loadWithSession(Context context, String url, ImageView imageView) {
        loadWithSession(context, url, imageView, true, true);
    }

    public static void loadWithSessionNoCache(Context context, String url, ImageView imageView) {
        loadWithSession(context, url, imageView, true, false);
    }

    public static void loadWithSession(Context context, String url, ImageView imageView, boolean isCircle, boolean cacheget) {
        // The shared instance is built once, always with the session client and disk cache.
        RequestCreator requestCreator = getPicasso(context).load(url);
        if (isCircle) {
            // The same default member drawable is shown while loading and when the load fails.
            requestCreator = requestCreator.transform(new CircleTransform()).placeholder(R.drawable.ic_def_member).error(R.drawable.ic_def_member);
        }
        if (!cacheget) {
            // With cacheget false, Picasso neither reads from nor writes to its memory cache, and
            // the request skips the HTTP disk cache, so the image is always fetched again.
            requestCreator = requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
        }
        requestCreator.into(imageView);
    }

    private static Picasso getPicasso(Context context) {
        // The 10 MB cache lives in the external data cache directory and applies only to Picasso's
        // client, not to the client it was derived from.
        if (picasso == null) {
            //获取OKhttpClient
            OkHttpClient rclient = OkHttpUtil.getClient(context, true);

            // Picasso加载时缓存
            rclient = rclient.newBuilder()
                    .cache(new Cache(FilePathUtils.getExternalDataCache(context), 10 * 1024 * 1024))
                    .build();
            //通过 Picasso的一个配置下载。
            picasso = new Picasso.Builder(context).downloader(new MyOkhttp3Downloader(rclient)).build();
        }
        return picasso;
    }

    public static void loadWithSession_Rel_path(Context context, String rel_path, ImageView imageView, boolean isCircle) {
        ServerInfo sessionInfo = ServerInfoManager.getServerInfo();
        String url = rel_path;
        // With no server info, rel_path is loaded as given. It is only usable then if it is
        // already a full URL.
        if (sessionInfo != null) {
            String serverurl = sessionInfo.getServerurl();
            url = serverurl + rel_path;
        }
        loadWithSession(context, url, imageView, isCircle, true);
    }

    public static void loadWithSession_Rel_path(Context context, String rel_path, ImageView imageView) {
        loadWithSession_Rel_path(context, rel_path, imageView, true);
    }

    public static void loadWithSession_Rel_path_UC(Context context, String url, ImageView imageView) {
        // Only URLs carrying both fileId and createDate are rewritten. Any other URL gets the
        // default head image.
        if (url.contains("fileId=") && url.contains("createDate=")) {
            String id = PicassoUtils.substringBetween(url, "fileId=", "&createDate");
            // date is null when "&type" does not come after createDate; the default head image
            // is shown then.
            String date = PicassoUtils.substringBetween(url, "&createDate=", "&type");
            if (date == null) {
                imageView.setImageResource(R.drawable.uc_ic_head_img);
                return;
            }
            // A 16-character value containing ':' (date, hours and minutes) gets ":00" seconds
            // appended. A 10-character value containing '-' (date only) gets " 00:00:00". Other
            // values pass through unchanged.
            if (date.contains(":") && date.length() == 16)
                date = date + ":00";
            else if (date.contains("-") && date.length() == 10)
                date = date + " 00:00:00";
            // The rebuilt request asks for a small image image scaled to 100 pixels, then goes
            // through loadWithSession with the circle crop and caching.
            url = "/rentedex/fileUpload.do?method=showRTE&fileId=" + id + "&createDate=" + date + "&type=image&showType=small&smallPX=100";

            ServerInfo sessionInfo = ServerInfoManager.getServerInfo();
            if (sessionInfo != null) {
                String serverurl = sessionInfo.getServerurl();
                url = serverurl + url;
            }

            PicassoUtils.loadWithSession(context, url, imageView);
        } else {
            imageView.setImageResource(R.drawable.uc_ic_head_img);
        }
    }

    /**
     * Searches for close only after the end of open. For example, "a=1&b=2" with "a=" and "&b"
     * yields "1". Returns null if any argument is null or either marker is not found.
     */
    private static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start != -1) {
            int end = str.indexOf(close, start + open.length());
            if (end != -1) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }

    /**
     * @Description:加载本地身份图片
     */
    public static void loadFromRes(Context context, int resid, ImageView imageView) {
        // Resource images are also cropped to a circle and share the same Picasso instance.
        getPicasso(context).load(resid).transform(new CircleTransform()).into(imageView);

    }

    /**
     * @Description:加载本地手机上的图片
     */
    public static void loadFromPath(Context context, String path, ImageView imageView) {
        // A null, empty or non-file path only logs an error. Nothing is loaded and the ImageView
        // keeps its current image.
        if (path != null && !"".equals(path)) {
            File file = new File(path);
            if (file != null && file.isFile() && file.exists()) {
                getPicasso(context).load(file).transform(new CircleTransform()).into(imageView);
            } else {
                CMPLog.e("加载图片不存在" + path);
            }
        } else {
            CMPLog.e("加载图片不存在" + path);
        }
    }
}
