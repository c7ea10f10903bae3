/*
 * A list view with a fixed header and footer that asks for the next page when the last row comes
 * into view. setNextUrl arms the trigger whenever a next-page URL exists. onScroll fires
 * ILoadMoreData once and disarms it until setNextUrl is called again, so each URL is requested
 * once. The footer's height is measured after its first layout and returned by getFootHeight.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.newcustom.view.MyMaskImageView;

public class MyHeaderListView extends ListView implements AbsListView.OnScrollListener {
	private ILoadMoreData iload;
	/**
	 * True only while a non-empty next URL is waiting to be requested. It stops repeated load
	 * calls while the user scrolls at the bottom.
	 */
	private boolean isLoad = false;
	private String nextUrl = null;
	/**
	 * Stays 0 until the footer's first global layout has run.
	 */
	private int footHeight = 0;// 底部view的高

	public MyHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProperty();
		initHeadView();
		initFootView();

	}

	private void initProperty() {
		// setOverScrollMode exists from API 9 on, hence the check above 8. getAndroidSDKVersion
		// returns 0 when parsing fails, which skips the call.
		if (getAndroidSDKVersion() > 8) {
			MyHeaderListView.this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		setFadingEdgeLength(0);
		setFocusable(false);
		setOnScrollListener(this);
	}

	private void initHeadView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.scroll_listview_header_ectype, null);
		MyMaskImageView commentPicIv = (MyMaskImageView) v.findViewById(R.id.comment_reader_title_pic);
		// Shows the header's comment icon as a tinted silhouette.
		commentPicIv.setSelect(R.drawable.ic_top_quan, true);
		addHeaderView(v);
	}

	private void initFootView() {
		final View v = LayoutInflater.from(getContext()).inflate(R.layout.scroll_listview_footer, null);
		addFooterView(v);
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				footHeight = v.getMeasuredHeight();
				// Removing the listener after the first pass stops later layouts from overwriting
				// the measured height.
				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	public int getFootHeight() {
		return footHeight;
	}

	/** 获取SDK的版本号 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is the API level as a string, so "19" becomes 19.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public void setILoadMoreData(ILoadMoreData iload) {
		this.iload = iload;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
		// isNextUrl is true for an empty URL, so the negation arms loading only for a non-empty
		// one. "page2" arms it, while null or "" disarms it.
		isLoad = !isNextUrl();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 位置=totalItemCount-1 时下拉加载
		if (iload != null && isLoad && getLastVisiblePosition() == totalItemCount - 1) {
			// totalItemCount includes the header and footer, so this fires once the footer is
			// visible. For example, 20 rows give 22 items, and the last position is 21.
			iload.onLoadMore(nextUrl);
			// Cleared right after the call, so further scroll events before the next setNextUrl do
			// not repeat the request.
			isLoad = false;
		}

	}

	public boolean isNextUrl() {
		return TextUtils.isEmpty(nextUrl);
	}

	public interface ILoadMoreData {
		public void onLoadMore(String nextUrl);
	}
}
