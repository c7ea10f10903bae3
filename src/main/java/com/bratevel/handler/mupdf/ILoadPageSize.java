package com.bratevel.handler.mupdf;

import android.graphics.PointF;

/** LoadPageSize 的回调：position 页的尺寸已取得。 */
public interface ILoadPageSize {

	void notificationLoadComplete(int position, PointF size);
}
