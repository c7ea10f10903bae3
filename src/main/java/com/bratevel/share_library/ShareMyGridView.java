package com.bratevel.share_library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView: 按全部内容的高度测量,放在对话框里显示所有分享平台
 */
public class ShareMyGridView extends GridView {

	public ShareMyGridView(Context context) {
		super(context);
	}

	public ShareMyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
