/*
 * Loads remote images into ImageViews off the calling thread and keeps results in a process-wide
 * soft-reference cache. Each request checks the cache first; on a miss, a pool job downloads the
 * image, rounds its corners, caches it, and posts it to a Handler created on the calling thread,
 * where the views are updated. The single-view path records the latest URL per view so late
 * results for an older URL are dropped. The list path fills every view in the list and then
 * empties it.
 */
package com.rentedex.uc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.rentedex.cmp.R;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.ImageUtile;
import com.rentedex.uc.utils.UCJumpUtils;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UCImageAsyncLoader {
	/**
	 * Static and shared by every loader instance. It is written from pool threads and read on the
	 * caller's thread, always while holding the map's own lock.
	 */
	private static HashMap<String, SoftReference<Drawable>> cacheMap = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * The queue is unbounded, so the pool never grows past its three core threads, and extra jobs
	 * wait here in order.
	 */
	private BlockingQueue<Runnable> queue = null;
	private ThreadPoolExecutor executor = null;
	/**
	 * Maps each view to the URL it should show now. The keys are weak, so a view's entry
	 * disappears once the view is collected.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private BaseActivity context;

	public UCImageAsyncLoader(BaseActivity context) {
		this.context = context;
		queue = new LinkedBlockingQueue<Runnable>();
		executor = new ThreadPoolExecutor(3, 5, 180, TimeUnit.SECONDS, queue);
	}

	/**
	 * Returns null both when the URL was never cached and when its soft referent has been
	 * reclaimed. It takes the same lock that pool threads hold when writing.
	 */
	private Drawable getDrawableFromCache(String imageUrl) {
		Drawable drawable = null;
		synchronized (cacheMap) {
			if (cacheMap.containsKey(imageUrl)) {
				drawable = cacheMap.get(imageUrl).get();
			}
		}
		return drawable;
	}

	public void loadDrawable(final String imageUrl, final ImageView imageView) {
		// 图片地址为空或者为默认头像地址时不加载
		if(StringUtils.isEmpty(imageUrl) || imageUrl.contains("/apps_res/v3xmain/images/personal/pic.gif")){
			return;
		}
		// The URL is recorded before the cache check, so a job still queued for an earlier URL on
		// this view is ignored when it finishes.
		imageViews.put(imageView, imageUrl);
		
		Drawable drawable = getDrawableFromCache(imageUrl);
		
		if(drawable != null){
			CMPLog.i("image", "Item loaded from cache: " + imageUrl);
			imageView.setImageDrawable(drawable);
		}else{
			// 否则下载图片资源
			imageView.setImageResource(R.drawable.uc_ic_head_img);
			queueJob(imageUrl, imageView);
		}	
	}

	private void queueJob(final String imageUrl, final ImageView imageView) {
		// 只有当ImageView仍对应此地址时才显示下载结果
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// The URL has changed since the job was queued, so the stale image is not shown.
				// The view keeps whatever the newer request put there.
				String tag = imageViews.get(imageView);
				if (imageUrl.equals(tag)) {
					imageView.setImageDrawable((Drawable) message.obj);
				} else {
					CMPLog.i("image", "downImage fail " + imageUrl);
				}

			}
		};

		// 线程池已经new好了，开启一个线程
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable bmp = loadImageFromUrl(imageUrl);
				// A null result means nothing is cached and no message is sent.
				if (bmp != null) {
					
					// 缓存此Drawable
					synchronized (cacheMap) {
						cacheMap.put(imageUrl, new SoftReference<Drawable>(bmp));
					}

					Message message = handler.obtainMessage(0, bmp);
					// Then we send the message to their Handler
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @param ivs
	 */
	public void loadDrawable(final String imageUrl, final List<ImageView> ivs) {
		// 图片地址为空或者为默认头像地址时不加载
		if(StringUtils.isEmpty(imageUrl) || imageUrl.contains("/apps_res/v3xmain/images/personal/pic.gif")){
			return;
		}
		Drawable drawable = null;
		// 判断缓存是否存在此drawable
		synchronized (cacheMap) {
		if (cacheMap.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = cacheMap.get(imageUrl);
			drawable = softReference.get();
			if (drawable != null) {
				for (ImageView iv : ivs) {
					iv.setImageDrawable(drawable);
				}
				// The caller's list is emptied after use; the handler below later iterates and
				// clears that same list object.
				ivs.clear();
				return;
			} else {
				cacheMap.remove(imageUrl);
			}
		}
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Unlike the single-view path, this path does no per-view URL check, so every view
				// still in the list gets the result.
				for (ImageView iv : ivs) {
					iv.setImageDrawable((Drawable) message.obj);
				}

				ivs.clear();
			}
		};

		// 线程池已经new好了，开启一个线程
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable bmp = loadImageFromUrl(imageUrl);
				if (bmp != null) {
					// 缓存此Drawable
					synchronized (cacheMap) {
						cacheMap.put(imageUrl, new SoftReference<Drawable>(bmp));
					}

					Message message = handler.obtainMessage(0, bmp);
					// Then we send the message to their Handler
					handler.sendMessage(message);
				}
			}
		});

	}

	/*
	 * 下载图片并处理为圆角，下载失败时返回null
	 */
	public Drawable loadImageFromUrl(String url) {
		Bitmap bitmap = UCJumpUtils.getInstance().getDownloadImage(url, context);
		Drawable drawable = null;
		if(bitmap != null){
			// The rounded copy replaces the downloaded bitmap; the radius 10 is passed through to
			// ImageUtile.
			bitmap = ImageUtile.getRoundedCornerBitmap(bitmap, 10);
			drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
		}
		
		return drawable;
	}

	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable); // drawable转换成bitmap
		Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
		// For example, an intrinsic size of 100x50 scaled to w=200, h=100 gives factors 2.0 and
		// 2.0 and a 200x100 result. The intrinsic sizes must be positive, or createBitmap throws.
		float scaleWidth = ((float) w / width); // 计算缩放比例
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight); // 设置缩放比例
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true); // 建立新的bitmap，其内容是对原bitmap的缩放后的图
		return new BitmapDrawable(Resources.getSystem(), newbmp); // 把bitmap转换成drawable并返回
	}

	// drawable转换成bitmap
	private static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
		int height = drawable.getIntrinsicHeight();
		// An opaque drawable needs no alpha, so it uses RGB_565 at 2 bytes per pixel instead of 4.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565; // 取drawable的颜色格式
		Bitmap bitmap = Bitmap.createBitmap(width, height, config); // 建立对应bitmap
		Canvas canvas = new Canvas(bitmap); // 建立对应bitmap的画布
		// Without these bounds, draw would not fill the new bitmap's area.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas); // 把drawable内容画到画布中
		return bitmap;
	}

	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates: at density 1.5, 10 dip gives 15 and 3 dip gives 4 (from 4.5).
		return (int) (dipValue * scale);
	}

}
