/*
 * Loads PDF page sizes from a MuPDFCore in background tasks, caches them by page index and reports
 * each one to an ILoadPageSize listener. taskArray marks positions that have a task in flight, so
 * repeated requests start only one task; the mark is removed once the result is stored. clearData
 * empties both arrays, and with recycle also drops them, after which finishing tasks return
 * without storing anything.
 */
package com.bratevel.handler.mupdf;

import android.graphics.PointF;
import android.util.SparseArray;

import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.view.mupdf.SafeAsyncTask;

public class LoadPageSize {
	private final MuPDFCore core;
	private SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

	private SparseArray<Integer> taskArray = new SparseArray<Integer>();
	private ILoadPageSize iload;
	private static final String TAG = LoadPageSize.class.getName();

	public LoadPageSize(MuPDFCore core, ILoadPageSize iload) {
		this.core = core;
		this.iload = iload;
	}

	private boolean ischeckTask(int position) {
		return taskArray.get(position) == null;
	}

	public void loadNormalPageSize(int position) {
		if (ischeckTask(position)) {
			taskArray.put(position, position);
			PageSizeTask pageTask = new PageSizeTask(position);
			pageTask.execute();
		}
	}

	public PointF getPointFByIndex(int position) {
		return mPageSizes.get(position);
	}

	/**
	 * Returns the cached size if present, otherwise asks the core. With a null core and no cached
	 * entry the result is null, and that null is what gets stored and reported.
	 */
	private PointF getCachePointF(int position) {
		PointF pointF = mPageSizes.get(position);
		if (pointF == null && core != null) {
			pointF = core.getPageSize(position);
		}
		return pointF;
	}

	public void clearData(boolean recycle) {
		taskArray.clear();
		mPageSizes.clear();
		if (recycle) {
			taskArray = null;
			mPageSizes = null;
		}
	}

	class PageSizeTask extends SafeAsyncTask<Void, Void, PointF> {

		private int position;

		public PageSizeTask(int position) {
			this.position = position;
		}

		@Override
		protected PointF doInBackground(Void... params) {
			return getCachePointF(position);
		}

		@Override
		protected void onPostExecute(PointF result) {
			if (taskArray == null || mPageSizes == null || isCancelled())
				return;
			mPageSizes.put(position, result);
			if (iload != null) {
				iload.notificationLoadComplete(position, result);
			}
			taskArray.remove(position);
		}

	}

}
