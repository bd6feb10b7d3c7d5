/*
 * Shows the photo just taken by the picture plugin, stamps it with a user name, a date and time,
 * and a location, and returns the result to the caller. onCreate reads the newest PicPathInfo
 * record from Realm, then fills the views in order: the photo, the date and time (from a server
 * URL or the local clock), and the location from an asynchronous lookup. "Use" renders the stamped
 * layout into a new JPEG and returns its path, the location JSON and the upload URL. "Repeat"
 * returns CLICK_REPEAT so the caller can take the photo again.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.database.PicPathInfo;
import com.rentedex.cmp.plugins.image.BitmapCompress;
import com.rentedex.cmp.plugins.image.CMPTakePicturePlugin;
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles;
import com.rentedex.cmp.ui.service.CMPBaseActivity;
import com.rentedex.cmp.utiles.DeviceUtils;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.LogUtils;
import com.rentedex.cmp.utiles.RotateBitmap;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowPictureActivity extends CMPBaseActivity implements View.OnClickListener {

    /**
     * Result-intent key whose int value is CLICK_REPEAT or CLICK_USEPICTURE.
     */
    public static String RESULT_INTENT_KEY = "result_showPicture";
    public static final String C_sShowPicture_PICPATH = "picpath";
    public static final String C_sShowPicture_Location = "picLocation";
    public static final int CLICK_REPEAT = 0;
    public static final int CLICK_USEPICTURE = 1;
    private TextView tvRepeat, tvUsePicture,tvTime,tvDate,tvLocation,tvUsername;
    private ImageView imgBack;
    /**
     * Holds the photo and the text overlays; captureScreen renders this whole view into the saved
     * JPEG.
     */
    private RelativeLayout rlBack;//准备截图的view

    /**
     * Raw result of the location lookup; it stays null until the lookup succeeds, and the
     * "picLocation" extra is only sent when it is set.
     */
    private JSONObject locationResultJson;
    private boolean locationIsReturn = false;
    private String dateUrl,orgpath,username,cusLocation,uploadPicUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpicture);
        Intent intent = getIntent();
        locationIsReturn = false;

        Realm realm = Realm.getDefaultInstance();
        // RealmResults.last() takes the last matching record in result order, so at least one
        // PicPathInfo saved under the plugin's class name must exist first.
        PicPathInfo picPathInfo = realm.where(PicPathInfo.class).equalTo("className", CMPTakePicturePlugin.class.getSimpleName()).findAll().last();
        orgpath = picPathInfo.getFilePath();
        dateUrl = picPathInfo.getServerDateUrl();
        uploadPicUrl = picPathInfo.getUploadPicUrl();
        username = picPathInfo.getUsername();
        cusLocation = picPathInfo.getLocation();


        // The views must be bound before initBitMap, initContent and initLocation write into them.
        initView();
        initBitMap();
        initContent();
        initLocation();


    }

    private void  initView(){

        tvRepeat = (TextView) findViewById(R.id.repeat);
        tvUsePicture = (TextView) findViewById(R.id.use);
        tvTime = (TextView) findViewById(R.id.time);
        tvDate = (TextView) findViewById(R.id.date);
        tvLocation = (TextView) findViewById(R.id.location);
        tvUsername = (TextView) findViewById(R.id.username);
        imgBack = (ImageView) findViewById(R.id.img_background);
        rlBack = (RelativeLayout) findViewById(R.id.rlBack);

        // 设置事件监听
        tvRepeat.setOnClickListener(this);
        tvUsePicture.setOnClickListener(this);

    }

    /**
     * 从服务器获取系统的时间
     */
    private void initContent() {
        tvUsername.setText(username);
        // A null or empty URL skips the network call and shows the device clock instead.
        if (dateUrl != null && !dateUrl.equals("")) {

            OkHttpRequestUtil.getAsync(dateUrl, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject dateInfo = new JSONObject(result);
                        String systemDate = dateInfo.optString("value");
                        // Expects "value" in the form "yyyy-MM-dd HH:mm:ss". Splitting on
                        // whitespace puts the date in token 0 and the time in token 1. A missing
                        // "value" gives "", which splits to one token and falls back to the local
                        // time.
                        String[] timeInfo = systemDate.split("\\s+");// 按空格分隔
                        if (timeInfo.length < 2) {
                            setDefaultTime();
                            return;
                        }
                        String date = timeInfo[0];
                        String time = timeInfo[1];
                        tvTime.setText(time);
                        // The weekday comes from the device clock, not from the server's date.
                        tvDate.setText(date + " " + getWeek(new Date()));
                        tvTime.setText(time);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(JSONObject result) {
                    setDefaultTime();
                    LogUtils.init(ShowPictureActivity.class.getSimpleName());
                    LogUtils.i("get server date info fail");
                }
            });
        } else {
            setDefaultTime();

        }

    }
    private void setDefaultTime(){
        // Formats the local time the same way as the server value so the same split applies. For
        // example, "yyyy-MM-dd HH:mm:ss" splits into the date and the time at the single space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        String[] d = date.split("\\s+");// 按空格分隔
        String sDate = d[0];
        String sTime = d[1];
        tvTime.setText(sTime);
        tvDate.setText(sDate + " " + getWeek(new Date()));
    }
    public static String getWeek(Date date) {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
        // from 0. For example, Monday gives 2 - 1 = 1. The clamp keeps the index in range.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];
    }

    /**
     * 位置信息
     */
    private void initLocation(){
        AMapLocationUtiles.getLocation("getLocationInfo", this, new AMapLocationUtiles.LocationListener() {
            @Override
            public void success(String loc) {

            }

            @Override
            public void success(JSONObject loc) {
                locationResultJson = loc;
                locationIsReturn = true;
                try {
                    // getString throws JSONException if any of the three keys is missing, which
                    // leads to the failure toast.
                    String detailAddr = locationResultJson.getString("lbsAddr");
                    String cityName = locationResultJson.getString("lbsCity");
                    String provinceName = locationResultJson.getString("lbsProvince");
                    // Removes the province and city names from the full address. An address made
                    // of province + city + street becomes the street part, which is then shown as
                    // "street-city".
                    detailAddr = detailAddr.replace(provinceName, "");
                    detailAddr = detailAddr.replace(cityName, "");
                    // A non-empty location stored with the photo takes priority over the looked-up
                    // address.
                    if ((cusLocation == null || cusLocation.equals("")) ) {
                        tvLocation.setText(detailAddr + "-" + cityName);
                    } else {
                        tvLocation.setText(cusLocation);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShowPictureActivity.this,"定位失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(JSONObject err) {
                Toast.makeText(ShowPictureActivity.this,"定位失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(String err) {
                Toast.makeText(ShowPictureActivity.this,"定位失败",Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.repeat:
                clickButtonRepeat();
                break;
            case R.id.use:
                clickButtonUse();
                break;
        }
    }


    private void clickButtonRepeat() {
        Intent data = new Intent();
        data.putExtra(RESULT_INTENT_KEY, CLICK_REPEAT);
        setResult(RESULT_OK, data);
        finish();
    }

    private void clickButtonUse() {
        File pic = captureScreen();
        // If the capture fails, nothing is returned and the screen stays open so the user can try
        // again.
        if (pic!=null){
            Intent intent = new Intent();
            intent.putExtra(RESULT_INTENT_KEY, CLICK_USEPICTURE);
            if (locationResultJson != null) {
                intent.putExtra(C_sShowPicture_Location, locationResultJson.toString());
            }
            intent.putExtra(C_sShowPicture_PICPATH,pic.getAbsolutePath());
            intent.putExtra("uploadPicUrl",uploadPicUrl);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 获取组装好背景的图片
     */
    private File captureScreen() {
        File mediaStorageDir;
        // Uses external cache storage when it can be read and written, otherwise internal cache
        // storage.
        if (FileUtils.isExternalStorageReadableAndWritable()) {
            mediaStorageDir = FilePathUtils.getExternalDataCache(this);
        } else {
            mediaStorageDir = FilePathUtils.getDataCache(this);
        }
        if (mediaStorageDir != null && !mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }

        // The name has one-second resolution, so two captures in the same second get the same file
        // name and the second overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File compressPic = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        if (!compressPic.exists()) {
            try {
                compressPic.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        rlBack.setDrawingCacheEnabled(true);
        Bitmap bitmap = rlBack.getDrawingCache(true);
        // The drawing cache is released on the next line, so it is copied first to keep a bitmap
        // that can still be written.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        rlBack.destroyDrawingCache();

        try {
            FileOutputStream outStream = new FileOutputStream(compressPic);
            // Quality 100 is the highest JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A null return tells clickButtonUse not to finish.
            compressPic = null;
        } catch (IOException ex) {
            ex.printStackTrace();
            compressPic = null;
        }
        return compressPic;
    }

    private void initBitMap() {
        File imgFile = new File(orgpath);
        if (imgFile.exists() && imgFile.isFile()) {
            Point point = DeviceUtils.getDeviceSize(this);
            // Decodes at about half the screen size in each dimension to limit memory use.
            int width = point.x / 2;
            int height = point.y / 2;
            Bitmap bmp = BitmapCompress.decodeSampledBitmapFromResource(imgFile.getAbsolutePath(), width, height);
            // Writes the downsampled bitmap back over the original file, so the file at orgpath is
            // replaced.
            RotateBitmap.saveBitmap(bmp, imgFile.getAbsolutePath());
            // Only on Samsung devices is the bitmap reloaded from the file through
            // RotateBitmap.rotateBitmap before display.
            if (Build.MANUFACTURER.equals("samsung")){
                bmp = RotateBitmap.rotateBitmap(imgFile.getAbsolutePath());
            }
            imgBack.setImageBitmap(bmp);
        } else {
            Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }




}
