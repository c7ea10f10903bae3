/*
 * Shows the shelf of offline items stored in the local database as a swipeable list, with a sort
 * order, an edit mode with select-all, deletion, moving into folders, search and QR scanning. Rows
 * flow from DBHanlderDao into BookseflAdapter through reFreshData, which flushData runs when the
 * fragment is shown or after a change. Download progress from the shared FileDownManager reaches
 * the adapter through MyFileManagerIpmt only while the fragment is visible. The adapter's
 * selectData list is the shared selection that the move/delete popup, the select-all box, batch
 * deletion and folder moves all read and clear. Deletes and moves run in AsyncTasks, with files
 * and database work in the background and the UI updated afterwards; subclasses supply
 * showSearchFragment.
 */
package com.bratevel.phone.fragment.bookself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.BrowseActivity;
import com.bratevel.phone.activity.CreateFolderActivity;
import com.bratevel.phone.adapter.BookseflAdapter;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.FolderBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.DensityUtil;
import com.bratevel.phone.util.DownloadDialogUtit;
import com.bratevel.phone.util.OpenTargetActivityUtils;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.util.SearchUtil;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.special.swipemenulistview.SwipeMenu;
import com.bratevel.special.swipemenulistview.SwipeMenuCreator;
import com.bratevel.special.swipemenulistview.SwipeMenuItem;
import com.bratevel.special.swipemenulistview.SwipeMenuListView;
import com.bratevel.special.swipemenulistview.SwipeMenuView;
import com.bratevel.zxing.activity.CaptureActivity;
import com.cyrivia.nlcreader.api.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @title 书架主页面Fragment
 */
