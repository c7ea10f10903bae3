/*
 * Shows the detail page of one book, which is fetched by id on a background task and then drawn
 * into a header, a collapsible description, a favorite toggle, a buy popup, an offline-download
 * control and a grid of recommended books. After each successful detail load, handlerData stores
 * the book in subBean, and most click handlers do nothing until that has happened. Download
 * progress reaches the page from the shared FileDownManager through the inner listener, which is
 * registered only while the fragment is visible. Favorites are kept only in the local database.
 * Tapping a recommended book reloads this same page with that book's detail. Subclasses supply
 * back navigation, the comment screen and the login screen.
 */
package com.bratevel.phone.fragment.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.JsonHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.BuyActivity;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.BookBean;
import com.bratevel.phone.bean.BookSubBean;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.OfflineMagBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.bean.PaymentBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BuyPopuwindowUtil;
import com.bratevel.phone.util.CommonBaseUtil;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.util.ShareUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.phone.view.DetailDownloadLayout;
import com.bratevel.phone.view.MyGridView;
import com.bratevel.share_library.ShareChooseDialog;
import com.bratevel.util_library.FileSizeUtil;

/**
 * Abstract: the hosting code must implement goBack, showCommentFragment and showLoginFragment,
 * which this class calls from its click handlers and login dialog.
 */
public abstract class BookDetailFragement extends BaseFragment{

	private ImageView titleLeftIv,magPicIv;
	private TextView magTitleTv,magIssueTv,zhankaiTv,jianjieTv,commentUserTv,commentTv,moreCommentTv,zhouqiDateTv;
	private DetailDownloadLayout buyRl;
	private ImageView storeIv,followIv,shareIv,commentHeandIv;
	private ScrollView scrollView;
	private View topRl;
	private MyGridView overbuyGv;
	
	/**
	 * At most one detail load is tracked here; cancelDetailTask cancels the previous one before a
	 * new one starts.
	 */
	private AsyncTask<Void, Void, BookBean> loadBookzineBeanTask;
	
	/**
	 * Set only by handlerData; it stays null until the first load with status 1 succeeds.
	 */
	private BookSubBean subBean;
	/**
	 * handle is 1 to add a favorite and 2 to remove one; it is set on the UI thread before the
	 * favorite task reads it in doInBackground and onPostExecute. lineCount holds the
	 * description's full line count, which is restored when the text is expanded.
	 */
	private int handle,lineCount;
	private AsyncTask<Void, Void, InfoEntryBean> addOrDeleteFavoriteTask;
	private AsyncTask<Void, Void, InfoEntryBean> loadRecommendTask;
	
	private AsyncTask<Void, Void, OfflineMagBean> loadOfflineMagBeanTask;
	
	/**
	 * The ConstantUtil.needLogin value from the last detail load; onHiddenChanged compares against
	 * it to decide whether to reload.
	 */
	private boolean isLoginLastStatus;
	
	/**
	 * Read once from the fragment arguments; loading a recommended book replaces subBean but
	 * leaves this field as it is, and the BuyActivity JSON uses this field.
	 */
	private String bookId;
	private DBHanlderDao dbDao;
	
	private FileDownManager fManager;
	/**
	 * Passed to fManager as its listener while the page is visible, and replaced with null when
	 * the page is hidden or its view is destroyed.
	 */
	private MIFileDownManager iFileManager;
	/**
	 * The local database record of this book's download, or null when there is none;
	 * checkDownloadStatus reloads it.
	 */
	private OfflineMagSubBean offlineBean;
	
	private BuyPopuwindowUtil popuwindowUtil;
	/**
	 * Set to 10000 in the constructor; a BuyActivity result code of 10001 for this request marks
	 * the book as bought.
	 */
	private int REQUESTCODE;
	/**
	 * Download callbacks post their view updates through this handler, so they run on the thread
	 * that built the fragment and not on the caller's thread.
	 */
	private Handler handler;
	private OverbuyAdapter overbuyAdapter;
	private boolean showComment;
	private LinearLayout commentLl;
	private LoadDataManager dataManager;
	private PublicDialogUtil dialogUtil;
	
