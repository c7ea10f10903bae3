/*
 * Shows a full-screen dialog with one row per storage root returned by SdcardUtil, each giving its
 * free and total space, a usage bar, the app directory under that root and a radio button. The
 * radio buttons are collected in radioBtns and handled by hand as a single-choice group. Checking
 * one stores its path in ConstantUtil.rootPath and saves it through PreferencesUtil. It then
 * queues a background job that clears the download manager, restarts DownloadWatch and re-adds
 * every unfinished offline download from the database. showDialog must run first, because it fills
 * radioBtns and attaches the check listener.
 */
package com.bratevel.phone.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratevel.common.db.DBHanlderDao;
import com.bratevel.common.download.DownloadWatch;
import com.bratevel.common.download.FileDownLoad;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.OfflineMagSubBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryUtil implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener {
	
	   private Activity act ;
	   private Dialog dialog ;
	   private FileHandler fileHandler ;
	   private FileDownManager manager = FileDownManager.getInstance() ;
	   /**
	    * Holds the radio buttons of the dialog built most recently, so onCheckedChanged can
	    * uncheck all of them before it checks the chosen one.
	    */
	   private List<RadioButton> radioBtns = new ArrayList<RadioButton>() ;
	   
	   
	   public DirectoryUtil(Activity act) {
		   
		   this.act = act ;
		   fileHandler = new FileHandler() ;
		   
	   }
	   
	   public void showDialog() {
		   
		   LayoutInflater inflater = LayoutInflater.from(act) ;
		   View rootView = LayoutInflater.from(act).inflate(R.layout.view_directory, null) ;
		   TextView titleTv = (TextView) rootView.findViewById(R.id.title_middle_tv) ;
		   titleTv.setText(R.string.directory) ;
		   
		   rootView.findViewById(R.id.title_left_iv).setOnClickListener(this);
		   LinearLayout sdcardLl = (LinearLayout) rootView.findViewById(R.id.view_sdcard_ll) ;
		   List<String> rootPath = SdcardUtil.getSdcardRootPath(act) ;
		   // Clearing the list on each call means only the buttons of the newest dialog take part
		   // in the single-choice handling.
		   radioBtns.clear() ;
		   for(String path:rootPath) {
			   View sdcardV = inflater.inflate(R.layout.item_sdcard, null) ;
			   TextView sdcardTv = (TextView) sdcardV.findViewById(R.id.view_tittle_tv) ;
			   ProgressBar pb = (ProgressBar) sdcardV.findViewById(R.id.view_progress_bar) ;
			   TextView directTv = (TextView)sdcardV.findViewById(R.id.view_directory_tv)  ;
			   RadioButton rbtn = (RadioButton)sdcardV.findViewById(R.id.in_sdcard_cb) ;
			   
			   // The label starts with the text after the last slash, so "/storage/emulated/0"
			   // gives "0". A path with no slash gives lastIndexOf -1 and substring(0), which is
			   // the whole path.
			   sdcardTv.setText(path.substring(path.lastIndexOf("/")+1)+"(可用"+ fileHandler.getFreeSpace(path)+",共"+fileHandler.getTotalSpace(path)+")") ;
			   directTv.setText(path+File.separator+ConstantUtil.getBASE()) ;
			   pb.setProgress(fileHandler.getUsedSpaceProgress(path));
			   // The saved root path is checked before the listener is attached on the next lines,
			   // so setting the initial state does not start a reload.
			   if(!TextUtils.isEmpty(ConstantUtil.rootPath) &&  ConstantUtil.rootPath.equals(path)) {
				   rbtn.setChecked(true);
			   } else {
				   rbtn.setChecked(false);
			   }
			   // The tag carries the root path that onCheckedChanged reads back into
			   // ConstantUtil.rootPath.
			   rbtn.setTag(path) ;
			   rbtn.setOnCheckedChangeListener(this);
			   radioBtns.add(rbtn) ;
			   sdcardLl.addView(sdcardV);
		   }
		   
		   dialog = new Dialog(act, R.style.commondialog) ;
		   dialog.show(); 
		   dialog.setContentView(rootView) ;
		   Window window = dialog.getWindow();
			final android.view.WindowManager.LayoutParams lp = window
					.getAttributes();
			// Both dimensions are set to MATCH_PARENT after show, so the dialog window fills the
			// screen.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		   
	   }

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecked events are ignored, including the ones raised by the loop below when it clears
		// the other buttons.
		if(isChecked) {
			// The loop also unchecks the button that was just checked, so the next line checks it
			// again.
			for(RadioButton rbtn:radioBtns) {
				rbtn.setChecked(false);
			}
			buttonView.setChecked(true);
			// Appending "" turns the tag object into the path string.
			ConstantUtil.rootPath = buttonView.getTag()+"";
			PreferencesUtil.saveRootPath(act, ConstantUtil.rootPath);
			handlerLoadTask() ;
		}
		
	}
	
	/**
	 * The synchronized modifier covers only handing the Runnable to ThreadPoolExecutorUtil. The
	 * stop, re-initialise and requeue steps run later on the pool thread.
	 */
	private synchronized void handlerLoadTask() {
		ThreadPoolExecutorUtil.doTask(new Runnable() {
			
			@Override
			public void run() {
					//1.停止所有的下载任务
					manager.removeAllTask(); 
					// DownloadWatch is cancelled and then initialised again with the activity
					// before the database is read, so watching starts fresh for the new root.
					DownloadWatch.cancel()  ;
					DBHanlderDao dao = DBHanlderDao.getNewInstance(act);
					DownloadWatch.init(act) ;
					List<OfflineMagSubBean> offLists = dao.getDownLoadOffmagLists() ;
					if (offLists != null) {
						for (OfflineMagSubBean osb : offLists) {
							int status = osb.getState();
							//1.正常阅读的模式
							if (status != 2 && status != -1) {
								dao.updateOfflineMagSubeanById(osb.getFileId(), 0, false);
								FileDownLoad task = new FileDownLoad(act, osb.getFileId(),osb.getUrl(), osb.getPath(),true, 30);
								task.setIsNeedDown(false);
								manager.addNormalTask(task);
							}
							
							if (osb.getTwRead() == 1) {
								int twStatus = osb.getState_tuwen();// 图文的状态
								// The tw copy is handled the same way under the key "tw" + fileId,
								// with true as the last update argument. DownloadDialogUtit uses
								// that same key to cancel and delete it.
								if (twStatus != 2 && twStatus != -1) {
									dao.updateOfflineMagSubeanById(osb.getFileId(), 0, true);
									FileDownLoad task = new FileDownLoad(act, "tw" + osb.getFileId(),osb.getFile_tuwen(),
											ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId()),
											true, 30);
									task.setIsNeedDown(false);
									manager.addNormalTask(task);
								}
							}
							
						}
						Log.debug("Log.... ok...") ;
					}
			}
		});
	}

}
