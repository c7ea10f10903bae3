/*
 * Shows one article inside a fragment, with the host subclass supplying the offline/online mode,
 * the managers, the activity and a timing map through the abstract methods. onCreateView inflates
 * the layout, wires three callback objects into MyReadLayout and fills the header from subItem,
 * which setItemSuBean must have set first. loadContentTask builds the page on an AsyncTask, and
 * onPostExecute hands the result to setWebContentData. That method renders the page, starts a
 * background job that downloads images and swaps them in, and records the view time. isLoad blocks
 * duplicate loads, and onDestroyView cancels every running task so none touches the layout after
 * the view is gone.
 */
package com.bratevel.phone.fragment.read;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.pw.MorePwController;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.newtoreader.view.IMenuOnClick;
import com.bratevel.newtoreader.view.IOnClickView;
import com.bratevel.newtoreader.view.IReadLayout;
import com.bratevel.newtoreader.view.MyReadLayout;
import com.bratevel.phone.bean.ArticleBean;
import com.bratevel.phone.bean.CommentBean;
import com.bratevel.phone.bean.CommentSubBean;
import com.bratevel.phone.bean.DisposeDataResult;
import com.bratevel.phone.bean.ImageListBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.bean.ListItemSubMediaBean;
import com.bratevel.phone.manger.ContentDataMananger;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.LightnessController;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ProvideData;
import com.bratevel.phone.util.ShareUtil;
import com.bratevel.phone.util.ToastUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ReaderFragment extends Fragment {
	/**
	 * The article item being read; onPostExecute and setWebContentData dereference it without a
	 * null check, so it must be set before loadContentTask runs.
	 */
	private ListItemSubBean subItem;
	/** 进来的ID **/
	private String aid = null;
	private MyReadLayout readLayout;
	/** 更多 的弹框 **/
	private MorePwController pwMore = null;
	/** 防止重复操作 **/
	private boolean isLoad = false;
	/** 文章内容的异步任务 **/
	private AsyncTask<Void, Void, DisposeDataResult> loadComentTask;
	/** 评论的异步任务 **/
	private AsyncTask<Void, Void, CommentBean> loadCommentBeanTask;
	/**
	 * The single image-download job in progress; starting a new one cancels this one first.
	 */
	private MyLoadAllPicRunnable loadPicTask;
	/** 加载图片要用的handler **/
	private Handler myHandler = new Handler();
	/**
	 * Read-history map loaded when the view is created; each finished load stores the article id
	 * as both key and value and saves the whole map.
	 */
	private Map<String,String> readRecord;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reset here so a recreated view can load again; otherwise the duplicate guard in
		// loadContentTask would still block it.
		isLoad = false;
		readRecord = PreferencesUtil.getActicleReadRecord();
		View v = inflater.inflate(R.layout.new_scroll_reader_content, null);
		initView(v);
		setData();
		return v;
	}

	private void initView(View v) {
		readLayout = (MyReadLayout) v.findViewById(R.id.new_scroll_reader_layout);
		readLayout.setIReadAllOnClick(new MyMenuOnClickImpl(),
				new MyReadLayoutImpl(), new MyOnClickImpl());
	}
	
	/**
	 * 打开新的图片界面
	 */
	private void openNewImageActivity(int index) {
		// The image viewer receives its data through static ProvideData fields rather than the
		// launch call, so these must be filled before the activity opens.
		ImageListBean imgbean = new ImageListBean();
		imgbean.title = subItem.title;
		imgbean.itemmedias = subItem.itemmedias;
		imgbean.index = index;
		ProvideData.imgbean = imgbean;
		ProvideData.magId=getMagId();
		OpenTargetActivityUtils.openImageReadActivity(getSubActivity(), true);
	}

	/**
	 * 获取该点击的是第几张图片
	 */
	private int getIndex(String path) {
		// Linear scan returning the position of the first media whose expected path appears in the
		// clicked path, or -1 when none matches; for example, a match on the second of three items
		// gives 1.
		int index = 0;
		boolean isTrue = false;
		for (ListItemSubMediaBean bean : subItem.itemmedias) {
			if (converPath(bean, path)) {
				isTrue = true;
				break;
			}
			index++;
		}
		if (!isTrue) {
			index = -1;
		}
		return index;
	}

	/**
	 * 返回路径是否匹配
	 */
	private boolean converPath(ListItemSubMediaBean bean, String path) {
		String url = null;
		// Offline articles keep images under the "tw"+magId folder, named by the MD5 of mUrl;
		// online ones use the image cache path of url. The match is a substring test, so the
		// clicked path may wrap the local path in a longer URL.
		if (isOffline()) {
			url = getUrl(bean.mUrl);
		} else {
			url = ConstantUtil.getImageFilePath(bean.url);
		}
		return path.contains(url);
	}

	private String getUrl(String url) {
		return ConstantUtil.getArtcleFileMedia("tw"+getMagId(),
				ConstantUtil.getMD5(url));
	}

	class MyMenuOnClickImpl implements IMenuOnClick {

		@Override
		public void menuOnClick(View v) {
			// Any view id not listed here is ignored.
			int id = v.getId();
			if (id == R.id.menu_linear_one_rl) {
				canBack();
			} else if (id == R.id.menu_linear_three_rl) {
				readLayout.moveToDown();
			} else if (id == R.id.menu_linear_five_rl) {
				showMorePw();
			} else if (id == R.id.menu_linear_jx_mulu_iv) {
				showMulu();
			}
		}

		@Override
		public void closeActivity() {
			canBack();
		}
	}
	
	/**
	 * 更多 的显示
	 */
	public void showMorePw() {
		// Created only once, so the system brightness is read only on the first open; later calls
		// reuse the same popup.
		if (pwMore == null) {
			int progress = getOldBrightness();
			pwMore = new MorePwController(getSubActivity(), progress);
			pwMore.setISeleteMorePw(new MorePwController.ISeleteMorePw() {

				@Override
				public void changeNigh() {					
					// setFontColor returns the new color, and the cached HTML is cleared so the
					// next render uses it.
					String color = getContentDataMananger().setFontColor(getContext());
					getContentDataMananger().clearNewHtml();
					readLayout.changeColor(color);
				}

				@Override
				public void changeLiangdu(int progress, float sc) {
					LightnessController.setBrightness(getSubActivity(),
							progress, sc);
				}

				@Override
				public void changeFontSize(int value) {
					notificationSizeChange(value);
				}

				@Override
				public void share(int value) {
					// The popup is hidden before sharing starts, so it is not left open behind the
					// share UI.
					pwMore.hidePw();
					showSharePw(value);
				}
			});
		}
		pwMore.showPw();		
	}
	
	/**
	 * 改变字体大小
	 */
	public void chageSize(int size){
		// The cached HTML is cleared so the new size applies on the next render; readLayout is
		// null if this runs before onCreateView.
		getContentDataMananger().setFontSize(size);
		getContentDataMananger().clearNewHtml();
		if(readLayout!=null){
			readLayout.changeSize(size);
		}
	}
	
	private int getOldBrightness() {
		// Falls back to full brightness (255) when the setting is missing.
		int oldBrightNess = 255;
		try {
			oldBrightNess = Settings.System.getInt(getSubActivity()
					.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return oldBrightNess;
	}
	
	private void showSharePw(int value) {	
		ShareUtil.shareArtical(getSubActivity(), subItem, value);
	}
	private void loadPicTask(Map<String, String> map) {
		// Keeps at most one download job, so a stale job cannot flush images into a newer page.
		cancelLoadPicTask();
		loadPicTask = new MyLoadAllPicRunnable(map);
		ThreadPoolExecutorUtil.doTask(loadPicTask);
	}

	private void cancelLoadPicTask() {
		if (loadPicTask != null) {
			loadPicTask.cancelTask();
		}
		loadPicTask = null;
	}
	class MyReadLayoutImpl implements IReadLayout {

		@Override
		public void loadMoreComment(String commentId) {
		}

		@Override
		public void reLoadData() {
			// The retry clears isLoad to get past the duplicate guard, and only runs once an
			// article id has been requested.
			if (aid != null) {
				isLoad = false;
				loadContentTask(aid);
			}
		}
	}

	private void handlerFavUI(boolean has) {
		readLayout.handlerFav(has);
	}

	class MyOnClickImpl implements IOnClickView {

		@Override
		public void onClick(View v, String src) {
			// Non-WebView clicks keep index 0 and open the first image; a WebView click without a
			// matching image returns early.
			int index = 0;
			if (v instanceof WebView) {
				if(TextUtils.isEmpty(src)){
					index = -1;
				}else{
					index = getIndex(src);
				}
				if(index == -1){
					return;
				}
			} else if (v instanceof ImageView) {

			}
			openNewImageActivity(index);
		}
	}

	public abstract boolean isOffline();

	public abstract String getMagId();
	
	public abstract boolean isInfor();
	
	public abstract void canBack();
	
	public abstract void showMulu();
	
	public abstract Activity getSubActivity();
	
	public abstract ContentDataMananger getContentDataMananger();
	
	public abstract LoadDataManager getLoadDataManager();
	
	public abstract Context getContext();
	
	public abstract Map<String, Object> getMap();
	
	public abstract void notificationSizeChange(int value);
	
	public void setData() {
		// Resets the view timer; the header image is the first media url, or null when there are
		// no media.
		startTime = 0;
		ListItemSubBean lsbean =subItem;
		if (subItem != null) {
			String url = getBitmapUrl(lsbean);
			readLayout.setTopData(url, lsbean.source, lsbean.title);
		}
	}
	public void setItemSuBean(ListItemSubBean lsbean){
		subItem=lsbean;
	}

	public void setWebContentData(DisposeDataResult result) {
		if (result != null) {
			// Status 1 means success; any other status shows the error text and the error page.
			if (result.status != 1) {
				ToastUtil.show(getContext(), result.errer);
				readLayout.setErrorData();
			} else {
				// When the fetched media list differs in size, the item takes it and the header is
				// rebuilt.
				if (isNotSameData(subItem, result.abean.itemmedias)) {
					subItem.itemmedias = result.abean.itemmedias;
					setData();
				}
				readLayout.showData(result.data, result.sourceUrl,
						result.abean.aboutitem, result.abean.recommtitem);
				if (result.map != null && result.map.size() > 0) {
					// Each map entry pairs an image URL with the id of its slot in the page.
					loadPicTask(result.map);
				}
				if(result.abean != null){
					readLayout.setMagazineBottomData(result.abean.magThumbnail, result.abean.magTitle, result.abean.magIssue);
				}	
				// Starts timing this article now that its content is on screen.
				addIdToMap(aid);
			}
		} else {
			readLayout.setErrorData();
		}
	}

	private boolean isNotSameData(ListItemSubBean item,
			List<ListItemSubMediaBean> list) {
		// Compares sizes only: a null new list gives false, a null old list gives true, and 2
		// versus 3 items gives true.
		boolean isNotSame = false;
		if (list != null) {
			if (item.itemmedias == null) {
				isNotSame = true;
			} else {
				if (item.itemmedias.size() != list.size()) {
					isNotSame = true;
				}
			}
		}
		return isNotSame;
	}

	
	/**
	 * 移动的方法
	 */
	public void offset(float offset) {
		if (readLayout != null) {
			readLayout.onScrollChangedLeft(offset);
		}
	}

	/**
	 * 添加了评论数据.
	 */
	public void addCommentData(List<CommentSubBean> list) {
		readLayout.addCommentData(list);
	}

	/**
	 * 获取下载的图片本地地址
	 */
	private String getFilePicPath(String src) {
		// Returns the cached file path, downloading first when the file is missing; gives null
		// when the download returns empty. This does network work, so it runs off the main thread.
		String fpath = ConstantUtil.getImageFilePath(src);
		File f = new File(fpath);
		if (!f.exists()) {
			String tt = BitmapLoadUtil.downLoadImagefromUrl(src, fpath);
			if (TextUtils.isEmpty(tt)) {
				fpath = null;
			}
		}
		return fpath;
	}

	private class MyLoadAllPicRunnable implements Runnable {
		private boolean isCancel = false;
		private Map<String, String> map;

		public MyLoadAllPicRunnable(Map<String, String> map) {
			this.map = map;
		}

		@Override
		public void run() {
			long sTime;
			Iterator<Map.Entry<String, String>> ite = map.entrySet().iterator();
			// Cancellation is checked between entries, so an image already downloading still
			// finishes.
			while (ite.hasNext() && !isCancel) {
				Map.Entry<String, String> key = ite.next();
				sTime = System.currentTimeMillis();
				final String filePath = getFilePicPath(key.getKey());
				if(!TextUtils.isEmpty(filePath)){
					// Delay is the elapsed time minus 500 ms, or 100 ms when that is not positive;
					// a download of 800 ms gives 300 ms, and one of 300 ms gives 100 ms.
					long t = System.currentTimeMillis() - sTime - 500L;
					long i = (t > 0) ? t : 100L;
					final String id = key.getValue();
					myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Checked again on the main thread so a job cancelled after posting
							// does not update the layout.
							if (!isCancel) {
								readLayout.flushPage(id, filePath);
							}
						}
					}, i);	
				}							
			}
		}
		
		public void cancelTask(){
			isCancel = true;
			Thread.interrupted();
		}
	}

	/**
	 * 获取第一张图片的地址
	 */
	private String getBitmapUrl(ListItemSubBean lsbean) {
		// Null when the item has no media, in which case the header gets no image.
		String url = null;
		List<ListItemSubMediaBean> list = lsbean.itemmedias;
		if (list == null || list.size() == 0) {
			url = null;
		} else {
			url = list.get(0).url;
		}
		return url;
	}

	public void loadContentTask(final String articleId) {
		Log.e("any", "cid" + isLoad);
		// Only the first call goes through; isLoad is reset only by reLoadData or a new
		// onCreateView, not when the load ends.
		if (isLoad) {
			return;
		} else {
			isLoad = true;
		}
		aid = articleId;
		
		// Cancels any earlier load so its result cannot overwrite this one.
		cancelLoadContentTask();
		
		loadComentTask = new AsyncTask<Void, Void, DisposeDataResult>() {
			@Override
			protected DisposeDataResult doInBackground(Void... params) {
				DisposeDataResult result = null;
				Log.e("any", "cid" + articleId);
				// Offline reads the stored article by magazine and article id; status is forced to
				// 1 because the stored data has no server status.
				if (isOffline()) {
					ArticleBean ab = getLoadDataManager().getOfflineArticleBean(getMagId(), articleId);
					if (isCancelled() || ab == null) {
						return result;
					}
					ab.magazineId = getMagId();
					result = getContentDataMananger().handlerOffLineArticleBeanFromBratevel(ab);
					if(result != null){
						result.status = 1;
						result.abean = ab;
					}
				} else {
					ArticleBean ab = getLoadDataManager().getArticleBean(articleId);
					if (isCancelled() || ab == null) {
						return result;
					}
					// Online, isInfor picks which content handler builds the page; a non-1 article
					// status becomes an error result that carries the article's error text.
					if (isInfor()) {
						if (ab.status != 1) {
							result = new DisposeDataResult();
							result.status = ab.status;
							result.errer = ab.error;
						} else {
							result = getContentDataMananger().handlerArticleBeanFromZaker(ab,true);
							if(result != null){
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
							result = getContentDataMananger().handlerArticleBeanFromBratevel(ab,true);
							if(result != null){
								result.status = 1;
								result.abean = ab;
							}
						}
					}
				}
				Log.e("any", "cid" + result);
				return result;
			}

			@Override
			protected void onPostExecute(DisposeDataResult result) {
				super.onPostExecute(result);
				Log.e("any", "onPostExecute" + result);
				// A cancelled task leaves subItem, the layout and the read history untouched.
				if (isCancelled()) {
					return;
				}
				ListItemSubBean lsbean = subItem;
				// Copies the raw URL and the comment and share flags from the fetched article onto
				// the item.
				if (result != null && result.abean != null) {
					lsbean.rawUrl = result.abean.rawUrl;
					lsbean.forbitComment = result.abean.forbitComment;
					lsbean.forbitShare = result.abean.forbitShare;
				}
				Log.e("any", "-->" + readLayout + "==>" + result);	
				if(readLayout != null){
					setWebContentData(result);
				}
				// The id is recorded as read even when the result is null.
				readRecord.put(subItem.aid, subItem.aid);
				PreferencesUtil.saveArticleReadRecord(readRecord);
			}
		};
		loadComentTask.execute();
	}		
	
	private void cancelLoadContentTask() {
		if (loadComentTask != null) {
			loadComentTask.cancel(true);
		}
		loadComentTask = null;
	}
	
	private void cancelLoadCommentBeanTask() {
		if (loadCommentBeanTask != null) {
			loadCommentBeanTask.cancel(true);
		}
		loadCommentBeanTask = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("any", "detach....");
	}

	/**
	 * 当fragment的视图销毁的时候,对其中的异步任务或者线程进行停止.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// All three task kinds are cancelled because their callbacks reference readLayout.
		cancelLoadContentTask();
		cancelLoadCommentBeanTask();
		cancelLoadPicTask();
	}
	
	/**
	 * Zero means no viewing period is being timed.
	 */
	private long startTime = 0l;
	private void statisticsTimeEvent() {
		long time = System.currentTimeMillis() - startTime;
		// Nothing is measured when timing never started.
		if (startTime == 0l) {
			return;
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hiding the page ends the timed period; showing it again restarts timing for the same
		// article.
		if(!TextUtils.isEmpty(aid) && !isVisibleToUser){
			statisticsTimeEvent();
		}else if(!TextUtils.isEmpty(aid) && isVisibleToUser){
			addIdToMap(aid);
		}		
	}
	private void addIdToMap(String aid){
		startTime = System.currentTimeMillis();
		// The host map maps article id to the moment viewing started.
		getMap().put(aid, startTime);
	}
}
