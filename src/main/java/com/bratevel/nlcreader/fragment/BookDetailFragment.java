/*
 * Shows one book's detail page with two tabs: the book summary and its list of audio chapters.
 * onCreate starts two background requests, one for book details and one for the chapter list, and
 * hooks the shared FileDownManager's progress callbacks to the list adapter. The detail response
 * sets the `requested` flag and the `detailBean` and `tsId` fields, which the like, star and play
 * actions need. The list response fills the adapter, `playUrl` and `mAudioList`, which playback
 * and batch download read. Rows and buttons start playback through AudioPlaybackService and
 * HomeActivity, write listening history, and start downloads that are recorded in DBHandlerDao.
 */
package com.bratevel.nlcreader.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.HomeActivity;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.base.CommonAsyncTask;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.AudioSubBean;
import com.bratevel.nlcreader.bean.BookDetailSubBean;
import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.bean.HistoryBean;
import com.bratevel.nlcreader.bean.ResultBean;
import com.bratevel.nlcreader.bean.URLBean;
import com.bratevel.nlcreader.constant.ConfigManager;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownLoad;
import com.bratevel.nlcreader.download.FileDownManager;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.bratevel.nlcreader.service.AudioPlaybackService;
import com.bratevel.nlcreader.utils.CommonBaseUtil;
import com.bratevel.nlcreader.utils.FileSizeUtil;
import com.bratevel.nlcreader.utils.NotificationUtil;
import com.bratevel.share_library.ShareChooseDialog;
import com.cyrivia.nlcreader.api.ServerConfig;

import java.util.List;

/**
 * 图书详情,一级目录、二级目录
 * 
 */
