/*
 * Produces preview bitmaps of PDF pages for single or two-page display and keeps them in a weak
 * in-memory map and as JPEG files in a previewcache folder under the core's file directory.
 * loadBmp starts one BitmapWorkerTask per position; the task first fixes the preview size, then
 * builds a page bean through getBitmapBool. getBitmapByIndex is the synchronous path and never
 * renders, so it returns null until a task or an earlier file has produced the bitmaps. Results
 * reach the ILoadBitmap listener on the main thread.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.phone.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.WeakHashMap;

public class LoadPreviewBmp {
	private MuPDFCore mCore;
	private SparseArray<BitmapWorkerTask> taskArray = new SparseArray<BitmapWorkerTask>();
	private ILoadBitmap iload;
	private Point mPreviewSize;
	/**
	 * Keys are held weakly, so an entry can disappear once its boxed Integer key is no longer
	 * referenced elsewhere; every lookup must allow a miss and fall back to the file.
	 */
	private WeakHashMap<Integer, Bitmap> mBitmapCache = new WeakHashMap<Integer, Bitmap>();
	private String mPath;
	/**
	 * Target preview height in pixels; the worker task derives the width from page 0's aspect
	 * ratio.
	 */
	private int size;
	private static final String TAG = LoadPreviewBmp.class.getName();

	public LoadPreviewBmp(MuPDFCore core, ILoadBitmap iload, int size) {
		mCore = core;
		this.iload = iload;
		this.size = size;
		mPath = new StringBuilder().append(mCore.getFileDirectory())
				.append("/previewcache/").toString();
		File mCacheDirectory = new File(mPath);
		if (!mCacheDirectory.exists())
			mCacheDirectory.mkdirs();
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * Positions that already have a task in taskArray are ignored. obj is handed back unchanged to
	 * the listener with the result.
	 */
	public void loadBmp(int position, Object obj) {
		if (ischeckTask(position)) {
			BitmapWorkerTask task = new BitmapWorkerTask(position, obj);
			taskArray.put(position, task);
			task.execute();
		}
	}

	private boolean ischeckTask(int position) {
		return taskArray.get(position) == null;
	}

	public boolean getDisplayPages() {
		return mCore.getDisplayPages() == 2;
	}

	public int countSinglePages() {
		return mCore.countSinglePages();
	}

	/**
	 * Tasks are cancelled but left in taskArray, and a cancelled AsyncTask never runs
	 * onPostExecute, so those positions are not loaded again until clearData empties the array.
	 */
	public void cancelTask() {
		if (taskArray != null) {
			int num = taskArray.size();
			BitmapWorkerTask task = null;
			for (int i = 0; i < num; i++) {
				task = taskArray.valueAt(i);
				if (task != null)
					task.cancel(true);
			}
		}
	}

	/**
	 * In single-page mode, or at position 0, the position is the page index. Otherwise position p
	 * shows pages 2p-1 and 2p; for example, p=3 gives pages 5 and 6. With an even page count, the
	 * last position (countSinglePages()/2) gets one left bitmap only. Returns null if any needed
	 * bitmap is missing.
	 */
	public synchronized PDFPVPageBean getBitmapByIndex(int position,
			boolean isFile) {
		Bitmap bmp;
		PDFPVPageBean pageBean = new PDFPVPageBean();
		if (mCore.getDisplayPages() == 1 || position == 0) {
			bmp = handlerBitmap(position, isFile);
			if (bmp == null)
				pageBean = null;
			else
				pageBean.setLeftBh(bmp);
		} else if (mCore.getDisplayPages() == 2
				&& mCore.countSinglePages() == position * 2) {
			bmp = handlerBitmap(position * 2 - 1, isFile);
			if (bmp == null)
				pageBean = null;
			else
				pageBean.setLeftBh(bmp);
		} else {
			pageBean.setIslandscape(mCore.getDisplayPages() == 2);
			// Here position is never 0 and the mode is not single-page, so drawPage is always
			// 2p-1; p=2 pairs pages 3 and 4.
			int drawPage = (position == 0 ? 0 : (position * 2 - 1));
			Bitmap leftBm = handlerBitmap(drawPage, isFile);
			Bitmap rightBm = handlerBitmap(drawPage + 1, isFile);
			if (leftBm == null || rightBm == null)
				pageBean = null;
			else {
				pageBean.setLeftBh(leftBm);
				pageBean.setRightBh(rightBm);
			}
		}
		return pageBean;
	}

	/**
	 * Unlike getBitmapByIndex, this path renders missing pages. In the one-bitmap branches it
	 * returns a bean even when the bitmap is null, while the two-bitmap branch returns null if
	 * either side is missing.
	 */
	private PDFPVPageBean getCacheBitmapByIndex(int position) {
		Bitmap bmp;
		PDFPVPageBean pageBean = new PDFPVPageBean();
		if (mCore.getDisplayPages() == 1 || position == 0) {
			bmp = getCachedBitmap(position);
			pageBean.setLeftBh(bmp);
		} else if (mCore.getDisplayPages() == 2
				&& mCore.countSinglePages() == position * 2) {
			bmp = getCachedBitmap(position * 2 - 1);
			pageBean.setLeftBh(bmp);
		} else {
			pageBean.setIslandscape(mCore.getDisplayPages() == 2);
			int drawPage = position == 0 ? 0 : (position * 2 - 1);
			Bitmap leftBm = getCachedBitmap(drawPage);
			Bitmap rightBm = getCachedBitmap(drawPage + 1);
			if (leftBm == null || rightBm == null)
				pageBean = null;
			else {
				pageBean.setLeftBh(leftBm);
				pageBean.setRightBh(rightBm);
			}
		}
		return pageBean;
	}

	private Bitmap handlerBitmap(int position, boolean isFile) {
		return getBitmapBool(position, isFile, false);
	}

	private Bitmap getCachedBitmap(int position) {
		return getBitmapBool(position, true, true);
	}

	/**
	 * Lookup order is memory, then the file named by the MD5 of "bratevel"+position+".jpg", then
	 * rendering when isLoad is true and the preview size is known. The first bitmap found sets
	 * mPreviewSize and reports it.
	 */
	private Bitmap getBitmapBool(int position, boolean isFile, boolean isLoad) {
		Bitmap bitmap = null;
		try {
			if (mBitmapCache != null) {
				synchronized (this) {
					bitmap = mBitmapCache.get(position);
				}
				if (bitmap != null) {
					if (mPreviewSize == null) {
						mPreviewSize = new Point();
						mPreviewSize.x = bitmap.getWidth();
						mPreviewSize.y = bitmap.getHeight();
						if (iload != null)
							iload.getPreviewPoint(mPreviewSize);
					}
				} else if (isFile) {
					String mCachedBitmapFilePath = new StringBuilder()
							.append(mPath)
							.append(ConstantUtil.getMD5("bratevel" + position
									+ ".jpg")).toString();
					File mCachedBitmapFile = new File(mCachedBitmapFilePath);
					try {
						if (mCachedBitmapFile.exists()
								&& mCachedBitmapFile.canRead()) {
							// Any exception here deletes the file, so a later call can render the
							// page again. An Error such as OutOfMemoryError is only logged and the
							// file is kept.
							bitmap = BitmapFactory
									.decodeFile(mCachedBitmapFilePath);
							synchronized (this) {
								mBitmapCache.put(position, bitmap);
							}

							if (mPreviewSize == null) {
								mPreviewSize = new Point();
								mPreviewSize.x = bitmap.getWidth();
								mPreviewSize.y = bitmap.getHeight();
								if (iload != null)
									iload.getPreviewPoint(mPreviewSize);
							}
							return bitmap;
						}
					} catch (Exception e) {
						e.printStackTrace();
						mCachedBitmapFile.delete();
						bitmap = null;
					} catch (Error e) {
						e.printStackTrace();
					}
					// render the page and write it to the cache file
					if (isLoad && bitmap == null && mPreviewSize != null
							&& mCore != null) {
						bitmap = Bitmap.createBitmap(mPreviewSize.x,
								mPreviewSize.y, Bitmap.Config.ARGB_8888);
						mCore.drawSinglePage(position, bitmap, mPreviewSize.x,
								mPreviewSize.y);
						try {
							FileOutputStream out = new FileOutputStream(mCachedBitmapFile);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
							} finally {
								out.close();
							}

							// The bitmap is cached in memory only after the file is written. If
							// writing fails, the partial file is deleted and the bitmap is still
							// returned but not cached.
							synchronized (this) {
								if (mBitmapCache != null)
									mBitmapCache.put(position, bitmap);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mCachedBitmapFile.delete();
						}
					}
				} else
					bitmap = null;
			} else
				bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Synchronized with getBitmapByIndex. With recycle, the map and array become null, which makes
	 * getBitmapBool return null and makes pending tasks skip their callback.
	 */
	public synchronized void clearData(boolean recycle) {
		taskArray.clear();
		mBitmapCache.clear();
		if (recycle) {
			taskArray = null;
			mBitmapCache = null;
		}
	}

	class BitmapWorkerTask extends AsyncTask<Integer, Void, PDFPVPageBean> {

		private Object obj;
		private int position;

		public BitmapWorkerTask(int position, Object obj) {
			this.position = position;
			this.obj = obj;
		}

		@Override
		protected PDFPVPageBean doInBackground(Integer... params) {
			// The size is computed once, from page 0. A 600x800 page with size 300 gives anim
			// 1.333 and a preview of 225x300, which every page then uses.
			if (mPreviewSize == null) {
				mPreviewSize = new Point();
				int targetSize = size;
				if (mCore != null) {
					PointF mPageSize = mCore.getSinglePageSize(0);
					float anim = mPageSize.y / mPageSize.x;
					mPreviewSize.x = (int) (targetSize / anim);
					mPreviewSize.y = targetSize;
					if (iload != null)
						iload.getPreviewPoint(mPreviewSize);
				}
			}
			return getCacheBitmapByIndex(position);
		}

		@Override
		protected void onPostExecute(PDFPVPageBean pageBean) {
			if (taskArray == null || mBitmapCache == null || isCancelled())
				return;
			// The position is released before the listener is notified, so the listener may
			// request it again; null beans are dropped without a callback.
			taskArray.remove(position);
			if (iload != null && pageBean != null) {
				iload.notificationLoadComplete(position, pageBean, obj);
			}
		}

	}
}
