/*
 * Hosts the main screen: three tab fragments share one content container, and only the selected
 * tab's fragment is shown. onCreate sets up the image loader and the managers, builds the
 * fragments and selects the store tab. It then re-queues unfinished offline downloads on a thread
 * pool, migrates records from an old offline file one item per AsyncTask, and checks the version.
 * The back key goes to the current fragment first, and finish() may start another activity and
 * stops the download manager.
 */
package com.bratevel.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.DownloadWatch;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFActivity;
import com.bratevel.phone.base.BratevelSdk;
import com.bratevel.phone.bean.OfflineMagBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.fragment.bookself.BaseBookSelfFragment;
import com.bratevel.phone.fragment.bookstore.BaseBookStoreFragment;
import com.bratevel.phone.fragment.person.BasePersonFragment;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.manger.RequstDownManager;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.version.VersionUtil;
import com.bratevel.phone.view.MainTapView;

import java.io.File;
import java.util.List;

public class SdkMainActivity extends BaseFActivity {
	
	private LoadDataManager lManager;
	@SuppressWarnings("unused")
	private long exitTime;
	private Activity act;
	/**
	 * tempTap holds the selected tab and is null until the first selectTap; lifecycle and back
	 * handling use it to pick the fragment to talk to.
	 */
	private MainTapView personTap, storeTap, bookselfTap,tempTap;
	/**
	 * These static fields are reassigned by initFragments on every onCreate, so they point at the
	 * fragments of the latest instance.
	 */
	private static BasePersonFragment personFragment;
	private static BaseBookStoreFragment bookstoreFragment;
	private static BaseBookSelfFragment bookselfFragment;
	private DBHanlderDao dbDao;
	private FileHandler fileHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bratevel_activity_main);
		BitmapLoadUtil.needInit(getApplicationContext(), ConstantUtil.getImageFloder(), R.drawable.default_image);
		act=this;
		// initData has to run before handlerLoadTask and handlerOldofflineTw, because both use
		// dbDao, fileHandler or lManager; act is assigned first since all of them receive it.
		initData();
		initView();
		handlerLoadTask();
		handlerOldofflineTw();
		BratevelSdk.isAppStart=true;
		VersionUtil.checkVersion(act,false);
	}
	
	private void initData() {
		lManager = LoadDataManager.getInstance(act);
		dbDao =DBHanlderDao.getInstance(act);
		fileHandler =new FileHandler();
	}
	private void initView() {
		personTap = (MainTapView) findViewById(R.id.at_main_persontap);
		storeTap = (MainTapView) findViewById(R.id.at_main_storetap);
		bookselfTap = (MainTapView) findViewById(R.id.at_main_bookselftap);
		// Fragments must exist before selectTap(storeTap), because showFragment hides and shows
		// these references; the store tab is the starting tab.
		initFragments();
		selectTap(storeTap);

	}
	
	private void initFragments() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Each fragment is looked up by tag first, so fragments the manager restores after
		// recreation are reused and only missing ones are added.
		personFragment = (BasePersonFragment) getSupportFragmentManager().findFragmentByTag("person");
		if (personFragment == null) {
			personFragment = new BasePersonFragment();
			transaction.add(R.id.at_main_content_rl, personFragment, "person");
		}
		bookstoreFragment = (BaseBookStoreFragment) getSupportFragmentManager().findFragmentByTag("bookstore");
		if (bookstoreFragment == null) {
			bookstoreFragment = new BaseBookStoreFragment();
			transaction.add(R.id.at_main_content_rl, bookstoreFragment, "bookstore");
		}
		bookselfFragment = (BaseBookSelfFragment) getSupportFragmentManager().findFragmentByTag("bookself");
		if (bookselfFragment == null) {
			bookselfFragment = new BaseBookSelfFragment();
			transaction.add(R.id.at_main_content_rl, bookselfFragment, "bookself");
		}
		transaction.commit();

	}
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.at_main_persontap) {
			selectTap(personTap);
		} else if (id == R.id.at_main_storetap) {
			selectTap(storeTap);
		} else if (id == R.id.at_main_bookselftap) {
			selectTap(bookselfTap);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The resume and pause state goes to the visible fragment by calling onHiddenChanged
		// directly; while tempTap is null, no fragment is called.
		if (tempTap == personTap) {
			personFragment.onHiddenChanged(false);
		} else if (tempTap == storeTap) {
			bookstoreFragment.onHiddenChanged(false);
		} else if (tempTap == bookselfTap) {
			bookselfFragment.onHiddenChanged(false);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (tempTap == personTap) {
			personFragment.onHiddenChanged(true);
		} else if (tempTap == storeTap) {
			bookstoreFragment.onHiddenChanged(true);
		} else if (tempTap == bookselfTap) {
			bookselfFragment.onHiddenChanged(true);
		}
	}

	private void selectTap(MainTapView mainTap) {
		// Tapping the tab that is already selected does not switch tabs; it calls showMainFragment
		// on that tab's fragment instead.
		if (tempTap == mainTap) {
			if (mainTap == personTap) {
				personFragment.showMainFragment();
			} else if (mainTap == storeTap) {
				bookstoreFragment.showMainFragment();
			} else if (mainTap == bookselfTap) {
				bookselfFragment.showMainFragment();
			}
		} else {
			// The new tab is marked before the old one is cleared, then the fragments are swapped,
			// and tempTap is updated last so the null check sees the previous tab.
			mainTap.setSelect(true);
			if (tempTap != null) {
				tempTap.setSelect(false);
			}
			showFragment(mainTap);
			tempTap = mainTap;
		}
	}
	private void showFragment(MainTapView mainTap) {
		FragmentTransaction transaction =getSupportFragmentManager().beginTransaction();
		if (mainTap == personTap) {
			transaction.hide(bookstoreFragment);
			transaction.hide(bookselfFragment);
			transaction.show(personFragment);
		} else if (mainTap == storeTap) {
			transaction.hide(personFragment);
			transaction.hide(bookselfFragment);
			transaction.show(bookstoreFragment);
		} else {
			transaction.hide(personFragment);
			transaction.hide(bookstoreFragment);
			transaction.show(bookselfFragment);
		}
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. When the current fragment's canBackFragment returns true the
		// activity stays open; false (or no tab selected) finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isCanGo()) {
				exitApp();
			}
			return true;
		}  
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isCanGo(){
		if (tempTap == personTap) {
			return personFragment.canBackFragment();
		} else if (tempTap == storeTap) {
			return bookstoreFragment.canBackFragment();
		} else if (tempTap == bookselfTap) {
			return bookselfFragment.canBackFragment();
		} else
			return false;
	}
	public void exitApp(){
		finish();
	}
	
	@Override
	public void finish() {
		// When the preference says the main app has not started, the named activity is launched
		// before finishing. The download manager is shut down on every finish, before
		// super.finish().
		boolean appStart=PreferencesUtil.isMainAppStart(act);
		if(!appStart){
			Intent intent = new Intent();
			intent.setClassName(act, "com.cyrivia.nlcreader.ui.MainActivity");
			startActivity(intent);			
		}
		FileDownManager.getInstance().onDestroy();
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This resets the flag that onCreate set.
		BratevelSdk.isAppStart=false;
	}

	/** 处理遗留的离线任务 **/
	private void handlerLoadTask() {
		// The list is read on the calling thread; only the re-queueing runs on the pool. A null
		// list queues nothing.
		final List<OfflineMagSubBean> offLists = dbDao.getDownLoadOffmagLists();
		ThreadPoolExecutorUtil.doTask(new Runnable() {
			@Override
			public void run() {
				if (offLists != null) {
					FileDownManager manager = FileDownManager.getInstance();
					// DownloadWatch is initialised before any task is added to the manager.
					DownloadWatch.init(act);
					for (OfflineMagSubBean osb : offLists) {
						int status=osb.getState();
						// A status of 2 or -1 is skipped; any other value is reset to 0 and queued
						// again. For example, a state of 1 is reset to 0 and re-queued, while a
						// state of 2 is left as it is. The third argument false targets the main
						// file record.
						if (status!= 2&&status!=-1) {
							dbDao.updateOfflineMagSubeanById(osb.getFileId(),0,false);
							FileDownLoad task = new FileDownLoad(act, osb.getFileId(), osb.getUrl(), osb.getPath(),
									true, 30);
							task.setIsNeedDown(false);
							manager.addNormalTask(task);
						}
						if (osb.getTwRead() == 1) {							
							int status_tw=osb.getState_tuwen();
							if(status_tw!=2&&status_tw!=-1){
								// Here the third argument true targets the tw status. The task id
								// and file name are built as "tw" + fileId, so fileId "123" gives
								// "tw123".
								dbDao.updateOfflineMagSubeanById(osb.getFileId(),0,true);
								FileDownLoad task = new FileDownLoad(act, "tw" + osb.getFileId(),
										osb.getFile_tuwen(), ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId())
										, true, 30);
								task.setIsNeedDown(false);
								manager.addNormalTask(task);
							}
						}
					}
				}
			}
		});
	}
	
	/**处理旧版本图文 会残留的 tw 文件 增加线程处理**/
		private void handlerOldofflineTw(){
			String path=ConstantUtil.getOldOfflinePath();
			File f=new File(path);
			// A null result from reading the old file deletes the file; otherwise the
			// one-item-per-task chain starts.
			if(f.exists()){
				@SuppressWarnings("unchecked")
				List<OfflineMagSubBean> list=
										(List<OfflineMagSubBean>) fileHandler.getObject(path);
				if(list!=null){
					handlerOldofflineTw(list);
				}else{
					fileHandler.delete(path);
				}
			}
			
		}
	
	/**
	 * Each AsyncTask handles only the first item: it fetches the bean through lManager, copies the
	 * tw URL and size when checkNoUrl is false, sets twRead to 1, saves the record and removes the
	 * item. onPostExecute starts the next task until the list is empty, then deletes the file. A
	 * list of three items runs three tasks and then the delete.
	 */
	private void handlerOldofflineTw(final List<OfflineMagSubBean> list){
		AsyncTask<Void, Void, Void> tast=new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if(list.isEmpty()){
					fileHandler.delete(ConstantUtil.getOldOfflinePath());
				}else{
					OfflineMagSubBean osb=list.get(0);
					OfflineMagBean result=lManager.getOfflineMagBean(osb.getFileId());
					if(result!=null&&result.omsbean!=null){
						if(!RequstDownManager.checkNoUrl(result.omsbean.getFile_tuwen())){
							osb.setFile_tuwen(result.omsbean.getFile_tuwen());
							osb.setFileSize_tuwen(result.omsbean.getFileSize_tuwen());
							osb.setTwRead(1);
							dbDao.updateOfflineMagSubBean(osb,true);							
						}
					}
					// The item is removed even when the lookup fails, so the list shrinks on every
					// pass and the chain ends.
					list.remove(osb);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(!list.isEmpty()){
					handlerOldofflineTw(list);
				}else{
					fileHandler.delete(ConstantUtil.getOldOfflinePath());
				}
			}
		};
		tast.execute();
	}	
}
