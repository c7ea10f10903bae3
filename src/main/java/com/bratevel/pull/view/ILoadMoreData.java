/*
 * The argument is the address that a list was last given through setNextUrl.
 */
package com.bratevel.pull.view;

/**
 * 加载更多回调: 列表到底且有下一页地址时调用
 */
public interface ILoadMoreData {

	public void onLoadMore(String nextUrl);
}
