/*
 * Shows full-screen, zoomable, swipeable pages of images whose paths come from the launching
 * intent's "imageURLs", starting at the page given by "showIndex". When the intent's "type" is
 * "orginal", each local path is first replaced by a screen-sized copy in the external cache
 * through compressBitmap. Glide then loads each page's image, downscaled to the display size. The
 * commit button ends with RESULT_OK, while the back area only finishes.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.utils.BitmapCompress;
import me.nereo.multi_image_selector.utils.RotateBitmap;
import me.nereo.multi_image_selector.utils.ScreenUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TouchGalleryActivity extends Activity {

	private ViewPager mViewPager;
	/**
	 * These fields are static, so they are shared by all instances of this activity. mAttacher is
	 * replaced each time a page is created and so only refers to the latest page.
	 */
	private static PhotoViewAttacher mAttacher;
	private static String[] imageURLs;
	private static int showIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_gallery);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		TextView back = (TextView) findViewById(R.id.back_text);
		Button commit = (Button) findViewById(R.id.commit);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);

		back.setText(getString(R.string.touch_activity_back));
		// 为返回按钮设置文本
		commit.setText(R.string.touch_activity_commit);
		// 为提交按钮设置文本
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back handler does not call setResult, so the caller sees RESULT_OK only
				// after a commit.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Intent intent = getIntent();
		imageURLs = intent.getStringArrayExtra("imageURLs");
		showIndex = intent.getIntExtra("showIndex", 0);
		mViewPager.setAdapter(new SamplePagerAdapter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// showIndex is treated as 1-based: a value of 3 opens the page at adapter position 2.
		mViewPager.setCurrentItem(showIndex - 1);
	}

	/**
	 * Pages are created on demand, and each one is a new PhotoView that is not reused.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			mAttacher = new PhotoViewAttacher(photoView);

			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

			String path = imageURLs[position];
			// The match is exact against the spelling "orginal"; any other type keeps the original
			// path.
			if (getIntent().getStringExtra("type").equals("orginal")) {
				path = compressBitmap(path);
			}
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Point point = new Point();
			int width = dm.widthPixels;
			int height = dm.heightPixels;

			if (path.contains("http://") || path.contains("https://")) {
				Glide.with(container.getContext()).load(path)
						.override(width, height)
						.placeholder(R.drawable.loading)
						.error(R.drawable.friends_sends_pictures_no)
						.into(photoView);
			}
			else {
				Glide.with(container.getContext()).load("file://" + path)
						.override(width, height)
						.placeholder(R.drawable.loading)
						.error(R.drawable.friends_sends_pictures_no)
						.into(photoView);
			}
			// Refreshes the attacher's zoom and pan state for the view it wraps.
			mAttacher.update();
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public int getCount() {
			// The page count follows the intent array, which must be set in onCreate before the
			// adapter is used.
			return imageURLs.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * 
	 * 将图片按屏幕尺寸压缩后存入缓存目录，已存在则直接使用
	 * 
	 * @param originPath
	 * @return 压缩后的图片路径，失败时为空字符串
	 */
	private String compressBitmap(String originPath) {

		// The cached copy is keyed only by the file name after the last slash, so sources with the
		// same name reuse one cached file.
		String originName = originPath.substring(
				originPath.lastIndexOf("/") + 1, originPath.length());

		File compress = new File(getBaseContext().getExternalCacheDir(),
				"compress");
		if (!compress.exists()) {
			compress.mkdirs();
		}

		File file = new File(compress, originName);
		String newPath = file.getAbsolutePath();
		if (file.exists()) {
			newPath = file.getAbsolutePath();
		}

		else {

			if (originPath.startsWith("file"))
				originPath = originPath.substring(7, originPath.length());

			// temp.jpg is overwritten on every call. It holds the rotation-corrected, full-quality
			// image that is then decoded again, sampled down to the screen size.
			File temp = new File(compress, "temp.jpg");

			String tempPath = temp.getAbsolutePath();

			FileOutputStream tempStrem = null;
			try {
				tempStrem = new FileOutputStream(temp);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			Bitmap original = RotateBitmap.rotateBitmap(originPath);
			// 根据系统旋转角度角度，矫正图片方向
			original.compress(Bitmap.CompressFormat.JPEG, 100, tempStrem);
			Point p = ScreenUtils.getScreenSize(this);
			original = BitmapCompress.decodeSampledBitmapFromResource(tempPath,
					p.x, p.y);

			try {
				FileOutputStream fos = new FileOutputStream(file);
				if (null != original) {
					original.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					return newPath;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// Reached when decoding returned null or the output file could not be opened, so the
			// caller gets an empty path.
			newPath = "";
		}

		return newPath;
	}

}
