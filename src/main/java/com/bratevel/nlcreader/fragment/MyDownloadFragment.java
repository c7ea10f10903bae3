/*
 * Shows the user's audio downloads in two tabs that share one ListView: in-progress rows through
 * DownloadingAdapter and finished rows through DownloadedAdapter. handleData rebuilds both lists
 * from database rows whose isInDownload is 0, splitting them on status 2, and is called again
 * after each delete. FileDownManager reports are posted through mhandler to DownloadingAdapter.
 * That adapter finds a row's widgets by the tags "probar_", "protv_" and "downIv_" plus audioId,
 * which getView sets. Deleting an unfinished row removes its database row, task and file, while
 * deleting a finished row only updates its record flag, and loadActionTask sends a user-record
 * request to the server.
 */
package com.bratevel.nlcreader.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.base.CommonAsyncTask;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.bean.ResultBean;
import com.bratevel.nlcreader.constant.ConfigManager;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownManager;
import com.bratevel.nlcreader.handler.FileHandler;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.bratevel.nlcreader.utils.FileSizeUtil;
import com.cyrivia.nlcreader.api.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadFragment extends Fragment implements View.OnClickListener {

	private List<DownloadBean> mDownloadList;
	private ListView mListView;
	private TextView tab1Tv, tab2Tv;
	private View indicator1, indicator2;
	private TextView titleTv;
	private TextView clearTv;
	private ImageView backIv;
	private ImageView infoIv;

	private IActivityControl callback;

	DBHandlerDao dbDao; // 数据库访问接口
	FileHandler fHandler; // 文件处理类
	private FileDownManager manager;// 下载线程管理类
	ResultHandler mResultHandler;

	private DownloadingAdapter ingAdapter;// 下载中的adapter
	private DownloadedAdapter edAdapter;// 下载完成的adapter

	/**
	 * Bound to the looper of the creating thread; download callbacks post here so that ListView
	 * widgets are updated on that thread.
	 */
	private Handler mhandler = new Handler();// 用于更新handler更新进度条
	private CommonAsyncTask<ResultBean> actionTask;
	private ConfigManager configManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = FileDownManager.getInstance();
		configManager = new ConfigManager(getActivity());
		manager.startAllTask();
		fHandler = new FileHandler();
		mResultHandler = new ResultHandler();
		callback = (IActivityControl) getActivity();
		dbDao = DBHandlerDao.getInstance(getActivity());
		// Both adapters must exist before handleData, which fills them, and before the listener,
		// whose callbacks use ingAdapter.
		ingAdapter = new DownloadingAdapter();
		edAdapter = new DownloadedAdapter();
		handleData();
		manager.setIFileDownManager(new FileDownManager.IFileDownManager() {

			// Errors are ignored here, so a failed row keeps whatever state it last showed.
			@Override
			public void loadError(final String key) {
			}

			@Override
			public void getProgress(final String key, final int progress,
					final String tsize) {
				Log.i("result", "getProgress() key = " + key
						+ "------progress =" + progress + "----size = " + tsize);
				mhandler.post(new Runnable() {
					public void run() {
						ingAdapter.setProgress(progress, key, tsize);
					}
				});
			}

			@Override
			public void changeStatus(final String key, final int status) {
				Log.i("result", "changeStatus()  key = " + key + "-----status = "
						+ status);
				mhandler.post(new Runnable() {
					public void run() {
						// complete writes the status to the database as well as updating the row.
						ingAdapter.complete(key, status);
					}
				});
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mydownload, null);
		backIv = (ImageView) view.findViewById(R.id.common_head_btn_left);
		infoIv = (ImageView) view.findViewById(R.id.common_head_btn_right);
		clearTv = (TextView) view.findViewById(R.id.common_head_btn_right_tv);
		titleTv = (TextView) view.findViewById(R.id.common_head_title);
		tab1Tv = (TextView) view.findViewById(R.id.download_tab1);
		tab2Tv = (TextView) view.findViewById(R.id.download_tab2);
		indicator1 = view.findViewById(R.id.download_tab_indicator1);
		indicator2 = view.findViewById(R.id.download_tab_indicator2);
		mListView = (ListView) view.findViewById(R.id.download_listivew);

		infoIv.setVisibility(View.GONE);
		clearTv.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		clearTv.setText("清空");
		titleTv.setText("我的下载");
		tab1Tv.setTextColor(getResources().getColor(
				R.color.detail_tab_line_indicator));
		indicator1.setVisibility(View.VISIBLE);
		tab2Tv.setTextColor(getResources().getColor(R.color.book_item_tv));
		indicator2.setVisibility(View.GONE);

		tab1Tv.setOnClickListener(this);
		tab2Tv.setOnClickListener(this);
		clearTv.setOnClickListener(this);
		// The downloading tab is the default, matching indicator1 being visible and tab 1 being
		// highlighted above.
		mListView.setAdapter(ingAdapter);

	}

	@Override
	public void onClick(View v) {
		if (v == backIv) {
			callback.pop();
		}
		if (v == infoIv) {
			callback.openDrawer();
		}
		if (v == tab1Tv) {
			indicator1.setVisibility(View.VISIBLE);
			indicator2.setVisibility(View.GONE);
			tab1Tv.setTextColor(getResources().getColor(
					R.color.detail_tab_line_indicator));
			tab2Tv.setTextColor(getResources().getColor(R.color.book_item_tv));
			mListView.setAdapter(ingAdapter);
		}
		if (v == tab2Tv) {
			indicator1.setVisibility(View.GONE);
			indicator2.setVisibility(View.VISIBLE);
			tab1Tv.setTextColor(getResources().getColor(R.color.book_item_tv));
			tab2Tv.setTextColor(getResources().getColor(
					R.color.detail_tab_line_indicator));
			// The database is read again before the finished tab is shown, so downloads that
			// completed since the last load appear; the downloading adapter's list is rebuilt too.
			handleData();
			mListView.setAdapter(edAdapter);
		}
		if (v == clearTv) {
			showDeleteAllDialog();
		}
	}

	/**
	 * 初始化时处理数据
	 */
	private void handleData() {
		// Rows with isInDownload other than 0 are skipped entirely and appear in neither tab.
		mDownloadList = dbDao.getAudioList();
		List<DownloadBean> mUnFinishedList = new ArrayList<DownloadBean>();
		List<DownloadBean> finishedList = new ArrayList<DownloadBean>();
		for (DownloadBean bean : mDownloadList) {
			if (bean.isInDownload == 0) {
				// status 2: download finished
				if (bean.status == 2) {
					finishedList.add(bean);
				} else {
					mUnFinishedList.add(bean);
				}
			}
		}
		ingAdapter.setData(mUnFinishedList);
		edAdapter.setData(finishedList);
	}

	/**
	 * 删除下载文件
	 */
	private void deleteFile(DownloadBean bean) {
		// The database row goes first; only an unfinished bean (status not 2) can still have a
		// task, so only then is it cancelled and removed from the manager's list. Then the file at
		// bean.path is deleted and both lists are reloaded.
		dbDao.deleteAudio(bean.audioId);
		if (bean.status != 2) {
			manager.cancelTask(bean.audioId);
			manager.removeListTask(bean.audioId);
		}
		// 删除数据
		fHandler.delete(bean.path);
		handleData();
	}

	/**
	 * 清除冗余数据
	 */
	private void deleteRecord(DownloadBean bean) {
		// The downloaded file is left on disk; only the record flag is set to 1, after which both
		// lists are reloaded from the database.
		dbDao.updateRecordById(bean.audioId, 1);
		handleData();
	}

	/**
	 * Confirmation step before deleteRecord; Cancel does nothing.
	 */
	private void showDialog(final DownloadBean downBean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.delete_hint);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteRecord(downBean);

					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	private void showDeleteAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.delete_all_hint);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tab whose indicator is visible decides which list is cleared.
						// indicator1 visible means the downloading tab, whose rows are deleted
						// as its delete button does, so their tasks stop.
						if (indicator1.getVisibility() == View.VISIBLE) {
							for (DownloadBean bean : ingAdapter.getDataSet()) {
								deleteFile(bean);
							}
						} else {
							for (DownloadBean bean : edAdapter.getDataSet()) {
								deleteRecord(bean);
							}
						}
						// One more reload after the loop, so the lists match the database even
						// when the dataset was empty.
						handleData();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * cancel(true) asks for the running request to be interrupted, and the field is cleared so a
	 * finished or cancelled task is never reused.
	 */
	private void cancelActionTask() {
		if (actionTask != null) {
			actionTask.cancel(true);
		}
		actionTask = null;
	}

	/**
	 * resId must be a decimal integer string: Integer.valueOf in requestData throws
	 * NumberFormatException otherwise. Any earlier request is cancelled first, so only the latest
	 * one can show a result.
	 */
	public void loadActionTask(final String opType, final int type,
			final String resId) {
		cancelActionTask();
		actionTask = new CommonAsyncTask<ResultBean>() {
			@Override
			public String requestData(URLHandler urlHandler, String url) {
				int rId = Integer.valueOf(resId);
				Log.i("json", url + "\n"
						+ JsonHandler.getPostCountJSON(getActivity(), opType, type, rId));
				return urlHandler.getResultByPost(
						url,
						JsonHandler.getPostCountJSON(getActivity(), opType,
								type, rId));
			}

			@Override
			public BaseBean<ResultBean> handlerResult(ResultHandler handler,
					String result) {
				return handler.getResultBean(result);
			}

			@Override
			protected void onPostExecute(BaseBean<ResultBean> result) {
				super.onPostExecute(result);
				// A toast appears only for a request that was not cancelled, returned a result,
				// and has a status other than 1; it shows the server's error text.
				if (!isCancelled()) {
					if (result != null) {
						if (result.status != 1) {
							Toast.makeText(getActivity(), result.error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};
		// The request goes to the server host with fixed query parameters; the second argument is
		// passed as an empty string.
		actionTask
				.execute(ServerConfig.host() + "/?m=Index&a=adduserrecord&g=Home", "");
	}

	/**
	 * 下载中的adapter
	 */
	class DownloadingAdapter extends AbstractAdapter<DownloadBean> {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.downloading_item, null);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.download_name_tv);
				holder.mChapterTv = (TextView) convertView.findViewById(R.id.download_chapter_tv);
				holder.mProgressTv = (TextView) convertView.findViewById(R.id.download_progress_tv);
				holder.mDownloadIv = (ImageView) convertView.findViewById(R.id.download_start_iv);
				holder.mDeleteIv = (ImageView) convertView.findViewById(R.id.download_delete_iv);
				holder.mProgress = (ProgressBar) convertView.findViewById(R.id.download_progressbar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// The tags are the keys that setProgress and complete use with findViewWithTag. A
				// recycled row drops the old bean's tags before taking the new ones.
				holder.mProgress.setTag(null);
				holder.mProgressTv.setTag(null);
			}

			final DownloadBean bean = (DownloadBean) getItem(position);

			holder.mProgress.setTag("probar_" + bean.audioId);
			holder.mProgressTv.setTag("protv_" + bean.audioId);
			holder.mDownloadIv.setTag("downIv_" + bean.audioId);

			holder.mNameTv.setText(bean.bookName);
			holder.mChapterTv.setText(bean.chapter);

			// Progress comes from the bytes already on disk compared with the stored total; for
			// example, 512000 bytes against fileSize "1024000" gives 50.
			long current = FileSizeUtil.getFileSizes(bean.path);
			holder.mProgress.setProgress(getProgress(current, bean.fileSize));
			holder.mDownloadIv.setVisibility(View.VISIBLE);
			// status 0: paused, 1: downloading, otherwise finished
			if (bean.status == 0) {
				holder.mDownloadIv.setImageResource(R.drawable.ic_download_round);
				holder.mProgressTv.setText("已暂停");
			} else if (bean.status == 1) {
				holder.mDownloadIv.setImageResource(R.drawable.ic_download_round_stop);
				holder.mProgressTv.setText("正在下载");
			} else {
				holder.mDownloadIv.setVisibility(View.INVISIBLE);
				holder.mProgressTv.setText("下载完成");
			}
			// This check runs after the status branch and overrides part of it. When the task is
			// not running, the text becomes 等待中 and the bar is hidden, and both branches set the
			// stop icon.
			if (manager.checkIsDown(bean.audioId)) {
				holder.mProgress.setVisibility(View.VISIBLE);
				holder.mDownloadIv.setImageResource(R.drawable.ic_download_round_stop);
			} else {
				holder.mProgressTv.setText("等待中");
				holder.mProgress.setVisibility(View.GONE);
				holder.mDownloadIv.setImageResource(R.drawable.ic_download_round_stop);
			}
			holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteFile(bean);
				}
			});

			holder.mDownloadIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button toggles between status 0 and 1: the new status is written to the
					// bean and the database, then the task is started or cancelled. A bean with
					// any other status ignores the click.
					if (bean.status == 0) {
						bean.status = 1;
						dbDao.updateAudioStatusById(bean.audioId,
								1);
						manager.startTask(bean.audioId);
						// Right after startTask, the row shows a percentage if the manager reports
						// the task as running, and 等待中 without a bar otherwise.
						if (manager.checkIsDown(bean.audioId)) {
							long current = FileSizeUtil
									.getFileSizes(bean.path);
							holder.mProgressTv.setText("(正在下载"
									+ getProgress(current, bean.fileSize) + "%)");
							holder.mProgress.setVisibility(View.VISIBLE);
						} else {
							holder.mProgressTv.setText("(等待中)");
							holder.mProgress.setVisibility(View.GONE);
						}
						holder.mDownloadIv.setImageResource(R.drawable.ic_download_round_stop);
					} else if (bean.status == 1) {
						bean.status = 0;
						dbDao.updateAudioStatusById(bean.audioId,
								0);
						manager.cancelTask(bean.audioId);
						holder.mProgressTv.setText("(暂停)");
						holder.mDownloadIv.setImageResource(R.drawable.ic_download_round);
						holder.mProgress.setVisibility(View.GONE);
					}

				}
			});
			return convertView;
		}

		/**
		 * Integer percentage of current over totalSize. For example, 300 bytes of "1200" gives
		 * 30000 / 1200 = 25. A null, empty or non-numeric size, or a size of "0" (division by
		 * zero), throws inside the try, and 0 is returned.
		 */
		private int getProgress(long current, String totalSize) {
			int progress = 0;
			try {
				long total = Long.parseLong(totalSize);
				progress = (int) (current * 100 / total);
			} catch (Exception e) {
			}
			return progress;
		}

		/**
		 * Only rows currently attached to the ListView can be found by tag; for other rows the
		 * lookups return null and the update is skipped. The bean is not changed, and the next
		 * getView recomputes progress from the file size.
		 */
		public void setProgress(int progress, String key, String currentSize) {
			ProgressBar pb = (ProgressBar) mListView.findViewWithTag("probar_" + key);
			TextView tv = (TextView) mListView.findViewWithTag("protv_" + key);
			if (pb != null) {
				pb.setProgress(progress);
			}
			if (tv != null) {
				tv.setText(currentSize + "(正在下载" + progress + "%)");
			}
		}

		/**
		 * The state is written to the database before anything else, then copied into the first
		 * bean whose audioId matches. dBean stays null when no bean matches.
		 */
		public void complete(String key, int state) {
			dbDao.updateAudioStatusById(key, state);
			List<DownloadBean> dataSet = getDataSet();
			DownloadBean dBean = null;
			for (DownloadBean bean : dataSet) {
				if (bean.audioId.equals(key)) {
					bean.status = state;
					dBean = bean;
					break;
				}
			}
			// A finished download is removed from this adapter's list and the list redrawn. It
			// shows up in the finished tab only after handleData runs, which happens when tab 2 is
			// clicked.
			if (state == 2) {
				ProgressBar pb = (ProgressBar) mListView.findViewWithTag("probar_" + key);
				TextView tv = (TextView) mListView.findViewWithTag("protv_" + key);
				ImageView mDownloadIv = (ImageView) mListView.findViewWithTag("downIv_" + key);
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setText("下载完成");
				}
				if (mDownloadIv != null) {
					mDownloadIv.setVisibility(View.INVISIBLE);
				}
				dataSet.remove(dBean);
				notifyDataSetChanged();
			} else if (state == 1) {
				ProgressBar pb = (ProgressBar) mListView.findViewWithTag("probar_" + key);
				TextView tv = (TextView) mListView.findViewWithTag("protv_" + key);
				ImageView mDownloadIv = (ImageView) mListView.findViewWithTag("downIv_" + key);
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}
				if (tv != null) {
					if (dBean != null) {
						long current = FileSizeUtil.getFileSizes(dBean.path);
						tv.setText("(正在下载" + getProgress(current, dBean.fileSize)
								+ "%)");
					} else {
						tv.setText("(正在下载%)");
					}

				}
				if (mDownloadIv != null) {
					mDownloadIv.setImageResource(R.drawable.ic_download_round_stop);
				}
			} else {
				ProgressBar pb = (ProgressBar) mListView.findViewWithTag("probar_" + key);
				TextView tv = (TextView) mListView.findViewWithTag("protv_" + key);
				ImageView mDownloadIv = (ImageView) mListView.findViewWithTag("downIv_" + key);
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
				if (tv != null) {
					tv.setText("(暂停)");
				}
				if (mDownloadIv != null) {
					mDownloadIv.setImageResource(R.drawable.ic_download_round);
				}
			}
		}

	}

	/**
	 * 下载完成的adapter
	 */
	class DownloadedAdapter extends AbstractAdapter<DownloadBean> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.downloaded_item, null);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.downloaded_name_tv);
				holder.mChapterTv = (TextView) convertView.findViewById(R.id.downloaded_chapter_tv);
				holder.mProgressTv = (TextView) convertView.findViewById(R.id.downloaded_progress_tv);
				holder.mDeleteIv = (ImageView) convertView.findViewById(R.id.downloaded_delete_iv);
				holder.mPic = (ImageView) convertView.findViewById(R.id.download_pic_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			final DownloadBean bean = (DownloadBean) getItem(position);
			holder.mNameTv.setText(bean.bookName);
			holder.mChapterTv.setText(bean.chapter);
			holder.mProgressTv.setText("");
			AFinalUtil.display(holder.mPic, bean.bookPic);
			holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the first delete asks for confirmation: while isFirstUse is true the
					// dialog opens and setUse(false) is stored at once, even if the user then
					// cancels. Later deletes call deleteRecord directly.
					configManager  = new ConfigManager(getActivity());
					if (configManager.isFirstUse(getActivity())) {
						showDialog(bean);
						configManager.setUse(false);
					} else {
						deleteRecord(bean);
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row with no listPath shows a toast; for other rows the click has no
					// further effect.
					if (bean.listPath == null) {
						Toast.makeText(getActivity(), "进入书籍详请无极点",
								Toast.LENGTH_LONG).show();
						return;
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the downloading row's widgets so that getView skips findViewById when a row view is
	 * reused.
	 */
	class ViewHolder {
		TextView mNameTv;
		TextView mChapterTv;
		TextView mProgressTv;
		ImageView mDownloadIv;
		ImageView mDeleteIv;
		ProgressBar mProgress;
	}

	/**
	 * Caches the finished row's widgets, which have a cover image in place of the progress bar and
	 * start button.
	 */
	class ViewHolder2 {
		TextView mNameTv;
		TextView mChapterTv;
		TextView mProgressTv;
		ImageView mPic;
		ImageView mDeleteIv;
	}
}
