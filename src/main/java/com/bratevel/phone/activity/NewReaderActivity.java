/*
 * Hosts a ViewPager of article pages for either the list passed in ProvideData.ibLists or, when
 * the intent flag is 3, an offline magazine's list loaded by HandlerOfflineTask. The pager reuses
 * a ring of at most four Page fragments, chosen by position modulo their count, and each Page
 * reaches back to this activity for its managers, record map, catalog and closing. Article content
 * for a page is loaded only when that page becomes selected, through loadTask. On finish, offline
 * reading stores progress and the current page; otherwise the reading records gathered in tempMap
 * are merged into LoadDataManager's map and the current index is returned as the result.
 */
package com.bratevel.phone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.pw.JXMuluController;
import com.bratevel.common.reader.offline.HandlerOfflineTask;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.newtoreader.view.MyReadLayout;
import com.bratevel.phone.adapter.OfflineArticleAdapter;
import com.bratevel.phone.bean.CommentSubBean;
import com.bratevel.phone.bean.FristInfoSubBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.fragment.read.ReaderFragment;
import com.bratevel.phone.manger.ContentDataMananger;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.OfflinePrefrenceData;
import com.bratevel.phone.util.PopupWindowUtilt;
import com.bratevel.phone.util.ProvideData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的查看器
 * 
 */
public class NewReaderActivity extends FragmentActivity {

	/**
	 * Articles shown; pager position i displays ibLists index i.
	 */
	public List<ListItemSubBean> ibLists = null;

	private MyPagerAdapter adapter;

	private int totalCount = 0;

	private ViewPager viewPager;

	/**
	 * Upper bound on how many fragment instances the adapter keeps and reuses.
	 */
	private int size = 4;

	private ContentDataMananger cManager;
	
	private LoadDataManager lManger;

	private int currPage;

	/**
	 * Reading records that pages add through Page.getMap; merged into the stored record map in
	 * finish.
	 */
	private Map<String, Object> tempMap = new HashMap<String, Object>();

	/**
	 * Only the first load is delayed by 300 ms; later loads run immediately.
	 */
	private boolean isFristLoad = true;

	/**
	 * From the intent: 3 means offline reading, 0 or 2 means isInforRead.
	 */
	private int flag;

	private String magId;

	private JXMuluController pwMulu = null;

	private OfflineArticleAdapter adapterMulu = null;

	private PopupWindowUtilt loadPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pages are rebuilt by initdata and keep a reference to this activity, so saved page
		// fragments and pager state are not restored.
		super.onCreate(null);
		openHardWare_accelRated();
		setContentView(R.layout.activity_new_reader);
		initdata();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Offline reading sets no result; it stores progress instead.
		if (isOfflineRead()) {
			handlerReadProgress();
		} else {
			Intent intent = new Intent();
			if (viewPager != null)
				intent.putExtra("index", viewPager.getCurrentItem());
			// Stored records are loaded first, then tempMap entries overwrite any with the same
			// key before the whole map is saved.
			if (!tempMap.isEmpty()) {
				Map<String, Object> reTmp = initRecordMap();
				reTmp.putAll(tempMap);
				saveRecordMap(reTmp);
			}
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
		overridePendingTransition(R.anim.fade_no, R.anim.bottom_out_anim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Drops the views of every reused fragment the adapter still holds.
			adapter.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("mg", "resultCode " + requestCode + data);
		if (resultCode == Activity.RESULT_OK) {
			List<CommentSubBean> combeans = ProvideData.combeans;
			if (combeans != null) {
				// Comments left in ProvideData.combeans by a child screen go to the page now
				// showing; combeans is cleared either way so they are not added twice.
				adapter.getItemFragment(viewPager.getCurrentItem()).addCommentData(
						combeans);
			}
			ProvideData.combeans = null;
		}
	}

	@SuppressLint("NewApi")
	private void openHardWare_accelRated() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string; if parsing fails version stays 0 and hardware
			// acceleration is not requested.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (version > 18)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	private void initdata() {
		flag = getIntent().getIntExtra("flag", 0);
		currPage = getIntent().getIntExtra("index", 0);
		magId = getIntent().getStringExtra("magId");
		// Static flag read by other reading screens; NewImageReadActivity treats 3 as offline.
		MyReadLayout.READ_FLAG = flag;
		lManger = LoadDataManager.getInstance(getApplicationContext());
		cManager = new ContentDataMananger(getApplicationContext());
		// Offline lists load asynchronously, so the pager is built in handlerPostExecute, opening
		// at the page last saved for this magId.
		if (flag == 3) {
			loadPw=new PopupWindowUtilt(this);
			if (TextUtils.isEmpty(magId)) {
				finish();
				return;
			}
			HandlerOfflineTask task = new HandlerOfflineTask();
			task.loadJxArticalList(
					new HandlerOfflineTask.IHandlerOffineTask() {

						@Override
						public void handlerPreExecute() {
							loadPw.showLoadingPw();
						}

						@Override
						public void handlerPostExecute(FristInfoSubBean result) {
							if (result != null) {
								ibLists = result.ibLists;
							}
							// A null or empty offline list is handled like cancellation: hide the
							// loader and close.
							if (ibLists == null||ibLists.size()==0) {
								handlerCancelled();
								return;
							}
							loadPw.hideLoadingPw();
							totalCount = ibLists.size();
							currPage = OfflinePrefrenceData
									.getArticlePageByMId(
											getApplicationContext(), magId);
							initview();
						}

						@Override
						public void handlerCancelled() {
							loadPw.hideLoadingPw();
							finish();
						}
					}, lManger, magId);
		}else{
			// Online reading needs the list already placed in ProvideData by the caller.
			if (ProvideData.ibLists == null || ProvideData.ibLists.size() == 0) {
				finish();
				return;
			}
			ibLists = ProvideData.ibLists;
			totalCount = ibLists.size();
			initview();
			handlerMapData();
		}
		// Each session starts with no pending reading records.
		tempMap.clear();
	}

