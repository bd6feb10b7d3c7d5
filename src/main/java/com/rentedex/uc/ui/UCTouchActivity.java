/*
 * Shows one chat image full screen with pinch-zoom, and lets the user save it to the DCIM/Camera
 * folder. If the file at the passed path already exists it is shown at once. Otherwise onCreate
 * asks the XMPP server for a download URL, and update() waits for the reply through the shared
 * packet listener. That reply becomes handler messages: 4 starts an ImageDownloadTask whose
 * success shows the image and posts 5 to store the downloaded path in imgUrl for later saves,
 * while 2 and 3 report failure or expiry. The observer must be registered before the request is
 * sent and is removed in onDestroy.
 */
package com.rentedex.uc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.Filetrans;
import com.rentedex.uc.common.DomXMLReader;
import com.rentedex.uc.common.ScreenUtil;
import com.rentedex.uc.common.SendPacket;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.common.UCImageUtil;
import com.rentedex.uc.lib.MyLinearLayout;
import com.rentedex.uc.task.ImageDownloadTask;
import com.rentedex.uc.utils.CMPLog;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("deprecation")
public class UCTouchActivity extends Activity implements Observer,View.OnClickListener{
	
	private MyLinearLayout showImageContainer;
	private RelativeLayout rlHeaderView;
	private AppContext app;
	private MyPacketListener listener;
	private ImageView imageExit;
	private ImageView imageMore;
	private static final String TAG = "UCTouchActivity";
	private PopupWindow popup;
	private Context context;
	private String imgUrl;
	private String thumbUrl;
	/**
	 * Combined into the DCIM/Camera target folder under external storage by saveFile.
	 */
	private static String DIRECTORY_DCIM = "DCIM";
	private static String DIRECTORY_CAMERA = "Camera";
	private RelativeLayout rl_progress;
	private String picID;
	private TextView tvSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_scale);
		thandler = new ImageViewHandler();
		app = (AppContext) getApplication();
		
		rlHeaderView = (RelativeLayout) findViewById(R.id.uc_rl_head);
		showImageContainer = (MyLinearLayout) findViewById(R.id.ll_show_image);
		imageExit = (ImageView) findViewById(R.id.image_exit);
		imageMore = (ImageView) findViewById(R.id.iv_head_more);
		tvSave = (TextView) findViewById(R.id.tv_head_save);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		context = this;
		
		Intent intent = getIntent();
		// imgUrl is the local file path, not a remote URL; it is checked with File.exists and can
		// later be replaced by the path the download produced.
		imgUrl = intent.getExtras().getString("imageUrl");
		thumbUrl = intent.getExtras().getString("thumbImage");
		picID = intent.getExtras().getString("picID");
		
		imageMore.setVisibility(View.GONE);
		tvSave.setVisibility(View.VISIBLE);
		
		CMPLog.i(TAG, "UCTouchActivity.imgUrl="+imgUrl+",picID="+picID);
		
		// The shared listener is an Observable that passes incoming packets to update();
		// registering here comes before the request below, so its reply is not missed.
		listener = app.packetListener;
		if(listener != null){
			listener.addObserver(this);
		}
		
		File file = new File(imgUrl);
		if(file.exists()){//文件已经下载下来了
			rl_progress.setVisibility(View.GONE);
			if(thumbUrl == null){//发送界面查看大图
				showPhotoView(imgUrl, context);
			}else{//聊天界面查看大图
				showPhotoView(imgUrl, context);
			}
		}else{//文件没有下载下来
			// The progress view stays visible on this branch until the handler hides it on
			// failure, expiry or download completion; with no connection nothing is sent and it
			// stays up.
			XMPPConnection conn = app.connection();
			if(conn != null){
				// The flag doubles as the packet ID, which is how update() picks this reply out of
				// all packets the listener delivers.
				SendPacket.getImageFileDownloadUrl(conn,AppContext.JID,picID,DOWNLOAD_IMAGEURL_FLAG);
			}
		}
		imageExit.setOnClickListener(this);
		imageMore.setOnClickListener(this);
		tvSave.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		app.setModuleUITag(UCTouchActivity.class.getSimpleName());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(listener != null){
			listener.deleteObserver(this);
		}
	}
	
	public Handler thandler;
	public static final String DOWNLOAD_IMAGEURL_FLAG = "download_imageurl_flag";
	
	/**
	 * Created in onCreate, so its messages run on the thread that created the activity, and views
	 * change only there.
	 */
	class ImageViewHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2://下载失败
				rl_progress.setVisibility(View.GONE);
				Toast.makeText(UCTouchActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 3://文件已过期
				rl_progress.setVisibility(View.GONE);
				Toast.makeText(UCTouchActivity.this, "文件已过期", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Bundle b = msg.getData();
				String fileName = b.getString("fileName");
				String downloadUrl = b.getString("downloadUrl");
				CMPLog.i(TAG, "UCTouchActivity.fileName="+fileName+",downloadUrl="+downloadUrl);
				// The callback reports failure by passing the literal string "error" instead of a
				// path, so that value is checked before the path is used.
				ImageDownloadTask task = new ImageDownloadTask(new ImageDownloadTask.ImageCallback() {
					@Override
					public void onSuccess(String imgUrl) {
						rl_progress.setVisibility(View.GONE);
						if ("error".equals(imgUrl)) {
							thandler.sendEmptyMessage(2);
						} else {
							showPhotoView(imgUrl, context);
							// The onSuccess parameter hides the activity field, so the new path is
							// handed to case 5, which writes it into the field for the save
							// action.
							Message msg = Message.obtain(thandler, 5,imgUrl);
							thandler.sendMessage(msg);
						}
					}
					@Override
					public void onProgressUpdate(int progress) {
					}
				});
				task.execute(fileName,downloadUrl);
				break;
			case 5:
				imgUrl = (String) msg.obj;
				break;
			}
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof IQ){
			IQ iq = (IQ)data;
			CMPLog.i(TAG, "UCTouchActivity.receiveXML="+iq.toXML());
			// Packets with any other ID are ignored even when they are IQs.
			if(DOWNLOAD_IMAGEURL_FLAG.equals(iq.getPacketID())){
			// Expiry is found by a text search of the XML for the code attribute, and it is
			// checked before the ERROR type, so an expired reply that is also an error shows the
			// expiry toast.
			if(iq.toXML().contains("code=\""+AppContext.FILE_OVERTIME+"\"")){//文件过期
				thandler.sendEmptyMessage(3);
			}else if(IQ.Type.ERROR == iq.getType()){
				thandler.sendEmptyMessage(2);
			}else{
				Filetrans file = DomXMLReader.getNewFiletrans(iq);
				// The local target is named from the file id plus ".jpg" inside the folder
				// FileUtils.getUCImage resolves.
				String fileName = FileUtils.getUCImage(context,file.getId()+".jpg").getAbsolutePath();
				Message msg = Message.obtain();
				msg.what = 4;
				Bundle b = msg.getData();
				b.putString("fileName", fileName);

				//用缓存的服务器ip替换下载地址中端口前的主机部分
				String downloadUrl = file.getDownloadUrl();
				downloadUrl = "http://"+app.getMemCache("ip") 
				+ downloadUrl.substring(downloadUrl.lastIndexOf(":"), downloadUrl.length());
				
				b.putString("downloadUrl", downloadUrl);
				msg.setData(b);
				thandler.sendMessage(msg);
			  }
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_exit:
			finish();
			overridePendingTransition(R.anim.uc_push_right_in, R.anim.uc_push_right_out);
			break;
		case R.id.tv_head_save:
		case R.id.iv_uc_head_more_save:
			if(popup!=null&&popup.isShowing()){
				popup.dismiss();
			}
			String fileName;
			// Without a picID the saved copy keeps the source file's own name, and if that file is
			// gone nothing is saved; with a picID the name is picID plus ".jpg", e.g. "42" gives
			// "42.jpg".
			if(picID==null||"".equals(picID.trim())){
				File file = new File(imgUrl);
				if(file.exists()){
					fileName = file.getName();
				}else{
					Toast.makeText(this, "保存图片错误。", Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				fileName = picID+ ".jpg";
			}
			// saveFile only returns -1, 1 or 2, so one of the three messages is always chosen.
			int flag = saveFile(imgUrl,fileName);
			StringBuilder content = new StringBuilder();
			switch(flag){
			case -1:
				content.append(getString(R.string.uc_save_fail));
				break;
			case 1:
				content.append(getString(R.string.uc_save_success));
				break;
			case 2:
				content.append(getString(R.string.uc_save_unmodify));
				break;
			}
			Toast.makeText(this, content.toString(), Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_head_more:
			View moreView = LayoutInflater.from(this).inflate(R.layout.uc_view_uc_scale_more, null);
			setMoreViewClick(moreView);
			if(popup==null){
				popup = new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				// The background drawable together with setOutsideTouchable lets a touch outside
				// the popup dismiss it.
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setOutsideTouchable(true);
			}
			// The same button opens the popup and closes it again.
			if(popup.isShowing()){
				popup.dismiss();
			}else{
				popup.showAsDropDown(v, 30, 20);
			}
			break;
		case R.id.iv_uc_head_more_wechat:
			popup.dismiss();
			break;
		case R.id.iv_uc_head_more_circle:
			popup.dismiss();
			break;
		}
	}

	/**
	 * Decodes the file with the screen width and height as bounds, then adds a new PhotoView that
	 * fills the container; a tap on the image toggles the header between visible and gone.
	 */
	private void showPhotoView(String imagePath, Context context) {
		Bitmap bitmap = UCImageUtil.getBitmap(imagePath, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
		PhotoView photoView = new PhotoView(context);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				switch(rlHeaderView.getVisibility()){
				case View.VISIBLE:
					rlHeaderView.setVisibility(View.GONE);
					break;
				case View.GONE:
					rlHeaderView.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		photoView.setImageBitmap(bitmap);
		showImageContainer.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	/**
	 * 保存图片，实际就是把原有图片拷贝到DCIM/Camera文件夹下
	 * @param imgUrl 原图片路径
	 * @param toFileName 保存的文件名，如果同名文件已存在，不保存。
	 * @return 1成功，2目标文件已存在或原图片不存在，-1失败。
	 */
	private int saveFile(String imgUrl,String toFileName){
		int flag = -1;
		if(FileUtils.checkSDCard()){//SD卡可用
			// The folder is created if missing, before a copy is attempted into it.
			File dirFile = new File(Environment.getExternalStorageDirectory(),DIRECTORY_DCIM+"/"+DIRECTORY_CAMERA);
			if(!dirFile.exists()){
				dirFile.mkdir();
			}
			// An empty source path leaves flag at -1, the same as when external storage is not
			// available.
			if(StringUtils.isEmpty(imgUrl)){//没有fromFile
				
			}else{
				File file = new File(imgUrl);
				if(file.exists()){
					File myCaptureFile = new File(dirFile, toFileName);
					// An existing file of the same name is never overwritten; the caller reports
					// this as result 2.
					if(!myCaptureFile.exists()){
						FileUtils.copyfile(file.getAbsolutePath(), myCaptureFile.getAbsolutePath(), true);
						// The media-scanner broadcast makes the new copy show up in gallery apps.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(myCaptureFile);
						mediaScanIntent.setData(contentUri);
						sendBroadcast(mediaScanIntent);// 广播
						flag = 1;
					}else{
						flag = 2;
					}
				}else{
					flag = 2;
				}
			}
		}
		return flag;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A held-down Back key repeats with a count above zero; only the first press closes the
		// screen with the slide-out animation.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			overridePendingTransition(R.anim.uc_push_right_in, R.anim.uc_push_right_out);
		}
		return false;
	}
	
	/**
	 * Wires the popup's save and share items to this activity's onClick and makes the share row
	 * visible.
	 */
	private void setMoreViewClick(View view) {
		TextView save = (TextView) view.findViewById(R.id.iv_uc_head_more_save);
		save.setOnClickListener(this);
		LinearLayout share = (LinearLayout) view.findViewById(R.id.ll_uc_head_more_wechat);
		share.setVisibility(View.VISIBLE);
		TextView share2Wechat = (TextView) view.findViewById(R.id.iv_uc_head_more_wechat);
		share2Wechat.setOnClickListener(this);
		TextView share2Circle = (TextView) view.findViewById(R.id.iv_uc_head_more_circle);
		share2Circle.setOnClickListener(this);
	}
	
	private void share2WechatOrCircle(int shareDes){
	}
}