public class BookDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, cast in onCreate; back, drawer and pop navigation go through it, so the host
	 * must implement IActivityControl.
	 */
	private IActivityControl callback;
	private ConfigManager config;
	private DBHandlerDao dbDao;
	private TextView titleTv;// 标题栏
	private ImageView backIv, infoIv;// 返回、详情按钮
	/**
	 * bookView and chapterView are the two tab bodies; onClick keeps exactly one of them visible.
	 */
	public RelativeLayout bookView, chapterView;
	public ProgressBar progressbar,progressbar2;
	private TextView tab1Tv,tab2Tv;//图书、目录
	private View indicator1,indicator2;
	private ImageView coverIv;// 书籍封面
	private TextView bookNameTv, playCount, likeCount, timeCount, authorTv,
			chapterTv, desTv, loveBtn, playBtn, starBtn, voicerTv,updateTimeTv,mTotalTv,mDownAllTv;// 书名,播放次数，喜爱次数，播放时长，作者,共多少章，图书描述,最后更新时间
	private ListView mAudioListView;// 二级目录列表
	private TextView mEmptyTv;//数据为空提示
	private AudioAdapter audioAdapter;// 适配器

	/**
	 * Each request task is kept in a field so that its cancel helper can stop an earlier run
	 * before a new one starts.
	 */
	private CommonAsyncTask<BookDetailSubBean> detailTask;// 一级目录请求
	private CommonAsyncTask<AudioSubBean> audioListTask;// 二级目录请求
	private CommonAsyncTask<ResultBean> actionTask;// 点赞、收藏
	private CommonAsyncTask<ResultBean> cancelStarTask;// 取消点赞、取消收藏
	/**
	 * Null until the detail request succeeds; playback, history and sharing read its title, cover
	 * and id.
	 */
	private BookDetailSubBean detailBean;// 一级目录信息
	/**
	 * Stream URL of the first chapter in the list response. The header play button plays this URL.
	 */
	private String playUrl;// 音频播放地址
	private String playId;//音频Id
	private String tsId;// 图书id
	private String picUrl;// 图书封面
	private ProgressDialog loadingDialog;
	private ProgressDialog pd;

	private FileDownManager downloadManager;
	/**
	 * True once the detail request returns status 1 with data. Until then the like, star and play
	 * buttons do nothing.
	 */
	private boolean requested = false;
	/**
	 * Set on any uncancelled list response, even a null or failed one, so the play button can tell
	 * "still loading" apart from "no file".
	 */
	private boolean audioRequested = false;
	// 下载回调中切换到主线程更新列表
	public Handler mHandler = new Handler();

	private String title;// 标题
	private int bookId;// 图书ID
	/**
	 * isAll turns true once a batch download is confirmed; from then on, per-item toasts in
	 * downAudio and getDownUrlTask are skipped.
	 */
	private boolean isStar = false, isLike = false,isAll = false;;// 是否已经被收藏
	/**
	 * Starts from the "isTrial" argument and is replaced by the detail response's is_recommend
	 * value. When true, non-logged-in users can play and download.
	 */
	private boolean isTrial=false;// 是否可以试听
	private HistoryBean historybean;
	/**
	 * The same list reference handed to the adapter; the download-all dialog loops over it.
	 */
	private List<AudioSubBean> mAudioList;

	interface IFragmentCallback {

		public void refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		config = new ConfigManager(getActivity());
		downloadManager = FileDownManager.getInstance();
		pd = new ProgressDialog(getActivity());
		pd.setMessage("请稍等");
		dbDao = DBHandlerDao.getInstance(getActivity());
		// The host activity must implement IActivityControl, otherwise this cast throws
		// ClassCastException.
		callback = (IActivityControl) getActivity();
		// The argument keys must match the ones written in newInstance.
		title = getArguments().getString("title");
		String id = getArguments().getString("bookId");
		isTrial = getArguments().getBoolean("isTrial");
		// When bookId is not a number, the fragment shows a toast and pops, but execution
		// continues, so both requests below still run with bookId 0.
		try {
			bookId = Integer.parseInt(id);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "找不到该图书", Toast.LENGTH_SHORT).show();
			callback.pop();
		}
		// Both requests start before onCreateView; their onPostExecute writes into views and the
		// adapter that onCreateView and onViewCreated create.
		loadDetailTask();// 请求一级目录
		// 请求二级目录
		loadAudioListTask();

		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage("正在请求下载，请稍候");
		loadingDialog.setCancelable(true);

		// The manager is a singleton, so this listener replaces whatever listener another screen
		// set. Download threads call it, and each update is reposted to mHandler before it touches
		// list views.
		downloadManager.setIFileDownManager(new FileDownManager.IFileDownManager() {

			@Override
			public void getProgress(final String key,final int progress,final String tsize) {
				Log.i("result", "getProgress() key = " + key + "------progress ="+ progress + "----size = " + tsize);
				// mHandler was created while the fragment was constructed, so it runs this
				// Runnable on that thread's looper, normally the UI thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						audioAdapter.setProgress(progress, key, tsize);
					}
				});
			}

			@Override
			public void changeStatus(final String key, final int status) {
				Log.i("result", "changeStatus()  key = " + key
						+ "-----status = " + status);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						audioAdapter.changeStatus(key, status);
					}
				});
			}

			@Override
			public void loadError(String key) {

			}
		});
	}


	@Override
	public void onDestroy() {
		// Only the two page-load tasks are cancelled here; their onPostExecute checks isCancelled
		// and skips the view updates.
		cancelDetailTask();
		cancelAudioListTask();
		super.onDestroy();
	}

	/**
	 * Book id travels as a String and is parsed to an int in onCreate; isTry becomes the initial
	 * isTrial value.
	 */
	public static BookDetailFragment newInstance(String id, String title,boolean isTry) {
		BookDetailFragment fragment = new BookDetailFragment();
		Bundle args = new Bundle();
		args.putString("bookId", id);
		args.putString("title", title);
		args.putBoolean("isTrial", isTry);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the root element are not applied; the
		// lint warning is suppressed above.
		View view = inflater.inflate(R.layout.fragment_book_detail, null);

		bookView = (RelativeLayout) view.findViewById(R.id.detail_book);
		chapterView = (RelativeLayout) view.findViewById(R.id.detail_chapter);
		tab1Tv=(TextView) view.findViewById(R.id.detail_tab1);
		tab2Tv=(TextView) view.findViewById(R.id.detail_tab2);
		indicator1 = view.findViewById(R.id.detail_tab_indicator1);
		indicator2 = view.findViewById(R.id.detail_tab_indicator2);
		
		backIv = (ImageView) view.findViewById(R.id.common_head_btn_left);
		infoIv = (ImageView) view.findViewById(R.id.common_head_btn_right);
		titleTv = (TextView) view.findViewById(R.id.common_head_title);
		coverIv = (ImageView) view.findViewById(R.id.detail_book_cover_iv);
		bookNameTv = (TextView) view.findViewById(R.id.detail_book_name_tv);
		playCount = (TextView) view.findViewById(R.id.detail_book_play_count);
		likeCount = (TextView) view.findViewById(R.id.detail_book_like_count);
		timeCount = (TextView) view.findViewById(R.id.detail_book_time_count);
		authorTv = (TextView) view.findViewById(R.id.detail_author_tv);
		chapterTv = (TextView) view.findViewById(R.id.detail_chapter_tv);
		desTv = (TextView) view.findViewById(R.id.detail_des_tv);
		loveBtn = (TextView) view.findViewById(R.id.detail_love_tv);
		playBtn = (TextView) view.findViewById(R.id.detail_play_tv);
		starBtn = (TextView) view.findViewById(R.id.detail_star_tv);
		voicerTv = (TextView) view.findViewById(R.id.detail_voicer_tv);
		updateTimeTv = (TextView) view.findViewById(R.id.detail_update_time);

		mAudioListView = (ListView) view
				.findViewById(R.id.detail_chapter_listview);
		mTotalTv = (TextView) view.findViewById(R.id.detail_total_chapter);
		progressbar = (ProgressBar) view.findViewById(R.id.detail_progressbar);
		progressbar2 = (ProgressBar) view
				.findViewById(R.id.detail_progressbar2);

		mDownAllTv = (TextView) view.findViewById(R.id.detail_down_all);
		mEmptyTv = (TextView) view.findViewById(R.id.detail_empty_tv);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Opens on the book tab: tab 1 is highlighted and bookView is shown, the same state as the
		// tab1Tv branch in onClick.
		tab1Tv.setTextColor(getResources().getColor(R.color.detail_tab_line_indicator));
		indicator1.setVisibility(View.VISIBLE);
		tab2Tv.setTextColor(getResources().getColor(R.color.book_item_tv));
		indicator2.setVisibility(View.GONE);
		infoIv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		tab1Tv.setOnClickListener(this);
		tab2Tv.setOnClickListener(this);
		loveBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		starBtn.setOnClickListener(this);
		mDownAllTv.setOnClickListener(this);

		// The adapter must exist before the list response arrives, because onPostExecute calls
		// audioAdapter.setData.
		titleTv.setText(title);
		audioAdapter = new AudioAdapter();
		mAudioListView.setAdapter(audioAdapter);
		// Both spinners stay visible until their request's onPostExecute hides them.
		progressbar.setVisibility(View.VISIBLE);
		progressbar2.setVisibility(View.VISIBLE);

		bookView.setVisibility(View.VISIBLE);
		chapterView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		// The branches are independent ifs, but only one can match, because v is a single view.
		if (v == backIv) {
			callback.pop();
		}

		if (v == infoIv) {
			callback.openDrawer();
		}
		if (v == tab1Tv) {
			indicator1.setVisibility(View.VISIBLE);
			indicator2.setVisibility(View.GONE);
			tab1Tv.setTextColor(getResources().getColor(R.color.detail_tab_line_indicator));
			tab2Tv.setTextColor(getResources().getColor(R.color.book_item_tv));
			bookView.setVisibility(View.VISIBLE);
			chapterView.setVisibility(View.GONE);
		}

		if (v == tab2Tv) {
			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.VISIBLE);
			tab1Tv.setTextColor(getResources().getColor(R.color.book_item_tv));
			tab2Tv.setTextColor(getResources().getColor(R.color.detail_tab_line_indicator));
			
			bookView.setVisibility(View.GONE);
			chapterView.setVisibility(View.VISIBLE);
		}

		if (v == loveBtn) {
			// Clicks before the detail response are ignored, because tsId, used as the resource
			// id, is still null.
			if (requested) {
				if (!config.isLogin(getActivity())) {
					Toast.makeText(getActivity(), R.string.please_login,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// isLike mirrors the server's like_status; a liked book sends a cancel request and
				// an unliked one sends a like count with type 1 and the book id.
				if (isLike) {
					loadCancelStarTask(1, tsId, "like");
				} else {
					currentAction = Action.like;
					loadActionTask(ConstantUtil.COUNT_LIKE, 1, tsId);// 点赞
				}
			}
		}

		if (v == starBtn) {
			if (requested) {
				if (!config.isLogin(getActivity())) {
					Toast.makeText(getActivity(), R.string.please_login,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (isStar) {
					loadCancelStarTask(1, tsId, "collect");
				} else {
					currentAction = Action.star;
					loadActionTask(ConstantUtil.COUNT_STAR, 1, tsId);// 收藏
				}
			}
		}

		if (v == playBtn) {
			if (requested) {
				// Playback is allowed when the user is logged in or the book is a trial book.
				if (!(config.isLogin(getActivity())||isTrial)) {
					Toast.makeText(getActivity(), R.string.please_login,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// With the Wi-Fi-only setting on, playback is refused unless CommonBaseUtil
				// reports a Wi-Fi connection.
				if (config.isWifiOnly()) {
					if (!CommonBaseUtil.isWifiConnected(getActivity())) {
						Toast.makeText(getActivity(), "当前网络环境不是wifi，将不播放",
								Toast.LENGTH_SHORT).show();
						return;
					}

				}
				// The checks run in order: chapter list loaded, then a usable first URL. A list
				// that came back empty leaves playUrl null and gives the "file does not exist"
				// toast.
				if (!audioRequested) {
					Toast.makeText(getActivity(), "正在请求播放列表，请稍候再试",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (playUrl == null || "".equals(playUrl)) {
					Toast.makeText(getActivity(), "播放文件不存在",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A play count is a "counted" request, so loadActionTask neither cancels it nor
				// stores it; setting currentAction after the call does not change how its response
				// is handled.
				loadActionTask(ConstantUtil.COUNT_PLAY, 1, tsId);// 一级目录播放次数+1
				currentAction = Action.play;
				Intent intent = new Intent();

				Bundle b = new Bundle();
				b.putString("url", playUrl);//要播放的链接
				b.putString("audioId", playId);//第一个音频Id
				intent.putExtras(b);
				intent.setClass(getActivity(), AudioPlaybackService.class);
				intent.setAction("com.bratevel.action.URL");
				getActivity().startService(intent);
				Log.i("audioPlayback", "url =" + playUrl);

				HomeActivity act = (HomeActivity) getActivity();
				
				// The service is started with the first chapter's URL, and the activity's player
				// gets the full adapter list and index 0, matching playId.
				act.getPlayService().setAudioList(audioAdapter.getDataSet());//-----放会话列表；
			
				
				
				act.mPlayer.setVisibility(View.VISIBLE);
				act.setBookInfo(detailBean.title_proper, detailBean.front_cover,detailBean.id);
				act.showPlayList(0);
				// Index 0 is valid here, because playUrl is set only when the list response had at
				// least one item.
				AudioSubBean asb = audioAdapter.getDataSet().get(0);
				HistoryBean historybean = new HistoryBean();
				historybean.book_id = detailBean.id;
				historybean.book_name = detailBean.title_proper;
				// Chapter label: part "0" or empty gives "第3章"; part "5" gives "第3章第5节". The same
				// rule appears in insertDownloadDB, getView and share.
				if ("0".equals(asb.part) || "".equals(asb.part)) {
					historybean.chapter = "第" + asb.chapter + "章";
				} else {
					historybean.chapter = "第" + asb.chapter + "章" + "第"+ asb.part + "节";
				}
				historybean.cover = detailBean.front_cover;
				historybean.last_time = System.currentTimeMillis();
				historybean.progress = 0;
				// Keeps one history row per book: an existing row gets the new chapter, progress 0
				// and the current time, and otherwise a new row is inserted.
				if(dbDao.isInHistoryTable(historybean.book_id)){
					dbDao.updateHistory(historybean.book_id, historybean.chapter, 0, System.currentTimeMillis());
				}else{
					dbDao.insertHistory(historybean);// 插入一条历史记录
				}
				// The notification shows the chapter label and the cover bitmap that AFinalUtil
				// returns for the cover URL.
				NotificationUtil.showNotification(getActivity(),
						historybean.chapter,AFinalUtil.getBitmap(getActivity(), historybean.cover));
			}
		}

		if (v == mDownAllTv) {// 下载全部
			showDownloadAllDialog(); 
		}
	}

	
	/**
	 * Nulling the field after cancel makes a second call do nothing.
	 */
	private void cancelDetailTask(){
		if(detailTask!=null){
			detailTask.cancel(true);
		}
		detailTask=null;
	}
	// 一级目录
	public void loadDetailTask() {
		// Any earlier detail request is stopped first, so only the newest response updates the
		// page.
		cancelDetailTask();
		detailTask = new CommonAsyncTask<BookDetailSubBean>() {

			@Override
			public String requestData(URLHandler urlHandler, String url) {
				return urlHandler.getResultByPost(url, JsonHandler
						.getPostBookDetailJSON(getActivity(), bookId));
			}

			@Override
			public BaseBean<BookDetailSubBean> handlerResult(
					ResultHandler handler, String result) {
				return handler.getBookDeatilBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<BookDetailSubBean> result) {
				super.onPostExecute(result);
				// Drops results from a task that was cancelled by a newer request or by onDestroy.
				if(isCancelled())return ;
				if (result == null) {
					progressbar.setVisibility(View.GONE);
				} else {
					// Only the first element of dataLs is used. A status other than 0 or 1 shows
					// no toast; it only hides the spinner.
					if (result.status == 1 && result.dataLs != null && !result.dataLs.isEmpty()) {
						requested = true;
					
						detailBean = result.dataLs.get(0);
						picUrl = detailBean.front_cover;
						AFinalUtil.display(coverIv, detailBean.front_cover);// 显示缩略图
						// The server's recommend flag decides whether the book can be played
						// without logging in, overriding the argument value.
						if("1".equals(detailBean.is_recommend)){
							isTrial=true;
						}else{
							isTrial=false;
						}
						bookNameTv.setText(detailBean.title_proper);
						playCount.setText(detailBean.play_num + "");
						likeCount.setText(detailBean.like_num + "");

						timeCount.setText(detailBean.time_length);
						authorTv.setText(getResources().getString(R.string.author)
								+ ":" + detailBean.author);
						voicerTv.setText(getResources().getString(R.string.voicer)
								+ ":" + detailBean.broadcast);
						chapterTv.setText("共" + detailBean.have_total + "章");
						// 二级目录
						mTotalTv.setText("共" + detailBean.have_total + "章");
						desTv.setText("\t\t" +detailBean.summary);
						updateTimeTv.setText("更新时间:"+detailBean.addtime);
						tsId = detailBean.id;

						// Both status fields compare against 1 and set the icon together with the
						// flag, so the button look and the next click's action stay in step.
						if (detailBean.like_status == 1) {// 否有被点赞
							loveBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_loved, 0, 0, 0);
							isLike = true;
						} else {
							loveBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_love, 0, 0, 0);
							isLike = false;
						}

						if (detailBean.collect_status == 1) {// 否有被收藏
							starBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_stared, 0, 0, 0);
							isStar = true;
						} else {
							starBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_star, 0, 0, 0);
							isStar = false;
						}
						// Stored in the field, while the play handlers build their own local
						// HistoryBean.
						historybean = new HistoryBean();
						historybean.book_id = detailBean.id;
						historybean.book_name = detailBean.title_proper;
						historybean.chapter = detailBean.diversity_total;
						historybean.cover = detailBean.front_cover;
						historybean.last_time = System.currentTimeMillis();
						historybean.progress = 0;
					} else if (result.status == 0) {
						Toast.makeText(getActivity(), result.error,
								Toast.LENGTH_SHORT).show();
					}
					progressbar.setVisibility(View.GONE);
				}
			}
		};
		detailTask.setCache(false);
		// Two arguments go to CommonAsyncTask: the POST endpoint and a path from ConstantUtil for
		// this book; caching is off, so each call hits the server.
		detailTask.execute(ServerConfig.host() + "/?m=Index&a=gettsdetail&g=Home",
				ConstantUtil.getBookDetailPath(bookId));// 一级目录请求
	}

	private void cancelAudioListTask(){
		if(audioListTask!=null){
			audioListTask.cancel(true);
		}
		audioListTask=null;
	}
	// 二级目录
	public void loadAudioListTask() {
		cancelAudioListTask();
		audioListTask = new CommonAsyncTask<AudioSubBean>() {

			@Override
			public String requestData(URLHandler urlHandler, String url) {
				// Asks for up to 500 items in one page, so a book with more chapters is cut at
				// 500.
				return urlHandler.getResultByPost(url, JsonHandler
						.getPostAudioJSON(getActivity(), bookId, 500, ""));// pageSize=500
			}

			@Override
			public BaseBean<AudioSubBean> handlerResult(ResultHandler handler,
					String result) {
				return handler.getAudioBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<AudioSubBean> result) {
				super.onPostExecute(result);
				if(isCancelled())return ;
				// Marked before the null check, so a failed request still lets the play button
				// move past its "still loading" toast.
				audioRequested = true;
				if (result == null) {
					progressbar2.setVisibility(View.GONE);
				} else {
					if (result.status == 1 && result.dataLs != null && !result.dataLs.isEmpty()) {
						// The first item's standard stream URL and id feed the header play button.
						playUrl = result.dataLs.get(0).standards_url1;
						playId = result.dataLs.get(0).id;
						audioAdapter.setData(result.dataLs);
						mAudioList = result.dataLs;
						
					} else {
						// A non-null result that is not a success shows the server's error text;
						// the list view itself stays empty.
						mEmptyTv.setVisibility(View.VISIBLE);
						mEmptyTv.setText(result.error);
						mAudioListView.setVisibility(View.VISIBLE);
					}
					progressbar2.setVisibility(View.GONE);
				}
			}
		};
		audioListTask.setCache(false);
		audioListTask.execute(ServerConfig.host() + "/?m=Index&a=getaudiolist&g=Home",
				ConstantUtil.getAudioListPath(bookId + ""));// 二级目录请求
	}

	public static enum Action {
		like, play, star, download
	}

	private Action currentAction;// 最近一次操作
	
	private void cancelActionTask(){
		if(actionTask!=null){
			actionTask.cancel(true);
		}
		actionTask=null;
	}
	// 点赞、收藏、播放(播放次数+1)、下载（下载次数+1）
	public void loadActionTask(final String opType, final int type,
			final String resId) {
		// At most one like or star request is kept. Starting a new one cancels the previous one.
		// Play and download counts are all sent.
		final boolean counted = ConstantUtil.COUNT_PLAY.equals(opType)
				|| ConstantUtil.COUNT_DOWNLOAD.equals(opType);
		if (!counted) {
			cancelActionTask();
		}
		// Each call builds a new task. Only like and star tasks are kept in actionTask; play and
		// download tasks run on without a field holding them.
		CommonAsyncTask<ResultBean> task = new CommonAsyncTask<ResultBean>() {

			@Override
			public String requestData(URLHandler urlHandler, String url) {
				// resId is parsed on the background thread; a null or non-numeric id makes
				// Integer.valueOf throw inside requestData.
				int rId = Integer.valueOf(resId);
				Log.i("json", url + "\n"
						+ JsonHandler.getPostCountJSON(getActivity(), opType, type, rId));
				return urlHandler.getResultByPost(url, JsonHandler
						.getPostCountJSON(getActivity(), opType, type, rId));
			}

			@Override
			public BaseBean<ResultBean> handlerResult(ResultHandler handler,
					String result) {
				return handler.getResultBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<ResultBean> result) {
				super.onPostExecute(result);
				if(isCancelled())return ;
				if (result != null) {
					if (result.status == 1) {
						// For like and star, currentAction is read when the response arrives, so
						// it reflects whichever action was set most recently.
						switch (counted ? Action.play : currentAction) {
						case like:
							loveBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_loved, 0, 0, 0);
							isLike = true;
							break;
						case star:
							starBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_stared, 0, 0, 0);
							isStar = true;
							break;
						case play:

							break;
						case download:

							break;
						}
					} else {
						Toast.makeText(getActivity(), result.error,
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		};
		// Storing only like and star tasks means a later like or star cancels the earlier one but
		// never a play or download count.
		if (!counted) {
			actionTask = task;
		}
		task.execute(ServerConfig.host() + "/?m=Index&a=adduserrecord&g=Home", "");
	}

	private void cancelStarTask(){
		if(cancelStarTask!=null){
			cancelStarTask.cancel(true);
		}
		cancelStarTask=null;
	}
	// 取消点赞、取消收藏，ctype 为 like 或 collect
	public void loadCancelStarTask(final int type, final String resId,
			final String ctype) {
		// Only the latest cancel request is kept; an earlier like or collect cancel is stopped.
		cancelStarTask();
		cancelStarTask = new CommonAsyncTask<ResultBean>() {

			@Override
			public String requestData(URLHandler urlHandler, String url) {
				int rId = Integer.valueOf(resId);
				return urlHandler.getResultByPost(url, JsonHandler
						.getPostCancelStarJSON(getActivity(), type, rId, ctype));
			}

			@Override
			public BaseBean<ResultBean> handlerResult(ResultHandler handler,
					String result) {
				return handler.getResultBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<ResultBean> result) {
				super.onPostExecute(result);
				if(isCancelled())return ;
				if (result != null) {
					if (result.status == 1) {
						// ctype picks which button resets; any value other than "like" or
						// "collect" leaves both unchanged.
						if (ctype.equals("collect")) {
							starBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_star, 0, 0, 0);
							isStar = false;
						}
						if (ctype.equals("like")) {
							loveBtn.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.btn_love, 0, 0, 0);
							isLike = false;
						}
					} else {
						Toast.makeText(getActivity(), result.error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		cancelStarTask.execute(ServerConfig.host() + "/?m=Index&a=cancelusercollect&g=Home",
				"");
	}

	private void refreshStatus() {
	}

	/**
	 * Asks the server for a download URL when the chapter data lacks one, then starts the download
	 * and records it like downAudio does.
	 */
	public void getDownUrlTask(final AudioSubBean asb, final int type) {
		// type 1是普通音质，2是高品质
		CommonAsyncTask<URLBean> downUrlTask = new CommonAsyncTask<URLBean>() {

			@Override
			public String requestData(URLHandler urlHandler, String url) {
				return urlHandler.getResultByPost(url,
						JsonHandler.getDownUrlJSON(getActivity(), asb.id, type));
			}

			@Override
			public BaseBean<URLBean> handlerResult(ResultHandler handler,
					String result) {
				return handler.getDownURl(result);
			}

			@Override
			protected void onPostExecute(BaseBean<URLBean> result) {
				super.onPostExecute(result);
				if(isCancelled())return ;
				// Closes the loading dialog that the row's download button opened; a second cancel
				// on a closed dialog has no effect.
				loadingDialog.cancel();
				if (result != null) {
					if (result.status == 1) {
						URLBean urlBean = result.data;
						// The file goes to the high-quality path when type is 2 and to the
						// standard path otherwise, matching the path insertDownloadDB stores.
						FileDownLoad downThread = new FileDownLoad(asb.id,
								urlBean.xfile_url,
								type == 2 ? ConstantUtil.getHighAudioFilePath(asb.l_id, asb.id) : ConstantUtil.getAudioFilePath(asb.l_id,
										asb.id), true, 20);
						downloadManager.addTask(downThread);
						// During a batch download (isAll), the per-item "start download" toast is
						// skipped.
						if(!isAll){
							Toast.makeText(getActivity(), "开始下载 ",Toast.LENGTH_SHORT).show();
						}
						insertDownloadDB(asb, urlBean.xfile_size,
								urlBean.xfile_url, type);
						Log.i("download", "downloadUrl = " + urlBean.xfile_url);
					} else {
						Toast.makeText(getActivity(), result.error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		downUrlTask.setCache(false);
		// This call reads result.data, a single URLBean, instead of the dataLs list used by the
		// other requests.
		downUrlTask.setType(CommonAsyncTask.Type.OBJ);
		downUrlTask.execute(ServerConfig.host() + "/?m=Index&a=getaudiodown&g=Home",
				"");

	}

	/**
	 * Writes a download record for one chapter, so the list and other screens can find its path,
	 * size and status.
	 */
	private void insertDownloadDB(AudioSubBean asb, String fileSize,
			String url, int type) {
		DownloadBean downBean = new DownloadBean();
		downBean.audioId = asb.id;
		downBean.bookId = asb.l_id;
		downBean.bookName = title;
		downBean.bookPic = picUrl;
		if ("0".equals(asb.part) || "".equals(asb.part)) {
			downBean.chapter = "第" + asb.chapter + "章";
		} else {
			downBean.chapter = "第" + asb.chapter + "章" + "第" + asb.part + "节";
		}
		downBean.createTime = System.currentTimeMillis();

		downBean.fileSize = fileSize;// 音频大小
		downBean.playProgress = 0;// 播放进度
		downBean.status = 0;// 下载状态
		downBean.totalTime = asb.time_length;
		downBean.url = url;// 音频 链接
		downBean.isInDownload = 0;
		downBean.chapterNum = getChapterNum(asb.l_id, asb.chapter, asb.part);
		downBean.listPath = ConstantUtil.getAudioListPath(asb.l_id);
		// Only types 1 and 2 set a path; any other value leaves downBean.path unset.
		switch (type) {
		case 1:// 普通音质
			downBean.path = ConstantUtil.getAudioFilePath(asb.l_id, asb.id);
			break;
		case 2:// 高品质
			downBean.path = ConstantUtil.getHighAudioFilePath(asb.l_id, asb.id);
			break;
		}
		// An existing record for the same audio id is left as it is. A new record gets status 1,
		// meaning downloading, right after insert.
		if (!dbDao.isInAudioTable(downBean.audioId)) {
			dbDao.insertAudio(downBean);// 插入数据库
			dbDao.updateAudioStatusById(downBean.audioId, 1);// 开始下载
		}
	}

	/**
	 * @param id
	 * @param chapter
	 * @param part
	 * @return 拼接ID
	 */
	private int getChapterNum(String id, String chapter, String part) {
		// Appends the part, zero-padded to three digits, to the chapter, and puts the book id in
		// front. Book "12", chapter "3", part "5" gives "3005" and then 123005; part "0" gives
		// 123000; part "15" gives 123015.
		String s;
		if ("0".equals(part) || TextUtils.isEmpty(part)) {
			s = chapter + "000";
		} else {
			if (part.length() == 1) {
				s = chapter + "00" + part;
			} else if (part.length() == 2) {
				s = chapter + "0" + part;
			} else {
				s = chapter + part;
			}
		}
		int num = 0;
		try {
			// When the joined digits are not a number or exceed the int range, parsing fails and 0
			// is returned.
			num = Integer.parseInt(id + s);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return num;
	}

	/**
	 * 下载
	 * 
	 * @param asb
	 */
	private void downAudio(AudioSubBean asb) {
		// A chapter already in the audio table is not downloaded again; the loading dialog is
		// closed at once, since no request follows.
		if (dbDao.isInAudioTable(asb.id)) {
			if(!isAll){
				Toast.makeText(getActivity(), "已经在下载列表", Toast.LENGTH_SHORT).show();	
			}
			loadingDialog.cancel();
		} else {
			// Sends the download count with type 2 and the audio id, whichever quality branch
			// follows.
			currentAction = Action.download;
			loadActionTask(ConstantUtil.COUNT_DOWNLOAD, 2, asb.id);// 下载
			// The quality setting picks between the high-quality and standard file. When the
			// chapter has no direct URL for that quality, the URL is fetched with getDownUrlTask
			// and the download starts in its callback.
			if (config.getAudioQuality()) {// 高品质
				if (TextUtils.isEmpty(asb.highquality_url2)) {
					getDownUrlTask(asb, 2);
				} else {
					Log.i("test", "downAudio()  id = " + asb.id);
					FileDownLoad downThread = new FileDownLoad(asb.id,
							asb.highquality_url2,
							ConstantUtil.getHighAudioFilePath(asb.l_id,
									asb.id), true, 20);
					downloadManager.addTask(downThread);
					insertDownloadDB(asb, asb.high_xfile_size,
							asb.highquality_url2, 2);
				}
			} else {
				if (TextUtils.isEmpty(asb.standards_url2)) {
					getDownUrlTask(asb, 1);
				} else {
					FileDownLoad downThread = new FileDownLoad(asb.id,
							asb.standards_url2,
							ConstantUtil.getAudioFilePath(asb.l_id, asb.id),
							true, 20);
					downloadManager.addTask(downThread);
					insertDownloadDB(asb, asb.xfile_size, asb.standards_url2, 1);
				}
			}

		}
		pd.cancel();
	}

	class AudioAdapter extends AbstractAdapter<AudioSubBean> {

		/**
		 * Maps a list position to whether that chapter already has a download record for this
		 * book, and where that file is.
		 */
		SparseArray<BindData> map;
		/**
		 * Download records for this book, read once in each setData call.
		 */
		List<DownloadBean> resultList;

		@Override
		public void setData(List<AudioSubBean> data) {
			// Replaces the list and rebuilds the position map each time, so map keys always run
			// from 0 to data.size()-1, matching getView positions.
			dataSetReference = data;
			resultList = dbDao.getAudioListByBookId(bookId + "");

			if (map == null) {
				map = new SparseArray<BindData>();
			} else {
				map.clear();
			}
			// For each chapter, scans all download records for this book and marks a match by
			// audio id; duplicate records just overwrite the same entry.
			for (int i = 0; i < data.size(); i++) {
				AudioSubBean asb = data.get(i);
				BindData bd = new BindData();
				bd.flag = false;
				map.put(i, bd);
				for (DownloadBean down : resultList) {
					if (down.audioId.equals(asb.id)) {
						bd.flag = true;
						bd.path = down.path;
						bd.audioId = down.audioId;
						map.put(i, bd);
					}
				}

			}
			notifyDataSetChanged();
		}

		/**
		 * 获取view
		 * 
		 * @param position
		 *            下标
		 * @return View
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Standard row recycling: the view holder is stored as the row's tag and reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.audio_list_item, null);
				holder.mDowloadIv = (ImageView) convertView
						.findViewById(R.id.audio_item_download);
				holder.mShareIv = (ImageView) convertView
						.findViewById(R.id.audio_item_share);

				holder.mNameTv = (TextView) convertView
						.findViewById(R.id.audio_item_name);
				holder.mPlayCountTv = (TextView) convertView
						.findViewById(R.id.audio_item_play_count);
				holder.mSizeTv = (TextView) convertView
						.findViewById(R.id.audio_item_size);
				holder.mTimelengthTv = (TextView) convertView
						.findViewById(R.id.audio_item_time_length);
				holder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.audio_item_progressbar);

				convertView.setTag(holder);
			} else {
				// The old tags are cleared first, so a recycled row never answers findViewWithTag
				// for a chapter it no longer shows.
				holder = (ViewHolder) convertView.getTag();
				holder.mProgressBar.setTag(null);
				holder.mDowloadIv.setTag(null);
			}
			final AudioSubBean bean = (AudioSubBean) getItem(position);

			// The "pb" and "iv" tag prefixes plus the chapter id are the keys that setProgress and
			// changeStatus use to find this row's views.
			holder.mProgressBar.setTag("pb" + bean.id);
			holder.mDowloadIv.setTag("iv" + bean.id);

			if ("0".equals(bean.part) || "".equals(bean.part)) {

				holder.mNameTv.setText("第" + bean.chapter + "章    "
						+ bean.chapter_title);
			} else {
				holder.mNameTv.setText("第" + bean.chapter + "章"+ "第" + bean.part + "节    " + bean.chapter_title);
			}
			holder.mTimelengthTv.setText(bean.time_length);
			
			// The size text follows the quality setting: high_xfile_size or file_size. A missing
			// or non-numeric size hides the text instead of failing.
			try {
				holder.mSizeTv.setVisibility(View.VISIBLE);
				long size;
				if(config.getAudioQuality()){
					size=Long.parseLong(bean.high_xfile_size);
				}else{
					size=Long.parseLong(bean.file_size);
				}
				String sizeStr=FileSizeUtil.transitionSize(size);
				holder.mSizeTv.setText(sizeStr+"Mb");
			} catch (Exception e) {
				holder.mSizeTv.setVisibility(View.INVISIBLE);
			}
			holder.mPlayCountTv.setText(bean.play_num + "");

			// Chapters found in setData are treated as downloaded; other rows read their current
			// status from the database on each bind.
			if (map.get(position).flag) {// 已经下载
				holder.mDowloadIv.setVisibility(View.INVISIBLE);
				holder.mProgressBar.setVisibility(View.GONE);

			} else {
				// Status 2 means finished, 1 means downloading (stop icon and progress bar), and
				// anything else means stopped (download icon).
				DownloadBean download = dbDao.getAudioById(bean.id);
				if (download != null) {
					if (download.status == 2) {// 完成下载
						holder.mDowloadIv.setVisibility(View.INVISIBLE);
						holder.mProgressBar.setVisibility(View.GONE);
					} else if (download.status == 1) {
						holder.mDowloadIv.setVisibility(View.VISIBLE);
						holder.mDowloadIv
								.setImageResource(R.drawable.ic_download_round_stop);
						holder.mProgressBar.setVisibility(View.VISIBLE);
					} else {// 未下载
						holder.mDowloadIv.setVisibility(View.VISIBLE);
						holder.mDowloadIv
								.setImageResource(R.drawable.ic_download_round);
						holder.mProgressBar.setVisibility(View.GONE);
					}
					// Progress comes from the file's current size on disk against the stored
					// total, so rows that scrolled back into view show real progress.
					long fileSizes = FileSizeUtil.getFileSizes(download.path);
					holder.mProgressBar.setProgress(getProgress(fileSizes,download.fileSize));

				} else {// 没有下载过
					holder.mDowloadIv.setVisibility(View.VISIBLE);
					holder.mDowloadIv
							.setImageResource(R.drawable.ic_download_round);
					holder.mProgressBar.setVisibility(View.GONE);
				}
			}
			final ViewHolder holder1 = holder;
			holder.mDowloadIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Downloads need a login unless the book is a trial book.
					if (!(config.isLogin(getActivity())||isTrial)) {
						Toast.makeText(getActivity(), R.string.please_login,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// The dialog opens and closes in this same handler unless downAudio starts a
					// URL request, whose callback closes it again.
					loadingDialog.show();
					// For a known record the button toggles: status 0 resumes (subject to
					// Wi-Fi-only), and status 1 stops. The database and the manager change
					// together so they agree.
					if (dbDao.isInAudioTable(bean.id)) {
						DownloadBean download = dbDao
								.getAudioById(bean.id);
						if (download.status == 0) {
							if (config.isWifiOnly()
									&& !CommonBaseUtil.isWifiConnected(getActivity())) {
								Toast.makeText(getActivity(), "当前网络环境不是wifi，将不下载",
										Toast.LENGTH_SHORT).show();
							} else {
								download.status = 1;// 准备启动状态
								dbDao.updateAudioStatusById(download.audioId, 1);// 开始下载
								downloadManager.startTask(download.audioId);// 同步状态，开始下载
								holder1.mProgressBar.setVisibility(View.VISIBLE);
								holder1.mDowloadIv
										.setImageResource(R.drawable.ic_download_round_stop);
							}
						} else if (download.status == 1) {
							download.status = 0;
							dbDao.updateAudioStatusById(download.audioId, 0);// 停止下载
							downloadManager.cancelTask(download.audioId);// 同步状态
							holder1.mDowloadIv
									.setImageResource(R.drawable.ic_download_round);
							holder1.mProgressBar.setVisibility(View.GONE);
						}

					} else if (config.isWifiOnly()
							&& !CommonBaseUtil.isWifiConnected(getActivity())) {
						Toast.makeText(getActivity(), "当前网络环境不是wifi，将不下载",
								Toast.LENGTH_SHORT).show();
					} else {
						// A chapter not yet in the audio table starts a new download.
						downAudio(bean);
					}
					// Closes the dialog opened at the start of this handler.
					loadingDialog.cancel();
				}

			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!(config.isLogin(getActivity())||isTrial)) {
						Toast.makeText(getActivity(), R.string.please_login,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// Row playback needs the book details for history and player info, so it waits
					// for the detail response.
					if (detailBean == null) {
						Toast.makeText(getActivity(), "正在请求图书信息，请稍候再试",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Two play counts go out: type 1 with the book id and type 2 with this
					// chapter's id.
					loadActionTask(ConstantUtil.COUNT_PLAY, 1, tsId);
					loadActionTask(ConstantUtil.COUNT_PLAY, 2, bean.id);

					currentAction = Action.play;
					// A chapter marked as downloaded plays from its local path with the LOCAL
					// action; others stream with the URL action, using the high-quality URL only
					// when that setting is on and the URL is present.
					if (map.get(position).flag) {// 播放本地文件
						Intent intent = new Intent();
						intent.putExtra("filepath", map.get(position).path);
						intent.putExtra("audioId", map.get(position).audioId);
						intent.setClass(getActivity(),
								AudioPlaybackService.class);
						intent.setAction("com.bratevel.action.LOCAL");
						getActivity().startService(intent);
					} else {// 播放网络资源
						Intent intent = new Intent();
						if (config.getAudioQuality()
								&& !TextUtils.isEmpty(bean.highquality_url1)) {// 高品质
							intent.putExtra("url", bean.highquality_url1);
						} else {
							intent.putExtra("url", bean.standards_url1);
						}
						intent.putExtra("audioId", bean.id);
						intent.setClass(getActivity(),
								AudioPlaybackService.class);
						intent.setAction("com.bratevel.action.URL");
						getActivity().startService(intent);
					}
					HomeActivity act = (HomeActivity) getActivity();
					act.getPlayService().setAudioList(audioAdapter.getDataSet());//-----放会话列表；
					
					act.mPlayer.setVisibility(View.VISIBLE);
					act.setBookInfo(detailBean.title_proper, detailBean.front_cover,detailBean.id);
					// The player list is the whole adapter list, and position selects the clicked
					// chapter within it.
					act.showPlayList(position);
					HistoryBean historybean = new HistoryBean();
					historybean.book_id = detailBean.id;
					historybean.book_name = detailBean.title_proper;
					if ("0".equals(bean.part) || "".equals(bean.part)) {
						historybean.chapter = "第" + bean.chapter + "章";
					} else {
						historybean.chapter = "第" + bean.chapter + "章" + "第"
								+ bean.part + "节";
					}
					historybean.cover = detailBean.front_cover;
					historybean.last_time = System.currentTimeMillis();
					historybean.progress = 0;
					if(dbDao.isInHistoryTable(historybean.book_id)){
						dbDao.updateHistory(historybean.book_id, historybean.chapter, 0, System.currentTimeMillis());
					}else{
						dbDao.insertHistory(historybean);// 插入一条历史记录
					}
					NotificationUtil.showNotification(getActivity(),
							historybean.chapter,AFinalUtil.getBitmap(getActivity(), historybean.cover));
				}
			});

			holder.mShareIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!config.isLogin(getActivity())) {
						Toast.makeText(getActivity(), R.string.please_login,
								Toast.LENGTH_SHORT).show();
						return;
					}
					share(bean);
				}
			});

			return convertView;
		}
		
		
		
		/**
		 * Percent of total: current 512000 bytes with total "2048000" gives 25. A non-numeric
		 * total, or a total of 0 (ArithmeticException), leaves the result at 0.
		 */
		private int getProgress(long current, String totalSize) {
			int progress = 0;
			try {
				long total = Long.parseLong(totalSize);
				// The multiplication by 100 is done in long before the division, so integer
				// division does not round small ratios down to zero.
				progress = (int) (100 * current / total);
			} catch (Exception e) {
			}
			Log.d("ww", "current:" + current + " totalSize:" + totalSize+" progress:"+progress);
			return progress;
		}
		
		
		
		/** 设置进度条进度 **/
		public void setProgress(int progress, String key,
				String currentSize) {
			// Finds the row by tag; a row that is off screen or recycled is not found, and the
			// update is dropped until getView rebinds it from disk.
			ProgressBar pb = (ProgressBar) mAudioListView
					.findViewWithTag("pb" + key);
			final ImageView downIv = (ImageView) mAudioListView
					.findViewWithTag("iv" + key);
			if (pb != null) {
				// At 100 or more, the download icon is hidden and the list rebinds, so getView
				// reads the final status from the database.
				if (progress >= 100) {
					if (downIv != null) {
						downIv.setVisibility(View.INVISIBLE);
					}
					notifyDataSetChanged();
				} else {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(progress);
				}
			} else {
				Log.i("test", "setProgress  pb == null");
			}
		}

		/**
		 * Called on the UI thread with manager status codes. 2 hides the row's controls, writes
		 * the status to the database and rebinds the list. 1 shows the progress bar and stop icon.
		 * Other values change nothing here.
		 */
		public void changeStatus(String key, int state) {// 下载状态
			ProgressBar pb = (ProgressBar) mAudioListView
					.findViewWithTag("pb" + key);
			final ImageView downIv = (ImageView) mAudioListView
					.findViewWithTag("iv" + key);

			if (state == 2) {// 完成
				if (pb != null) {
					pb.setVisibility(View.GONE);
				} else {
					Log.i("test", "changeStatus(2)  pb == null");
				}
				if (downIv != null) {
					downIv.setVisibility(View.INVISIBLE);
				} else {
					Log.i("test", "changeStatus(2)  downIv == null");
				}

				dbDao.updateAudioStatusById(key, state);// 数据库进度
				notifyDataSetChanged();
			}
			if (state == 1) {
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}
				if (downIv != null) {
					downIv.setImageResource(R.drawable.ic_download_round_stop);
				}
			}
		}

	}

	/**
	 * Holds one list row's views so that getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		private ImageView mDowloadIv, mShareIv; // 下载,分享
		private TextView mNameTv;// 名称
		private TextView mPlayCountTv;// 播放次数
		private TextView mSizeTv;// 大小
		private TextView mTimelengthTv;// 时长

		private ProgressBar mProgressBar;// 进度条
	}

	/**
	 * One entry per list position, filled in AudioAdapter.setData.
	 */
	public class BindData {
		private boolean flag;// false表示未下载,true表示已下载
		private String path;// 已下载文件的本地路径
		private String audioId;
	}

	/**
	 * Shares a chapter's standard stream URL, with the locally cached cover image and a message
	 * naming the book and chapter label; it needs detailBean to be loaded.
	 */
	private void share(AudioSubBean asb) {
		String title = "国图听书分享";
		String imageurl = detailBean.front_cover;
		String imagePath = AFinalUtil.getBitmapLocalPath(getActivity(),
				imageurl);
		String weburl = asb.standards_url1;
		String chapter;
		if ("0".equals(asb.part) || "".equals(asb.part)) {
			chapter = "第" + asb.chapter + "章";
		} else {
			chapter = "第" + asb.chapter + "章" + "第" + asb.part + "节";
		}
		String content = "我现在正使用“国家图书馆” 听书:" + detailBean.title_proper
				+ chapter;
		new ShareChooseDialog(getActivity()) {

			@Override
			public void choose(int index, String eventTag) {

			}
		}.showShareChooseDialog(weburl, imagePath, title, content, true);

	}

	/**
	 * 下载全部音频
	 */
	private void showDownloadAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.download_all);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!(config.isLogin(getActivity())||isTrial)) {
							Toast.makeText(getActivity(), R.string.please_login,
									Toast.LENGTH_SHORT).show();

						} else {
							// Nothing happens until the chapter list has loaded with at least one
							// item.
							if (mAudioList != null && mAudioList.size() > 0) {
								isAll = true;
								Toast.makeText(getActivity(),
										"开始批量下载，请在我的下载中查看", Toast.LENGTH_SHORT)
										.show();
								// Each chapter goes through downAudio, which skips ones already
								// recorded and fetches URLs as needed; isAll, set above, silences
								// the per-item toasts.
								for (AudioSubBean asb : mAudioList) {
									downAudio(asb);
								}
							}
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}
}
