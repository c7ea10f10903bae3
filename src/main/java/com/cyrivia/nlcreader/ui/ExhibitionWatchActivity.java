/*
 * Pages through the items of one exhibition chapter in a ViewPager and moves to the neighbouring
 * chapter when the user swipes past either end. The chapter is chosen by the static
 * ZhanLanZhangJie.chapterslist and its index chapterslistArg, which this class both reads and
 * moves. Each fetch goes through RemoteApi and returns to chapterItemsCallback, which rebuilds the
 * pager. The pager holds a sentinel first view, one page per item, then a sentinel last view, so
 * item k sits at position k+1. Double-tapping an item image opens it full screen, and a text panel
 * shows the item description.
 */
package com.cyrivia.nlcreader.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.adapter.MyViewPagerAdapter;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.opac.ExhibitionChaptersitem;
import com.cyrivia.nlcreader.models.opac.ExhibitionChaptersitems;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.cyrivia.nlcreader.api.ServerConfig;

public class ExhibitionWatchActivity extends NlcReadActivity implements OnDoubleClickListener{
	/**
	 * Bound to the main thread, where the activity and this handler are created, so single taps
	 * detected by the timer thread in registerDoubleClickListener reach OnSingleClick on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OnSingleClick((View) msg.obj);
		}
	};

	/**
	 * Items of the chapter now on screen; index k here matches pager position k+1.
	 */
	private List<ExhibitionChaptersitem> mExhibitionChaptersitemList;

	private MyViewPagerAdapter mMyViewPagerAdapter;
	/**
	 * Pager pages in order: firstView, one inflated zhanlan_page_item per item, then lastView.
	 */
	private List<View> mViewList;
	private ViewPager mViewPager;
	private View firstView;
	private View lastView;
	private LayoutInflater inflater;
	/**
	 * Index into ZhanLanZhangJie.chapterslist of the chapter whose items are displayed, so the
	 * page listener can restore chapterslistArg after preClicked or nextClicked has moved it.
	 */
	private int initIndex;
	/**
	 * Never changed here, so each request asks for page 1 with up to 1000 items.
	 */
	private int page=1;
	/**
	 * Set to "pre" or "next" by a chapter move and null before any move; null is handled like
	 * "next". It decides which end of the new chapter opens and which way an empty chapter is
	 * skipped.
	 */
	private String preOrNext;
	
