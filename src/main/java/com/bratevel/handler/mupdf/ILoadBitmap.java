package com.bratevel.handler.mupdf;

import android.graphics.Point;

/** LoadPreviewBmp 的回调：缩略图加载完成，缩略图尺寸已知。 */
public interface ILoadBitmap {

	void notificationLoadComplete(int position, PDFPVPageBean pb, Object tag);

	void getPreviewPoint(Point previewSize);
}