	public BookDetailFragement(){
		REQUESTCODE = 10000;
		handler = new Handler();
		myOnclick = new DetailDownloadLayout.Onclick() {
			
			@Override
			public void buy(View v) {
				// Buying needs a loaded book. A user who needs to log in gets the login dialog
				// instead, and the payment popup is anchored to the buy view only when it is not
				// already showing.
				if(subBean != null){
					if(ConstantUtil.needLogin(act)){
						showLoginDialog();
					}else{
						if(!popuwindowUtil.isShowing()){
							popuwindowUtil.showPopuWindow(buyRl.getBuyView());
						}
					}
				}
			}

			@Override
			public void clickYb(View v) {
				if(subBean != null){
					// A missing record and state -1 both mean nothing has been fetched yet, so the
					// download info must be requested first.
					if(offlineBean == null || offlineBean.getState() == -1){
						//未下载，需要下载
						if(ConstantUtil.needLogin(act)){
							showLoginDialog();
						}else{
							loadOfflineBeanTask(subBean);
						}
					}else{
						// State 1: the view, the running task, the in-memory record and the
						// database row are all set back to 0.
						if(offlineBean.getState() == 1){
							buyRl.setDownStatus(0, false);
							fManager.cancelTask(offlineBean.getFileId());
							offlineBean.setState(0);
							dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), 0, false);
						}else if(offlineBean.getState() == 0){
							int downState = getDownState();
							buyRl.setDownStatus(downState, false);
							dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), downState, false);
							fManager.startTask(offlineBean.getFileId());
							offlineBean.setState(downState);
						}else if(offlineBean.getState() == 3){
							buyRl.setDownStatus(0, false);
							fManager.cancelTask(offlineBean.getFileId());
							offlineBean.setState(0);
							// The database and the in-memory bean both get 0 here.
							dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), 0, false);
						}else if(offlineBean.getState() == 2){
							OpenTargetActivityUtils.openReaderPdfActivity(act, offlineBean.getFileId(), 
									offlineBean.getTitle(), offlineBean.getPath(), offlineBean.getThumbnailURL());
						}
					}
				}
				
			}

			@Override
			public void clickTw(View v) {
				
			}
		};
		l = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both description views toggle the description, and both the comment row and the
				// "more comments" text open the comment screen for the loaded book.
				int id = v.getId();
				if(id == R.id.title_left_iv){
					goBack();
				}else if(id == R.id.at_detail_store_iv){
					addOrDeleteFavorite();
				}else if(id == R.id.at_detail_share_iv){
					share();
				}else if(id == R.id.fr_detail_jianjie_tv){
					showHiddeJIanjie();
				}else if(id == R.id.fr_detail_zhankai_tv){
					showHiddeJIanjie();
				}else if(id == R.id.fr_detail_comment_ll){
					if(subBean != null){
						showCommentFragment(subBean.bookId);
						showComment = true;
					}
				}else if(id == R.id.fr_detail_more_comment_tv){
					if(subBean != null){
						showCommentFragment(subBean.bookId);
						showComment = true;
					}
				}
			}
		};
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the layout params of its root element are
		// not applied.
		rootView = inflater.inflate(R.layout.fragment_bookdetail, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The detail is reloaded when the login state has changed while the page was hidden, for
		// example after returning from the login screen. The stored state is updated only when the
		// reload runs.
		if(!hidden && isLoginLastStatus != ConstantUtil.needLogin(act) && subBean != null){
			loadDetailTask(subBean.bookId);
			isLoginLastStatus = ConstantUtil.needLogin(act);
		}
		// Progress callbacks are wanted only while the page is visible. The status is re-read on
		// showing, because downloads may have moved on in the meantime.
		if(!hidden){
			fManager.setIFileDownManager(iFileManager);
			checkDownloadStatus();
		}else {
			fManager.setIFileDownManager(null);
		}
		if(!hidden){
			handlerStoreState();
		}
	}
	
	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		// The arguments must be present and must carry "bookId"; otherwise
		// getArguments().getString throws here.
		bookId = getArguments().getString("bookId");
		dbDao = DBHanlderDao.getInstance(act);
		dataManager = LoadDataManager.getInstance(act);
		fManager = FileDownManager.getInstance();
		iFileManager = new MIFileDownManager();
		dialogUtil = new PublicDialogUtil(act);
		// Payment type 0 opens BuyActivity with purchase JSON of type "book" and month 0. Any
		// other type buys with the item's cardtype through buyForCard.
		popuwindowUtil = new BuyPopuwindowUtil(act){
			@Override
			protected void onPopuItemClick(PaymentBean item, int position) {
				super.onPopuItemClick(item, position);
				if (item.type == 0) {
					int month = 0;
					String type = "book";

					String JsonData = JsonHandler.getBuyJsonData(act, null,
								type, bookId, month);
					Intent intent = new Intent(act, BuyActivity.class);
					intent.putExtra("jsonData", JsonData);
					startActivityForResult(intent, REQUESTCODE);
				} else{
					buyForCard(item.cardtype);
				}
				
			}
		};
	}
	
	/**
	 * subBean is read on the background thread, so it holds whichever book is loaded when the task
	 * runs. Status 1 shows success and switches the layout to bought; any other status toasts the
	 * server error.
	 */
	private void buyForCard(final String cardId){
		AsyncTask<Void, Void, InfoEntryBean> buyTask = new AsyncTask<Void, Void, InfoEntryBean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}
			
			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				return dataManager.buyBookByCard(subBean.bookId, cardId);
			}
			
			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				if(!isCancelled()){
					if(result.status == 1){
						ToastUtil.show(act, R.string.buy_success);
						buyRl.hasBuyed(true);
					}else{
						ToastUtil.show(act, result.error);
					}
				}
			}
			
		};
		buyTask.execute();
	}

	
	@Override
	protected void initRootView() {
		super.initRootView();
		titleLeftIv = (ImageView) rootView.findViewById(R.id.title_left_iv);
		storeIv = (ImageView) findViewById(R.id.at_detail_store_iv);
		followIv = (ImageView) findViewById(R.id.at_detail_follow_iv);
		// This layout has no follow button and no "Tw" action, so both are hidden.
		followIv.setVisibility(View.GONE);
		shareIv = (ImageView) findViewById(R.id.at_detail_share_iv);
		scrollView = (ScrollView) findViewById(R.id.fr_detail_sv);
		topRl = findViewById(R.id.fr_detial_top_rl);
		magPicIv = (ImageView) findViewById(R.id.at_detail_piv_iv);
		magTitleTv = (TextView) findViewById(R.id.at_detail_title_tv);
		magIssueTv = (TextView) findViewById(R.id.at_detail_date_tv);
		buyRl = (DetailDownloadLayout) findViewById(R.id.at_detail_buynow_rl);
		buyRl.hasTw(false);
		zhouqiDateTv =(TextView)findViewById(R.id.fr_detail_zhouqi_tv);
		jianjieTv =(TextView) findViewById(R.id.fr_detail_jianjie_tv);
		zhankaiTv = (TextView) findViewById(R.id.fr_detail_zhankai_tv);
		moreCommentTv = (TextView) findViewById(R.id.fr_detail_more_comment_tv);
		commentLl = (LinearLayout) findViewById(R.id.fr_detail_comment_ll);
		commentTv = (TextView) findViewById(R.id.fr_detail_comment_tv);
		commentHeandIv = (ImageView) findViewById(R.id.fr_detail_comment_head_iv);
		commentUserTv = (TextView) findViewById(R.id.fr_detail_comment_user_tv);
		
		overbuyGv = (MyGridView) findViewById(R.id.at_detail_overbuy_gv);
		// Not focusable, so the grid inside the ScrollView does not take focus when the page is
		// drawn.
		overbuyGv.setFocusable(false);
		overbuyAdapter = new OverbuyAdapter(act);
		overbuyGv.setAdapter(overbuyAdapter);

		titleLeftIv.setOnClickListener(l);
		storeIv.setOnClickListener(l);
		shareIv.setOnClickListener(l);
		buyRl.setOnclick(myOnclick);
		moreCommentTv.setOnClickListener(l);
		commentLl.setOnClickListener(l);
	}

	
	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		// The order matters: the login baseline is recorded and the listener registered before the
		// first load, so onHiddenChanged and the download callbacks have something to compare
		// against.
		isLoginLastStatus = ConstantUtil.needLogin(act);
		fManager.setIFileDownManager(iFileManager);
		loadDetailTask(bookId);
	}
	private OnClickListener l;
	
	private void handlerData(BookSubBean subBean) {
		// handlerData also runs for recommended books, so the page scrolls back to the top each
		// time.
		scrollView.scrollTo(0, 0);
		this.subBean = subBean;
		BitmapLoadUtil.setBackgroundToBlur(topRl, subBean.thumbnail);
		BitmapLoadUtil.display(magPicIv,subBean.thumbnail );
		magTitleTv.setText(subBean.title);
		magIssueTv.setText(subBean.pubDate);
		
		handlerStoreState();
		//默认状态为已经购买
		buyRl.hasBuyed(true);
		
		// Needs this.subBean, which is assigned above, because checkDownloadStatus uses it to find
		// the download record.
		checkDownloadStatus();
		popuwindowUtil.setdata(subBean.pbs);

		jianjieTv.setSingleLine(false);
		jianjieTv.setText("简介："+subBean.bookDes);
		jianjieTv.setTag("hide");
		// More than three lines collapses the text to three and shows the expand label. For
		// example, 5 lines shows 3, and expanding restores all 5 through lineCount.
		lineCount = jianjieTv.getLineCount();
		if(lineCount > 3){
			jianjieTv.setLines(3);
			jianjieTv.setOnClickListener(l);
			zhankaiTv.setOnClickListener(l);
			zhankaiTv.setVisibility(View.VISIBLE);
			zhankaiTv.setText(R.string.zhankai);
		}else{
			zhankaiTv.setVisibility(View.GONE);
			jianjieTv.setOnClickListener(null);
			zhankaiTv.setOnClickListener(null);
		}
		zhouqiDateTv.setText("版权："+subBean.press_name);
		// Recommendations are loaded only after the detail has been drawn, using the new book's
		// id.
		loadRecommendTask(subBean.bookId);
	}

	private void handlerStoreState() {
		if(subBean != null){
			String userId = PreferencesUtil.getUserId(act);
			// The star is selected only when the user is logged in and a local favorite row exists
			// for this user and book.
			if(!ConstantUtil.needLogin(act) && dbDao.hasStore(userId, subBean.bookId, true)){
				storeIv.setSelected(true);
			}else{
				storeIv.setSelected(false);
			}
		}
	}
	
	private void checkDownloadStatus(){
		if(subBean != null){
			// Re-enables the download control, because a download-info request disables it. With
			// no record the control shows -1. Otherwise it shows the on-disk progress and the
			// stored state; for state 2 the read progress, labelled has_read, replaces that
			// progress.
			buyRl.setDownloadClickAble(true, false);
			dbDao = DBHanlderDao.getInstance(act);
			offlineBean = dbDao.getOffmagzineById(subBean.bookId);
			if(offlineBean == null){
				buyRl.setDownStatus(-1, false);
			}else{
				buyRl.setProgress("", getDownloadProgress(),false);
				int state = offlineBean.getState();
				buyRl.setDownStatus(state, false);
				if(offlineBean.getState() == 2){
					buyRl.setProgress(getString(R.string.has_read),offlineBean.getReadProgress(),  false);
				}
			}
		}
	}
	
	/**
	 * offlineBean must be non-null. The bytes already on disk at the stored path are compared with
	 * the expected file size to give the progress value.
	 */
	private int getDownloadProgress(){
		long curr = FileSizeUtil.getFileSizes(offlineBean.getPath());
		int progress = FileSizeUtil.getProgress(curr, offlineBean.getFileSize());
		return progress;
	}
	
	private void showHiddeJIanjie(){
		if(subBean != null){
			// The tag is set to "hide" in handlerData, so the subBean check ensures it exists
			// before it is compared. The tag flips between "hide" with 3 lines and "show" with
			// lineCount lines.
			if(jianjieTv.getTag().equals("hide")){
				jianjieTv.setLines(lineCount);
				jianjieTv.setTag("show");
				zhankaiTv.setText(R.string.shouqi);
			}else{
				jianjieTv.setLines(3);
				jianjieTv.setTag("hide");
				zhankaiTv.setText(R.string.zhankai);
			}
		}
	}
	
	private void showLoginDialog(){
		// Pressing OK hands control to the subclass's login screen.
		dialogUtil.showDialog(getString(R.string.please_login_sdk), new PublicDialogUtil.OkClick() {
			@Override
			public void okClick() {
				showLoginFragment();
			}
		});
	}
	private void share() {
		if(subBean != null){
			String title = "读览机构版分享";
			String imageurl = subBean.thumbnail;
			// The cached local image is shared, looked up from the thumbnail URL; the link comes
			// from the book id, and the dialog's choose callback does nothing.
			String imagePath = BitmapLoadUtil.getBitmapLocalPath(getActivity(), imageurl);
			String weburl = ShareUtil.getBookShareUrl(act, subBean.bookId);
			String content = "我现在正使用“读览机构版”看图书:"+subBean.title;
			
			new ShareChooseDialog(act){

				@Override
				public void choose(int index, String eventTag) {
					
				}
			}.showShareChooseDialog(weburl, imagePath, title, content, false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this fragment's request code together with result 10001 counts as a completed
		// purchase.
		if(requestCode == REQUESTCODE && resultCode ==10001){
			buyRl.hasBuyed(true);
		}
	}
	
	public abstract void goBack();
	public abstract void showCommentFragment(String bookId);
	public abstract void showLoginFragment();

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Every tracked task is cancelled and the listener removed, so no callback touches views
		// after they are gone.
		cancelDetailTask();
		cancelRecommendTask();
		cancelOfflineTask();
		cancelFavTask();
		hidePopuwindowUtil();
		fManager.setIFileDownManager(null);
	}
	
	private void hidePopuwindowUtil(){
		if(popuwindowUtil != null && popuwindowUtil.isShowing()){
			popuwindowUtil.hidePopuWindow();
		}
	}
	
	private void cancelDetailTask() {
		if(loadBookzineBeanTask != null){
			loadBookzineBeanTask.cancel(true);
		}
		loadBookzineBeanTask = null;
	}

	/**
	 * The previous load is cancelled first, so only the latest book's result is drawn. Status 1
	 * draws the book, any other status toasts the error, and a null result just hides the
	 * progress.
	 */
	private void loadDetailTask(final String bookId) {
		cancelDetailTask();
		loadBookzineBeanTask = new AsyncTask<Void, Void, BookBean>(){

			@Override
			protected BookBean doInBackground(Void... params) {
				return dataManager.getBookBean(bookId);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}
			
			@Override
			protected void onPostExecute(BookBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				if(!isCancelled() && result != null){
					if(result.status ==1){
						handlerData(result.bsb);
					}else{
						ToastUtil.show(act, result.error);
					}
				}
			}
		};
		loadBookzineBeanTask.execute();
	}

	/**
	 * Each callback ignores keys other than the loaded book's id and posts its work to the
	 * handler. changeStatus ignores the given status and re-reads the record from the database.
	 */
	private class MIFileDownManager implements FileDownManager.IFileDownManager{

		@Override
		public void changeStatus(String key, final int status) {
			if(subBean != null && subBean.bookId.equals(key)){
				handler.post(new Runnable() {
					@Override
					public void run() {
						checkDownloadStatus();
					}});
			}
		}

		@Override
		public void getProgress(String key, final int progress, String tsize) {
			if(subBean != null && subBean.bookId.equals(key)){
				handler.post(new Runnable() {
					@Override
					public void run() {
						buyRl.setProgress("",progress, false);
					}});
			}
		}

		@Override
		public void loadError(String key, String tsize) {
			// Only the in-memory record and the view go to 0 here; the database row is left as it
			// is.
			if(subBean != null && subBean.bookId.equals(key)){
				handler.post(new Runnable() {
					@Override
					public void run() {
						offlineBean.setState(0);
						buyRl.setDownStatus(0, false);
					}});
				
			}
		}
	}
	
	private void cancelFavTask(){
		if(addOrDeleteFavoriteTask != null){
			addOrDeleteFavoriteTask.cancel(true);
		}
	}
	
	/**
	 * Checks only whether a user id is stored, unlike the ConstantUtil.needLogin checks used
	 * elsewhere.
	 */
	private boolean hasNotLogin(){
		return TextUtils.isEmpty(PreferencesUtil.getUserId(act));
	}
	
	private void addOrDeleteFavorite() {
		if(subBean != null){
			// The current star state picks the action: a selected star means remove (2), otherwise
			// add (1).
			boolean selected = storeIv.isSelected();
			if(selected){
				handle = 2;
			}else{
				handle = 1;
			}
			if(hasNotLogin()){
				showLoginDialog();
				return;
			}else{
				cancelFavTask();
				addOrDeleteFavoriteTask = new AsyncTask<Void, Void, InfoEntryBean>(){

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The star cannot be clicked while the task runs; either onPostExecute or
						// onCancelled makes it clickable again.
						storeIv.setClickable(false);
						showLoadProgress();
					}
					
					@Override
					protected void onCancelled() {
						super.onCancelled();
						hideLoadProgress();
						storeIv.setClickable(true);
					}
					
					@Override
					protected InfoEntryBean doInBackground(Void... params) {
						// Adding or removing touches only the local database, and the result is
						// always built with status 1, so the error branch below is never taken for
						// this task.
						String userId = PreferencesUtil.getUserId(act);
						if(handle == 1){//收藏
							InfoEntrySubBean sb = new InfoEntrySubBean();
							sb.thumbnail_small = subBean.thumbnail_small;
							sb.title = subBean.title;
							sb.issueType = "book";
							sb.pubDate = subBean.pubDate;
							sb.bookId = subBean.bookId;
							dbDao.addLocalStore(userId, sb);
						}else{//取消收藏
							dbDao.cancelStore(userId, subBean.bookId, true);
						}
						InfoEntryBean bean = new InfoEntryBean();
						bean.status = 1;
						return bean;
					}
					
					@Override
					protected void onPostExecute(InfoEntryBean result) {
						super.onPostExecute(result);
						storeIv.setClickable(true);
						hideLoadProgress();
						if(!isCancelled() && result != null){
							if(result.status == 1){
								if(handle == 1){//收藏
									storeIv.setSelected(true);
									ToastUtil.show(act, R.string.store_success);
								}else{//取消收藏
									storeIv.setSelected(false);
									ToastUtil.show(act, R.string.cancel_store_success);
								}
								// 刷新我的收藏
								act.sendBroadcast(new Intent("store_action"));
							}else{//全部出错啦
								ToastUtil.show(act, result.error);
							}
						}
					}
				};
				addOrDeleteFavoriteTask.execute();
			}
		}
	}
	private void cancelRecommendTask() {
		if(loadRecommendTask != null){
			loadRecommendTask.cancel(true);
		}
		loadRecommendTask = null;
	}
	/**
	 * Failures stay silent; only status 1 replaces the grid's data.
	 */
	private void loadRecommendTask(final String bookId) {
		cancelRecommendTask();
		loadRecommendTask = new AsyncTask<Void, Void, InfoEntryBean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			
			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				return dataManager.getReCommendBook(bookId);
			}
			
			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				if(!isCancelled() && result != null){
					if(result.status ==1){
						overbuyAdapter.setData(result.ibLists);
					}
				}
			}
		};
		loadRecommendTask.execute();
	}
	
	public void cancelOfflineTask() {
		if(loadOfflineMagBeanTask != null){
			loadOfflineMagBeanTask.cancel(true);
		}
		loadOfflineMagBeanTask = null;
	}
	
	/**
	 * Nothing is requested when the book is already in the local download list or the device id is
	 * null; each case shows a toast instead.
	 */
	private void loadOfflineBeanTask(final BookSubBean msbean){
		boolean isok = dbDao.findOfflineMagSubBeanById(msbean.bookId);
		if(isok){
			ToastUtil.show(act, "已在下载列表...");
		}
		else if(CommonBaseUtil.getUdid(act) == null){
			ToastUtil.show(act, "无法获取到机器识别码...");
		}else{
			cancelOfflineTask();
			loadOfflineMagBeanTask = new AsyncTask<Void, Void, OfflineMagBean>(){
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadProgress();
					buyRl.setDownloadClickAble(false, false);
				}
				@Override
				protected void onCancelled() {
					super.onCancelled();
					buyRl.setDownloadClickAble(true, false);
				}
				@Override
				protected OfflineMagBean doInBackground(Void... params) {
					return dataManager.getBookOfflineMagBean(msbean.bookId);
				}
				@Override
				protected void onPostExecute(OfflineMagBean result) {
					super.onPostExecute(result);
					hideLoadProgress();
					buyRl.setDownloadClickAble(true, false);
					if(result != null){
						if(result.status == 1){
							OfflineMagSubBean osb = result.omsbean;
							// The record is filled from the loaded book: creation time in
							// milliseconds as a string, fileId set to bookId, a path from
							// ConstantUtil, fileType 2 and a state from getDownState. It is saved
							// before the task is added, so checkDownloadStatus can find it.
							osb.setCreateDate(System.currentTimeMillis()+"");
							Log.i("date", "date = "+ osb.getCreateDate());
							osb.setFileId(msbean.bookId);
							osb.setThumbnailURL(msbean.thumbnail);
							osb.setTitle(msbean.title);
							osb.setIssue(msbean.pubDate);
							String path = ConstantUtil.getBookFileNamePath(msbean.bookId);
							osb.setPath(path);
							osb.setFileType(2);
							osb.setState(getDownState());
							offlineBean = osb;
							dbDao.saveOfflineMagSubBean(osb);
							Log.e("mg", "osb.fileLength: "+osb.getFileSize());
							// The task is keyed by bookId, which is the key MIFileDownManager
							// matches against.
							FileDownLoad task = new FileDownLoad(act, msbean.bookId, osb.getUrl(), path, true,30);
							fManager.addTask(task);
							ToastUtil.show(act, "已添加下载...");
							buyRl.setDownloadClickAble(true, false);
							buyRl.setDownStatus(osb.getState(), false);
							buyRl.setProgress("", 0, false);
						}else{
							ToastUtil.show(act, result.error);
						}
					}
				}
			};
			loadOfflineMagBeanTask.execute();
		}
	}
	
	
	/**
	 * Returns 1 when fManager.getStartDown() is true and 3 otherwise; both new and resumed
	 * downloads take their state from here.
	 */
	private int getDownState(){
		int state;
		if(fManager.getStartDown()){
			state = 1;
		}else{
			state = 3;
		}
		return state;
	}
	
	private DetailDownloadLayout.Onclick myOnclick;
	
	/**
	 * Recycles rows through HolderView. Tapping a row reloads this fragment with that book instead
	 * of opening a new screen.
	 */
	private class OverbuyAdapter extends RootAdapter<InfoEntrySubBean>{

		public OverbuyAdapter(Context context) {
			super(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if(convertView == null){
				holderView = new HolderView();
				// Uses the fragment's inflater field, not one taken from the parent's context.
				convertView = BookDetailFragement.this.inflater.inflate(R.layout.item_detail_overbuy, null);
				holderView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
				holderView.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView) convertView.getTag();
			}
			final InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
			BitmapLoadUtil.display(holderView.picIv, item.thumbnail_small);
			holderView.titleTv.setSingleLine(false);
			holderView.titleTv.setMaxLines(2);
			holderView.titleTv.setText(item.title);
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDetailTask(item.bookId);
				}
			});
			return convertView;
		}
		
		class HolderView{
			ImageView picIv;
			TextView titleTv;
		}
	}

}
