/*
 * Shows a swipeable viewer for the images handed over in ProvideData.imgbean, starting at its
 * index, and lets the user save the current image to the media store. The MyImageViewGroup
 * subclass calls loadData and deprecatedData as pages come into or leave range, which start or
 * cancel one MyLoadPicRunnable per index on the thread pool, tracked in picMap. Each task finds a
 * bitmap from offline storage, cache or download, then posts results to the main thread through
 * myHandler, which also frees the picMap slot. finish clears the shared ProvideData fields, so the
 * caller must fill them again before each launch.
 */
package com.bratevel.phone.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.img.view.MyImageViewGroup;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.newtoreader.view.MyReadLayout;
import com.bratevel.phone.bean.ListItemSubMediaBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.ProvideData;
import com.bratevel.phone.util.ToastUtil;

import java.io.File;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 图片查看器
 */
public class NewImageReadActivity extends SwipeBackActivity {

	private MyImageViewGroup viewgroup;
	/**
	 * Pending load tasks keyed by page index; a slot holds a task only while it is running, so
	 * loadPic starts at most one task per index.
	 */
	private SparseArray<MyLoadPicRunnable> picMap = new SparseArray<MyLoadPicRunnable>();
	private TextView titleTv, pageTv;
	private ImageView downIv;
	/**
	 * Final value is true only when READ_FLAG is 3 and magId is non-empty, because offline file
	 * paths are built from magId.
	 */
	private boolean isOffline = false;
	private String magId;
	private int type;
	private Handler myHandler = new Handler();
	/**
	 * Read from the intent, defaulting to true; when false, online loads skip
	 * BitmapLoadUtil.getBitmap and go straight to the cache file or a download.
	 */
	private boolean isLoadAFinal;
	public List<ListItemSubMediaBean> itemmedias;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		System.gc();
		// The viewer has nothing to show without the data the caller places in ProvideData, so it
		// closes at once.
		if (ProvideData.imgbean == null || ProvideData.imgbean.itemmedias == null) {
			finish();
			return;
		}
		isLoadAFinal = getIntent().getBooleanExtra("isLoadAFinal", true);
		// 3 表示离线阅读
		isOffline = MyReadLayout.READ_FLAG == 3;
		setContentView(R.layout.activity_new_read_img);
		itemmedias = ProvideData.imgbean.itemmedias;
		type = ProvideData.imgbean.type;
		magId = ProvideData.magId;
		isOffline = isOffline && !TextUtils.isEmpty(magId);
		int index = ProvideData.imgbean.index;
		final int mTotal = itemmedias.size();
		Log.e("mg", "itemmedias... " + itemmedias.size());
		RelativeLayout controlRl = (RelativeLayout) findViewById(R.id.read_img_control_main_rl);
		titleTv = (TextView) findViewById(R.id.read_img_title_tv);
		pageTv = (TextView) findViewById(R.id.read_img_page_tv);
		downIv = (ImageView) findViewById(R.id.read_img_down_iv);
		downIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String filePath;
					// The file saved depends on mode: offline uses the article media path, online
					// uses getBitmapLocalPath for page 0 and the image cache path for other pages;
					// a null bitmap saves nothing and shows no toast.
					if (isOffline) {
						filePath = getOfflinePath(viewgroup.getMyCurScreen());
					} else {
						int screen = viewgroup.getMyCurScreen();
						if (screen == 0) {
							filePath = BitmapLoadUtil.getBitmapLocalPath(
									getApplicationContext(), getUrl(screen));
						} else
							filePath = ConstantUtil
									.getImageFilePath(getUrl(screen));
					}
					Bitmap bmp = BitmapLoadUtil.getBitmapByFilePath(filePath);
					if (bmp != null) {
						String path = MediaStore.Images.Media.insertImage(
								getContentResolver(), bmp, null, null);
						ToastUtil.show(getApplicationContext(), "保存成功,路径："+path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		viewgroup = new MyImageViewGroup(this) {

			@Override
			public void showOrhideView() {

			}

			@Override
			public void showCurrPage(int page, boolean isPageShow) {

			}

			@Override
			public void openCurrPage(int index) {
				// Page label is 1-based, e.g. index 2 of 10 shows "3/10".
				pageTv.setText(new StringBuilder(String.valueOf(index + 1))
						.append("/").append(mTotal).toString());
			}

			@Override
			public void loadData(int index) {
				loadPic(index);
			}

			@Override
			public void deprecatedData(int index) {
				deprecatedPicTask(index);
			}
		};
		// -1 for width and height means MATCH_PARENT.
		controlRl.addView(viewgroup, -1, -1);
		pageTv.setText(new StringBuilder(String.valueOf(index + 1)).append("/")
				.append(mTotal).toString());
		viewgroup.setInfo(index, mTotal);
	}

	public String getUrl(int index) {
		// Returns null for an out-of-range index; loadPic treats a null or empty URL as nothing to
		// load.
		return (index>=0&&index<itemmedias.size())?itemmedias.get(index).url: null;
	}

	public String getOfflinePath(int index) {
		// Offline images are stored under the folder "tw" plus magId, named by the MD5 of the
		// image URL.
		return ConstantUtil.getArtcleFileMedia("tw" + magId,
				getMd5Url(getUrl(index)));
	}

	public String getMd5Url(String url) {
		return ConstantUtil.getMD5(url);
	}

	public int getSize(int index, int flag) {
		// flag 0 selects width and any other flag height; 0 is returned for an out-of-range index.
		return (index>=0&&index<itemmedias.size())?(flag==0?itemmedias.get(index).w : itemmedias.get(index).h):0;
	}

	/**
	 * 加载图片
	 * 
	 * @param index
	 */
	private void loadPic(final int index) {
		String url = getUrl(index);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		MyLoadPicRunnable loadPic = getByArray(index);
		if (loadPic == null) {
			loadPic = new MyLoadPicRunnable(url, index);
			ThreadPoolExecutorUtil.doTask(loadPic);
			picMap.put(index, loadPic);
		}
	}

	/**
	 * 取得加载图片任务
	 * 
	 * @param index
	 * @return
	 */
	private MyLoadPicRunnable getByArray(int index) {
		return picMap.get(index);
	}

	/**
	 * 取消并移除加载图片任务
	 * 
	 * @param index
	 */
	private void deprecatedPicTask(final int index) {
		MyLoadPicRunnable task = getByArray(index);
		if (task != null) {
			task.cancelTask();
		}
		task = null;
		// Storing null rather than removing still makes getByArray return null, so loadPic can
		// start a fresh task when the page is revisited.
		picMap.put(index, task);
	}

	private void loadPicComplete(int index) {
		deprecatedPicTask(index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		ProvideData.imgbean = null;
		ProvideData.magId = null;
	}

	/**
	 * 封装加载图片的任务
	 * 
	 */
	class MyLoadPicRunnable implements Runnable {

		private String url;
		private int index;

		public MyLoadPicRunnable(String url, int index) {
			this.url = url;
			this.index = index;
		}

		private boolean isCancel = false;

		@Override
		public void run() {
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					viewgroup.handlerLoadBar(index, true);
				}
			});
			// Lookup order: offline file, or for online reading BitmapLoadUtil.getBitmap when
			// isLoadAFinal; then the image cache file; then a fresh download into that file.
			int delay = 0;
			Bitmap temp = null;
			String filePath = null;
			if (isOffline) {
				filePath = getOfflinePath(index);
				temp = BitmapLoadUtil.getBitmapByFilePath(filePath);
			} else {
				// 在线阅读
				filePath = ConstantUtil.getImageFilePath(url);
				if (isLoadAFinal)
					temp = BitmapLoadUtil.getBitmap(getApplicationContext(),
							url, null);
			}
			if (temp == null) {
				filePath = ConstantUtil.getImageFilePath(url);
				temp = BitmapLoadUtil.getBitmapByFilePath(filePath);
			}
			// A bitmap found before any download is shown after 200 ms; a downloaded or missing
			// one is posted with no delay.
			delay = temp == null ? 0 : 200;
			if (temp == null) {
				// Any stale file is deleted first so the download writes a new one at filePath.
				new File(filePath).delete();
				BitmapLoadUtil.downLoadImagefromUrl(url, filePath);
				temp = BitmapLoadUtil.getBitmapByFilePath(filePath);
			}
			// For type 6 one more attempt goes through BitmapLoadUtil.getBitmap, even when
			// isLoadAFinal turned it off above.
			if (temp == null && type == 6) {
				if (temp == null) {
					temp = BitmapLoadUtil.getBitmap(getApplicationContext(),
							url, null);
				}
			}
			// A cancelled task delivers nothing, while a task whose attempts all failed still
			// posts a null bitmap.
			if (!isCancel) {
				final Bitmap bmp = temp;
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						viewgroup.setBitmap(bmp, index);
					}
				}, delay);
			}
			// The load bar is hidden even when cancelled or failed, and the slot is cleared if it
			// still holds this task, so revisiting the page retries.
			myHandler.post(new Runnable() {

				@Override
				public void run() {
					viewgroup.handlerLoadBar(index, false);
					// The identity check keeps a newer task, started after this one was cancelled,
					// from being cancelled and dropped.
					if (getByArray(index) == MyLoadPicRunnable.this) {
						loadPicComplete(index);
					}
				}
			});
		}

		public void cancelTask() {
			// Only this flag affects the task: a load already under way runs on, and the check
			// before posting drops its result.
			isCancel = true;
			Thread.interrupted();
		}
	}
}
