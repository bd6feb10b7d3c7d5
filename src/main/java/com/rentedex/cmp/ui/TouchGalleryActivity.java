/*
 * Shows a list of image URLs in a swipeable pager with zoomable pages, and can save the current
 * image to the media gallery. onCreate stores the URLs and start index from the intent in static
 * fields, which the adapter and onClick read. Remote http/https images load straight through
 * Glide. Local images are first downsampled into a "compress" cache folder and loaded from there.
 * Saving a remote image takes a screenshot of the layout; a local image is registered at its own
 * path.
 */
package com.rentedex.cmp.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.image.BitmapCompress;
import com.rentedex.cmp.ui.service.CMPBaseActivity;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TouchGalleryActivity extends CMPBaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys the caller must use for the URL array and the start index.
     */
    private static final String URLS_KEY = "imageURLs";
    private static final String INDEX_KEY = "showIndex";

    private ViewPager mViewPager;
    /**
     * Replaced on every page creation, so it refers only to the most recently built page.
     */
    private static PhotoViewAttacher mAttacher;
    /**
     * Static fields are shared by every instance of this activity; each onCreate replaces them
     * with the new intent's values.
     */
    private static String[] imageURLs;
    private static int showIndex;
    private ImageView imgBack;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvSave;
    private LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_gallery_main);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        imgBack = (ImageView) findViewById(R.id.attachment_back);
        tvBack = (TextView) findViewById(R.id.attachment_back_text);
        tvTitle = (TextView) findViewById(R.id.attachment_title);
        tvSave = (TextView) findViewById(R.id.attachment_save);
        tvSave.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        linearLayout = (LinearLayout)findViewById(R.id.ll_attachment);


        Intent intent = getIntent();
        imageURLs = intent.getStringArrayExtra(URLS_KEY);
        showIndex = intent.getIntExtra(INDEX_KEY, 0);
        mViewPager.setAdapter(new SamplePagerAdapter());
    }

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The URL array must be non-null, or the pager cannot count its pages.
            return imageURLs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the PhotoView itself, which instantiateItem returns as the key
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            mAttacher = new PhotoViewAttacher(photoView);
            mAttacher.setScaleType(ImageView.ScaleType.CENTER);
            String url = imageURLs[position];

            Uri uri = Uri.parse(url);
            String protocal = uri.getScheme();
            // A URL without a scheme gets no image loaded, so its page is added empty.
            if (protocal != null) protocal = protocal.toLowerCase();
            if (protocal != null) {
                if (protocal.equals("http") || protocal.equals("https")) {
                    Glide.with(container.getContext()).load(url).
                            placeholder(R.drawable.loading).
                            error(R.drawable.friends_sends_pictures_no).into(photoView);
                } else {
                    // Any non-http scheme is treated as a local file. The file is downsampled into
                    // the cache once and reused on later visits.
                    String newPath = compressBitmap(imageURLs[position]);
                    Glide.with(container.getContext()).load("file://"+newPath).
                            placeholder(R.drawable.loading).
                            error(R.drawable.friends_sends_pictures_no).into(photoView);
                }
            }
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.attachment_back){
            this.finish();

        }else if( v.getId() ==R.id.attachment_save){
            // getCurrentItem is the page the user is viewing, so the save applies to that image.
            String url = imageURLs[mViewPager.getCurrentItem()];
            String scheme = Uri.parse(url).getScheme();
            String path;
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // A remote image has no local file, so the visible layout is rendered to a JPEG
                // and that file is registered instead.
                File shot = captureScreen();
                path = shot == null ? null : shot.getAbsolutePath();
            } else {
                path = url.substring(7);
            }
            // The toast appears only when a path was found; a failed screenshot gives null and
            // shows nothing.
            if (path != null) {
                addImageToGallery(path,this);
                Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
            }

        }else if( v.getId() ==R.id.attachment_back_text){
            this.finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Treats showIndex as 1-based: a value of 1 opens the first page.
        mViewPager.setCurrentItem(showIndex - 1);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }






    /**
     * 压缩本地图片到缓存目录，返回新路径，失败时返回空字符串
     */
    private String compressBitmap(String originPath) {
        String newPath = "";
        // The cached copy is named after the source file's last path segment, so two sources with
        // the same file name share one cache entry.
        String originName = originPath.substring(originPath.lastIndexOf("/") + 1, originPath.length());
        File compress = new File(getBaseContext().getExternalCacheDir(), "compress");
        if (!compress.exists()) {
            compress.mkdirs();
        }
        File file = new File(compress, originName);
        newPath = file.getAbsolutePath();
        // When the cached copy already exists, its path is returned without decoding again.
        if (!file.exists()) {
            if (originPath.startsWith("file")) {
                originPath = originPath.substring(7, originPath.length());
            }
            // Asks BitmapCompress for a bitmap sampled toward an 800 by 600 target.
            Bitmap original = BitmapCompress.decodeSampledBitmapFromResource(originPath, 800, 600);
            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = new FileOutputStream(file);
                if (original != null) {
                     original.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } else {
                    newPath = "";
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                newPath = "";
            }
        }

        return newPath;
    }

    /**
     * Same capture steps as the photo-stamping screen. It renders linearLayout to a timestamped
     * JPEG in the cache and returns null if writing fails.
     */
    private File captureScreen() {
        File mediaStorageDir;
        if (FileUtils.isExternalStorageReadableAndWritable()) {
            mediaStorageDir = FilePathUtils.getExternalDataCache(this);
        } else {
            mediaStorageDir = FilePathUtils.getDataCache(this);
        }
        if (mediaStorageDir != null && !mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        String timeStamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File compressPic = new File(mediaStorageDir.getPath()+File.separator + "IMG_"+ timeStamp+".jpg");
        if (!compressPic.exists()) {
            try {
                compressPic.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        linearLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = linearLayout.getDrawingCache(true);
        // The copy keeps a usable bitmap after destroyDrawingCache releases the cached one.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        linearLayout.destroyDrawingCache();

        try {
            FileOutputStream outStream = new FileOutputStream(compressPic);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            compressPic = null;
        } catch (IOException ex) {
            ex.printStackTrace();
            compressPic = null;
        }
        return compressPic;
    }


    /**
     * Inserts a MediaStore row that points at the existing file through the DATA column; the image
     * itself is not copied. DATE_TAKEN is the time of saving.
     */
    private  void addImageToGallery(final String filePath, final Context context) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen; it sets no result.
        finish();
    }
}
