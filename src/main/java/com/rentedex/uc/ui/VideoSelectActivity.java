/*
 * Lets the user pick a local video to send. VideoInfoUtils supplies the video list, which fills a
 * GridView through MyAdapter, and it also loads each thumbnail with a callback. Tapping a cell
 * asks for confirmation; on confirm the video's path, size and display name go back to the caller
 * with result code 200, and the screen closes. If there are no videos, a no-video message is shown
 * instead of the grid.
 */
package com.rentedex.uc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.uc.bean.Video;
import com.rentedex.uc.utils.TextUtils;
import com.rentedex.uc.utils.VideoInfoUtils;
import com.rentedex.uc.widget.LoadingLayout;

import java.util.List;

/**
 * 选择本地视频发送
 */
public class VideoSelectActivity extends Activity implements View.OnClickListener {
	/**
	 * 全部视频
	 */
	private GridView mImagesGv;
	private LoadingLayout mLoadingLayout;
	private TextView tv_select_album;
	private VideoInfoUtils videoInfoutils;
	/**
	 * Filled once in loadding and read by the adapter and click listener; the adapter is only
	 * attached when it has at least one entry.
	 */
	private List<Video> list;//视频封装信息
	private MyAdapter adapter;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc_activity_video_select_hu);
		videoInfoutils = new VideoInfoUtils( this);
		initView();
		loadding();
	}
	
    /**
     * Loads the list directly on the calling thread before the grid is set up, so the adapter
     * never sees an empty or unloaded list.
     */
    private void loadding(){
    	list = videoInfoutils.getVideoList();
    	if(list.size()>0){
    		mLoadingLayout.showLoading(false);
    		adapter = new MyAdapter();
    		mImagesGv.setAdapter(adapter);
    	}else{
    		mLoadingLayout.showFailed(getString(R.string.common_no_video));
    	}
    }


	private void initView() {
		mImagesGv = (GridView) findViewById(R.id.images_gv);
		mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		tv_select_album = (TextView) findViewById(R.id.tv_select_album);
		LinearLayout llReturn = (LinearLayout) findViewById(R.id.ll_return);
		llReturn.setOnClickListener(this);
		tv_select_album.setOnClickListener(this);
		mImagesGv.setOnItemClickListener(new MyOnItemClickListener());
	}

	@Override
	public void onClick(View v) {
		// Only the return row is handled; clicks on the album text fall through with no action.
		switch (v.getId()) {
		case R.id.ll_return:
			finish();
			break;
		}
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The adapter is set only when the list is non-empty, so a grid tap always finds a
			// video.
			Video video = (Video)adapter.getItem(position);//获取点击的item
			final String path = video.getPath();
			final long size = video.getSize();
			final String name = video.getDisplayName();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(VideoSelectActivity.this).setTitle("是否发送视频？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent data = new Intent();  
					data.putExtra("path", path);
					data.putExtra("size", size);
					data.putExtra("name", name);
					// The caller receives path, size and name under those extra keys with result
					// code 200; Cancel leaves the result unset.
					setResult(200, data); 
					finish();
				}
			});
			
			builder.show();
		}
		
	}
	
	
	class ViewHolder{
		ImageView iv_video;
		TextView tv_time;
	}
	private class MyAdapter extends BaseAdapter{
		/**
		 * One shared holder field, reassigned in every getView call; it is only used within that
		 * call.
		 */
		ViewHolder holder = null;
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.uc_activity_video_select_item_xh, null, false);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time); 
				holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Tagging the image with the video path lets the async thumbnail callback find the
			// cell still showing that video.
			holder.iv_video.setTag(list.get(position).getPath());
			//视频时间转换
			holder.tv_time.setText(TextUtils.surplusLongToStrng(list.get(position).getDuration()/1000));
			
			
			videoInfoutils.loadBitbap(list.get(position).getPath(), new VideoInfoUtils.ImageCallBack() {
				@Override
				public void loadImage(Bitmap bitmap, String path) {
					// If the cell has since been recycled for another video, no view carries this
					// path any more and the bitmap is dropped, so a late thumbnail cannot land in
					// the wrong cell.
					ImageView iv = (ImageView)mImagesGv.findViewWithTag(path);
					if(iv!=null){
						// A null bitmap leaves whatever image the cell already had.
						if(bitmap!=null){
							iv.setImageBitmap(bitmap);
						}
					}
				}
			});
			return convertView;
		}
	}
	
}
