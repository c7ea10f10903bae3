/*
 * Draws a page thumbnail from a PDFPVPageBean over white. A single page fills the given rect. A
 * landscape bean draws its left and right bitmaps into rects it derives from that rect whenever it
 * reports that it needs handling.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratevel.handler.mupdf.PDFPVPageBean;

public class PDFPreviewView extends ImageView {

	private PDFPVPageBean previewPb = null;
	private RectF pageRt;

	public PDFPreviewView(Context context) {
		super(context);
	}

	public PDFPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void drawNewPreviewBmp(Canvas canvas) {
		// A null bean or an empty rect, the cleared state the adapter sets, leaves only the white
		// fill.
		if (previewPb == null || pageRt == null || pageRt.isEmpty()) {
			return;
		}
		if (previewPb.isIslandscape()) {
			if (previewPb.getNeedHandler()) {
				previewPb.handlerRectF(pageRt);
			}
			if (previewPb.getLeftBh() != null) {
				canvas.drawBitmap(previewPb.getLeftBh(), null, previewPb.getLeftRectF(), null);
			}
			if (previewPb.getRightBh() != null) {
				canvas.drawBitmap(previewPb.getRightBh(), null, previewPb.getRightRectF(), null);
			}
		} else {
			if (previewPb.getLeftBh() != null) {
				canvas.drawBitmap(previewPb.getLeftBh(), null, pageRt, null);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so any drawable set on the ImageView is not painted.
		canvas.drawColor(Color.WHITE);
		drawNewPreviewBmp(canvas);
	}

	public void setPreviewPDFPVBmp(PDFPVPageBean previewPb, RectF pageRt) {
		this.previewPb = previewPb;
		if (pageRt != null) {
			// A copy is kept so later changes to the caller's rect do not change the drawing.
			this.pageRt = new RectF(pageRt);
		} else {
			this.pageRt = new RectF();
		}
		// This schedules onDraw to paint the new content.
		this.invalidate();
	}

}
