/*
 * The caller registers an ILoadMoreData, sets the next address and can switch loading on or off.
 * onLoad decides whether to ask for more.
 */
package com.bratevel.pull.view;

/**
 * 可加载更多的列表控件(MyLoadMoreListView, MyLoadMoreGridView, MyRecyclerView)
 */
public interface ILoadMoreHandler {

	public void setILoadMoreData(ILoadMoreData iload);

	/** 下一页地址,为空时不再加载 */
	public void setNextUrl(String nextUrl);

	public void changeIsLoad(boolean isLoad);

	public void onLoad();
}
