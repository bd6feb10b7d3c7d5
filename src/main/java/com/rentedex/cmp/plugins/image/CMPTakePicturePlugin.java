/*
 * Takes a photo with the system camera for JS, lets the user confirm or retake it in
 * ShowPictureActivity, then uploads the file and returns the server's attachment data. execute
 * stores the callback in a static field, and takePicture collects the user name, location and URLs
 * into a PicPathInfo. sendIntent saves that record in Realm together with the target file path,
 * then starts the camera. onActivityResult runs the later steps (capture, preview, then retake or
 * use), and uploadPic reads the upload URL back from Realm before posting the file.
 */
package com.rentedex.cmp.plugins.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.database.PicPathInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.ui.ShowPictureActivity;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.cmp.utiles.FileUtils;
import com.rentedex.cmp.utiles.JSONUtils;
import com.rentedex.cmp.utiles.http.handler.CMPProgressStringHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPTakePicturePlugin extends CordovaPlugin {
    private static final String TAG = CMPTakePicturePlugin.class.getCanonicalName();
    private String ACTION_TAKEPICTURE = "takePicture";
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_SHOW_PICTURE = 2;
    public static final String USERNAME_KEY = "userName";
    public static final String LOCATION_KEY = "location";
    public static final String URL_KEY = "uploadPicUrl";
    public static final String DATEURL_KEY = "serverDateUrl";
    private static String username;
    private static String location;
    private static String uploadPicUrl;
    private static String serverDateUrl;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private AMapLocationListener mLocationListener;
    private static File picFile;
    /**
     * Static, so the callback from the latest execute call receives every later result or error,
     * including those that arrive after the camera and preview activities return.
     */
    private static CallbackContext callbackContext;
    /**
     * Built in takePicture and given its file path in sendIntent before being copied into Realm.
     */
    private PicPathInfo picPathInfo;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // Assigned before the action check, so even an unrecognised action replaces the stored
        // callback.
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_TAKEPICTURE)) {
            takePicture(args.optJSONObject(0));
            result = true;
        }
        return result;
    }

    private void takePicture(JSONObject jsonObject) {
        // optString yields "" for a missing key, so this checks for a present, non-empty userName;
        // otherwise the signed-in user's name is used, or "" when there is no user info.
        if (jsonObject.has(USERNAME_KEY) && !jsonObject.optString(USERNAME_KEY).equals("")) {
            //如果有传userName参数并且userName参数不为空字符串,则使用传来的userName
            username = jsonObject.optString(USERNAME_KEY);
        } else {
            //如果没有传userName参数,则使用用户系统表中的userName
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null) {
                username = userInfo.getUserName();
            } else {
                username = "";
            }
        }
        // Missing keys become "" through optString, so these fields are never null after this
        // point.
        location = jsonObject.optString(LOCATION_KEY);
        uploadPicUrl = jsonObject.optString(URL_KEY);
        serverDateUrl = jsonObject.optString(DATEURL_KEY);
        //记录上传地址,用户姓名以及拍照地址,在sendIntent中存入数据库
        picPathInfo = new PicPathInfo();
        picPathInfo.setClassName(CMPTakePicturePlugin.class.getSimpleName());
        picPathInfo.setUploadPicUrl(uploadPicUrl);
        picPathInfo.setServerDateUrl(serverDateUrl);
        picPathInfo.setUsername(username);
        picPathInfo.setLocation(location);
        sendIntent();

    }

    /**
     * 上传图片
     *
     * @param filePath      文件路径
     * @param picLocationJs 传给js的返回值(里面包含了位置信息)
     */
    private void uploadPic(String filePath, final JSONObject picLocationJs) {
        Realm defaultInstance = Realm.getDefaultInstance();
        // Looks up the record stored by sendIntent. sendIntent deletes every PicPathInfo row
        // before inserting, so this is normally the single current record, and its upload URL
        // replaces the static field.
        PicPathInfo picPathInfo = defaultInstance.where(PicPathInfo.class).equalTo("className", CMPTakePicturePlugin.class.getSimpleName()).findAll().last();
        if (picPathInfo != null) {
            uploadPicUrl = picPathInfo.getUploadPicUrl();
        }
        final File f = new File(filePath);
        // When the file is missing or is not a regular file, nothing is uploaded and the JS
        // callback gets no answer.
        if (f.exists() && f.isFile()) {
            OkHttpRequestUtil.uploadFile(uploadPicUrl, f, new CMPProgressStringHandler() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Uses only the first entry of the "atts" array in the server reply. If
                        // "atts" is missing, the JSONException is reported to JS below.
                        Map<String, String> bHashMap = JSONUtils.toMap(jsonObject.getJSONArray("atts").getJSONObject(0));
                        // The server's "filename" value is copied to both "name" and "filename",
                        // so JS can read it under either key.
                        if (bHashMap.containsKey("filename")) {
                            String filename = bHashMap.remove("filename");
                            bHashMap.put("name", filename);
                            bHashMap.put("filename", filename);
                        }
                        if (bHashMap.containsKey("createdate")) {
                            String createDate = bHashMap.get("createdate");
                            bHashMap.put("createDate", createDate);
                            bHashMap.put("localSource", "file://" + f.getAbsolutePath());
                            try {
                                // createdate is read as epoch milliseconds and rewritten as
                                // "yyyy-MM-dd HH:mm" in the device's default time zone; if it is
                                // not a number, the exception is logged and createDate keeps the
                                // raw text.
                                long thisTime = Long.valueOf(bHashMap.get("createdate"));
                                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date da = new Date(thisTime);
                                createDate = dt.format(da);
                                bHashMap.put("createDate", createDate);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The single attachment is wrapped in a one-element array under
                        // listAttachment, so the JS result is the location object plus that list.
                        JSONObject attJson = new JSONObject(bHashMap);
                        JSONArray tempArray = new JSONArray();
                        tempArray.put(attJson);
                        picLocationJs.put("listAttachment", tempArray);
                        if (callbackContext != null) {
                            callbackContext.success(picLocationJs);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callbackContext != null) {
                            // Code 27001 tells JS that a reply arrived but its content could not
                            // be read as expected.
                            JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(27001, "处理上传结果错误", "处理上传结果错误");
                            callbackContext.error(jsonObject);
                        }
                    }
                }

                @Override
                public void onError(JSONObject result) {
                    if (callbackContext != null) {
                        // Upload errors are passed to JS through error.
                        callbackContext.error(result);
                    }
                }
            });
        }
    }

    /**
     * 传intent
     */
    private void sendIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mediaStorageDir;
        // Uses the external cache directory when external storage can be both read and written,
        // otherwise the app's internal cache.
        if (FileUtils.isExternalStorageReadableAndWritable()) {
            mediaStorageDir = FilePathUtils.getExternalDataCache(cordova.getActivity());
        } else {
            mediaStorageDir = FilePathUtils.getDataCache(cordova.getActivity());
        }
        //没有文件夹先新建该文件夹
        if (mediaStorageDir != null && !mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        //判断文件是否存在
        picFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_CAPTURE.jpg");
        if (!picFile.exists()) {
            try {
                picFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // picPathInfo is null when no takePicture call has set it on this instance; the stored
        // record then holds only the file path.
        if (picPathInfo == null) {
            picPathInfo = new PicPathInfo();
        }
        picPathInfo.setFilePath(picFile.getAbsolutePath());
        Realm defaultInstance = Realm.getDefaultInstance();
        // All PicPathInfo rows are deleted and the current one is inserted in one transaction, so
        // after the commit the table holds one record, which uploadPic reads back.
        defaultInstance.beginTransaction();
        RealmResults<PicPathInfo> objs = defaultInstance.where(PicPathInfo.class).findAll();
        if (objs != null && objs.size() > 0) {
            objs.deleteAllFromRealm();
        }
        defaultInstance.copyToRealm(picPathInfo);
        defaultInstance.commitTransaction();
        Uri fileUri = Uri.fromFile(picFile);
        // EXTRA_OUTPUT tells the camera app to write the full-size image to picFile instead of
        // returning a thumbnail in the result Intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // When no app handles ACTION_IMAGE_CAPTURE, no activity is started and no result reaches
        // JS.
        if (takePictureIntent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
            cordova.startActivityForResult(this, takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result code other than RESULT_CANCELED is treated as a successful capture.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_CANCELED) {
            //取消拍照,返回错误
            if (callbackContext != null) {
                // Code 27003 reports that the user cancelled the capture.
                JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(27003, "取消拍照定位", "");
                callbackContext.error(jsonObject);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != Activity.RESULT_CANCELED) {
            //拍照成功,启动预览展示页
            Intent showPictureIntent = new Intent(cordova.getActivity(), ShowPictureActivity.class);
            // The preview opens with no extras; its result comes back under REQUEST_SHOW_PICTURE
            // below.
            cordova.startActivityForResult(this, showPictureIntent, REQUEST_SHOW_PICTURE);
        } else if (requestCode == REQUEST_SHOW_PICTURE && resultCode == Activity.RESULT_OK) {
            // A preview result without RESULT_OK, or without the action extra, is ignored and the
            // JS call gets no answer.
            if (intent.hasExtra(ShowPictureActivity.RESULT_INTENT_KEY)) {
                int action = intent.getIntExtra(ShowPictureActivity.RESULT_INTENT_KEY, 2);
                if (action == ShowPictureActivity.CLICK_REPEAT) {//重拍
                    // A retake restarts the camera and writes the current picPathInfo to Realm
                    // again with the same file path.
                    sendIntent();
                } else if (action == ShowPictureActivity.CLICK_USEPICTURE) {//确定拍照
                    try {
                        String tLacation = intent.getStringExtra("picLocation");
                        // A missing picLocation gives an empty object, while text that is not
                        // valid JSON throws and is reported as error 27002.
                        JSONObject picLocationJs = tLacation == null ? new JSONObject() : new JSONObject(tLacation);
                        // The preview activity returns the picture path and, once located, a
                        // location JSON. The location object (else an empty one) becomes the JS
                        // result, with listAttachment added after upload.
                        String picPath = intent.getStringExtra("picpath");
                        uploadPic(picPath, picLocationJs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callbackContext != null) {
                            JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(27002, "接收图片处理返回数据出错", "接收图片处理返回数据出错");
                            callbackContext.error(jsonObject);
                        }
                    }
                }
            }
        }
    }
}
