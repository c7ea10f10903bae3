/*
 * A GridView that watches its own scrolling and asks the registered ILoadMoreData for the next
 * page whenever the last item is visible and loading is enabled. It keeps the scroll-listener slot
 * for itself and forwards each event to any listener set from outside. setNextUrl enables loading
 * only for a non-empty address, and changeIsLoad lets the caller switch loading on or off
 * directly.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * GridView that calls onLoadMore(nextUrl) while the last cell is visible and loading is allowed.
 * Its footer cell comes from FootAdapter.
 */
public class MyLoadMoreGridView extends GridView implements AbsListView.OnScrollListener,ILoadMoreHandler{

	private ILoadMoreData iload;
	private OnScrollListener mScrollListener;
	private boolean isLoad = false;
	private int mTotalItemCount;
	private String nextUrl = null;

	public MyLoadMoreGridView(Context context) {
		super(context);
		// Registers itself through super, so that the overridden setOnScrollListener does not
		// store the grid as the outside listener.
		super.setOnScrollListener(this);
	}

	public MyLoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// An outside listener is only stored here and called from this view's own scroll
		// callbacks.
		mScrollListener = l;
	}

	@Override
	public void setILoadMoreData(ILoadMoreData iload) {
		this.iload = iload;
	}

	@Override
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
		isLoad = !TextUtils.isEmpty(nextUrl);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(mScrollListener!=null){
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if(mScrollListener!=null){
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// This runs on every scroll callback, so onLoadMore can fire repeatedly while the last
		// item stays visible unless the caller clears isLoad.
		onLoad();
	}

	@Override
	public void onLoad() {
		// Loading triggers when the last visible index equals count - 1. With no items both sides
		// are -1, so an empty grid also triggers a load.
		if (iload != null && isLoad
				&& getLastVisiblePosition() == mTotalItemCount - 1) {
			iload.onLoadMore(nextUrl);
		}
	}

	@Override
	public void changeIsLoad(boolean isLoad){
		this.isLoad = isLoad;
	}
}
