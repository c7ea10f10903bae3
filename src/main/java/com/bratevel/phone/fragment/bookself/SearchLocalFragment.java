/*
 * Searches the locally stored offline items by keyword and shows the matches in a swipeable list,
 * where each item can be moved into a folder or deleted. Results come from the database through
 * doSearch, which also records the search history and attaches the download listener so live
 * progress reaches the list adapter. An edit mode with select-all fills adapter.selectData and
 * shows a bottom popup for batch move or delete. Moves and deletes run in AsyncTasks, and deletes
 * also cancel any download and remove files. The isRefresh flag lets one doSearch call be skipped
 * after returning from folder creation.
 */
package com.bratevel.phone.fragment.bookself;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.download.FileDownManager.IFileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.activity.CreateFolderActivity;
import com.bratevel.phone.adapter.BookseflAdapter;
import com.bratevel.phone.adapter.RootAdapter;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.FolderBean;
import com.bratevel.phone.bean.HistorySearchBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.DensityUtil;
import com.bratevel.phone.util.InputSoftUtil;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.util.PublicDialogUtil.OkClick;
import com.bratevel.phone.util.ToastUtil;
import com.bratevel.special.swipemenulistview.SwipeMenu;
import com.bratevel.special.swipemenulistview.SwipeMenuCreator;
import com.bratevel.special.swipemenulistview.SwipeMenuItem;
import com.bratevel.special.swipemenulistview.SwipeMenuListView;
import com.bratevel.special.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.bratevel.special.swipemenulistview.SwipeMenuView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架--本地 搜索
 */
public abstract class SearchLocalFragment extends BaseFragment {
	private ImageView backIv;
	private EditText searchEt;
	private ImageView etDeleteIv;// 清除输入框
	private View topEditLl;
	private TextView editTv;
	private CheckBox checkallCb; // 全选
	private SwipeMenuListView bookselfLv;// 书籍列表
	private View bottomLineV;
	/**
	 * Fetched again on every search and handed to the adapter through changeDbFile, so the adapter
	 * and this fragment use the same instance.
	 */
	private DBHanlderDao dbDao;
	private BookseflAdapter adapter;
	private PopupWindow moveDeletePWindow;// 移动和删除
	private ListView searchHistoryLv;// 搜索历史
	private HistorySearchAdapter historyAdapter;
	/**
	 * Bound to the looper of the thread that constructed the fragment; download callbacks are
	 * posted through it before they touch the adapter.
	 */
	private Handler myhander = new Handler();
	private MyFileManagerIpmt fIpmt;
	private FileDownManager fManager;
	/**
	 * Holds the most recent delete task; doDeleteTask cancels it before starting a new batch, but
	 * doItemDeleteTask replaces it without cancelling.
	 */
	private AsyncTask<Void, Void, Void> deleteTask;
	private FileHandler fileHandler = new FileHandler();
	/**
	 * Current search term; it starts from the "key" argument and is replaced by editor searches
	 * and history taps, then reused when the fragment is shown again and after batch deletes.
	 */
	private String key;

