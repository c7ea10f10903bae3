package com.bratevel.newtoreader.view;

import android.view.View;

/** 正文图片点击：src 为网页中图片的 id，头图为 null。 */
public interface IOnClickView {

	void onClick(View v, String src);
}
