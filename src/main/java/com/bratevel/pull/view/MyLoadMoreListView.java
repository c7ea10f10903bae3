/*
 * ListView that registers itself as its own scroll listener and forwards every event to the
 * listener set through setOnScrollListener. After each scroll it asks ILoadMoreData for more when
 * the last row is visible. setNextUrl stores the next address and sets both isLoad and the
 * footer's visibility, while changeIsLoad switches isLoad directly.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bratevel.pull_library.R;

public class MyLoadMoreListView extends ListView implements AbsListView.OnScrollListener,ILoadMoreHandler{

	private View footView;
	private ILoadMoreData iload;
	private OnScrollListener mScrollListener;
	private boolean isLoad = false;
	private int mTotalItemCount;
	private String nextUrl = null;
	
	public MyLoadMoreListView(Context context) {
		super(context);
		initProperty();
	}
	
	public MyLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProperty();
	}
	
	private void initProperty() {
		// super is needed because the override below only stores the caller's listener.
		super.setOnScrollListener(this);
		initFootView();
	}
	
	private void initFootView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer_view, null);
		// Only the inner layout is kept for toggling visibility; the whole inflated view is the
		// list footer.
		footView = view.findViewById(R.id.xlistview_footer_parant_ll);
		addFooterView(view);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void setILoadMoreData(ILoadMoreData iload) {
		this.iload = iload;
	}

	@Override
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
		// isNextUrl is true when nextUrl is null or empty. Example: null gives isLoad false and a
		// hidden footer, and a non-empty address gives isLoad true and a shown footer.
		isLoad = !isNextUrl();
		if (!isNextUrl()) {
			footView.setVisibility(View.VISIBLE);
		} else {
			footView.setVisibility(View.GONE);
		}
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
		onLoad();
		
	}
	@Override
	public void onLoad() {
		// totalItemCount includes the footer row. This runs on every onScroll while the condition
		// holds, and isLoad is its only gate.
		if (iload != null && isLoad
				&& getLastVisiblePosition() == mTotalItemCount - 1) {
			iload.onLoadMore(nextUrl);
		}
	}
	@Override
	public void changeIsLoad(boolean isLoad){
		this.isLoad = isLoad;
	}

	
	public boolean isNextUrl() {
		return TextUtils.isEmpty(nextUrl);
	}
}
