/*
 * Builds a dialog that lists in-progress downloads from the database in a swipe list, with
 * start-all, stop-all and close controls and a swipe delete action on each row. While the dialog
 * shows, MyFileManagerIpmt is registered as the FileDownManager listener. Its progress, status and
 * error callbacks are posted through myhander to the adapter. Dismissing the dialog unregisters
 * the listener, and onResume registers it again and reloads the list if the dialog is still
 * showing. A delete removes the row at once and does the task cancelling, file removal and
 * database delete on an AsyncTask.
 */
package com.bratevel.phone.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.adapter.BookDownListAdapter;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.special.swipemenulistview.SwipeMenu;
import com.bratevel.special.swipemenulistview.SwipeMenuCreator;
import com.bratevel.special.swipemenulistview.SwipeMenuItem;
import com.bratevel.special.swipemenulistview.SwipeMenuListView;
import com.bratevel.special.swipemenulistview.SwipeMenuView;

import java.io.File;
import java.util.List;

public class DownloadDialogUtit {

	private Activity act;
	private LayoutInflater inflater;
	private DBHanlderDao dbDao;
	private FileDownManager fManager;
	private FileHandler fileHandler;
	private Dialog downloadDialog;
	private MyFileManagerIpmt mfIpmt;
	private BookDownListAdapter adapter;
	private SwipeMenuListView listView;
	/**
	 * A Handler made without arguments uses the Looper of the constructing thread. Posting through
	 * it runs the adapter updates on that thread, whatever thread the download callbacks come
	 * from.
	 */
	private Handler myhander = new Handler() ;

	public DownloadDialogUtit(Activity act) {
		this.act = act;
		inflater = LayoutInflater.from(act);
		dbDao = DBHanlderDao.getInstance(act);
		fManager = FileDownManager.getInstance();
		fileHandler = new FileHandler();
		mfIpmt = new MyFileManagerIpmt();
	}

