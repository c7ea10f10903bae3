/*
 * A reading screen container that, at inflation, wires together the scrollable content area, the
 * comment list inside it, the bottom menu, an error text and a loading bar. The static READ_FLAG,
 * read during inflation, picks the menu's icon set. Loading is handed to an IReadLayout: a tap on
 * the error text and the list's load-more both call it. Results come back through showData and
 * addCommentData. addCommentData appends comments to the adapter, raises the menu's count and
 * re-sizes the list after a delay. Day or night colours come from PreferencesUtil's read model,
 * applied at inflation and again on changeColor.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.CommentListAdapter;
import com.bratevel.phone.bean.CommentSubBean;
import com.bratevel.phone.bean.ListItemBean;
import com.bratevel.phone.util.PreferencesUtil;

import java.util.List;

public class MyReadLayout extends RelativeLayout {
	private MyScrollView myScrollView;
	private MyMenuLinearLayout bottomLayout;
	private IReadLayout iread;
	private MyContentLinearLayout cLayout;
	private MyHeaderListView listview;
	private CommentListAdapter commentAdapter;
	private TextView errorTv;
	private ProgressBar loadBar;
	/**
	 * Read only in onFinishInflate, so a new value affects layouts inflated afterwards. 1 selects
	 * setBratevelImg, 0, 2 and 4 select setZakerImg, and any other value, such as 3, selects the
	 * offline variant.
	 */
	public static int READ_FLAG=0;
	/**
	 * Created on the thread that builds the view. It runs the delayed list sizing and the delayed
	 * hiding of the loading bar.
	 */
	private Handler myHandler=new Handler();
	public MyReadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		myScrollView = (MyScrollView) findViewById(R.id.reader_content_linearlayout);
		bottomLayout = (MyMenuLinearLayout) findViewById(R.id.reader_content_bottom_ll);
		errorTv=(TextView) findViewById(R.id.reader_content_textview_error);
		loadBar=(ProgressBar) findViewById(R.id.reader_loading_bar);
		// The scroll view's content layout must be a MyContentLinearLayout, or this cast fails.
		cLayout=(MyContentLinearLayout) myScrollView.getContentLayout();
		if(READ_FLAG==1){
		    bottomLayout.setBratevelImg();
		}else if(READ_FLAG==0){
		    bottomLayout.setZakerImg();
		}else if(READ_FLAG==2||READ_FLAG==4){
		    bottomLayout.setZakerImg();
		}else{
		    bottomLayout.setBratevelOfflineImg();
		}
		listview=myScrollView.getMyHeaderListView();
		// addCommentData appends every page of comments to this one adapter.
		commentAdapter=new CommentListAdapter(getContext(), true);
		myScrollView.setAdapter(commentAdapter);
		listview.setILoadMoreData(new MyHeaderListView.ILoadMoreData() {
			@Override
			public void onLoadMore(String nextUrl) {
				loadMoreComment(nextUrl);
			}
		});
		errorTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorTv.setVisibility(View.GONE);
				loadBar.setVisibility(View.VISIBLE);
				// Swaps the error text for the loading bar and asks iread to reload. Before
				// setIReadAllOnClick has been called, only the visibility changes.
				loadPage();
			}
		});
		// Stays hidden but keeps its space until initListViewHeight makes it visible and sizes it.
		listview.setVisibility(View.INVISIBLE);
		setChangeBgColor();
	}
	public void setChangeBgColor(){
		// true selects the night colours for both this layout and the menu bar.
		boolean bb=PreferencesUtil.getReadModel(getContext());
		if(bb){
			setBackgroundColor(getResources().getColor(R.color.read_night_bg_black));
			bottomLayout.setBackBgColor(R.color.black,R.color.black);
		}else{
			setBackgroundColor(getResources().getColor(R.color.read_day_bg_black));
			bottomLayout.setBackBgColor(R.color.read_day_bg_black,R.color.read_day_line);
		}
	}
	/**
	 * The same imenu goes to the menu bar, the content layout and the scroll view. Menu clicks,
	 * content events and the scroll view's double tap therefore all reach one handler.
	 */
	public void setIReadAllOnClick(final IMenuOnClick imenu,IReadLayout iread,IOnClickView iOnclick){
		bottomLayout.setIMenuOnClick(imenu);
		cLayout.setIOnClickView(iOnclick);
		cLayout.setIMenuOnClick(imenu);
		myScrollView.setIMenuOnClick(imenu);
		this.iread=iread;
	}
	public void onScrollChangedLeft(float left){
		cLayout.getMyImageView().changeLeft(left);
	}
	public void setErrorData(){
		loadBar.setVisibility(View.GONE);
		errorTv.setVisibility(View.VISIBLE);
	}
	public void setTopData(String url,String tag,String title){
		cLayout.setTopData(url,tag,title);
	}
	public void setMagazineBottomData(String url,String title,String pubdate){
	}
	public void setAboutData(ListItemBean itembean){
		
	}
	public void setRecommendData(ListItemBean itembean){
		
	}
	public void loadPage() {
		if (iread != null) {
			iread.reLoadData();
		}
	}
	
	public void loadMoreComment(String nextUrl){
		if (iread != null) {
			iread.loadMoreComment(nextUrl);
		}
	}
	public void flushPage(String id,String path){
		cLayout.flushPage(id,path);
	}
	public void changeSize(int size){
		cLayout.changeSize(size);
	}
	public void changeColor(String color){
		cLayout.changeColor(color);
		setChangeBgColor();
	}
	/**
	 * o must be a List<CommentSubBean>, or the cast fails. The menu count grows by the page size:
	 * 10 shown plus 20 new gives 30.
	 */
	public void addCommentData(Object o) {
		List<CommentSubBean> combeans = (List<CommentSubBean>) o;
		commentAdapter.addData(combeans, false);
		bottomLayout.addNumTv(combeans.size());
		setEmptyView(false);
	}
	/**
	 * Only false does anything. The list height is recomputed 500 ms later on myHandler.
	 */
	public void setEmptyView(boolean commShow){
		if(!commShow){
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				myScrollView.initListViewHeight();
				
			}
		}, 500);
		}
	}
	public void showData(String data,String sourceUrl,ListItemBean aboutbean,ListItemBean recommbean){
		errorTv.setVisibility(View.GONE);
		cLayout.showData(data, sourceUrl, aboutbean, recommbean);
		// Null or empty data leaves the loading bar showing. Otherwise the bar is hidden 600 ms
		// later.
		if(TextUtils.isEmpty(data)){
			loadBar.setVisibility(View.VISIBLE);
		}else{
		try {
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadBar.setVisibility(View.GONE);
				}
			}, 600);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	public boolean isNull(){
	    return cLayout.getContentWebview().isNull();
	}
	public void handlerFav(boolean isFav){
		bottomLayout.handlerFav(isFav);
	}

	/**
	 * Each call toggles between the end of the content and the saved position, as done by the
	 * scroll view's move.
	 */
	public void moveToDown() {
		myScrollView.move();
	}
}
