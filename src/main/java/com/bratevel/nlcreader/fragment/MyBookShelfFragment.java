/*
 * Loads the saved book downloads from the database when the fragment is created and splits them
 * into a finished list (status 2) and an unfinished list for the two adapters of
 * MyDownloadFragment. It also registers a listener on the FileDownManager instance from
 * getInstance. That listener posts each progress, status or error report through mhandler and then
 * applies it to the downloading adapter. onDestroy removes the listener and drops any posts still
 * queued.
 */
package com.bratevel.nlcreader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownManager;
import com.bratevel.nlcreader.handler.FileHandler;
import com.bratevel.nlcreader.handler.ResultHandler;

import java.util.ArrayList;
import java.util.List;

public class MyBookShelfFragment extends Fragment {

	private List<DownloadBean> mDownloadList ;
	private TextView titleTv;
	private ImageView backIv;
	private ImageView infoIv;
	private boolean isDownloading=false;
	private IActivityControl callback;
	private DBHandlerDao dbDao;
	/**
	 * Created with no Looper argument, so it uses the looper of the thread that constructs the
	 * fragment; the download callbacks below post to it so adapter and view changes run there, not
	 * on the calling thread.
	 */
	private Handler mhandler=new Handler();
	private FileHandler fHandler;
	private FileDownManager manager;//下载线程管理类
	private MyDownloadFragment.DownloadingAdapter ingAdapter;//下载中的adapter
	private MyDownloadFragment.DownloadedAdapter edAdapter;//下载完成的adapter
	private ResultHandler mResultHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=FileDownManager.getInstance();
		// Tasks are started before the listener is set at the end of onCreate, so reports sent in
		// between reach whatever listener the manager held before.
		manager.startAllTask();
		fHandler=new FileHandler();
		mResultHandler=new ResultHandler();
		callback = (IActivityControl) getActivity();
		dbDao=DBHandlerDao.getInstance(getActivity());
		handleData();
		manager.setIFileDownManager(new FileDownManager.IFileDownManager() {

			@Override
			public void loadError(final String key) {
				mhandler.post(new Runnable() {
					public void run() {
						// An error is shown through complete with state 0, which the downloading
						// adapter displays as paused.
						ingAdapter.complete(key, 0);
					}
				});
			}

			@Override
			public void getProgress(final String key, final int progress, final String tsize) {
				mhandler.post(new Runnable() {
					public void run() {
						ingAdapter.setProgress(progress , key ,tsize);
					}
				});
			}

			@Override
			public void changeStatus(final String key, final int status) {
				mhandler.post(new Runnable() {
					public void run() {
						ingAdapter.complete(key, status);
					}
				});
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Clearing the listener and then every queued runnable keeps late reports from reaching
		// adapters of a destroyed fragment.
		manager.setIFileDownManager(null);
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void handleData() {
		mDownloadList = dbDao.getBookList();
		List<DownloadBean> mUnFinishedList = new ArrayList<DownloadBean>();
		List<DownloadBean> finishedList = new ArrayList<DownloadBean>();
		// Only status 2 counts as finished; every other status, including paused and downloading,
		// goes to the unfinished list.
		for (DownloadBean bean : mDownloadList) {
			// status 2: download finished
			if (bean.status == 2) {
				finishedList.add(bean);
				isDownloading=true;
			} else {
				mUnFinishedList.add(bean);
			}
		}
		ingAdapter.setData(mUnFinishedList);
		edAdapter.setData(finishedList);
	}



}
