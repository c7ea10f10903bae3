package com.bratevel.newtoreader.view;

/** 正文网页加载完成。 */
public interface ILoadPageFinished {

	void onLoadPageFinished(boolean isOk);
}