	public void showDownloadDialog() {
		dbDao = DBHanlderDao.getInstance(act);
		downloadDialog = new Dialog(act, R.style.BookSelfDownloadTheme);
		View view = inflater.inflate(R.layout.view_bookself_download_dialog,
				null);
		MyOnclick onclick = new MyOnclick();
		view.findViewById(R.id.view_all_start_btn).setOnClickListener(onclick);
		view.findViewById(R.id.view_all_stop_btn).setOnClickListener(onclick);
		view.findViewById(R.id.title_left_iv).setOnClickListener(onclick);
		listView = (SwipeMenuListView) view.findViewById(R.id.view_lv);
		SwipeMenuCreator creator = getCreater();
		adapter = new BookDownListAdapter(act, fManager, dbDao, listView);
		listView.setAdapter(adapter);

		// step 2. listener item click event
		listView.setMenuCreator(creator);
		// Each row's swipe menu has only the delete item, so any menu click deletes the bean at
		// that position.
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(SwipeMenuView view, int position,
					SwipeMenu menu, int index) {
				OfflineMagSubBean osb = adapter.getItem(position);
				doDeleteFileTask(osb, position);
			}
		});

		//1.刷新数据
		flushData();
		listView.setAdapter(adapter);
		downloadDialog.show();
		downloadDialog.setContentView(view);
		downloadDialog.getWindow().setGravity(Gravity.CENTER);
		//2.设置刷新管理
		fManager.setIFileDownManager(mfIpmt);
		
		//3. 下载窗口消失。
		downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing the listener stops progress callbacks from reaching the adapter after
				// the dialog is gone.
				fManager.setIFileDownManager(null) ;
				onDissmiss() ;
			}
		});
	}
	
	public void onDissmiss() {
		
	}
	
	
	public void onResume() {
		
		// The dialog only re-registers and reloads when it exists and is showing, so calling
		// onResume before showDownloadDialog does nothing.
		if(downloadDialog != null && downloadDialog.isShowing()) {
			//2.设置刷新管理
			fManager.setIFileDownManager(mfIpmt);
			//1.刷新数据
			flushData();
		}
	}

	private SwipeMenuCreator getCreater() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu, int position) {
				// Create a step for deletion
				SwipeMenuItem deleteItem = new SwipeMenuItem(act);
				// The delete button is 50 dp wide, converted to pixels for this device.
				deleteItem.setWidth(DensityUtil.dip2px(act, 50)); // 设置删除的宽度
				deleteItem.setIcon(R.drawable.ic_delete); // 设置删除icon
				deleteItem.setType(0); // 设置删除状态表示
				menu.addMenuItem(deleteItem); // 添加删除的step
			}
		};
		return creator;
	}

	/**
	 * 执行删除任务
	 * 
	 * @param bean
	 */
	private void doDeleteFileTask(final OfflineMagSubBean bean, int position) {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				deleteFile(bean);
				return null;
			}
		};
		// The row is removed from the adapter straight after the task starts, without waiting for
		// the files or the database row to be deleted.
		task.execute();
		// 在listview中删除掉
		adapter.removeItem(position);
	}

	/**
	 * 删除操作。
	 * @param bean
	 */
	protected void deleteFile(OfflineMagSubBean bean) {
		// Type 1 handles the main file plus an optional tw file. Type 2 handles only the main
		// file. Any other type only loses its database row.
		int fileType = bean.getFileType();
		// 1.pdf格式的处理流程
		if (fileType == 1) {
			// 1.正常阅读的模式
			if (bean.getState() != 2) {
				// 删除pdf
				fManager.removeListTask(bean.getFileId());
				// For entries not in state 2, the task is removed from the manager's list and then
				// cancelled by its file id.
				fManager.cancelTask(bean.getFileId());
			}
			// The parent directory is deleted rather than the file alone. For example, a path of
			// dir/mag/a.pdf removes dir/mag.
			File file = new File(bean.getPath());
			if (file.exists()) {
				// 删除文件
				fileHandler.delete(file.getParent());
			}

			// 删除图文的处理流程
			if (bean.getTwRead() == 1) {
				// 图文数据
				if (bean.getState_tuwen() != 2) {
					fManager.removeListTask("tw" + bean.getFileId());
					fManager.cancelTask("tw" + bean.getFileId());
				}
				// The tw path comes from the same ConstantUtil helper and "tw" key that
				// DirectoryUtil uses when queuing it.
				File twFile = new File(ConstantUtil.getArtcleFileNamePath("tw"
						+ bean.getFileId()));
				if (twFile.exists()) {
					fileHandler.delete(twFile.getParent());
				}
			}

		} else if (fileType == 2) {
			// 正常阅读的模式
			if (bean.getState() != 2) {
				// 删除pdf
				fManager.removeListTask(bean.getFileId());
				fManager.cancelTask(bean.getFileId());
			}
			File file = new File(bean.getPath());
			if (file.exists()) {
				// 删除文件
				fileHandler.delete(file.getParent());
			}

		}
		// The database row is deleted in every case, after any file handling.
		dbDao.deleteOfflineMagSubBeanById(bean.getFileId());
	}

	/**
	 * 1.刷新数据
	 */
	private void flushData() {
		List<OfflineMagSubBean> list = dbDao.getOffmagzineLists_download_ing();
		adapter.setData(list, null);
	}

	/**
	 * 停止所有任务。
	 */
	private void stopAll() {
		// After stopping the manager, only the adapter's copies change: states 1 and 3 become 0
		// for the main file and for the tw file when twRead is 1. The database is not written
		// here.
		fManager.stopAllTask();
		List<OfflineMagSubBean> data = adapter.getData();
		for (OfflineMagSubBean bean : data) {
			if (bean.getState() == 1
					|| bean.getState() == 3) {
				bean.setState(0);
			}
			
			if (bean.getTwRead() == 1
					&& (bean.getState_tuwen() == 1 || bean
							.getState_tuwen() == 3)) {
				bean.setState_tuwen(0);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载所有的任务。
	 */
	private void startAll() {
		// This mirrors stopAll. Items in state 0, and their tw state when twRead is 1, are shown
		// as 3 in the adapter only.
		fManager.startAllTask(); 
		List<OfflineMagSubBean> data = adapter.getData();
		for (OfflineMagSubBean bean : data) {
			if (bean.getState() == 0) {
				bean.setState(3);
			}
			
			if (bean.getTwRead() == 1) {
				if(bean.getState_tuwen() == 0) {
					bean.setState_tuwen(3);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private class MyFileManagerIpmt implements FileDownManager.IFileDownManager {

		@Override
		public void getProgress(final String key,final int progress, final String tsize) {
			myhander.post(new Runnable() {
				@Override
				public void run() {
					// The constant 1 is passed through to the adapter with the key, progress value
					// and size text.
					adapter.handlerProgressValue(key, progress, tsize, 1);
				}
			});
		}

		@Override
		public void changeStatus(final String key,final int status) {
			myhander.post(new Runnable() {
				@Override
				public void run() {
					adapter.changeStatus(key, status);
				}
			});
		}

		@Override
		public void loadError(final String key,final String tsize) {
			myhander.post(new Runnable() {
				@Override
				public void run() {
					adapter.showError(key, tsize);
				}
			});
		}

	}

	private class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.view_all_start_btn) {
				startAll();// 开始下载
			} else if (id == R.id.view_all_stop_btn) {
				stopAll();
			} else if (id == R.id.title_left_iv) {
				// Dismissing fires the listener set in showDownloadDialog, which unregisters the
				// progress callbacks.
				downloadDialog.dismiss();
			}
		}

	}

}
