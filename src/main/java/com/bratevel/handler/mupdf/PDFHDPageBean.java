/*
 * Pairs a high-resolution page bitmap, held through a PDFBitmapHolder, with its page rectangle.
 * dropHDPageBean recycles the bitmap through the holder and clears both fields, after which
 * getHdbmp returns null.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PDFHDPageBean {
	private PDFBitmapHolder hdbmp;
	private Rect pageRt;

	public Rect getPageRt() {
		return pageRt;
	}

	public void setPageRt(Rect pageRt) {
		this.pageRt = pageRt;
	}

	public Bitmap getHdbmp() {
		return hdbmp == null ? null : hdbmp.getBitmap();
	}

	public void setHdbmp(PDFBitmapHolder hdbmp) {
		this.hdbmp = hdbmp;
	}

	public void dropHDPageBean() {
		if (hdbmp != null)
			hdbmp.recycleBitmap();
		hdbmp = null;
		pageRt = null;
	}
}
