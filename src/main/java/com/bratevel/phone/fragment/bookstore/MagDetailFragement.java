/*
 * Shows the detail page of one magazine issue and handles its purchase, favorite, sharing and two
 * offline downloads. loadDataAfterView starts loadDetailTask with the magazineId argument, and the
 * result goes to handlerData. handlerData fills the header, stores subBean and starts the article,
 * back-issue and recommendation requests. The download controls in buyRl act on offlineBean, a row
 * read from DBHanlderDao, and on the shared FileDownManager, whose callbacks reach
 * MIFileDownManager only while the page is visible. Each background request is kept in a field and
 * cancelled before a new one of its kind starts, and most are cancelled again in onDestroyView.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.JsonHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.BuyActivity;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.ArticleItemBean;
import com.bratevel.phone.bean.CommentBean;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.ListItemSubBean;
import com.bratevel.phone.bean.MagzineBean;
import com.bratevel.phone.bean.MagzineSubBean;
import com.bratevel.phone.bean.OfflineMagBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.bean.PaymentBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.BuyPopuwindowUtil;
import com.bratevel.phone.util.CommonBaseUtil;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.ProvideData;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.phone.view.DetailDownloadLayout;
import com.bratevel.phone.view.MyGridView;
import com.bratevel.phone.view.TwoWayView;
import com.bratevel.share_library.ShareChooseDialog;
import com.bratevel.util_library.FileSizeUtil;

import java.util.ArrayList;

/**
 * Abstract so the hosting screen supplies navigation: going back, opening login, opening comments
 * and opening the full article list.
 */
public abstract class MagDetailFragement extends BaseFragment {

	private ImageView storeIv;
	private ImageView followIv;
	private ImageView shareIv;
	private ImageView magPicIv;
	private TextView magTitleTv;
	private TextView magIssueTv;
	private TextView zhouqiDateTv;
	private TextView banquanTv;
	/**
	 * Holds the buy button and the two download controls; the boolean passed to its setDownStatus,
	 * setProgress, setDownloadClickAble and hasTw calls picks the tw control when true and the PDF
	 * control when false.
	 */
	private DetailDownloadLayout buyRl;

	private TextView moreTv;
	private TextView moreCommentTv;
	private MyGridView overbuyGv;
	private LinearLayout artivleLl;
	private LinearLayout articleTextLl;
	private View articleLineV;
	private LinearLayout overLl;
	private View overLineV;

	private TwoWayView overdueTwv;
	private TextView zhankaiTv;
	private TextView jianjieTv;
	private LinearLayout commentLl;
	private TextView commentTv;
	private ImageView commentHeandIv;
	private TextView commentUserTv;

	/**
	 * Full line count of the description, measured in handlerData; showHiddeJianjie restores it
	 * when expanding, and a value above 3 turns on the expand control.
	 */
	private int lineCount;

	/**
	 * Set to true whenever the comment screen is opened from this page.
	 */
	private boolean showComment;

	private BuyPopuwindowUtil popuwindowUtil;
	private LoadDataManager dataManager;
	private OverdueAdapter overdueAdapter;
	private RecommendAdapter recommendAdapter;

	private String magazineId;
	protected CommentBean commentBean;
	/**
	 * Issue currently shown; it is null until the first detail request succeeds, and most click
	 * handlers do nothing while it is null.
	 */
	private MagzineSubBean subBean;
	/**
	 * Last back-issue page received; its nexturl drives paging, and while it is non-null
	 * handlerData does not reload the list, so opening another issue keeps the current back-issue
	 * strip.
	 */
	private InfoEntryBean overDueBean;
	private DBHanlderDao dbDao;
	private FileDownManager fManager;
	/**
	 * Download row for subBean read from the database, or null when the issue was never queued;
	 * its state and state_tuwen follow the codes listed in the click handler comments.
	 */
	private OfflineMagSubBean offlineBean;
	/**
	 * Listener registered on the shared download manager only while this page is visible.
	 */
	private MIFileDownManager iFileManager;
	private PublicDialogUtil dialogUtil;

