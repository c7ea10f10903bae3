/*
 * Holds one or two preview bitmaps for a page slot and the rectangles to draw them into.
 * handlerRectF splits a page rectangle into left and right halves and remembers the last input in
 * tempRectF, so the halves are rebuilt only when the rectangle changes. dropPVPageBean clears
 * everything so the bean can be reused.
 */
package com.bratevel.handler.mupdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class PDFPVPageBean {
	private RectF leftRectF;
	private RectF rightRectF;
	private Bitmap leftBh;
	private Bitmap rightBh;
	private boolean islandscape = false;
	private RectF tempRectF = new RectF();
	private boolean needhandler = true;

	public PDFPVPageBean() {
		needhandler = true;
	}

	public RectF getLeftRectF() {
		return leftRectF;
	}

	public void setLeftRectF(RectF leftRectF) {
		this.leftRectF = leftRectF;
	}

	public void setRightRectF(RectF rightRectF) {
		this.rightRectF = rightRectF;
	}

	public boolean isIslandscape() {
		return islandscape;
	}

	public void setIslandscape(boolean islandscape) {
		this.islandscape = islandscape;
	}

	public void setLeftBh(Bitmap leftBh) {
		this.leftBh = leftBh;
	}

	public void setRightBh(Bitmap rightBh) {
		this.rightBh = rightBh;
	}

	public RectF getRightRectF() {
		return rightRectF;
	}

	public Bitmap getLeftBh() {
		return leftBh;
	}

	public Bitmap getRightBh() {
		return rightBh;
	}

	public boolean getNeedHandler() {
		return true;
	}

	public void handlerRectF(RectF pageRt) {
		needhandler = false;
		if (!tempRectF.equals(pageRt)) {
			RectF[] page = getRectPage(pageRt);
			setLeftRectF(page[0]);
			setRightRectF(page[1]);
			tempRectF.set(pageRt);
		}
	}

	private RectF[] getRectPage(RectF pageRt) {
		RectF[] rects = new RectF[2];
		rects[0] = new RectF();
		// The split point is right/2, which is the midpoint only when left is 0. For example,
		// (0,0,1000,700) gives left (0,0,500,700) and right (499,0,1000,700), overlapping by one
		// pixel.
		rects[0].set(pageRt.left, pageRt.top, pageRt.right / 2, pageRt.bottom);
		rects[1] = new RectF();
		rects[1].set(pageRt.right / 2 - 1, pageRt.top, pageRt.right,
				pageRt.bottom);
		return rects;
	}

	public void dropPVPageBean() {
		needhandler = true;
		// Emptying the remembered rectangle forces the next handlerRectF to recompute, unless the
		// new rectangle equals (0,0,0,0), in which case both rectangles stay null.
		tempRectF.setEmpty();
		leftBh = null;
		rightBh = null;
		leftRectF = null;
		rightRectF = null;
	}
}