public abstract class BookselfHomeFragment extends BaseFragment {
	/**
	 * Created on the thread that builds the fragment; download callbacks post through it so
	 * adapter updates run on that thread, and the order popup's 500 ms flag reset uses it too.
	 */
	private Handler myhander = new Handler();
	private SwipeMenuListView bookselfLv;
	private BookseflAdapter adapter;
	private FileDownManager fManager;
	private DBHanlderDao dbDao;
	private PopupWindow orderPWindow;// 排名Pw
	private PopupWindow moveDeletePWindow;
	/**
	 * Stays true for 500 ms after the popup closes, so a tap on the title that closes it by
	 * outside touch does not open it again right away.
	 */
	private boolean isOrderPwShowing;// 判断排名Pw是否展示中
	private ImageView titleFolderIv, titleDownloadIv, titleSearchIv;
	private TextView titleMiddleTv, editTv;
	private FileHandler fileHandler = new FileHandler();
	private SearchUtil searchUtil;
	private View titleV, topEditLl;
	private View bottomLineV;
	private CheckBox checkallCb;
	private MyFileManagerIpmt fIpmt;
	private DownloadDialogUtit downloadDialogUtit;
	private Dialog moveDialog;
	private PublicDialogUtil publicDialog;
	private FolderAdapter folderAdapter;
	/**
	 * Sort order passed to getAllOffmagzineLists: 1, 2 or 3, matching the three rows of the order
	 * popup; it is saved to preferences on each reload.
	 */
	private int rank = 1;
	/**
	 * One request code serves both the folder-creation and QR-scan activities; onActivityResult
	 * tells them apart by result code.
	 */
	private final int REQUESTCODE = 10000;
	private AsyncTask<Void, Void, Void> deleteTask;
	/**
	 * When false, the next reFreshData skips one reload and sets it back to true.
	 */
	private boolean isRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent into rootView; the base class then builds and returns the view
		// from it.
		rootView = inflater.inflate(R.layout.fragment_bookselfhome, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Re-reads the saved rank on each show, so the list and the popup highlight use the
			// stored order.
			rank = PreferencesUtil.getBookselfHomeRank(act);
		}
		flushData(hidden);
		if (hidden&&orderPWindow != null)
			orderPWindow.dismiss();
	}

	/**
	 * Does nothing until the base class has finished initialising. Hiding detaches the download
	 * listener so no progress reaches a hidden list; showing attaches it and reloads.
	 */
	public void flushData(boolean hidden) {
		if (!hasInit)
			return;
		if (hidden) {
			fManager.setIFileDownManager(null);
		} else {
			fManager.setIFileDownManager(fIpmt);
			reFreshData();
		}
	}

	private void reFreshData() {
		// Consumes a pending skip: one reload after opening the folder-creation screen is dropped,
		// and the following one runs normally.
		if (!isRefresh) {
			isRefresh = true;
		} else {
			dbDao = DBHanlderDao.getInstance(act);
			// Fetches the DAO again and hands it to the adapter before loading rows in the current
			// rank order.
			adapter.changeDbFile(dbDao);
			List<OfflineMagSubBean> offLists = dbDao
					.getAllOffmagzineLists(rank);
			adapter.setData(offLists);
			// The edit bar is hidden when the shelf is empty, since there is nothing to select.
			if (offLists.isEmpty()) {
				topEditLl.setVisibility(View.GONE);
			} else {
				topEditLl.setVisibility(View.VISIBLE);
			}
			PreferencesUtil.saveBookselfHomeRank(act, rank);
		}
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		fIpmt = new MyFileManagerIpmt();
		fManager = FileDownManager.getInstance();
		dbDao = DBHanlderDao.getInstance(act);
		// Reloads the shelf each time the download dialog closes, since downloads may have changed
		// items.
		downloadDialogUtit = new DownloadDialogUtit(act) {

			@Override
			public void onDissmiss() {
				flushData(false);
			}
		};
		searchUtil = new SearchUtil(act, 0) {

			@Override
			protected void doSearch(String content) {
				showSearchFragment(content);
			}
		};
		rank = PreferencesUtil.getBookselfHomeRank(act);
		publicDialog = new PublicDialogUtil(act);
	}

	@Override
	public void initRootView() {
		super.initRootView();
		titleFolderIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
		titleDownloadIv = (ImageView) findViewById(R.id.title_download_iv);
		titleSearchIv = (ImageView) findViewById(R.id.title_right_iv);
		titleV = findViewById(R.id.fr_booksefl_title_layout);
		topEditLl = findViewById(R.id.fr_bookself_top_bianji_ll);
		editTv = (TextView) findViewById(R.id.fr_bookself_bianji_tv);
		checkallCb = (CheckBox) findViewById(R.id.fr_bookself_checkall_cb);
		bookselfLv = (SwipeMenuListView) findViewById(R.id.fr_booksefl_lv);
		bookselfLv.setOnScrollListener(BitmapLoadUtil
				.getPauseOnScrollListener(bookselfLv));
		// Every row gets the same one-item swipe menu built by getCreater.
		bookselfLv.setMenuCreator(getCreater());
		bookselfLv
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(SwipeMenuView v, int position,
							SwipeMenu menu, int index) {
						// The menu index is ignored, so any swipe-menu tap asks to confirm
						// deleting that row.
						final OfflineMagSubBean item = (OfflineMagSubBean) adapter
								.getItem(position);
						publicDialog.showDialog(
								getResources().getString(R.string.ensure_delete),
								new PublicDialogUtil.OkClick() {
									@Override
									public void okClick() {
										doItemDelete(item);
									}
								});
					}
				});
		bottomLineV = findViewById(R.id.fr_booksefl_bottom_v);
		adapter = new BookseflAdapter(act, bookselfLv) {
			@Override
			public void showDeleteMovePopW(boolean isShow) {
				super.showDeleteMovePopW(isShow);
				if (isShow) {
					showMoveDeletePw();
				} else {
					hideDeleteMovePw();

				}
			}
		};
		bookselfLv.setAdapter(adapter);
		checkallCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							List<OfflineMagSubBean> data = adapter.getData();
							// A null data list counts as zero rows. The contains check keeps items
							// already selected from being added twice.
							int length = data == null ? 0 : data.size();
							for (int i = 0; i < length; i++) {
								OfflineMagSubBean bean = data.get(i);
								if (!adapter.selectData.contains(bean)) {
									adapter.selectData.add(bean);
								}
							}
							showMoveDeletePw();
						} else {
							// Unchecking clears the whole selection, including items picked one by
							// one. The move/delete popup's dismiss listener also unchecks this
							// box, which runs this branch again.
							adapter.selectData.clear();
							hideDeleteMovePw();
						}
						adapter.notifyDataSetChanged();
					}
				});
		// A short tap here opens the QR scanner (see MyOnCliCk); a long tap runs
		// showFolderFragment.
		titleFolderIv.setOnClickListener(MyOnCliCk);
		// 长按打开文件夹
		titleFolderIv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showFolderFragment();
				return true;
			}
		});
		titleMiddleTv.setOnClickListener(MyOnCliCk);
		titleDownloadIv.setOnClickListener(MyOnCliCk);
		titleSearchIv.setOnClickListener(MyOnCliCk);
		editTv.setOnClickListener(MyOnCliCk);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		flushData(false);
	}

	/**
	 * The row leaves the adapter at once, without a reload; the file and database work then runs
	 * in the background.
	 */
	private void doItemDelete(final OfflineMagSubBean item) {
		if (adapter.getData().contains(item)) {
			adapter.removeItem(item);
		}
		doItemDeleteTask(item);
	}

	private SwipeMenuCreator getCreater() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu, int position) {
				// A single 50 dp item with the delete icon and type 0; the click handler does not
				// check its type.
				SwipeMenuItem moveItem = new SwipeMenuItem(act);
				moveItem.setBackground(R.color.SwipeMenu_bg);
				moveItem.setWidth(DensityUtil.dip2px(act, 50));
				moveItem.setIcon(R.drawable.delete);
				moveItem.setType(0);
				menu.addMenuItem(moveItem);
			}
		};
		return creator;
	}

	private View.OnClickListener MyOnCliCk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.title_left_iv) {
				// 扫描二维码
				openCaptureActivity();
			} else if (viewId == R.id.title_middle_tv) {
				// 排名
				showOrderPw();
			} else if (viewId == R.id.title_download_iv) {
				// Shows the download manager dialog; closing it triggers flushData(false) through
				// onDissmiss.
				downloadDialogUtit.showDownloadDialog();
				// 下载管理
			} else if (viewId == R.id.title_right_iv) {
				// 搜索
				searchUtil.showSearchPw();
			} else if (viewId == R.id.fr_bookself_bianji_tv) {
				doEditClick();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		downloadDialogUtit.onResume();
	}

	private void doEditClick() {
		// isEdit is the state before the toggle. setSmoothAble gets true when editing ends and
		// false when it starts, and the adapter gets the opposite.
		boolean isEdit = adapter.isEdit();
		if (isEdit) {
			editTv.setText(R.string.edit);
			checkallCb.setVisibility(View.GONE);
		} else {
			editTv.setText(R.string.cancel);
			checkallCb.setVisibility(View.VISIBLE);
		}
		bookselfLv.setSmoothAble(isEdit);
		adapter.setEdit(isEdit?false:true);
	}

	/**
	 * 显示排名popwindow
	 */
	private void showOrderPw() {
		// If the popup is showing, a tap only closes it. Otherwise a new PopupWindow is built each
		// time, with the row for the current rank highlighted.
		if (isOrderPwShowing) {
			orderPWindow.dismiss();
		} else {
			orderPWindow = new PopupWindow(act);
			View view = inflater.inflate(R.layout.view_bookself_order, null);
			TextView timeTv = (TextView) view.findViewById(R.id.view_time_tv);
			TextView yueduTv = (TextView) view
					.findViewById(R.id.view_brand_tv);
			TextView titleTv = (TextView) view
					.findViewById(R.id.view_price_tv);
			switch (rank) {
			case 1:
				timeTv.setTextColor(getResources().getColor(
						R.color.bookself_rank_select_color));
				break;
			case 2:
				yueduTv.setTextColor(getResources().getColor(
						R.color.bookself_rank_select_color));
				break;
			case 3:
				titleTv.setTextColor(getResources().getColor(
						R.color.bookself_rank_select_color));
				break;
			default:
				break;
			}
			titleTv.setOnClickListener(new OrderViewClick());
			timeTv.setOnClickListener(new OrderViewClick());
			yueduTv.setOnClickListener(new OrderViewClick());
			orderPWindow.setContentView(view);
			orderPWindow.setOutsideTouchable(true);
			// Full width below the title bar; a background drawable is set so outside touches can
			// dismiss it.
			orderPWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			orderPWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent));
			orderPWindow.showAsDropDown(titleV, 0, 0);
			isOrderPwShowing = true;
			orderPWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					myhander.postDelayed(new Runnable() {

						@Override
						public void run() {
							isOrderPwShowing = false;
						}
					}, 500);
				}
			});
		}
	}

	/**
	 * Safe to call before the popup was ever created, and on an already dismissed popup.
	 */
	private void hideDeleteMovePw() {
		if (moveDeletePWindow != null)
			moveDeletePWindow.dismiss();
	}

	private void showMoveDeletePw() {
		// Keeps one popup at a time: when it is already showing, repeated selection changes do
		// nothing.
		if (moveDeletePWindow != null && moveDeletePWindow.isShowing())
			return;
		moveDeletePWindow = new PopupWindow(act);
		View view = inflater.inflate(
				R.layout.view_bookself_move_delete_dialog, null);
		view.findViewById(R.id.move_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (adapter.selectData.isEmpty()) {
							ToastUtil.show(act, R.string.please_select_to_move);
						} else {
							showMoveDialog(adapter.selectData);
						}
					}
				});
		view.findViewById(R.id.delete_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						publicDialog.showDialog(getString(R.string.ensure_delete), new PublicDialogUtil.OkClick() {

							@Override
							public void okClick() {
								// Passes the live selection list itself; doDeleteTask clears it
								// when it finishes.
								doDeleteTask(adapter.selectData);
							}
						});
					}
				});
		moveDeletePWindow.setContentView(view);
		// Outside touches do not close this popup. It closes only through hideDeleteMovePw,
		// showFolderFragment or onDestroyView.
		moveDeletePWindow.setOutsideTouchable(false);
		moveDeletePWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		moveDeletePWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		moveDeletePWindow.showAsDropDown(bottomLineV, 0, 0);
		moveDeletePWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any way of closing it drops the whole selection and unchecks select-all.
				adapter.selectData.clear();
				checkallCb.setChecked(false);
			}
		});
	}

	private void showMoveDialog(List<OfflineMagSubBean> beansToMove) {
		moveDialog = new Dialog(act, R.style.BookSelfDeleteDilogTheme);
		View view = inflater.inflate(R.layout.view_bookself_move_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.view_lv);
		// The selection list is handed to FolderAdapter, and a tap on a folder moves those items
		// into it.
		folderAdapter = new FolderAdapter(act, beansToMove);
		List<FolderBean> beans = dbDao.getFolderBeans();
		folderAdapter.setData(beans);
		listView.setAdapter(folderAdapter);
		view.findViewById(R.id.view_create_folder_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showCreateFolderDialog();
					}
				});
		// The content view is set after show(); the dialog is then centred.
		moveDialog.show();
		moveDialog.setContentView(view);
		moveDialog.getWindow().setGravity(Gravity.CENTER);
	}

	private void doDeleteTask(final List<OfflineMagSubBean> beans) {
		// An empty selection only shows a toast, and no task starts.
		if (beans.isEmpty()) {
			ToastUtil.show(act, R.string.please_select_to_delete);
		} else {
			deleteTask = new AsyncTask<Void, Void, Void>() {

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
				protected Void doInBackground(Void... params) {
					// Runs off the main thread: cancels downloads, removes directories and deletes
					// database rows for each selected item.
					for (OfflineMagSubBean bean : beans) {
						delete(bean);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					hideLoadProgress();
					// Reloads from the database, then empties the selection (beans is
					// adapter.selectData here) and closes the popup.
					flushData(false);
					beans.clear();
					hideDeleteMovePw();
				}
			};
			deleteTask.execute();
		}
	}

	/**
	 * Used for single-row swipe deletes. No progress is shown and no reload runs, since
	 * doItemDelete already removed the row from the adapter.
	 */
	private void doItemDeleteTask(final OfflineMagSubBean bean) {
		deleteTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected Void doInBackground(Void... params) {
				delete(bean);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The popup closes only if nothing else is still selected.
				if (adapter.selectData.isEmpty()) {
					hideDeleteMovePw();
				}
			}
		};
		deleteTask.execute();
	}

	private void showCreateFolderDialog() {
		Intent intent = new Intent(act, CreateFolderActivity.class);
		startActivityForResult(intent, REQUESTCODE);
		// The next reFreshData, triggered when the fragment is shown again, is skipped once; the
		// folder list in the open move dialog is refreshed in onActivityResult instead.
		isRefresh = false;
	}

	/**
	 * 打开二维码扫描页面
	 */
	private void openCaptureActivity() {
		Intent intent = new Intent(act, CaptureActivity.class);
		// Tag 0 is passed to the scanner; its meaning is defined by CaptureActivity.
		intent.putExtra("tag", 0);
		startActivityForResult(intent, REQUESTCODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK or cancelled (0) return refreshes the folder list in the open move dialog, so a
		// newly created folder appears in it.
		if (requestCode == REQUESTCODE
				&& (resultCode == Activity.RESULT_OK || resultCode == 0)) {
			if (moveDialog != null && moveDialog.isShowing()) {
				List<FolderBean> beans = dbDao.getFolderBeans();
				folderAdapter.setData(beans);
			}
		}
		// Result code 300 carries a scanned QR string under the "result" extra.
		if (requestCode == REQUESTCODE && resultCode == 300) {
			handlerQRresult(data);
		}
	}

	private void handlerQRresult(Intent data) {
		final String qrUrl = data.getStringExtra("result");
		if (!TextUtils.isEmpty(qrUrl)) {
			// The id is the text after the last '='. For "a?id=42", lastIndexOf gives 4, index 5,
			// id "42". With no '=', lastIndexOf is -1, so index becomes 0 and the id is the whole
			// string.
			int index = qrUrl.lastIndexOf("=")+1;
			index = index == -1?0:index;
			final String id = qrUrl.substring(index, qrUrl.length());
			// A URL ending in '=' yields an empty id, and then nothing happens.
			if (!TextUtils.isEmpty(id)) {
				if (!TextUtils.isEmpty(id)
						&& qrUrl.startsWith(ServerConfig.host("http://public.reader.example") + "/v1/Qr/magazine")) {
					OpenTargetActivityUtils.openMagzineDetailActivity(act, id,
							0);
				} else if (!TextUtils.isEmpty(id)
						&& qrUrl.startsWith(ServerConfig.host("http://public.reader.example") + "/v1/Qr/book")) {
					OpenTargetActivityUtils.openMagzineDetailActivity(act, id,
							1);
				} else if (qrUrl.endsWith(".apk")) {
					OpenTargetActivityUtils.openBrowser(act, qrUrl);
				} else if (qrUrl.startsWith("http://")
						|| qrUrl.startsWith("www.")) {
					// Other http or www links open in BrowseActivity only after the user confirms.
					// Anything else is ignored.
					publicDialog.showDialog("是否要跳转至：" + qrUrl, new PublicDialogUtil.OkClick() {
						@Override
						public void okClick() {
							Intent intent = new Intent(act,
									BrowseActivity.class);
							intent.putExtra("url", qrUrl);
							startActivity(intent);
						}
					});
				}
			}
		}
	}

	protected void creatFolder(String name) {
		// Saves a folder with only a name set; its id and paths are left to the DAO.
		FolderBean bean = new FolderBean();
		bean.setName(name);
		dbDao.saveFolderBean(bean);
	}

	private class OrderViewClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.view_time_tv) {
				// The chosen rank drives the reload, which saves it to preferences; the popup is
				// then closed.
				rank = 1;
			} else if (viewId == R.id.view_brand_tv) {
				rank = 2;
			} else if (viewId == R.id.view_price_tv) {
				rank = 3;
			}
			flushData(false);
			orderPWindow.dismiss();
		}
	}

	/**
	 * Receives download events keyed by file id, or "tw" plus file id for companion downloads, and
	 * posts each one to myhander before touching the adapter.
	 */
	private class MyFileManagerIpmt implements
			FileDownManager.IFileDownManager {
		@Override
		public void getProgress(final String key, final int progress,
				final String tsize) {
			myhander.post(new Runnable() {

				@Override
				public void run() {
					adapter.flushProgress(key, progress, tsize);
				}
			});
		}

		@Override
		public void changeStatus(final String key, final int status) {
			myhander.post(new Runnable() {

				@Override
				public void run() {
					adapter.changeStatus(key, status);
				}
			});
		}

		@Override
		public void loadError(final String key, String tsize) {
			myhander.post(new Runnable() {

				@Override
				public void run() {
					adapter.loadError(key);
				}
			});
		}
	}

	/**
	 * Runs on a background thread. For file types 1 and 2, any download whose state is not 2 is
	 * dequeued and cancelled first. If the file exists, the directory that contains it is removed.
	 * The row is deleted from the database for every type.
	 */
	private void delete(OfflineMagSubBean bean) {
		int fileType = bean.getFileType();
		if (fileType == 1) {
			if (bean.getState() != 2) {
				fManager.removeListTask(bean.getFileId());
				fManager.cancelTask(bean.getFileId());
			}
			File file = new File(bean.getPath());
			if (file.exists()) {
				fileHandler.delete(file.getParent());
			}
			// When getTwRead is 1, a companion download keyed "tw" plus the file id gets the same
			// cancel and directory removal, using the path from ConstantUtil.
			if (bean.getTwRead() == 1) {
				if (bean.getState_tuwen() != 2) {
					fManager.removeListTask("tw" + bean.getFileId());
					fManager.cancelTask("tw" + bean.getFileId());
				}
				File twFile = new File(ConstantUtil.getArtcleFileNamePath("tw"+bean.getFileId()));
				if (twFile.exists()) {
					fileHandler.delete(twFile.getParent());
				}
			}
		} else if (fileType == 2) {
			if (bean.getState() != 2) {
				fManager.removeListTask(bean.getFileId());
				fManager.cancelTask(bean.getFileId());
			}
			File file = new File(bean.getPath());
			if (file.exists()) {
				fileHandler.delete(file.getParent());
			}
		}
		dbDao.deleteOfflineMagSubBeanById(bean.getFileId());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the download listener and closes both popups so none outlive the view.
		fManager.setIFileDownManager(null);
		if (orderPWindow != null)
			orderPWindow.dismiss();
		if (moveDeletePWindow != null)
			moveDeletePWindow.dismiss();
	}

	public abstract void showSearchFragment(String content);

	/**
	 * In this class it only closes the move/delete popup, which also clears the selection through
	 * that popup's dismiss listener.
	 */
	public void showFolderFragment() {
		if (moveDeletePWindow != null && moveDeletePWindow.isShowing()) {
			moveDeletePWindow.dismiss();
		}
	}

	private class FolderAdapter extends RootAdapter<FolderBean> {
		
		/**
		 * The list of items to move, received from showMoveDialog, which passes the adapter's
		 * selectData.
		 */
		private List<OfflineMagSubBean> beansToMove;
		
		public FolderAdapter(Context context,List<OfflineMagSubBean> beansToMove) {
			super(context);
			this.beansToMove = beansToMove;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = BookselfHomeFragment.this.inflater
						.inflate(R.layout.item_bookself_folder, null);
				holderView.nameTv = (TextView) convertView
						.findViewById(R.id.item_name_tv);
				holderView.countTv = (TextView) convertView
						.findViewById(R.id.item_count_tv);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			final FolderBean item = (FolderBean) getItem(position);
			holderView.nameTv.setText(item.getName());
			List<String> paths = item.getPaths();
			// A folder with null paths shows a count of 0.
			int i = paths == null ? 0 : paths.size();
			holderView.countTv.setText("共" + i + "本");
			// A fresh listener is set on each bind, so a recycled row moves items into the folder
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doMove(item);
				}
			});
			return convertView;
		}
		
		/**
		 * Collects the file ids of the chosen items and the ones also in the selection. The
		 * database update runs in the background, and the UI step then drops the moved items from
		 * the selection and closes the dialog.
		 */
		private synchronized void doMove(final FolderBean item) {
			final List<String> magIdLs = new ArrayList<String>();
			final ArrayList<OfflineMagSubBean> temp = new ArrayList<OfflineMagSubBean>();
			for (OfflineMagSubBean bean : beansToMove) {
				magIdLs.add(bean.getFileId());
				// beansToMove is the adapter's selectData list, so this empties the
				// selection. removeAll runs in onPostExecute on the UI thread, after the
				// loop, so the list is not changed while it is being iterated.
				if (adapter.selectData.contains(bean)) {
					temp.add(bean);
				}
			}
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadProgress();
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					// A single call that assigns all collected ids to the target folder's _id.
					dbDao.updateMultipleOfflineMagSubBean(item.get_id(),magIdLs);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					hideLoadProgress();
					ToastUtil.show(act, R.string.move_success);
					adapter.selectData.removeAll(temp);
					adapter.notifyDataSetChanged();
					moveDialog.dismiss();
				}
			};
			task.execute();
		}

		class HolderView {
			TextView nameTv, countTv;
		}
	}
}