	private void initview() {
		viewPager = (ViewPager) findViewById(R.id.at_new_reader_viewpager);
		// The 5 px margin is the same 5 subtracted in onPageScrolled below.
		viewPager.setPageMargin(5);
		// With saving off, the pager restores no position of its own, matching onCreate passing
		// null.
		viewPager.setSaveEnabled(false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				loadTask(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Parallax: the current page shifts by half the scrolled pixels and the next page
				// by half of (-width - 5 + pixels). With width 1000 and 400 px scrolled, the
				// current moves 200 and the next -302.5; the last page has no next.
				if (position < totalCount - 1) {
					adapter.getItemFragment(position + 1).offset(
							(-viewPager.getWidth() - 5 + positionOffsetPixels) * 0.5f);
				}
				adapter.getItemFragment(position).offset(positionOffsetPixels * 0.5f);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		adapter = new MyPagerAdapter();
		adapter.handlerFragmentCount();
		viewPager.setAdapter(adapter);
		Log.e("any", "currPage...." + currPage);
		// The pager already shows item 0, so setting it would fire no onPageSelected; page 0 is
		// loaded directly, other pages load through the onPageSelected that setCurrentItem
		// triggers.
		if (currPage == 0) {
			loadTask(0);
		} else {
			viewPager.setCurrentItem(currPage);
		}
	}

	private Map<String, Object> initRecordMap() {
		Map<String, Object> recordMap = lManger.getRecordMapForBratevel();
		return recordMap;
	}

	private void saveRecordMap(Map<String, Object> tempMap) {
		if (lManger != null) {
			lManger.saveMapForBratevel(tempMap);
		}
	}

	private void handlerMapData() {
		ThreadPoolExecutorUtil.doTask(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> recordMap = initRecordMap();
					// Pruning starts only past 3000 entries and keeps those newer than 259200000
					// ms (3 x 24 x 3600 x 1000) before now; a value that is not a Long throws, is
					// logged and leaves the map unsaved.
					if (recordMap.size() > 3000) {
						/** 阅读记录只保留最近三天 */
						long currTime = System.currentTimeMillis()
								- 259200000L;
						final Map<String, Object> tempMap = new HashMap<String, Object>();
						for (String str : recordMap.keySet()) {
							long time = (Long) recordMap.get(str);
							if (time > currTime) {
								tempMap.put(str, time);
							}
						}
						saveRecordMap(tempMap);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		private SparseArray<ReaderFragment> fragmentList = new SparseArray<ReaderFragment>();

		public MyPagerAdapter() {
			super(getSupportFragmentManager());
		}

		private int tSize = 0;

		/**
		 * tSize is min(totalCount, size): 10 articles give 4 fragments, 2 articles give 2.
		 */
		public void handlerFragmentCount() {
			fragmentList.clear();
			if (totalCount > size)
				tSize = size;
			else
				tSize = totalCount;
			for (int i = 0; i < tSize; i++) {
				ReaderFragment fg = makeReaderFragment();
				fragmentList.put(i, fg);
			}
		}

		@Override
		public int getCount() {
			return totalCount;
		}

		@Override
		public ReaderFragment getItem(int position) {
			// Positions share slot position % tSize, so with tSize 4 positions 1 and 5 share one
			// instance; if it is still attached for another position, a new fragment replaces it
			// in the slot before binding this position's article.
			ReaderFragment rfg = getItemFragment(position);
			if (rfg.isAdded()) {
				rfg.onDestroyView();
				rfg = makeReaderFragment();
				fragmentList.put(position % tSize, rfg);
			}
			rfg.setItemSuBean(getItemSubBean(position));
			Log.e("any....", "---->" + rfg + rfg.isAdded());
			return rfg;
		}

		private ReaderFragment getItemFragment(int position) {
			ReaderFragment fragment = fragmentList.get(position % tSize);
			return fragment;
		}

		public void onDestroy() {
			for (int i = 0; i < tSize; i++) {
				ReaderFragment fg = getItemFragment(i);
				if (fg != null) {
					fg.onDestroyView();
				}
			}
		}

		/**
		 * Called from the catalog popup to jump to a chosen article.
		 */
		public void openIndex(int position) {
			if (viewPager.getCurrentItem() != position)
				viewPager.setCurrentItem(position);
		}

		/**
		 * Pushes a text size change to every fragment in the ring.
		 */
		public void changeSize(int size) {
			for (int i = 0; i < tSize; i++) {
				ReaderFragment fg = getItemFragment(i);
				if (fg != null) {
					fg.chageSize(size);
				}
			}
		}
	}

	/**
	 * 开始加载页面
	 * 
	 * @param position
	 */
	private void loadTask(final int position) {
		if (isFristLoad) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadReadTask(position);
				}
			}, 300);
		} else {
			loadReadTask(position);
		}
		isFristLoad = false;
	}