	private View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.backbtn).clicked(this, "goback");
		aq.id(R.id.deatilText).clicked(this, "detailClicked");
		aq.id(R.id.close).clicked(this, "closeScrollViewClicked");
		aq.id(R.id.tvtitle).text(ZhanLanZhangJie.chapterslist.get(ZhanLanZhangJie.chapterslistArg).title);
		// Replaced by chapterslistArg as soon as a non-empty item list arrives.
		initIndex=getIntent().getIntExtra("param", 0);
		mExhibitionChaptersitemList = new ArrayList<ExhibitionChaptersitem>();
		mViewList = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		firstView = inflater.inflate(R.layout.view_first_layout, null);
		lastView = inflater.inflate(R.layout.view_last_layout, null);
		// AQuery calls chapterItemsCallback by name when the request finishes.
		RemoteApi.exhibition_chapter_items(aq, ZhanLanZhangJie.chapterslist.get(ZhanLanZhangJie.chapterslistArg).id,page,1000, this, "chapterItemsCallback");		
	}

	public void detailClicked(View view){
		// The tag is the item index that initView stored on this button for the current page.
		int index=Integer.parseInt( view.getTag().toString());
		aq.id(R.id.layout).gone();
		aq.id(R.id.detailScrollView).visible();
		aq.id(R.id.content).text(mExhibitionChaptersitemList.get(index).description);
	}
	public void closeScrollViewClicked(View view){
		aq.id(R.id.detailScrollView).gone();
		aq.id(R.id.layout).visible();
	}
	
	/**
	 * Opens the cached copy of the image in an external image viewer; if AQuery has no cached file
	 * for the URL, nothing happens.
	 */
	public void showPicture(String url){
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = aq.getCachedFile(url);
		if (file != null) {
			Log.e("", "path="+file.getAbsolutePath() + " url=" + url);
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			startActivity(intent);
		}
	}
	
	public void chapterItemsCallback(String url,ExhibitionChaptersitems items,AjaxStatus status){
		if(items==null){
			aq.id(R.id.progressBar).gone();
			ActivityUtil.alert(this, "提示", "数据获取失败");			
		}else{
			// An empty first page skips this chapter and loads the next one, or the previous one
			// after a backward move; each skip shifts chapterslistArg by one, so runs of empty
			// chapters are passed over until one has items or an end is hit.
			if(items.items==null||(page==1&&items.items.size()==0)){
				aq.id(R.id.progressBar).gone();
				if("next".equals(preOrNext)||ActivityUtil.isEmpty(preOrNext)){
					nextClicked();
				}else if("pre".equals(preOrNext)){
					preClicked();
				}
			}else{
				// Only here does the displayed chapter catch up with chapterslistArg, which
				// preClicked or nextClicked already moved.
				initIndex=ZhanLanZhangJie.chapterslistArg;
				mExhibitionChaptersitemList=items.items;
				initViewPager();
				aq.id(R.id.progressBar).gone();
			}
		}
	}
	
	/**
	 * Rebuilds the page list from scratch and attaches a fresh adapter to the ViewPager. Example:
	 * 3 items give 5 pages; a forward move opens position 1, a backward move opens position 3, the
	 * chapter's last item.
	 */
	private void initViewPager(){
		if(mViewPager!=null){
			mViewPager.removeAllViews();
		}
		mMyViewPagerAdapter=null;
		mViewPager = null;
		mViewList.clear();
		mViewList.add(firstView);
		for(int i=0;i<mExhibitionChaptersitemList.size();i++){
			View view = inflater.inflate(R.layout.zhanlan_page_item, null);
			mViewList.add(view);
		}
		mViewList.add(lastView);
		if (mViewPager == null) {
			mViewPager = (ViewPager) aq.id(R.id.viewPager).getView();
			mMyViewPagerAdapter = new MyViewPagerAdapter(this, mViewList);
			mViewPager.setAdapter(mMyViewPagerAdapter);
			if("next".equals(preOrNext)||ActivityUtil.isEmpty(preOrNext)){
				initView(1);
				mViewPager.setCurrentItem(1);
			}else if("pre".equals(preOrNext)){
				initView(mViewList.size()-2);
				mViewPager.setCurrentItem(mViewList.size()-2);
			}
			
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int position) {
					// Each selection first puts the title and chapterslistArg back to the chapter
					// whose items are on screen.
					aq.id(R.id.tvtitle).text(ZhanLanZhangJie.chapterslist.get(initIndex).title);
					ZhanLanZhangJie.chapterslistArg=initIndex;
					// A sentinel page either bounces back to the nearest item page at the first or
					// last chapter, or starts loading the neighbouring chapter.
					if(position == 0){
						if(ZhanLanZhangJie.chapterslistArg==0){
							mViewPager.setCurrentItem(1);
						}else{
							preClicked();
						}
					}else if(position == mViewList.size()-1){
						if(ZhanLanZhangJie.chapterslistArg==ZhanLanZhangJie.chapterslist.size()-1){
							mViewPager.setCurrentItem(mViewList.size()-2);
						}else{
							nextClicked();
						}
					}else {
						// 设置(中间页面)
						initView(position);
					}
				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {
			mMyViewPagerAdapter.notifyDataSetChanged();
			mViewPager.invalidate();
		}
	}
	/**
	 * Fills the page at pager position index with item index-1 and points the shared detail
	 * controls at it; index must lie between 1 and size-2. Example: position 1 shows item 0.
	 */
	private void initView(int index) {
		MyQuery aq = new MyQuery(mViewList.get(index));
		aq.id(R.id.TVtitle).text(mExhibitionChaptersitemList.get(index-1).title);
		// The replace acts on the literal and leaves it empty, so the URL is the server host
		// followed by the item's image path; the same URL is kept as a tag for the full-screen
		// viewer.
		aq.id(R.id.img).progress(R.id.progress_image).image(ServerConfig.host() + "/api2".replace("/api2", "")+ mExhibitionChaptersitemList.get(index-1).image, true, true).tag(R.string.first, ServerConfig.host() + "/api2".replace("/api2", "")+ mExhibitionChaptersitemList.get(index-1).image);
		// Each page image gets its own listener with its own double-tap state.
		registerDoubleClickListener(aq.id(R.id.img).getImageView(), this);
		
		aq.id(R.id.TVdescription).text(mExhibitionChaptersitemList.get(index-1).description);
		// detailClicked reads this tag to know which description to show.
		this.aq.id(R.id.deatilText).tag(index-1);
		this.aq.id( R.id.detailScrollView).gone();
		// An item without a description hides the text layout entirely.
		if(ActivityUtil.isEmpty(mExhibitionChaptersitemList.get(index-1).description)){
			this.aq.id(R.id.layout).gone();
		}else{
			this.aq.id(R.id.layout).visible();
		}
	}
	
	private void initLastView(){
		MyQuery aq = new MyQuery(mViewList.get(mViewList.size()-1));
		aq.id(R.id.progress).gone();
		if(ZhanLanZhangJie.chapterslistArg==ZhanLanZhangJie.chapterslist.size()-1){
			aq.id(R.id.textView_next).text("已经是展览最后一章目录，没有下一章节");
			aq.id(R.id.lastView).gone();
		}else{
			aq.id(R.id.lastView).clicked(this, "nextClicked");
		}
	}
	
	private void initFirstView(){
		MyQuery aq = new MyQuery(mViewList.get(0));
		aq.id(R.id.progress).gone();
		if(ZhanLanZhangJie.chapterslistArg==0){
			aq.id(R.id.textView_pre).text("已经是展览第一章目录，不能继续上一章节");
			aq.id(R.id.firstView).gone();
		}else{
			aq.id(R.id.firstView).clicked(this, "preClicked");
		}
	}
	
	/**
	 * Moves to the previous chapter and fetches its items; below the first chapter it alerts and
	 * returns the pager to the first item page.
	 */
	public void preClicked(){
		preOrNext="pre";
		aq.id(R.id.progressBar).visible();
		ZhanLanZhangJie.chapterslistArg--;
		if(ZhanLanZhangJie.chapterslistArg<0){
			aq.id(R.id.progressBar).gone();
			ActivityUtil.alert(this, "提示", "没有相匹配的数据");
			mViewPager.setCurrentItem(1);
		}else{
			aq.id(R.id.tvtitle).text(ZhanLanZhangJie.chapterslist.get(ZhanLanZhangJie.chapterslistArg).title);
			RemoteApi.exhibition_chapter_items(aq, ZhanLanZhangJie.chapterslist.get(ZhanLanZhangJie.chapterslistArg).id,page,1000, this, "chapterItemsCallback");
		}
	}
	
	/**
	 * Moves to the next chapter; past the last it alerts and returns to the last item page. The
	 * null check is needed because an empty first chapter calls this from chapterItemsCallback
	 * before any pager exists.
	 */
	public void nextClicked(){
		preOrNext="next";
		aq.id(R.id.progressBar).visible();
		ZhanLanZhangJie.chapterslistArg++;
		if(ZhanLanZhangJie.chapterslistArg>ZhanLanZhangJie.chapterslist.size()-1){
			aq.id(R.id.progressBar).gone();
			ActivityUtil.alert(this, "提示", "没有相匹配的数据");
			if(mViewPager!=null){
				mViewPager.setCurrentItem(mViewList.size()-2);
			}
		}else{
			aq.id(R.id.tvtitle).text(ZhanLanZhangJie.chapterslist.get(ZhanLanZhangJie.chapterslistArg).title);
			RemoteApi.exhibition_chapter_items(aq, ZhanLanZhangJie.chapterslist.get(ZhanLanZhangJie.chapterslistArg).id,page,1000, this, "chapterItemsCallback");
		}
	}
	
	/**
	 * The R.string.first tag holds the image URL set in initView.
	 */
	public void isShowDesClicked(View view){
		ActivityUtil.gotoActivity(this, ShowPictureActivity.class, view.getTag(R.string.first).toString());
	}
	
	@Override
	protected int getLayoutResid() {
		return R.layout.activity_exhibition_watch;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ishandles=false;
		// Back closes the description panel first and only otherwise falls through to normal
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& aq.id(R.id.detailScrollView).getView().getVisibility()==View.VISIBLE) {
			aq.id(R.id.detailScrollView).gone();
			aq.id(R.id.layout).visible();
			ishandles=true;
		}else{
			ishandles=super.onKeyDown(keyCode, event);
		}
		return ishandles;
	}

	
	/**
	 * Separates single from double taps with a 350 ms window: the first tap clears waitDouble and
	 * starts a timer thread; a second tap inside the window restores the flag and calls
	 * OnDoubleClick at once, so the timer then sends nothing; with no second tap, the timer
	 * restores the flag and posts the view to handler for OnSingleClick.
	 */
	public void registerDoubleClickListener(View view,
			final OnDoubleClickListener listener) {
		if (listener != null) {
			view.setOnClickListener((android.view.View.OnClickListener) new View.OnClickListener() {
				private static final int DOUBLE_CLICK_TIME = 350;

				private boolean waitDouble = true;

				public void onClick(final View v) {
					if (waitDouble) {
						waitDouble = false;
						new Thread() {
							public void run() {
								try {
									Thread.sleep(DOUBLE_CLICK_TIME);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (!waitDouble) {
									waitDouble = true;
									Message msg = handler.obtainMessage();
									msg.obj = v;
									handler.sendMessage(msg);
								}
							}
						}.start();
					} else {
						waitDouble = true;
						listener.OnDoubleClick(v);
					}
				}
			});
		}
	}

	@Override
	public void OnSingleClick(View v) {
	}

	@Override
	public void OnDoubleClick(View v) {
		isShowDesClicked(v);
	}
}
