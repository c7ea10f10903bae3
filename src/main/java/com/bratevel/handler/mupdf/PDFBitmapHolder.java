package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;

/** 持有一张页面位图，可在不用时回收。 */
public class PDFBitmapHolder {

	private Bitmap bitmap;

	public synchronized void setBitmap(Bitmap bitmap) {
		if (this.bitmap != null && this.bitmap != bitmap) {
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
	}

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	public synchronized void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
