/*
 * Builds a group avatar in the background. It downloads each URL in the first list, tiles four
 * images into a 2x2 square and rounds its corners, then saves the result to the personImage folder
 * under the first entry of the second list. Missing tiles are padded with the default head image.
 * If no download succeeds, the group icon resource is returned and nothing is saved. The callback
 * is notified before the work starts and receives the bitmap on the UI thread afterwards.
 */
package com.rentedex.uc.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.rentedex.cmp.R;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.FilePathUtils;
import com.rentedex.uc.utils.ImageUtile;
import com.rentedex.uc.utils.UCJumpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupHeadImageTask extends AsyncTask<List<String>, Void, Bitmap> {

    /**
     * Number of tiles in the composite. Padding up to this count is what lets get(0) to get(3)
     * below succeed.
     */
    private static final int SHOW_PIC_COUNT = 4;

    private BaseActivity context;

    private LoadImageCallBack mLoadImageCallBack;

    public interface LoadImageCallBack {
        void beforeImageLoad();

        void afterImageLoad(Bitmap b);
    }

    public GroupHeadImageTask(BaseActivity context, LoadImageCallBack callBack) {
        this.context = context;
        mLoadImageCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mLoadImageCallBack.beforeImageLoad();
    }

    @Override
    protected Bitmap doInBackground(List<String>... params) {
        List<String> imageUrlList = params[0];
        // execute must be given two lists: the URLs first, then a list whose first element names
        // the saved file.
        List<String> jidList = params[1];
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        for (String imageUrl : imageUrlList) {
            Bitmap b = UCJumpUtils.getInstance().getDownloadImage(imageUrl, context);
            // Failed downloads are dropped, so the tiles follow the order of the successful URLs
            // only.
            if (b != null)
                bitmapList.add(b);
        }

        for (String imageUrl : imageUrlList) {
            CMPLog.i("group", "imageUrl=" + imageUrl);
        }
        Bitmap b;
        if (bitmapList.isEmpty()) {
            b = BitmapFactory.decodeResource(context.getResources(), R.drawable.uc_ic_group);
        } else {
            // For example, 1 downloaded image gives count 3, so three default head images fill the
            // other tiles. With five or more downloads, count is zero or negative, nothing is
            // added, and only the first four are drawn.
            int count = SHOW_PIC_COUNT - bitmapList.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    bitmapList.add(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.uc_ic_head_img));
                }
            }

            Bitmap bitmap1 = bitmapList.get(0);
            Bitmap bitmap2 = bitmapList.get(1);
            Bitmap bitmap3 = bitmapList.get(2);
            Bitmap bitmap4 = bitmapList.get(3);
            b = add2Bitmap(bitmap1, bitmap2, bitmap3, bitmap4);
            //保存合成后的头像到图片缓存目录
            String strPath = FilePathUtils.getPath("personImage");// 相片的路径
            File file = new File(strPath, jidList.get(0)); // 头像文件名字为jid
            if (b != null) {
                try {
                    ImageUtile.saveBitmapToFlieBitmapNotClose(b, jidList.get(0), FilePathUtils.getPath("personImage"));
                } catch (IOException e) {
                    // If saving throws, any file already written under that name is deleted, but
                    // the composite is still returned.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                }
            }

        }
        return b;
    }

    /**
     * 将四张图片缩放后拼成一张 2x2 的圆角图片
     */
    private Bitmap add2Bitmap(Bitmap first, Bitmap second, Bitmap third, Bitmap forth) {

        // The default head image is decoded only to read its size, which becomes the canvas size.
        // It is then recycled at once.
        Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.uc_ic_head_img);
        int width = temp.getWidth();
        int height = temp.getHeight();
        temp.recycle();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        if (first != null) {
            // Each tile is scaled to half the width and half the height. For example, a 100x100
            // template gives 50x50 tiles at (0,0), (50,0), (0,50) and (50,50). Each source bitmap
            // is recycled after it is drawn.
            canvas.drawBitmap(zoomOutImage(first, width / 2, height / 2), 0, 0, null);
            first.recycle();
        }
        if (second != null) {
            canvas.drawBitmap(zoomOutImage(second, width / 2, height / 2), width / 2, 0, null);
            second.recycle();
        }
        if (third != null) {
            canvas.drawBitmap(zoomOutImage(third, width / 2, height / 2), 0, height / 2, null);
            third.recycle();
        }
        if (forth != null) {
            canvas.drawBitmap(zoomOutImage(forth, width / 2, height / 2), width / 2, height / 2, null);
            forth.recycle();
        }
        Bitmap bitmap = ImageUtile.getRoundedCornerBitmap(result, 10);
        return bitmap;
    }

    private Bitmap zoomOutImage(Bitmap periodBitmap, int newWidth, int newHeight) {
        Matrix matrix = new Matrix();
        int oldWidth = periodBitmap.getWidth();
        int oldHeight = periodBitmap.getHeight();
        // Scale factors are computed per axis, so sources are stretched to the exact tile size.
        // For example, 200x100 scaled to 50x50 gives factors 0.25 and 0.5.
        float wi = (float) newWidth / oldWidth;
        float hi = (float) newHeight / oldHeight;
        matrix.postScale(wi, hi);
        Bitmap resizeBitmap = Bitmap.createBitmap(periodBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        return resizeBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        mLoadImageCallBack.afterImageLoad(bitmap);
    }
}
