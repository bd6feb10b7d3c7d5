/*
 * Provides a finger-drawn signature pad: SignBoard gathers touch points into one Path and repaints
 * it. confirm draws that path onto a bitmap, saves it as a PNG in the cache, clears the board and
 * passes the file path to the IReturnDate set through setReturn. cancle clears the board and
 * reports the cancel. Both confirm and cancle skip the callback when no IReturnDate has been set.
 */
package com.rentedex.cmp.plugins.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.rentedex.cmp.plugins.signature.entity.HanderSignatureParm;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 手写签名板：手指书写，确定时把笔迹存成 PNG，并把文件路径交给 IReturnDate。
 */
public class DrawSignView {

    private final Activity activity;
    private final HanderSignatureParm parm;
    private final SignBoard board;
    /**
     * Stays null until setReturn is called; both actions check for null before calling it.
     */
    private IReturnDate returnDate;

    public DrawSignView(LayoutInflater inflater, HanderSignatureParm hp, Activity activity) {
        this.activity = activity;
        this.parm = hp;
        this.board = new SignBoard(activity);
    }

    public View getView() {
        return board;
    }

    public void setReturn(IReturnDate returnDate) {
        this.returnDate = returnDate;
    }

    /**
     * 取消签名
     */
    public void cancle() {
        // Cleared first, so the board is blank by the time the listener hears about the cancel.
        board.clear();
        if (returnDate != null) {
            returnDate.selectCancle();
        }
    }

    /**
     * 确定：有笔迹时保存图片并返回路径，没有笔迹时返回空路径
     */
    public void confirm() {
        // Stays empty when nothing was drawn or when saving fails, so the listener must treat ""
        // as no signature.
        String path = "";
        if (!board.isEmpty()) {
            // The bitmap has to be drawn before clear below, because clear resets the path and
            // would leave a blank image.
            path = save(board.toBitmap());
        }
        board.clear();
        if (returnDate != null) {
            try {
                // The signature name is always empty on this hand-drawn path.
                returnDate.selectDate(path, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String save(Bitmap bitmap) {
        // External cache can be null when external storage is unavailable; the internal cache dir
        // is used then.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        File folder = new File(dir, "signature");
        // The result is ignored; if the folder cannot be made, opening the stream throws and save
        // returns "".
        folder.mkdirs();
        // The name is sign_<affairId>_<current millis>.png; a null affairId becomes the text
        // "null" in the name.
        File file = new File(folder, "sign_" + parm.affairId + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Recycled on both success and failure, so the caller must not use the bitmap after
            // save.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Callback for the outcome: selectDate for a confirm, whether or not anything was drawn, and
     * selectCancle for a cancel.
     */
    public interface IReturnDate {
        /**
         * @param path     签名图片路径，空表示没有书写
         * @param signName 选用的签章名称，手写时为空
         */
        void selectDate(String path, String signName) throws JSONException;

        void selectCancle();
    }

    /**
     * 书写区域
     */
    private static class SignBoard extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        SignBoard(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Four density-independent pixels, for example 8 px on a screen with density 2.0.
            paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 4);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Only down, move and up are handled; other actions just trigger a repaint.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down alone does not mark the board as drawn; the move or up that follows
                    // does.
                    path.moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    // A tap counts as writing too, because its up event adds a line to the same
                    // point and clears empty.
                    empty = false;
                    break;
                default:
                    break;
            }
            invalidate();
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        boolean isEmpty() {
            return empty;
        }

        /**
         * Also repaints, so the cleared board shows blank at once.
         */
        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        /**
         * 笔迹图片（透明底），大小为书写区域
         */
        Bitmap toBitmap() {
            // createBitmap throws on a zero size, which a view has before layout, so each side is
            // at least 1.
            int w = Math.max(1, getWidth());
            int h = Math.max(1, getHeight());
            // ARGB_8888 starts fully transparent, and only the path is drawn, so the white view
            // background is not copied.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPath(path, paint);
            return bitmap;
        }
    }
}