	/**
	 * Callbacks from buyRl for the buy button and the two download controls.
	 */
	private DetailDownloadLayout.Onclick myOnclick = new DetailDownloadLayout.Onclick() {
		@Override
		public void buy(View view) {
			// Login is checked before buying, and the payment popup opens only if it is not
			// already showing, so a second tap while it is open does nothing.
			if (subBean != null) {
				if (ConstantUtil.needLogin(act)) {
					showLoginDialog();
				} else {
					if (!popuwindowUtil.isShowing()) {
						popuwindowUtil.showPopuWindow(buyRl.getBuyView());
					}
				}
			}
		}

		@Override
		public void clickYb(View view) {
			if (subBean != null) {
				// No row, or a row still at -1, means nothing is queued yet; when login is needed
				// the server is first asked whether this brand may be downloaded without logging
				// in, otherwise the download is queued at once.
				if (offlineBean == null || offlineBean.getState() == -1) {
					if (ConstantUtil.needLogin(act)) {
						getCanDownWithoutLogin(subBean.brandId, false);
					} else {
						loadOfflineBeanTask(subBean, false);
					}
				} else {
					// 状态-1未下载 0已暂停 1下载中 2可阅读 3等待下载
					if (offlineBean.getState() == 1) {
						buyRl.setDownStatus(0, false);
						offlineBean.setState(0);
						fManager.cancelTask(offlineBean.getFileId());
						dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), 0, false);
					} else if (offlineBean.getState() == 0) {
						// Resuming takes 1 or 3 from getDownState, and the row is written before
						// the manager task restarts.
						int downState = getDownState();
						buyRl.setDownStatus(downState, false);
						offlineBean.setState(downState);
						dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), downState, false);
						fManager.startTask(offlineBean.getFileId());
					} else if (offlineBean.getState() == 3) {
						buyRl.setDownStatus(0, false);
						offlineBean.setState(0);
						fManager.cancelTask(offlineBean.getFileId());
						dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), 0, false);
					} else if (offlineBean.getState() == 2) {
						// A finished download opens the PDF reader with the stored path, title and
						// cover.
						OpenTargetActivityUtils.openReaderPdfActivity(act, offlineBean.getFileId(), offlineBean.getTitle(), offlineBean.getPath(),
								offlineBean.getThumbnailURL());
					}
				}
			}

		}

		@Override
		public void clickTw(View view) {
			if (subBean != null) {
				// Same flow as clickYb but on the tw state, with manager tasks keyed by "tw" plus
				// the file id so the two downloads of one issue never share a key; for example,
				// issue id 42 gives the keys 42 and tw42.
				if (offlineBean == null || offlineBean.getState_tuwen() == -1) {
					if (ConstantUtil.needLogin(act)) {
						getCanDownWithoutLogin(subBean.brandId, true);
					} else {
						loadOfflineBeanTask(subBean, true);
					}
				} else {
					// 状态-1未下载 0已暂停 1下载中 2可阅读 3等待下载
					if (offlineBean.getState_tuwen() == 1) {
						buyRl.setDownStatus(0, true);
						fManager.cancelTask("tw" + offlineBean.getFileId());
						offlineBean.setState_tuwen(0);
						dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), 0, true);
					} else if (offlineBean.getState_tuwen() == 0) {
						// Unlike clickYb, the bean state is set after startTask here; both
						// branches end with the same values.
						int downState = getDownState();
						buyRl.setDownStatus(downState, true);
						dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), downState, true);
						fManager.startTask("tw" + offlineBean.getFileId());
						offlineBean.setState_tuwen(downState);
					} else if (offlineBean.getState_tuwen() == 3) {
						buyRl.setDownStatus(0, true);
						fManager.cancelTask("tw" + offlineBean.getFileId());
						offlineBean.setState_tuwen(0);
						dbDao.updateOfflineMagSubeanById(offlineBean.getFileId(), 0, true);
					} else if (offlineBean.getState_tuwen() == 2) {
						// A finished tw download opens its own reader by file id rather than by
						// path.
						OpenTargetActivityUtils.openJXOffLineSweepReaderActivity(act, offlineBean.getFileId());
					}
				}
			}
		}
	};

	private View topRl;

	/**
	 * Shared by the favorite and follow requests, so starting one cancels the other.
	 */
	private AsyncTask<Void, Void, InfoEntryBean> favFollowTask;

	private ScrollView scrollView;

	private ImageView titleLeftIv;

	private AsyncTask<Void, Void, MagzineBean> loadMagzineBeanTask;

	private AsyncTask<Void, Void, ArticleItemBean> loadAritcleTask;

	private AsyncTask<Void, Void, InfoEntryBean> loadOverdueTask;

	private AsyncTask<Void, Void, OfflineMagBean> loadOfflineMagBeanTask;

	/**
	 * Action code sent with the favorite or follow request: 1 to add, 2 to remove. It is written
	 * before the task starts and read again in onPostExecute to pick the toast and the selected
	 * state.
	 */
	private int handle;

	/**
	 * Request code for BuyActivity, matched in onActivityResult.
	 */
	private int REQUESTCODE = 10000;

	private AsyncTask<Void, Void, String> canDownWithoutLogin;

	private AsyncTask<Void, Void, InfoEntryBean> recommendTask;

	/**
	 * Created together with the fragment, so runnables posted by download callbacks run on the
	 * thread that created it.
	 */
	private Handler handler = new Handler();

	public abstract void goBack();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before the base class call; titleLeftIv is later looked up directly
		// in it.
		rootView = inflater.inflate(R.layout.fragment_magdetail, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the page is shown again the issue is reloaded so price, favorite and download data
		// are fresh. The download listener is attached only while the page is visible and removed
		// when it is hidden, so progress callbacks do not update a hidden page.
		if (!hidden) {
			if (subBean != null) {
				loadDetailTask(subBean.magazineId);
			}
		}
		if (!hidden) {
			fManager.setIFileDownManager(iFileManager);
			checkDownloadStatus();
		} else {
			fManager.setIFileDownManager(null);
		}
		if (!hidden) {
			handlerStoreState();
		}
	}

	@SuppressWarnings("unused")
	private boolean isLogin() {
		return !TextUtils.isEmpty(PreferencesUtil.getUserId(getActivity()));
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		// The arguments must carry a magazineId string, and getArguments must not be null here.
		magazineId = getArguments().getString("magazineId");
		dbDao = DBHanlderDao.getInstance(act);
		dataManager = LoadDataManager.getInstance(act);
		fManager = FileDownManager.getInstance();
		iFileManager = new MIFileDownManager();
		// Registered here as well as in onHiddenChanged because onHiddenChanged runs only when the
		// hidden state changes, not on the first display.
		fManager.setIFileDownManager(iFileManager);
		dialogUtil = new PublicDialogUtil(act);
		popuwindowUtil = new BuyPopuwindowUtil(act) {
			@Override
			protected void onPopuItemClick(PaymentBean item, int p) {
				super.onPopuItemClick(item, p);
				// Type 0 items go through BuyActivity with a JSON order; type 1 items are paid
				// with a card through buyForCard.
				if (item.type == 0) {
					int month = 0;
					String type = "";
					String id = "";
					// The position picks the order: 0 buys this issue alone (mag, magazineId,
					// month 0), 1 subscribes to the brand for 6 months, and any other position for
					// 12; for example, p 2 gives submag, brandId and 12.
					if (p == 0) {
						month = 0;
						type = "mag";
						id = subBean.magazineId;
					} else if (p == 1) {
						type = "submag";
						id = subBean.brandId;
						month = 6;
					} else {
						type = "submag";
						id = subBean.brandId;
						month = 12;
					}
					String JsonData = JsonHandler.getBuyJsonData(act, null, type, id, month);
					Intent intent = new Intent(act, BuyActivity.class);
					intent.putExtra("jsonData", JsonData);
					startActivityForResult(intent, REQUESTCODE);
				} else if (item.type == 1) {
					buyForCard(item.cardtype);
				}
			};
		};
	}

	/**
	 * Buys the current issue with the chosen card in the background. Status 1 marks the issue as
	 * bought in buyRl, any other status shows the server error, and a null result only hides the
	 * progress.
	 */
	private void buyForCard(final String cardId) {
		AsyncTask<Void, Void, InfoEntryBean> buyTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				return dataManager.buyMagByCard(subBean.magazineId, cardId);
			}

			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				if (!isCancelled() && result != null)
					if (result.status == 1) {
						ToastUtil.show(act, R.string.buy_success);
						buyRl.hasBuyed(true);
					} else {
						ToastUtil.show(act, result.error);
					}
			};
		};
		buyTask.execute();
	}

	@Override
	protected void initRootView() {
		super.initRootView();

		titleLeftIv = (ImageView) rootView.findViewById(R.id.title_left_iv);
		storeIv = (ImageView) findViewById(R.id.at_detail_store_iv);
		followIv = (ImageView) findViewById(R.id.at_detail_follow_iv);
		followIv.setVisibility(View.GONE);
		shareIv = (ImageView) findViewById(R.id.at_detail_share_iv);
		scrollView = (ScrollView) findViewById(R.id.fr_detail_sv);
		topRl = findViewById(R.id.fr_top_rl);
		magPicIv = (ImageView) findViewById(R.id.at_detail_piv_iv);
		magTitleTv = (TextView) findViewById(R.id.at_detail_title_tv);
		magIssueTv = (TextView) findViewById(R.id.at_detail_date_tv);
		buyRl = (DetailDownloadLayout) findViewById(R.id.at_detail_buynow_rl);
		zhouqiDateTv = (TextView) findViewById(R.id.fr_detail_zhouqi_tv);
		banquanTv = (TextView) findViewById(R.id.fr_detail_banquan_tv);
		articleTextLl = (LinearLayout) findViewById(R.id.fr_detail_article_text_ll);
		articleLineV = (View) findViewById(R.id.at_artdetail_line);
		artivleLl = (LinearLayout) findViewById(R.id.at_detail_mag_ll);
		moreTv = (TextView) findViewById(R.id.at_detail_more_tv);
		overLl = (LinearLayout) findViewById(R.id.fr_detail_over_ll);
		overLineV = (View) findViewById(R.id.fr_detail_over_line_v);
		overdueTwv = (TwoWayView) findViewById(R.id.at_detail_over_qikan_twv);
		overdueAdapter = new OverdueAdapter(act);
		overdueTwv.setAdapter(overdueAdapter);

		zhankaiTv = (TextView) findViewById(R.id.fr_detail_zhankai_tv);
		jianjieTv = (TextView) findViewById(R.id.fr_detail_jianjie_tv);
		moreCommentTv = (TextView) findViewById(R.id.fr_detail_more_comment_tv);
		commentLl = (LinearLayout) findViewById(R.id.fr_detail_comment_ll);
		commentTv = (TextView) findViewById(R.id.fr_detail_comment_tv);
		commentHeandIv = (ImageView) findViewById(R.id.fr_detail_comment_head_iv);
		commentUserTv = (TextView) findViewById(R.id.fr_detail_comment_user_tv);
		overbuyGv = (MyGridView) findViewById(R.id.at_detail_overbuy_gv);
		overbuyGv.setFocusable(false);
		recommendAdapter = new RecommendAdapter(act);
		overbuyGv.setAdapter(recommendAdapter);

		titleLeftIv.setOnClickListener(l);
		storeIv.setOnClickListener(l);
		followIv.setOnClickListener(l);
		shareIv.setOnClickListener(l);
		magPicIv.setOnClickListener(l);
		buyRl.setOnclick(myOnclick);
		moreTv.setOnClickListener(l);
		commentLl.setOnClickListener(l);
		moreCommentTv.setOnClickListener(l);

		// Pages the back-issue strip. The listener keeps the item total from onScroll, and on any
		// scroll state change it requests the saved nexturl as the next page when the last item is
		// visible and nexturl is not empty.
		overdueTwv.setOnScrollListener(new com.bratevel.phone.view.TwoWayView.OnScrollListener() {

			int scrollState;
			int totalItemCount;

			@Override
			public void onScrollStateChanged(TwoWayView view, int scrollState) {
				if (overDueBean != null && !TextUtils.isEmpty(overDueBean.nexturl)) {
					if (view.getLastVisiblePosition() == totalItemCount - 1) {
						loadOverdueTask(1, overDueBean.nexturl);
					}
				}
				// 0 为停止滚动
				if (scrollState == 0) {
					// The adapter is refreshed once when scrolling comes to rest from another
					// state, not on repeated idle reports.
					if (this.scrollState != scrollState) {
						overdueAdapter.notifyDataSetChanged();
					}
				}
				// Stored after the check, so the next call compares against the previous state.
				this.scrollState = scrollState;
			}

			@Override
			public void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, 10 items with last visible position 9 make onScrollStateChanged
				// request the next page.
				this.totalItemCount = totalItemCount;
			}
		});
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		// The first load uses the argument id; later loads come from onHiddenChanged and from taps
		// on back-issue and recommendation items.
		loadDetailTask(magazineId);
	};

	/**
	 * Cancels and forgets a pending permission check.
	 */
	private void cancleDownWithoutLogin() {
		if (canDownWithoutLogin != null) {
			canDownWithoutLogin.cancel(true);
			canDownWithoutLogin = null;
		}
	}

	/**
	 * 请求登录之前的下载权限
	 */
	protected void getCanDownWithoutLogin(final String brandId, final boolean isTw) {
		// An earlier check is cancelled first, so only the reply for the latest tap is acted on.
		cancleDownWithoutLogin();
		canDownWithoutLogin = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				showLoadProgress();
			}

			@Override
			protected String doInBackground(Void... params) {
				return dataManager.getCandownWithoutLogin(brandId);
			}

			protected void onCancelled() {
				super.onCancelled();
				hideLoadProgress();
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!this.isCancelled()) {
					hideLoadProgress();
					// A reply of "1" requires login before downloading; any other reply, null
					// included, goes on to queue the download.
					if ("1".equals(result)) {
						showLoginDialog();
					} else {
						loadOfflineBeanTask(subBean, isTw);
					}
				}
			};
		};
		canDownWithoutLogin.execute();

	}

	/**
	 * Shared click listener for the header icons, the description, the comment entries and the
	 * cover, dispatched by view id.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.title_left_iv) {
				goBack();
			} else if (id == R.id.at_detail_store_iv) {// 收藏
				addOrDeleteFavorite();
			} else if (id == R.id.at_detail_follow_iv) {
				// 关注按钮不处理点击
			} else if (id == R.id.at_detail_share_iv) {
				share();
			} else if (id == R.id.at_detail_more_tv) {
				if (subBean != null) {
					showMoreArticleFragment(subBean.magazineId);
				}
			} else if (id == R.id.fr_detail_jianjie_tv) {
				showHiddeJianjie();
			} else if (id == R.id.fr_detail_zhankai_tv) {
				showHiddeJianjie();
			} else if (id == R.id.fr_detail_comment_ll) {
				// The comment screen is opened only once an issue is loaded, because it needs the
				// issue id.
				if (subBean != null) {
					showCommentFragment(subBean.magazineId);
					showComment = true;
				}
			} else if (id == R.id.fr_detail_more_comment_tv) {
				if (subBean != null) {
					showCommentFragment(subBean.magazineId);
					showComment = true;
				}
			// 下载完成后点击封面图片阅读pdf
			} else if (id == R.id.at_detail_piv_iv) {
				// The cover reacts only when the PDF is fully downloaded (state 2); before that,
				// taps do nothing.
				if (offlineBean != null && offlineBean.getState() == 2) {// 下载完成的
					OpenTargetActivityUtils.openReaderPdfActivity(act, offlineBean.getFileId(), offlineBean.getTitle(), offlineBean.getPath(), offlineBean.getThumbnailURL());
				}
			}
		}
	};

	private void handlerStoreState() {
	}

	/**
	 * Applies a loaded issue to the page and starts the requests that depend on it; it scrolls to
	 * the top because the same fragment is reused when another issue is opened from the lists
	 * below.
	 */
	private void handlerData(MagzineSubBean subBean) {
		scrollView.scrollTo(0, 0);
		this.subBean = subBean;
		BitmapLoadUtil.setBackgroundToBlur(topRl, subBean.thumbnail_small);
		BitmapLoadUtil.display(magPicIv, subBean.thumbnail_small);
		magTitleTv.setText(subBean.title);
		magIssueTv.setText(subBean.issue);

		if (subBean.isFavorite == 1) {
			storeIv.setSelected(true);
		} else {
			storeIv.setSelected(false);
		}
		buyRl.hasBuyed(true);
		// Called after subBean is assigned, because checkDownloadStatus reads it.
		checkDownloadStatus();
		popuwindowUtil.setdata(subBean.pbs);
		jianjieTv.setSingleLine(false);
		jianjieTv.setText(subBean.des);
		// Single-line mode is turned off and the full text set before measuring, so lineCount
		// counts the whole description. The "hide" tag marks it as collapsed. More than 3 lines
		// collapses it to 3 and turns on the toggle: 5 lines show 3 plus the expand text, while 2
		// lines hide the toggle and remove its listeners.
		jianjieTv.setTag("hide");
		lineCount = jianjieTv.getLineCount();
		if (lineCount > 3) {
			jianjieTv.setLines(3);
			jianjieTv.setOnClickListener(l);
			zhankaiTv.setOnClickListener(l);
			zhankaiTv.setVisibility(View.VISIBLE);
			zhankaiTv.setText(R.string.zhankai);
		} else {
			zhankaiTv.setVisibility(View.GONE);
			jianjieTv.setOnClickListener(null);
			zhankaiTv.setOnClickListener(null);
		}

		zhouqiDateTv.setText("周期：" + subBean.period + "  日期：" + subBean.pubDate);
		banquanTv.setText("版权：" + subBean.press);
		// Articles and recommendations are reloaded for every issue shown, each replacing its
		// earlier request.
		loadArticleTask(subBean.magazineId);
		if (overDueBean == null) {
			loadOverdueTask(0, subBean.brandId);
		}

		doRecommendTask(subBean.magazineId);
	}

	/**
	 * Rebuilds both download controls from the database row for subBean. Both controls are first
	 * made clickable, then get status -1 when there is no row, or otherwise the row's states with
	 * the progress found on disk.
	 */
	private void checkDownloadStatus() {
		buyRl.setDownloadClickAble(true, true);
		buyRl.setDownloadClickAble(true, false);
		if (subBean != null) {
			dbDao = DBHanlderDao.getInstance(act);
			offlineBean = dbDao.getOffmagzineById(subBean.magazineId);
			if (offlineBean == null) {
				buyRl.setDownStatus(-1, false);
				buyRl.setDownStatus(-1, true);
				// 判断是否有图文阅读
				if (subBean.hasArtFile == 1) {
					buyRl.hasTw(true);
				} else {
					buyRl.hasTw(false);
				}
			} else {
				// state整个杂志下载状态 twRead是否有图文阅读 state_tuwen图文阅读的下载状态
				int state = offlineBean.getState();
				// For any state other than -1 the bar shows the bytes on disk against the expected
				// size, so a paused download shows its real percentage.
				if (state != -1) {
					buyRl.setProgress("", getDownloadProgress(), false);
				}
				// 下载状态
				buyRl.setDownStatus(state, false);
				// 杂志含有图文文件时设置twRead的值，并更新数据库
				int twRead = offlineBean.getTwRead();
				// twRead is raised to 1 and saved when the issue now reports a tw file, but it is
				// never lowered.
				if (offlineBean != null && twRead != 1) {
					if (subBean.hasArtFile == 1) {
						twRead = 1;
						offlineBean.setTwRead(1);
						dbDao.updateOfflineMagSubBean(offlineBean, true);
					}
				}
				// 判断是否有图文阅读
				if (twRead == 1) {
					buyRl.hasTw(true);
					int tuRead = offlineBean.getState_tuwen();
					if (tuRead != -1) {
						buyRl.setProgress("", getDownloadProgressTuwen(), true);
					}
					// 图文阅读下载状态
					buyRl.setDownStatus(tuRead, true);
				} else {
					buyRl.hasTw(false);
				}
				// 当杂志是pdf或图文下载完毕后进行设定
				if (offlineBean.getState() == 2) {
					buyRl.setProgress(getString(R.string.has_read), offlineBean.getReadProgress(), false);
				}
				if (twRead == 1 && offlineBean.getState_tuwen() == 2) {
					buyRl.setProgress(getString(R.string.has_read), offlineBean.getReadProgress_tuwen(), true);
				}
			}
		}
	}

	/**
	 * 获取已下载完成的百分比
	 */
	private int getDownloadProgress() {
		// Compares the size of the file on disk with the row's file size through
		// FileSizeUtil.getProgress; it reads offlineBean, so callers must have loaded a non-null
		// row.
		long curr = FileSizeUtil.getFileSizes(this.offlineBean.getPath());
		int progress = FileSizeUtil.getProgress(curr, this.offlineBean.getFileSize());
		return progress;
	}

	/**
	 * 获取图文模式已下载完成的百分比
	 */
	private int getDownloadProgressTuwen() {
		// Same as getDownloadProgress but with the tw path and size.
		long curr = FileSizeUtil.getFileSizes(this.offlineBean.getPath_tuwen());
		int progress = FileSizeUtil.getProgress(curr, this.offlineBean.getFileSize_tuwen());
		return progress;
	}

	/**
	 * Switches between lineCount lines and 3 lines, using the view tag set in handlerData to know
	 * the current mode.
	 */
	private void showHiddeJianjie() {
		if (subBean != null) {
			if (jianjieTv.getTag().equals("hide")) {
				jianjieTv.setLines(lineCount);
				jianjieTv.setTag("show");
				zhankaiTv.setText(R.string.shouqi);
			} else {
				jianjieTv.setLines(3);
				jianjieTv.setTag("hide");
				zhankaiTv.setText(R.string.zhankai);
			}
		}
	}

	/**
	 * Shares the issue with a fixed title, web page and message ending in the issue title; the
	 * dialog's choose callback ignores the selection.
	 */
	private void share() {
		if (subBean != null) {
			String title = "国家数字图书馆分享";
			String imageurl = subBean.thumbnail;
			// The image is passed as the local path of the cached thumbnail rather than as the
			// remote address.
			String imagePath = BitmapLoadUtil.getBitmapLocalPath(getActivity(), imageurl);
			String weburl = "http://mobile.nlc.gov.cn/library/include/yingyong_new.html";
			String content = "我现在正使用“国家数字图书馆”看杂志:" + subBean.title;
			new ShareChooseDialog(act) {
				@Override
				public void choose(int index, String eventTag) {
				}
			}.showShareChooseDialog(weburl, imagePath, title, content, false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the BuyActivity request is handled, and only result code 10001 marks the issue as
		// bought; any other result leaves buyRl unchanged.
		if (requestCode == REQUESTCODE) {
			if (resultCode == 10001) {
				buyRl.hasBuyed(true);
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending detail, favorite, article, back-issue and recommendation requests are cancelled
		// and the download listener is removed, so their callbacks stop updating the destroyed
		// layout.
		cancelDetailTask();
		cancelFavFollowTask();
		cancelArticleTask();
		cancelOverDueTask();
		cancelRecommendTask();
		hidePopuwindowUtil();
		fManager.setIFileDownManager(null);
	};

	private void hidePopuwindowUtil() {
		if (popuwindowUtil != null && popuwindowUtil.isShowing()) {
			popuwindowUtil.hidePopuWindow();
		}
	}

	/**
	 * Cancels any running detail request; the field is cleared in both cases.
	 */
	private void cancelDetailTask() {
		if (loadMagzineBeanTask != null) {
			loadMagzineBeanTask.cancel(true);
		}
		loadMagzineBeanTask = null;
	}

	/**
	 * Loads one issue by id and passes it to handlerData when status is 1. A cancelled task or a
	 * null result only hides the progress, and any other status shows the server error.
	 */
	private void loadDetailTask(final String magId) {
		cancelDetailTask();
		loadMagzineBeanTask = new AsyncTask<Void, Void, MagzineBean>() {
			@Override
			protected MagzineBean doInBackground(Void... params) {
				return dataManager.getMagzineBean(magId);
			}

			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			};

			protected void onPostExecute(MagzineBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				if (!this.isCancelled() && result != null) {
					if (result.status == 1) {
						handlerData(result.msb);
					} else {
						ToastUtil.show(act, result.error);
					}
				}
			};
		};
		loadMagzineBeanTask.execute();
	}

	/**
	 * Asks the user to log in; confirming calls the subclass's showLoginFragment.
	 */
	private void showLoginDialog() {
		dialogUtil.showDialog1(getString(R.string.please_login_sdk), new PublicDialogUtil.OkClick() {
			@Override
			public void okClick() {
				showLoginFragment();
			}
		});

	}

	/**
	 * Toggles the favorite: a selected star sends handle 2 (remove), otherwise 1 (add). The star
	 * is not clickable while the request runs. On success its selected state flips and a
	 * store_action broadcast is sent.
	 */
	private void addOrDeleteFavorite() {
		if (subBean != null) {
            boolean isSelected = storeIv.isSelected();
            if (isSelected) {
				handle = 2;
			} else {
				handle = 1;
			}
			if (ConstantUtil.needLogin(act)) {
				showLoginDialog();
			} else {
				cancelFavFollowTask();
				favFollowTask = new AsyncTask<Void, Void, InfoEntryBean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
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
						// The username from the stored user info is sent as the user id here,
						// while the follow request sends getUserId.
						String userId = PreferencesUtil.getUserInfo(act).username;
						InfoEntryBean bean = dataManager.postFav(userId, subBean.magazineId, subBean.brandId, handle);
						return bean;
					}

					@Override
					protected void onPostExecute(InfoEntryBean result) {
						super.onPostExecute(result);
						storeIv.setClickable(true);
						hideLoadProgress();
						if (!this.isCancelled() && result != null) {
							if (result.status == 1) {
								if (handle == 1) {
                                    storeIv.setSelected(true);
									ToastUtil.show(act, R.string.store_success);
								} else {
                                    storeIv.setSelected(false);
									ToastUtil.show(act, R.string.cancel_store_success);
								}
								act.sendBroadcast(new Intent("store_action"));
							} else {
								ToastUtil.show(act, result.error);
							}
						}
					}

				};
				favFollowTask.execute();
			}
		}
	}

	/**
	 * Cancels a pending favorite or follow request but leaves the field set; cancelling an
	 * AsyncTask that has already finished has no effect.
	 */
	private void cancelFavFollowTask() {
		if (favFollowTask != null) {
			favFollowTask.cancel(true);
		}
	}

	/**
	 * Same toggle as addOrDeleteFavorite but for following the brand, using followIv and a
	 * follow_action broadcast.
	 */
	private void addOrDeleteFollow() {
		if (subBean != null) {
            boolean isSelected = followIv.isSelected();
            if (isSelected) {
				handle = 2;
			} else {
				handle = 1;
			}
			if (ConstantUtil.needLogin(act)) {
				showLoginDialog();
			} else {
				cancelFavFollowTask();
				favFollowTask = new AsyncTask<Void, Void, InfoEntryBean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						followIv.setClickable(false);
						showLoadProgress();
					}

					@Override
					protected InfoEntryBean doInBackground(Void... params) {
						String userId = PreferencesUtil.getUserId(act);
						return dataManager.postFollow(userId, subBean.brandId, handle);
					}

					@Override
					protected void onPostExecute(InfoEntryBean result) {
						super.onPostExecute(result);
						followIv.setClickable(true);
						hideLoadProgress();
						if (!this.isCancelled() && result != null) {
							if (result.status == 1) {
								if (handle == 1) {
                                    followIv.setSelected(true);
									ToastUtil.show(act, R.string.follow_success);
								} else {
                                    followIv.setSelected(false);
									ToastUtil.show(act, R.string.cancel_follow_success);
								}
								act.sendBroadcast(new Intent("follow_action"));
							} else {
								Toast.makeText(act, result.error, Toast.LENGTH_SHORT).show();
							}
						}
					}
				};
				favFollowTask.execute();
			}
		}
	}

	public abstract void showLoginFragment();

	public abstract void showCommentFragment(String magId);

	/**
	 * Cancels the article request if one is running and clears the field.
	 */
	public void cancelArticleTask() {
		if (loadAritcleTask != null) {
			loadAritcleTask.cancel(true);
		}
		loadAritcleTask = null;
	}

	/**
	 * Loads the article list of an issue. Status 1 renders it, any other status hides the article
	 * section, and a null result leaves the section as it was.
	 */
	public void loadArticleTask(final String magId) {
		cancelArticleTask();
		loadAritcleTask = new AsyncTask<Void, Void, ArticleItemBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArticleItemBean doInBackground(Void... params) {
				return dataManager.getArticleBeansBuyMagId(magId, true);
			}

			@Override
			protected void onPostExecute(ArticleItemBean result) {
				super.onPostExecute(result);
				if (!this.isCancelled() && result != null) {
					if (result.status == 1) {
						handlerArticle((ArrayList<ListItemSubBean>) result.mArticleList);
					} else {
						setArtcleVisiable(View.GONE);
					}
				}
			}
		};
		loadAritcleTask.execute();
	}

	/**
	 * Shows at most the first 3 articles and shows moreTv when there are more; for example, 5
	 * articles give 3 rows plus moreTv, and 2 articles give 2 rows without it.
	 */
	private void handlerArticle(final ArrayList<ListItemSubBean> mArticleList) {

		int childCount = artivleLl.getChildCount();
		// Removes every child except the last before rebuilding; when the list is not empty,
		// removeAllViews below clears the container again.
		if (childCount > 1) {
			for (int i = childCount - 2; i >= 0; i--) {
				View childAt = artivleLl.getChildAt(i);
				artivleLl.removeView(childAt);
			}
			System.gc();
		}

		if (mArticleList.size() > 0) {
			setArtcleVisiable(View.VISIBLE);
			int size = mArticleList.size();
			int len = 3;
			len = Math.min(len, size);
			if (len < size) {
				moreTv.setVisibility(View.VISIBLE);
			} else {
				moreTv.setVisibility(View.GONE);
			}
			artivleLl.removeAllViews();
			for (int i = 0; i < len; i++) {
				final ListItemSubBean artbs = mArticleList.get(i);

				View view = inflater.inflate(R.layout.view_detail_intro, null);
				view.setTag(i);
				// Each row keeps its index in its tag. A tap publishes the whole list, not only
				// the rows shown, through ProvideData.ibLists and opens the reader at that index.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = Integer.parseInt("" + v.getTag());
						ProvideData.ibLists = mArticleList;
						OpenTargetActivityUtils.openNewSweepReaderActivity(act, tag);
					}
				});

				TextView titleTv = (TextView) view.findViewById(R.id.view_title_tv);
				titleTv.setText(artbs.title);
				TextView introTv = (TextView) view.findViewById(R.id.view_intro_tv);
				introTv.setText(artbs.des);
				// Added at index i so the rows keep list order.
				artivleLl.addView(view, i);
			}
		} else {
			setArtcleVisiable(View.GONE);
		}
	}

	/**
	 * Shows or hides the article heading, list and divider together.
	 */
	private void setArtcleVisiable(int i) {
		articleTextLl.setVisibility(i);
		artivleLl.setVisibility(i);
		articleLineV.setVisibility(i);
	}

	public abstract void showMoreArticleFragment(String magId);

	/**
	 * Adapter for the back-issue strip; tapping an item loads that issue into this same fragment
	 * through loadDetailTask.
	 */
	private class OverdueAdapter extends RootAdapter<InfoEntrySubBean> {

		public OverdueAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A recycled view reuses the holder stored in its tag instead of looking up its
			// children again.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = MagDetailFragement.this.inflater.inflate(R.layout.item_detail_overdue, null);
				holderView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
				holderView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			final InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
			BitmapLoadUtil.display(holderView.picIv, item.thumbnail_small);
			holderView.dateTv.setText(item.issue);
			// The listener is set on every bind because a recycled view may now show a different
			// item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDetailTask(item.magazineId);
				}
			});
			return convertView;
		}

		class HolderView {
			ImageView picIv;
			TextView dateTv;
		}
	}

	/**
	 * Adapter for the recommendation grid; it binds like OverdueAdapter with the title added, and
	 * a tap also reloads this fragment.
	 */
	private class RecommendAdapter extends RootAdapter<InfoEntrySubBean> {

		public RecommendAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = MagDetailFragement.this.inflater.inflate(R.layout.item_detail_overbuy, null);
				holderView.picIv = (ImageView) convertView.findViewById(R.id.item_iv);
				holderView.titleTv = (TextView) convertView.findViewById(R.id.item_title_tv);
				holderView.dateTv = (TextView) convertView.findViewById(R.id.item_date_tv);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			final InfoEntrySubBean item = (InfoEntrySubBean) getItem(position);
			BitmapLoadUtil.display(holderView.picIv, item.thumbnail_small);
			holderView.titleTv.setText(item.title);
			holderView.dateTv.setText(item.issue);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadDetailTask(item.magazineId);
				}
			});
			return convertView;
		}

		class HolderView {
			ImageView picIv;
			TextView dateTv;
			TextView titleTv;
		}
	}

	/**
	 * Cancels the back-issue request if one is running and clears the field.
	 */
	private void cancelOverDueTask() {
		if (loadOverdueTask != null) {
			loadOverdueTask.cancel(true);
		}
		loadOverdueTask = null;
	}

	/**
	 * Tag 0 fetches the first back-issue page by brand id and replaces the adapter data; any other
	 * tag fetches the given next-page address and appends to it.
	 */
	private void loadOverdueTask(final int tag, final String brandIdOrUrl) {
		cancelOverDueTask();
		loadOverdueTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				hideLoadProgress();
			}

			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				if (tag == 0) {
					return dataManager.getOverdueMag(brandIdOrUrl);
				} else {
					return dataManager.getInfoEntryBean(brandIdOrUrl);
				}
			}

			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				if (!this.isCancelled() && result != null) {
					// Stored before the status check, so any non-null reply, failed or not,
					// becomes the page whose nexturl drives the next request.
					overDueBean = result;
					if (result.status == 1) {
						if (tag == 0) {
							overdueAdapter.setData(overDueBean.ibLists);
							// The strip is made visible only when the first page has items; an
							// empty first page leaves its visibility unchanged.
							if (overDueBean.ibLists != null && !overDueBean.ibLists.isEmpty()) {
								setOverdueVisiable(View.VISIBLE);
							}
						} else {
							overdueAdapter.appendData(overDueBean.ibLists);
						}
						if (!TextUtils.isEmpty(overDueBean.nexturl)) {

						}
					} else {
						// A failed first page hides the strip; a failed later page keeps what is
						// already shown.
						if (tag == 0) {
							setOverdueVisiable(View.GONE);
						}
					}
				}
			}
		};
		loadOverdueTask.execute();
	}

	/**
	 * Shows or hides the back-issue heading, divider and strip together.
	 */
	private void setOverdueVisiable(int i) {
		overLl.setVisibility(i);
		overLineV.setVisibility(i);
		overdueTwv.setVisibility(i);
	}

	/**
	 * Queues a PDF or tw download for an issue. If the database already has a row with an address
	 * for that kind, the task goes straight to the manager without a server request; otherwise the
	 * download data is fetched from the server, stored and then queued.
	 */
	private synchronized void loadOfflineBeanTask(final MagzineSubBean msbean, final boolean isTw) {
		final OfflineMagSubBean ofb = dbDao.getOffmagzineById(msbean.magazineId);
		if (ofb != null) {
			int state = getDownState();
			if (isTw) {
				if (!TextUtils.isEmpty(ofb.getFile_tuwen())) {
					// The tw task key is "tw" plus the issue id, matching the keys
					// MIFileDownManager checks.
					FileDownLoad task = new FileDownLoad(act, "tw" + msbean.magazineId, ofb.getFile_tuwen(), ofb.getPath_tuwen(), true, 30);
					dbDao.updateOfflineMagSubeanById(ofb.getFileId(), state, isTw);
					fManager.addTask(task);
					buyRl.setDownStatus(state, isTw);
					buyRl.setProgress("", 0, isTw);
					offlineBean.setState_tuwen(state);
					// Returning here skips the server request; a row with no address for the
					// requested kind falls through to fetch one.
					return;
				}
			} else {
				if (!TextUtils.isEmpty(ofb.getUrl())) {
					FileDownLoad task = new FileDownLoad(act, msbean.magazineId, ofb.getUrl(), ofb.getPath(), true, 30);
					dbDao.updateOfflineMagSubeanById(ofb.getFileId(), state, isTw);
					fManager.addTask(task);
					buyRl.setDownStatus(state, isTw);
					buyRl.setProgress("", 0, isTw);
					offlineBean.setState(state);
					return;
				}
			}
		}

		// The download request needs a device id; without one, only a toast is shown.
		if (CommonBaseUtil.getUdid(act) == null) {
			ToastUtil.show(act, "无法获取到机器识别码...");
		} else {
			// A pending request is cancelled, so only one fetch of download data runs at a time.
			cancelOfflineTask();
			loadOfflineMagBeanTask = new AsyncTask<Void, Void, OfflineMagBean>() {
				protected void onPreExecute() {
					super.onPreExecute();
					// The requested control is disabled until the reply arrives, and enabled again
					// on cancel or at the end of onPostExecute, whatever the result.
					buyRl.setDownloadClickAble(false, isTw);
					showLoadProgress();
				}

				protected void onCancelled() {
					super.onCancelled();
					buyRl.setDownloadClickAble(true, isTw);
				}

				@Override
				protected OfflineMagBean doInBackground(Void... params) {
					return dataManager.getOfflineMagBean(msbean.magazineId);
				}

				protected void onPostExecute(OfflineMagBean result) {
					super.onPostExecute(result);
					hideLoadProgress();
					if (result != null && result.status == 1) {
						OfflineMagSubBean osb = result.omsbean;
						// The server bean is completed with local data: the creation time in
						// milliseconds, the ids, cover, title and issue, both local paths, file
						// type 1 and whether a tw file exists.
						osb.setCreateDate("" + System.currentTimeMillis());
						Log.i("date", "date = " + osb.getCreateDate());
						osb.setFileId(msbean.magazineId);
						osb.setSuperId(msbean.brandId);
						osb.setThumbnailURL(msbean.thumbnail_small);
						osb.setTitle(msbean.title);
						osb.setIssue(msbean.issue);
						String path = ConstantUtil.getMagFileNamePath(msbean.magazineId);
						osb.setPath(path);
						String path_tw = ConstantUtil.getArtcleFileNamePath("tw" + msbean.magazineId);
						osb.setPath_tuwen(path_tw);
						osb.setFileType(1);
						osb.setTwRead(msbean.hasArtFile);
						int state = getDownState();
						if (isTw) {
							osb.setState_tuwen(state);
						} else {
							osb.setState(state);
						}
						// An existing row is updated and its state rewritten; otherwise a new row
						// is saved.
						if (ofb != null) {
							dbDao.updateOfflineMagSubBean(osb, isTw);
							dbDao.updateOfflineMagSubeanById(ofb.getFileId(), state, isTw);
						} else {
							dbDao.saveOfflineMagSubBean(osb);
						}
						if (isTw) {// 添加图文下载
							FileDownLoad task = new FileDownLoad(act, "tw" + msbean.magazineId, osb.getFile_tuwen(), path_tw, true, 30);
							fManager.addTask(task);
						} else {// 添加pdf下载
							FileDownLoad task = new FileDownLoad(act, msbean.magazineId, osb.getUrl(), path, true, 30);
							fManager.addTask(task);
						}
						// offlineBean is read back from the database so later taps see the stored
						// row. The control is updated only if the page still shows that issue,
						// since another issue may have been opened while the request ran.
						offlineBean = dbDao.getOffmagzineById(osb.getFileId());
						// 如果当前显示的数据就是下载的就改变下载按钮的状态
						if (offlineBean.getFileId().equals(subBean.magazineId)) {
							buyRl.setDownStatus(state, isTw);
							buyRl.setProgress("", 0, isTw);
						}
						ToastUtil.show(act, "已添加下载...");
						// The download count is reported on a plain thread, and its result is
						// ignored.
						loadDownCount(msbean.magazineId, msbean.brandId);
					} else if (result != null) {
						ToastUtil.show(act, result.error);
					}
					buyRl.setDownloadClickAble(true, isTw);
				}
			};
			loadOfflineMagBeanTask.execute();
		}
	}

	private void loadDownCount(final String magId, final String brandId) {
		new Thread() {
			public void run() {
				dataManager.postDownCount(magId, brandId);
			}
		}.start();
	}

	// 判断该杂志是正在下载还是下载等待
	private int getDownState() {
		// Returns 1 when fManager reports that downloading has started and 3 otherwise; callers
		// write the same value to the row, the bean and the control.
		int state;
		if (fManager.getStartDown()) {
			state = 1;
		} else {
			state = 3;
		}
		return state;
	}

	/**
	 * Cancels the download-data request if one is running and clears the field.
	 */
	public void cancelOfflineTask() {
		if (loadOfflineMagBeanTask != null) {
			loadOfflineMagBeanTask.cancel(true);
		}
		loadOfflineMagBeanTask = null;
	}

	/**
	 * Receives callbacks from the shared download manager. Each callback ignores any key other
	 * than the current issue id or "tw" plus that id, and posts its UI work through handler.
	 */
	private class MIFileDownManager implements FileDownManager.IFileDownManager {
		@Override
		public void getProgress(final String key, final int progress, final String tsize) {
			if (subBean != null && (subBean.magazineId.equals(key) || ("tw" + subBean.magazineId).equals(key))) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The key prefix picks the control: for example, "tw42" updates the tw bar
						// and "42" updates the PDF bar.
						if (key.startsWith("tw")) {
							buyRl.setProgress("", progress, true);
						} else {
							buyRl.setProgress("", progress, false);
						}

					}
				});
			}
		}

		@Override
		public void changeStatus(final String key, final int status) {
			if (subBean != null && (subBean.magazineId.equals(key) || ("tw" + subBean.magazineId).equals(key))) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A status change reads the row again from the database rather than using
						// the reported status.
						checkDownloadStatus();
					}
				});
			}
		}

		@Override
		public void loadError(final String key, final String tsize) {
			if (subBean != null && (subBean.magazineId.equals(key) || ("tw" + subBean.magazineId).equals(key))) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An error sets the matching state to 0 (paused) in memory and on the
						// control, so the next tap resumes it; the database row is not written
						// here.
						if (key.startsWith("tw")) {
							offlineBean.setState_tuwen(0);
							buyRl.setDownStatus(0, true);
						} else {
							offlineBean.setState(0);
							buyRl.setDownStatus(0, false);
						}

					}
				});
			}
		}
	}

	/**
	 * Cancels the recommendation request if one is running and clears the field.
	 */
	public void cancelRecommendTask() {
		if (recommendTask != null) {
			recommendTask.cancel(true);
		}
		recommendTask = null;
	}

	/**
	 * Loads recommended issues and replaces the grid data on status 1; on a failure or a null
	 * result the earlier recommendations stay in place.
	 */
	private void doRecommendTask(final String magId) {
		cancelRecommendTask();
		recommendTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				return dataManager.getReCommendMag(magId);
			};

			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				if (!this.isCancelled() && result != null) {
					if (result.status == 1) {
						recommendAdapter.setData(result.ibLists);
					}
				}
			}
		};
		recommendTask.execute();
	}
}
