/*
 * Downloads a video from the passed request URL, then opens it in another app. An AsyncTask shows
 * a progress bar, fetches into a temporary file and renames it to the file id plus ".mp4" in the
 * video folder FileUtils resolves. On success it starts an ACTION_VIEW intent typed by the file's
 * MIME type. On a failed download or rename, or when no app can play the file, it shows a message.
 * The activity finishes in every case.
 */
package com.rentedex.uc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.common.Common;
import com.rentedex.uc.common.UploadUtil;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.UCJumpUtils;

import java.io.File;

public class VideoDownloaderActivity extends BaseActivity{
	private String request_url;
	private String file_id;
	private ProgressBar progress;
	private ImageButton play;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = VideoDownloaderActivity.this;
		setContentView(R.layout.uc_activity_video_downloader);
		progress = (ProgressBar)findViewById(R.id.progress);
		play = (ImageButton)findViewById(R.id.play);
		Intent intent = getIntent();
		request_url = intent.getStringExtra("request_url");
		file_id = intent.getStringExtra("file_id");
		CMPLog.i("im", "request_url="+request_url+",file_id="+file_id);
		// Runs without a loading-state check on rotation or re-entry; each onCreate starts a new
		// download.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				progress.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
			}
			@Override
			protected void onPostExecute(String result) {
				if(!TextUtils.isEmpty(result)){
					play.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					Intent it = new Intent();
					// NEW_TASK is set on the viewer intent, and this activity finishes right after
					// starting it, so Back does not return here.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    it.setAction(Intent.ACTION_VIEW);
				    String type = Common.getMIMEType(result);
				    it.setDataAndType(Uri.fromFile(new File(result)), type);
				    try{
				    	startActivity(it);
				    }catch (Exception e) {
				    	UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_video_not_found));
				    	VideoDownloaderActivity.this.finish();
					}
				    VideoDownloaderActivity.this.finish();
				}else{
					UCJumpUtils.getInstance().sendCommonMessage(context, context.getString(R.string.uc_video_download_fail));
					VideoDownloaderActivity.this.finish();
				}
			}
			@Override
			protected String doInBackground(Void... params) {
				// The current time in milliseconds gives the temporary download a name that is
				// unlikely to clash.
				String tempId = String.valueOf(System.currentTimeMillis());
				String tempFileName = UploadUtil.downloadVideoFileToCatch(VideoDownloaderActivity.this, request_url, tempId);
				String path = FileUtils.getUCVideo(VideoDownloaderActivity.this,file_id+".mp4").getAbsolutePath();
				boolean flag = FileUtils.fileRename(tempFileName, path);
				// A failed rename yields null, which onPostExecute treats as a failed download.
				if(!flag){
					path = null;
				}
				return path;
			}
		};
		task.execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppContext app = (AppContext) getApplication();
		app.setModuleUITag(VideoDownloaderActivity.class.getSimpleName());
	}
}