	private void loadReadTask(int position) {
		// The fragment comes from the same modulo slot, and the article id from the same list
		// index the adapter bound it to.
		ReaderFragment fg = adapter.getItemFragment(position);
		fg.loadContentTask(getItemSubBean(position).aid);
		Log.e("any", "loadTask  load..." + position);
	}

	private ListItemSubBean getItemSubBean(int index) {
		// Returns null when no list is loaded; an out-of-range index throws from List.get.
		return ibLists != null ? ibLists.get(index) : null;
	}

	/**
	 * 阅读的fragment实例化
	 * 
	 * @return
	 */
	private ReaderFragment makeReaderFragment() {
		// Each Page gets this activity as host, through which it reaches the managers and shared
		// state.
		Page fg = new Page();
		fg.host = this;
		return fg;
	}

	// 页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在的阅读页
	public static class Page extends ReaderFragment {
			NewReaderActivity host;

			@Override
			public Activity getSubActivity() {
				return host;
			}

			@Override
			public LoadDataManager getLoadDataManager() {
				return host.lManger;
			}

			@Override
			public Context getContext() {
				return host.getApplicationContext();
			}

			@Override
			public ContentDataMananger getContentDataMananger() {
				return host.cManager;
			}

			@Override
			public void canBack() {
				host.finish();
			}

			@Override
			public boolean isInfor() {
				return host.isInforRead();
			}

			@Override
			public String getMagId() {
				return host.magId;
			}

			@Override
			public boolean isOffline() {
				return host.isOfflineRead();
			}

			@Override
			public Map<String, Object> getMap() {
				return host.tempMap;
			}

			@Override
			public void notificationSizeChange(int size) {
				host.adapter.changeSize(size);
			}

			@Override
			public void showMulu() {
				host.showJXMulu();
			}
	}

	/**
	 * Flag 3 is the offline mode, matching the value written to MyReadLayout.READ_FLAG.
	 */
	private boolean isOfflineRead() {
		return flag == 3;
	}

	private boolean isInforRead() {
		return flag == 2
				|| flag == 0;
	}

	public void showJXMulu() {
		// The catalog popup and its adapter are built once and reused on later calls.
		if (pwMulu == null) {
			pwMulu = new JXMuluController(this);
			adapterMulu = new OfflineArticleAdapter(this, magId) {

				@Override
				protected void openReadJx(ListItemSubBean item, int position) {
					adapter.openIndex(position);
					pwMulu.hidePw();
				}
			};
			adapterMulu.setData(ibLists, null);
		}
		pwMulu.showPw(adapterMulu);
	}

	private void handlerReadProgress() {
		int currentProgress;
		if (totalCount == 0) {
			return;
		}
		// Integer percentage of pages reached, e.g. item 4 of 10 gives (4 + 1) * 100 / 10 = 50,
		// and the last page gives 100.
		currentProgress = (viewPager.getCurrentItem() + 1) * 100 / totalCount;
		DBHanlderDao dbDao = DBHanlderDao.getInstance(this);
		dbDao.updateReadProgressTime(magId, currentProgress, true);
		OfflinePrefrenceData.saveArticlePageByMId(
				getApplicationContext(), magId, viewPager.getCurrentItem());
	}
}
