/*
 * Lists the videos in the external media store, newest modified first, and loads mini thumbnails
 * off the main thread. Each bitmap is handed back together with its video path.
 */
package com.rentedex.uc.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.rentedex.uc.bean.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机视频：媒体库中的视频列表和缩略图
 */
public class VideoInfoUtils {

    /**
     * 缩略图读好后回调（path 为视频路径）
     */
    public interface ImageCallBack {
        void loadImage(Bitmap bitmap, String path);
    }

    private Context context;

    public VideoInfoUtils(Context context) {
        this.context = context;
    }

    public List<Video> getVideoList() {
        List<Video> list = new ArrayList<Video>();
        // The cursor reads these columns by position, so their order here must match indexes 0 to
        // 3 used in the loop below.
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty list, and the cursor is closed even if reading a row
        // throws.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Video video = new Video();
                    video.setPath(cursor.getString(0));
                    video.setDisplayName(cursor.getString(1));
                    video.setSize(cursor.getLong(2));
                    video.setDuration(cursor.getLong(3));
                    list.add(video);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 在后台读视频缩略图
     */
    public void loadBitbap(final String path, final ImageCallBack callBack) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // callback may update views.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The bitmap can be null when no thumbnail could be made. The path lets the caller
                // match the result to the item that asked for it; callBack must not be null.
                callBack.loadImage(bitmap, path);
            }
        }.execute();
    }
}
