package com.bratevel.view.mupdf;

import android.content.Context;
import android.util.AttributeSet;

/** PDF 缩略图条用的 TwoWayView，与详情页的是同一个实现。 */
public class TwoWayView extends com.bratevel.phone.view.TwoWayView {

	public TwoWayView(Context context) {
		super(context);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
