package com.bratevel.newtoreader.view;

/** 阅读页要求重新加载正文或加载更多评论。 */
public interface IReadLayout {

	void reLoadData();

	void loadMoreComment(String nextUrl);
}
