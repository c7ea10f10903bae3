/*
 * Opens one article whose id comes from the "aid" extra or, for an ACTION_VIEW intent, from the
 * URI's aid query parameter, and closes at once when neither gives one. Otherwise it installs a
 * single Reader fragment and runs an AsyncTask that fetches the article through LoadDataManager
 * and converts it through ContentDataMananger, with the flag extra choosing the converter. On
 * success the fragment receives a ListItemSubBean built from the article plus the converted
 * result. On failure a toast is shown and the activity finishes. The nested Reader reaches the
 * activity's managers, map and flag through its host field, and finish reopens the main screen
 * when the app was not started.
 */
package com.bratevel.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.newtoreader.view.MyReadLayout;
import com.bratevel.phone.base.BratevelSdk;
import com.bratevel.phone.bean.ArticleBean;
import com.bratevel.phone.bean.DisposeDataResult;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.fragment.read.ReaderFragment;
import com.bratevel.phone.manger.ContentDataMananger;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.PopupWindowUtilt;
import com.bratevel.phone.util.ToastUtil;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class PushArticleReaderActivity extends FragmentActivity {
	private ReaderFragment readerFg;
	private LoadDataManager lMangaer;
	private ContentDataMananger cManager;
	/**
	 * Handed to the reader fragment through Reader.getMap; nothing in this class adds entries to
	 * it.
	 */
	private Map<String, Object> tempMap = new HashMap<String, Object>();
	private String aid = null;// 文章id
	private PopupWindowUtilt loadPw;
	/**
	 * Holds -1 until onCreate reads the "flag" extra, which defaults to 0; it then feeds
	 * MyReadLayout.READ_FLAG and isInforRead.
	 */
	private int flag = -1;
	/**
	 * At most one load runs at a time: cancelLoadContentTask cancels and clears the previous task
	 * before a new one is assigned.
	 */
	private AsyncTask<Void, Void, DisposeDataResult> loadComentTask = null;
	private ArticleBean abean;
	private ListItemSubBean subItem;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the bitmap loader with the image folder and the default drawable before the
		// reader fragment can request any images.
		BitmapLoadUtil.needInit(getApplicationContext(), ConstantUtil.getImageFloder(), R.drawable.default_image);
		Intent dataIntent = getIntent();
		aid = dataIntent.getStringExtra("aid");
		// The extra takes precedence; only when it is empty is a VIEW URI consulted, so a URI
		// whose query is aid=123 yields "123".
		if (TextUtils.isEmpty(aid)) {
			String dataAction = dataIntent.getAction();
			if (Intent.ACTION_VIEW.equals(dataAction)) {
				Uri uri = dataIntent.getData();
				if (uri != null) {
					aid = uri.getQueryParameter("aid");
					Log.d("ww", "   aid::" + aid);
				}
			}
		}
		flag = dataIntent.getIntExtra("flag", 0);
		// With no id there is nothing to load, and finish also performs the main-screen redirect.
		if (TextUtils.isEmpty(aid)) {
			finish();
		} else {
			// READ_FLAG is static, so this value is shared by every MyReadLayout in the process
			// and is set before the layout is inflated.
			MyReadLayout.READ_FLAG = flag;
			setContentView(R.layout.activity_second_fragment_manager);
			lMangaer = LoadDataManager.getInstance(getApplicationContext());
			cManager = new ContentDataMananger(getApplicationContext());
			// The fragment must exist before the task starts, because onPostExecute calls readerFg
			// without a null check.
			addFragment(getReaderFragment());
			// Created before loadContentTask because onPreExecute shows this popup immediately.
			loadPw = new PopupWindowUtilt(this);
			loadContentTask(aid);
		}
	}

	public void loadContentTask(final String articleId) {
		cancelLoadContentTask();
		loadComentTask = new AsyncTask<Void, Void, DisposeDataResult>() {
			protected void onPreExecute() {
				super.onPreExecute();
				loadPw.showLoadingPw();
			};

			protected DisposeDataResult doInBackground(Void... params) {
				// The fetch runs before the cancel check, so a task cancelled mid-fetch still
				// fetches but returns null.
				ArticleBean ab = lMangaer.getArticleBean(articleId);
				DisposeDataResult result = null;
				if (!isCancelled()) {
					if (null != ab) {
						// Both branches copy status and error when the status is not 1; they
						// differ only in which converter handles a status-1 article.
						if (isInforRead()) {
							if (ab.status != 1) {
								result = new DisposeDataResult();
								result.status = ab.status;
								result.errer = ab.error;
							} else {
								result = cManager
										.handlerArticleBeanFromZaker(ab, true);
								if (null != result) {
									result.status = 1;
									result.abean = ab;
								}
							}
						} else {
							if (ab.status != 1) {
								result = new DisposeDataResult();
								result.status = ab.status;
								result.errer = ab.error;
							} else {
								result = cManager
										.handlerArticleBeanFromBratevel(ab, true);
								if (null != result) {
									result.status = 1;
									result.abean = ab;
								}
							}
						}
					}
				}
				return result;
			};

			@Override
			protected void onPostExecute(DisposeDataResult result) {
				super.onPostExecute(result);
				// The popup is hidden on every outcome, including the failure path that finishes
				// the activity.
				loadPw.hideLoadingPw();
				if (!isCancelled()) {
					// Fails when there is no result (null article, cancelled, or a converter
					// returning null), when the status is not 1, or when no article is attached.
					if (null == result || result.status != 1 || null == result.abean) {
						String msg = "加载数据失败";
						if(null != result) msg = result.errer;
						ToastUtil.show(getApplicationContext(), msg);
						finish();
					} else {
						// The item bean is set first, then setData runs, then the converted web
						// content is passed.
						subItem=  handlerBeanToBean(result.abean);
						readerFg.setItemSuBean(subItem);
						readerFg.setData();
						readerFg.setWebContentData(result);
					}
				}
			};
		};
		loadComentTask.execute();
	}
	
	/**
	 * Copies the display fields; source falls back to magIssue when empty, so source "" with
	 * magIssue "No.5" gives "No.5".
	 */
	private ListItemSubBean handlerBeanToBean(ArticleBean abean){
		ListItemSubBean subean = new ListItemSubBean();
		subean.aid = abean.aid;
		subean.articleId = abean.articleId;
		subean.title = abean.title;
		subean.itemmedias = abean.itemmedias;
		subean.source = TextUtils.isEmpty(abean.source)?abean.magIssue:abean.source;
		subean.forbitComment = abean.forbitComment;
		subean.magazineId = abean.magazineId;
		subean.rawUrl = abean.rawUrl;
		subean.forbitComment = abean.forbitComment;
		subean.forbitShare = abean.forbitShare;
		return subean;
	}

	private void cancelLoadContentTask() {
		if (null != loadComentTask) {
			loadComentTask.cancel(true);
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the popup has
			// to be hidden here.
			loadPw.hideLoadingPw();
		}
		loadComentTask = null;
	}

	public void addFragment(Fragment addFg) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_content_layout, addFg);
		// Allows state loss, so a commit made after the state was saved is dropped instead of
		// throwing.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Created once; host is set before the fragment is stored, because every Reader callback
	 * dereferences it.
	 */
	private ReaderFragment getReaderFragment() {
		if (null == readerFg) {
			Reader f = new Reader();
			f.host = this;
			readerFg = f;
		}
		return readerFg;
	}

	/**
	 * 判断是否为资讯
	 * */
	private boolean isInforRead() {
		// Flag 0, the default, or 2 selects the information path. Any other value selects the
		// Bratevel path.
		return flag == 2 || flag == 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the whole activity and consumes the event.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// When BratevelSdk.isAppStart is false, the main screen is opened before this activity
		// closes.
		if (!BratevelSdk.isAppStart) {
			OpenTargetActivityUtils.openMainActivity(this);
		}
		cancelLoadContentTask();
		super.finish();
	}

	// 子页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在页
	public static class Reader extends ReaderFragment {
		PushArticleReaderActivity host;
				@Override
				public void showMulu() {
				}

				@Override
				public void notificationSizeChange(int type) {
					// Routes back to host.readerFg, which is this same instance when it was
					// created by getReaderFragment.
					host.readerFg.chageSize(type);
				}

				@Override
				public boolean isOffline() {
					return false;
				}

				@Override
				public boolean isInfor() {
					return host.isInforRead();
				}

				@Override
				public Map<String, Object> getMap() {
					return host.tempMap;
				}

				@Override
				public String getMagId() {
					return null;
				}

				@Override
				public LoadDataManager getLoadDataManager() {
					return host.lMangaer;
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
					// Leaving the reader ends the whole activity, including the redirect and task
					// cancellation in finish.
					host.finish();
				}

				@Override
				public Activity getSubActivity() {
					return host;
				}
	};
}
