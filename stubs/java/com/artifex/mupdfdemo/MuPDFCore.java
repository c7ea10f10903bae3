package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the PDF renderer's MuPDFCore, drawing through Android's PdfRenderer. With display pages 2
 * (landscape) a position shows a spread: position 0 = page 0, position p = pages 2p-1 and 2p; a page
 * alone in a spread is centred in two page widths. It reads no links. All methods are synchronized
 * (PdfRenderer opens one page at a time). A file PdfRenderer cannot open (or no PdfRenderer) throws.
 */
public class MuPDFCore {
	private final File file;
	private final ParcelFileDescriptor fd;
	private final PdfRenderer renderer;
	private final PointF[] sizes;
	private int displayPages = 1;

	public MuPDFCore(String path) throws Exception {
		file = new File(path);
		fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		try {
			renderer = new PdfRenderer(fd);
		} catch (Exception | LinkageError e) {
			try {
				fd.close();
			} catch (Exception ignored) {
			}
			throw new IOException("cannot open " + path, e);
		}
		sizes = new PointF[renderer.getPageCount()];
		for (int i = 0; i < sizes.length; i++) {
			PdfRenderer.Page page = renderer.openPage(i);
			sizes[i] = new PointF(page.getWidth(), page.getHeight());
			page.close();
		}
	}

	public String getFileDirectory() {
		return file.getParent();
	}

	public synchronized void setDisplayPages(int n) {
		displayPages = n;
	}

	public synchronized int getDisplayPages() {
		return displayPages;
	}

	public int countSinglePages() {
		return sizes.length;
	}

	public synchronized int countPages() {
		int n = sizes.length;
		return displayPages == 2 && n > 0 ? n / 2 + 1 : n;
	}

	/** Pages shown at a display position. */
	private int[] pagesAt(int position) {
		if (displayPages != 2) {
			return new int[] { position };
		}
		if (position == 0) {
			return new int[] { 0 };
		}
		return 2 * position < sizes.length ? new int[] { 2 * position - 1, 2 * position } : new int[] { 2 * position - 1 };
	}

	public synchronized PointF getSinglePageSize(int page) {
		return new PointF(sizes[page].x, sizes[page].y);
	}

	public synchronized PointF getPageSize(int position) {
		int[] pages = pagesAt(position);
		if (displayPages != 2) {
			return getSinglePageSize(pages[0]);
		}
		PointF a = sizes[pages[0]], b = pages.length > 1 ? sizes[pages[1]] : a;
		return new PointF(a.x + b.x, Math.max(a.y, b.y));
	}

	public synchronized void drawSinglePage(int page, Bitmap bm, int w, int h) {
		if (page < 0 || page >= sizes.length) {
			return;
		}
		bm.eraseColor(Color.WHITE);
		render(page, bm, w / sizes[page].x, h / sizes[page].y, 0, 0);
	}

	public synchronized Bitmap drawPage(int position, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		Bitmap bm = Bitmap.createBitmap(Math.max(1, patchW), Math.max(1, patchH), Bitmap.Config.ARGB_8888);
		drawPageSynchrinized(position, bm, pageW, pageH, patchX, patchY, patchW, patchH);
		return bm;
	}

	/** Draws the area (patchX, patchY, patchW, patchH) of the position, rendered at pageW x pageH, into bm. */
	public synchronized void drawPageSynchrinized(int position, Bitmap bm, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
		bm.eraseColor(Color.WHITE);
		if (position < 0 || position >= countPages()) {
			return;
		}
		int[] pages = pagesAt(position);
		PointF all = getPageSize(position);
		float sx = pageW / all.x, sy = pageH / all.y;
		float x = pages.length == 1 && displayPages == 2 ? (all.x - sizes[pages[0]].x) / 2 : 0;
		for (int p : pages) {
			render(p, bm, sx, sy, x * sx - patchX, (all.y - sizes[p].y) / 2 * sy - patchY);
			x += sizes[p].x;
		}
	}

	private void render(int page, Bitmap bm, float sx, float sy, float dx, float dy) {
		Matrix m = new Matrix();
		m.setScale(sx, sy);
		m.postTranslate(dx, dy);
		PdfRenderer.Page p = renderer.openPage(page);
		try {
			p.render(bm, null, m, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		} finally {
			p.close();
		}
	}

	/** This renderer reads no links. */
	public LinkInfo[] getPageLinks(int position) {
		return null;
	}

	public synchronized void onDestroy() {
		renderer.close();
		try {
			fd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