	private PublicDialogUtil publicDialog;
	private Dialog moveDialog;
	private FolderAdapter folderAdapter;
	private final int REQUESTCODE = 10000;
	/**
	 * One-shot guard: when false, the next doSearch only resets it to true and returns.
	 */
	private boolean isRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is set before the base onCreateView runs, and the base class's return value is
		// passed through unchanged.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_localsearch, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// While hidden, the shared download manager's listener is cleared so progress stops
		// updating this list; when shown again, the listener is reattached and the search is rerun
		// without a toast.
		if (hidden) {
			fManager.setIFileDownManager(null);
		} else {
			fManager.setIFileDownManager(fIpmt);
			doSearch(key, false);
		}
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();
		// The arguments must be present; a null or empty key makes the first doSearch do nothing.
		key = getArguments().getString("key");
		fIpmt = new MyFileManagerIpmt();
		fManager = FileDownManager.getInstance();
		dbDao = DBHanlderDao.getInstance(act);
		publicDialog = new PublicDialogUtil(act);
	}

	@Override
	public void initRootView() {
		super.initRootView();
		backIv = (ImageView) findViewById(R.id.fr_search_back_iv);
		searchEt = (EditText) findViewById(R.id.fr_search_et);
		etDeleteIv = (ImageView) findViewById(R.id.fr_searh_etdelete_iv);
		topEditLl = findViewById(R.id.fr_bookself_top_bianji_ll);
		editTv = (TextView) findViewById(R.id.fr_bookself_bianji_tv);
		checkallCb = (CheckBox) findViewById(R.id.fr_bookself_checkall_cb);
		bookselfLv = (SwipeMenuListView) findViewById(R.id.fr_booksefl_lv);
		bookselfLv.setOnScrollListener(BitmapLoadUtil
				.getPauseOnScrollListener(bookselfLv));
		bookselfLv.setMenuCreator(getCreater());
		bookselfLv
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(SwipeMenuView view,
							final int position, SwipeMenu menu, int index) {
						// A swiped item is removed from the batch selection, so a single move or
						// delete never leaves a stale entry in selectData.
						final OfflineMagSubBean item = (OfflineMagSubBean) adapter.getItem(position);
						if (adapter.selectData.contains(item)) {
							adapter.selectData.remove(item);
						}
						// The index follows the order in getCreater: 0 is the move item and 1 is
						// the delete item. A move wraps the single item in its own list so the
						// dialog works the same way as a batch move.
						if (index == 0) {// 移动
							ArrayList<OfflineMagSubBean> beans = new ArrayList<OfflineMagSubBean>();
							beans.add(item);
							showMoveDialog(beans);
						} else if (index == 1) {
							publicDialog.showDialog(getResources().getString(
									R.string.ensure_delete),
									new OkClick() {
										@Override
										public void okClick() {
											doItemDelete(item);
										}

									});
						}
					}
				});
		bottomLineV = findViewById(R.id.fr_booksefl_bottom_v);
		// Links the adapter's edit-state change to the bottom move/delete popup: entering edit
		// shows it, leaving edit dismisses it.
		adapter = new BookseflAdapter(act, bookselfLv) {
			@Override
			public void showDeleteMovePopW(boolean isEditStatus) {
				super.showDeleteMovePopW(isEditStatus);
				if (isEditStatus) {
					showMoveDeletePw();
				} else {
					hideDeleteMovePw();
				}
			}
		};
		bookselfLv.setAdapter(adapter);
		searchHistoryLv = (ListView) findViewById(R.id.fr_search_history_lv);
		historyAdapter = new HistorySearchAdapter(act);
		searchHistoryLv.setAdapter(historyAdapter);
		searchEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isDown = false;
				// Both the IME search action and IME_NULL (a hardware Enter key) trigger a search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					// Only a key-down event searches; other key events are consumed with true, so
					// pressing and releasing Enter does not search twice.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
						return true;
					key = searchEt.getText().toString();
					if (TextUtils.isEmpty(key)) {
						ToastUtil.show(act, R.string.please_enter_seart_key);
					} else {
						doSearch(key, true);
					}
					isDown = true;
				}
				return isDown;
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the clear icon and the history list; empty text hides both.
				if (TextUtils.isEmpty(s)) {
					etDeleteIv.setVisibility(View.GONE);
					showHideHistorySearch(false);
				} else {
					etDeleteIv.setVisibility(View.VISIBLE);
					showHideHistorySearch(true);
				}
			}
		});
		checkallCb
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Select-all adds each listed item not already selected, so repeated
						// checks add no duplicates. Unchecking clears the whole selection and
						// closes the popup.
						if (isChecked) {
							List<OfflineMagSubBean> data = adapter.getData();
							int length = data == null ? 0 : data.size();
							for (int i = 0; i < length; i++) {
								OfflineMagSubBean bean = data.get(i);
								if (!adapter.selectData.contains(bean)) {
									adapter.selectData.add(bean);
								}
							}
							showMoveDeletePw();
						} else {
							adapter.selectData.clear();
							hideDeleteMovePw();
						}
						adapter.notifyDataSetChanged();
					}
				});
		backIv.setOnClickListener(MyOnCliCk);
		searchEt.setOnClickListener(MyOnCliCk);
		etDeleteIv.setOnClickListener(MyOnCliCk);
		editTv.setOnClickListener(MyOnCliCk);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		doSearch(key, true);
	}

	/**
	 * Saves the term as a type 0 history record with the current time in milliseconds as a string.
	 * It then reloads matching items, shows the edit bar only when there are results, and hides
	 * the history list and keyboard. The toast for an empty result appears only when isShowToast
	 * is true.
	 */
	public void doSearch(String key, boolean isShowToast) {
		// Example: showCreateFolderDialog sets isRefresh to false; the next doSearch returns here
		// and sets it back to true, so the call after that searches normally.
		if (!isRefresh) {
			isRefresh = true;
			return;
		}
		if (!TextUtils.isEmpty(key)) {
			HistorySearchBean bean = new HistorySearchBean();
			bean.type = 0;// 书架
			bean.content = key;
			bean.createDate = System.currentTimeMillis() + "";
			dbDao = DBHanlderDao.getInstance(act);
			adapter.changeDbFile(dbDao);
			dbDao.saveHistorySearchBean(bean);
			// Reattached on every search, so progress reaches this adapter even if another screen
			// changed the listener.
			fManager.setIFileDownManager(fIpmt);
			List<OfflineMagSubBean> offLists = dbDao.getOffmagzineLists(key);
			adapter.setData(offLists);
			if (offLists.isEmpty()) {
				topEditLl.setVisibility(View.GONE);
			} else {
				topEditLl.setVisibility(View.VISIBLE);
			}
			showHideHistorySearch(false);
			InputSoftUtil.hideInputMethod(act, searchEt);
			if (offLists.size() < 1 && isShowToast) {
				ToastUtil.show(act, R.string.null_search_result);
			}
		}
	}

	private void doItemDelete(OfflineMagSubBean item) {
		// The row is removed from the list at once; the files and database row are removed later
		// in the background task.
		if (adapter.getData().contains(item)) {
			adapter.removeItem(item);
		}
		doItemDeleteTask(item);
	}

	private OnClickListener MyOnCliCk = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fr_search_back_iv:
				goBack();
				break;
			case R.id.fr_search_et:
				// Tapping the field hides the history only when it is already visible and the text
				// is empty; in every other case the history is shown.
				if (searchHistoryLv.getVisibility() == View.VISIBLE
						&& TextUtils.isEmpty(searchEt.getText())) {
					showHideHistorySearch(false);
				} else {
					showHideHistorySearch(true);
				}
				break;
			case R.id.fr_searh_etdelete_iv:
				searchEt.setText("");
				showHideHistorySearch(false);
				break;
			case R.id.fr_bookself_bianji_tv:
				doEditClick();
				break;
			default:
				break;
			}
		}
	};

	public abstract void goBack();

	private void doEditClick() {
		// isEdit is the state before the toggle. Leaving edit mode (true) re-enables swiping
		// through setSmoothAble(true), and entering it disables swiping.
		boolean isEdit = adapter.isEdit();
		if (isEdit) {// 是否又在编辑状态
			editTv.setText(R.string.edit);
			checkallCb.setVisibility(View.GONE);
		} else {
			editTv.setText(R.string.cancel);
			checkallCb.setVisibility(View.VISIBLE);
		}
		bookselfLv.setSmoothAble(isEdit);// 编辑状态关闭侧滑
		adapter.setEdit(isEdit ? false : true);
	}

	// 删除和移动窗口
	private void hideDeleteMovePw() {
		if (moveDeletePWindow != null) {
			moveDeletePWindow.dismiss();
		}
	}

	private void showMoveDeletePw() {
		// A new popup is built only when none is showing, so repeated calls while it is visible do
		// not stack windows.
		if (moveDeletePWindow == null || !moveDeletePWindow.isShowing()) {
			moveDeletePWindow = new PopupWindow(act);
			View view = inflater.inflate(
					R.layout.view_bookself_move_delete_dialog, null);
			view.findViewById(R.id.move_iv).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (adapter.selectData.isEmpty()) {
								ToastUtil.show(act,
										R.string.please_select_to_move);
							} else {
								showMoveDialog(adapter.selectData);
							}
						}
					});
			view.findViewById(R.id.delete_iv).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							publicDialog.showDialog(getString(R.string.ensure_delete),
									new OkClick() {
										@Override
										public void okClick() {
											// The adapter's own selectData list is passed in; the
											// task clears it when it finishes.
											doDeleteTask(adapter.selectData);
										}
									});
						}
					});
			moveDeletePWindow.setContentView(view);
			moveDeletePWindow.setOutsideTouchable(false);
			moveDeletePWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			moveDeletePWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.transparent));
			moveDeletePWindow.showAsDropDown(bottomLineV, 0, 0);
			// Dismissing the popup in any way drops the selection and unchecks select-all.
			moveDeletePWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					adapter.selectData.clear();
					checkallCb.setChecked(false);
				}
			});
		}
	}

	// 移动dialog
	private void showMoveDialog(final List<OfflineMagSubBean> beansToMove) {
		// A new dialog and FolderAdapter are built for each move, listing the folders currently
		// stored in the database.
		moveDialog = new Dialog(act,
				R.style.BookSelfDeleteDilogTheme);
		View view = inflater.inflate(R.layout.view_bookself_move_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.view_lv);
		folderAdapter = new FolderAdapter(act, beansToMove);
		List<FolderBean> beans = dbDao.getFolderBeans();
		folderAdapter.setData(beans);
		listView.setAdapter(folderAdapter);
		view.findViewById(R.id.view_create_folder_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCreateFolderDialog();
					}
				});
		// show() comes before setContentView, and the gravity is set on the dialog's window
		// afterwards.
		moveDialog.show();
		moveDialog.setContentView(view);
		moveDialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Lists folders as move targets. Each row shows the folder name and the number of its paths,
	 * and tapping a row moves beansToMove into that folder.
	 */
	private class FolderAdapter extends RootAdapter<FolderBean> {
		private List<OfflineMagSubBean> beansToMove;

		public FolderAdapter(Context context, List<OfflineMagSubBean> beansToMove) {
			super(context);
			this.beansToMove = beansToMove;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.item_bookself_folder,
						null);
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
			// A folder with a null path list is shown with a count of 0.
			int i = paths == null ? 0 : paths.size();
			holderView.countTv.setText("共" + i + "本");
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doMove(item);
				}

			});
			return convertView;
		}

		/**
		 * In the background it collects the file ids to move, drops those beans from the batch
		 * selection, and writes the folder id for all of them in one database update. Back on the
		 * UI thread it hides the progress, shows a toast, refreshes the list and closes the
		 * dialog.
		 */
		private synchronized void doMove(final FolderBean item) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadProgress();
				}

				@Override
				protected Void doInBackground(Void... params) {
					List<String> magIdLs = new ArrayList<String>();
					ArrayList<OfflineMagSubBean> temp = new ArrayList<OfflineMagSubBean>();
					for (OfflineMagSubBean bean : beansToMove) {
						magIdLs.add(bean.getFileId());
						if (adapter.selectData.contains(bean)) {
							temp.add(bean);
						}
					}
					adapter.selectData.removeAll(temp);
					dbDao.updateMultipleOfflineMagSubBean(item.get_id(), magIdLs);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					hideLoadProgress();
					ToastUtil.show(act, R.string.move_success);
					adapter.notifyDataSetChanged();
					moveDialog.dismiss();
				}
			};
			task.execute();
		}

		class HolderView {
			TextView nameTv;
			TextView countTv;
		}
	}

	private SwipeMenuCreator getCreater() {
		// Each row gets two 50dp items in a fixed order, move then delete, which onMenuItemClick
		// relies on when it reads the index.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu, int position) {
				SwipeMenuItem moveItem = new SwipeMenuItem(act);
				moveItem.setBackground(R.color.SwipeMenu_bg);
				moveItem.setWidth(DensityUtil.dip2px(act, 50));
				moveItem.setIcon(R.drawable.move);
				moveItem.setType(0);
				menu.addMenuItem(moveItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(act);
				deleteItem.setBackground(R.color.SwipeMenu_bg);
				deleteItem.setWidth(DensityUtil.dip2px(act, 50));
				deleteItem.setIcon(R.drawable.delete);
				deleteItem.setType(0);
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	// 搜索历史
	private void showHideHistorySearch(boolean isShow) {
		if (isShow) {
			searchHistoryLv.setVisibility(View.VISIBLE);
			// After the stored type 0 entries, an extra bean with only a clear-history label is
			// appended, so the last row is always that action. For example, three saved searches
			// give four rows.
			List<HistorySearchBean> list = dbDao.getHistorySearch(0);// 书架
			HistorySearchBean bean = new HistorySearchBean();
			bean.content = "清空历史记录";
			list.add(bean);
			historyAdapter.setData(list);
		} else {
			searchHistoryLv.setVisibility(View.GONE);
			// Hiding also drops the adapter data, so the list is rebuilt from the database each
			// time it is shown.
			historyAdapter.setData(null);
		}
	}

	private class HistorySearchAdapter extends RootAdapter<HistorySearchBean> {
		public HistorySearchAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HoldeView holdeView = null;
			if (convertView == null) {
				holdeView = new HoldeView();
				convertView = inflater.inflate(R.layout.item_history_search,
						null);
				holdeView.nameTv = (TextView) convertView
						.findViewById(R.id.item_name_tv);
				convertView.setTag(holdeView);
			} else {
				holdeView = (HoldeView) convertView.getTag();
			}
			final HistorySearchBean item = (HistorySearchBean) getItem(position);
			holdeView.nameTv.setText(item.content);
			// The last position is the appended clear-history row, which is centred; the other
			// rows are vertically centred.
			if (position == getCount() - 1) {
				holdeView.nameTv.setGravity(Gravity.CENTER);
			} else {
				holdeView.nameTv.setGravity(Gravity.CENTER_VERTICAL);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the last row deletes all type 0 history and reloads the list, which
					// then holds only the clear row. Any other row searches its text and shows a
					// toast if nothing is found.
					if (position == getCount() - 1) {
						dbDao.clearHistorySearch(0);
						showHideHistorySearch(true);
					} else {
						key = item.content;
						doSearch(key, true);
					}
				}
			});
			return convertView;
		}

		class HoldeView {
			TextView nameTv;
		}
	}

	private void doDeleteTask(final List<OfflineMagSubBean> beans) {
		// An empty selection only shows a toast. Otherwise the previous delete task is cancelled
		// with interruption, and onCancelled hides its progress indicator.
		if (beans.isEmpty()) {
			ToastUtil.show(act, R.string.please_select_to_delete);
		} else {
			if (deleteTask != null) {
				deleteTask.cancel(true);
			}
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
					for (OfflineMagSubBean bean : beans) {
						delete(bean);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					hideLoadProgress();
					// Reruns the current search without a toast to reload the list, then clears
					// the passed list and closes the popup.
					doSearch(key, false);
					beans.clear();
					hideDeleteMovePw();
				}
			};
			deleteTask.execute();
		}
	}

	private void doItemDeleteTask(final OfflineMagSubBean bean) {
		// Deletes a single item from a swipe action, with no progress indicator. The popup is
		// closed afterwards only if nothing is left selected.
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
		// Suppresses the next doSearch, so the list is not reloaded in response to returning from
		// the folder screen.
		isRefresh = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE) {
			// Both OK and cancel results reload the folder list, but only while the move dialog is
			// still showing.
			if (resultCode == Activity.RESULT_OK
					|| resultCode == Activity.RESULT_CANCELED) {
				if (moveDialog != null && moveDialog.isShowing()) {
					List<FolderBean> beans = dbDao.getFolderBeans();
					folderAdapter.setData(beans);
				}
			}
		}
	}

	protected void creatFolder(String name) {
		// Saves a folder bean with only its name set.
		FolderBean bean = new FolderBean();
		bean.setName(name);
		dbDao.saveFolderBean(bean);
	}

	private void delete(OfflineMagSubBean bean) {
		// Types 1 and 2 first remove and cancel any download for the file id when the state is not
		// 2, then delete the parent directory of the stored path if the file exists.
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
			// When getTwRead is 1, the same cancel and directory delete happen for the task keyed
			// "tw" plus the file id and its article path.
			if (bean.getTwRead() == 1) {
				if (bean.getState_tuwen() != 2) {
					fManager.removeListTask("tw" + bean.getFileId());
					fManager.cancelTask("tw" + bean.getFileId());
				}
				File file1 = new File(
						ConstantUtil.getArtcleFileNamePath("tw"
								+ bean.getFileId()));
				if (file1.exists()) {
					fileHandler.delete(file1.getParent());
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
		// The database row is deleted for every type, including types other than 1 and 2, which
		// skip all file handling.
		dbDao.deleteOfflineMagSubBeanById(bean.getFileId());
	}

	/**
	 * Forwards progress, status and error callbacks from the download manager to the adapter by
	 * posting each one through myhander, so the adapter is only touched on that handler's thread.
	 */
	private class MyFileManagerIpmt implements IFileDownManager {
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
		public void loadError(final String key, String msg) {
			myhander.post(new Runnable() {
				@Override
				public void run() {
					adapter.loadError(key);
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the popup, clears the download listener and drops pending posts, so no queued
		// runnable reaches the adapter after the view is destroyed.
		if (moveDeletePWindow != null && moveDeletePWindow.isShowing()) {
			moveDeletePWindow.dismiss();
		}
		fManager.setIFileDownManager(null);
		myhander.removeCallbacksAndMessages(null);
	}

}
