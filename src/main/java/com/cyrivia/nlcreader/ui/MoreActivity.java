/*
 * Settings-style screen whose rows open bundled HTML pages, check for and download an app update,
 * clear caches and log the user out. onCreate binds each row to a public handler by method name,
 * so the handlers are looked up by name when a row is clicked. Update handling reads the static
 * code on SplashActivity. When the user confirms, it downloads an APK and passes it to the system
 * installer only after a signature comparison. Several handlers pass data to the next screen
 * through static fields such as HelpMessageActivity.title, so those fields must be set before that
 * screen is started.
 */
package com.cyrivia.nlcreader.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.SplashActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.io.File;

public class MoreActivity extends NlcReadActivity {
	private final static String SHARE_TEXT = "微博分享微博分享分享分享兴奋";
	/**
	 * Prefix for pages packaged in the app's assets folder; the handlers append a file name such
	 * as About.html or share.html.
	 */
	private final static String URL="file:///android_asset/";
	public static final String ABOUT_TITLE = "关于";
	public static final String DECLARE_TITLE = "法律声明";
	public static final String HELP_TITLE = "帮助";	
	
	/**
	 * Confirm action shared by both update dialogs; when SplashActivity.xmlurl is empty, nothing
	 * happens and no message is shown.
	 */
	DialogInterface.OnClickListener oklistenergenxin = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// downLoad
			String Urldown = SplashActivity.xmlurl;
			if (!ActivityUtil.isEmpty(Urldown)) {

				File ext;
				ext = Environment.getExternalStorageDirectory();

				// Every download targets the same path, app/app.apk under external storage,
				// whichever dialog started it.
				final File target = new File(ext, "app/app.apk");
				ActivityUtil.showToast(AQUtility.getContext(), "开始下载程序");

				((MyQuery) aq
						.progress(
								ActivityUtil.createProgressDialog(
										MoreActivity.this, "程序下载", "请稍等。。。。。。")))

						.download(Urldown, target, new AjaxCallback<File>() {
							// 下载完成后安装程序
							@Override
							public void callback(String url, File file,
									AjaxStatus status) {
								// The installer is launched only when the download produced a file
								// and SplashActivity.isSignedLikeThisApp accepts the target; any
								// other outcome shows the error toast instead.
								if (file != null && SplashActivity.isSignedLikeThisApp(MoreActivity.this, target)) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);

									intent.setDataAndType(Uri.fromFile(target),
											"application/vnd.android.package-archive");
									// The intent is started from the application context rather
									// than an activity, which Android allows only with
									// FLAG_ACTIVITY_NEW_TASK.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									AQUtility.getContext().startActivity(
											intent);

								}
								else
								{
									ActivityUtil.showToast(AQUtility.getContext(), "下载出错");
								}
							}
						});

			}

		}
	};
	/**
	 * Cancel action for the optional update dialog; it only lets the dialog close.
	 */
	DialogInterface.OnClickListener cannerlistenergenxin=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	/**
	 * Cancel action for the code 2 dialog: declining the update exits the whole app through
	 * NlcReaderApplication.
	 */
	DialogInterface.OnClickListener cannerlistenergenxin1=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			NlcReaderApplication.getApp().exitApp();
		}
	};
	/**
	 * Each clicked(this, name) call resolves its handler by method name, so renaming one of the
	 * public handlers below unbinds its row.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((MyQuery) aq.id(R.id.progress_cache)).gone();
		((MyQuery)aq.id(R.id.backbtn)).clicked(this,"goback");
		((MyQuery)aq.id(R.id.HelpRelativeLayout)).clicked(this,"helpCallback");
		((MyQuery)aq.id(R.id.LayoutChackNewVersion)).clicked(this,"newVersionCallback");
		((MyQuery)aq.id(R.id.relativeLayoutIdea)).clicked(this,"clearCacheCallback");
		((MyQuery)aq.id(R.id.Sharelogout)).clicked(this,"shareCacheCallback");
		((MyQuery)aq.id(R.id.exit_layout)).clicked(this,"unknowCallback");
		((MyQuery)aq.id(R.id.About_layout)).clicked(this,"aboutCallback");
		((MyQuery)aq.id(R.id.LayoutChackNewUser)).clicked(this, "newUser");
		((MyQuery)aq.id(R.id.LayoutUserExit)).clicked(this,"userExitCallback");
		((MyQuery)aq.id(R.id.introduce_layout)).clicked(this, "introduceActivityCallback");
		SharedPreferences mref = getSharedPreferences(
				"user_info",MODE_PRIVATE);
		String username = mref.getString("username", "");
		NlcReaderApplication.userLoadMark="exitLoad";
		
		  // The logout row is hidden whenever no username is stored, so it is shown only while a
		  // login is saved.
		  if (ActivityUtil.isEmpty(username)) {
			  ((MyQuery)aq.id(R.id.LayoutUserExit)).gone();
		  }
		 
	}
	
	public void introduceActivityCallback(final View button) {
		ActivityUtil.gotoActivity(this, IntroduceActivity.class, Boolean.valueOf(true));
	}
	
	/**
	 * Clears the stored login through ReaderActivity.cleanLoginInfo, then hides the logout row
	 * just as onCreate does when no username is stored.
	 */
	public void userExitCallback(final View button) {
		SharedPreferences mref = getSharedPreferences(
				"user_info",MODE_PRIVATE);
		String username = mref.getString("username", "");
		NlcReaderApplication.userLoadMark="exitLoad";
		ReaderActivity.cleanLoginInfo(this);
		ActivityUtil.showToast(this, "注销成功");
		((MyQuery)aq.id(R.id.LayoutUserExit)).gone();
	}
	
	
	
	public void helpCallback(final View button) {
		openNativeHtmlFile();
	}
	public void newUser() {
		ActivityUtil.gotoActivity(this, NewUserActivity.class);
	}
	/**
	 * The three tests are disjoint. Code -2 or 1 offers an update with a plain cancel. Code 2
	 * shows NlcReaderApplication.newStr and exits the app on cancel. Any other value at or below
	 * 0, such as -1 or 0, reports that no update is needed. A code of 3 or more matches none of
	 * them, so no dialog appears.
	 */
	public void newVersionCallback(final View button) {
		
		if (SplashActivity.code == -2 || SplashActivity.code == 1) {
			ActivityUtil.alert(this, "更新提示", "当前有更新可用,是否更新！", oklistenergenxin,
					cannerlistenergenxin);
		}

		if (SplashActivity.code == 2) {
			ActivityUtil.alert(this, "更新提示", NlcReaderApplication.newStr,
					oklistenergenxin,cannerlistenergenxin1);
		}
		if (SplashActivity.code <= 0 && SplashActivity.code != -2) {
			ActivityUtil.alert(this, "更新提示", "版本为最新无需更新");
		}
	}

	/**
	 * Sets the shared title before starting HelpMessageActivity, which receives the asset URL as
	 * its argument.
	 */
	private void openNativeHtmlFile() {
		HelpMessageActivity.title = "帮助";
		ActivityUtil.gotoActivity(this, HelpMessageActivity.class, URL+"Test.html");
	}
	
	//清空缓存数据
	public void clearCacheCallback(final View button) {
		 ((MyQuery)aq.id(R.id.progress_cache)).visible();
		 // Static data held by MainActivity is dropped together with the on-disk caches.
		 MainActivity.topViewFlowInfo=null;
		
		
		// One try block covers all three clean-up steps, so an exception skips the remaining
		// steps, but the confirmation toast and hiding the progress bar still run.
		try {
			AQUtility.cleanCacheAsync(this);
			// The current time is passed as the cutoff, so every entry last modified before this
			// call qualifies for deletion.
			clearCacheFolder(this.getCacheDir(), System.currentTimeMillis() );
			deleteDatabase("webviewCookiesChromiumPrivate.db");//清除webview的cookie
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		ActivityUtil.showToast(this, "缓存已经清空!");
		((MyQuery) aq.id(R.id.progress_cache)).gone();
	}
	
	/**
	 * Walks depth first under dir and deletes each entry whose lastModified is earlier than
	 * numDays, which clearCacheCallback supplies as a millisecond timestamp. It returns how many
	 * deletes succeeded, directories included. A null or non-directory dir returns 0. A failure
	 * inside the loop is logged, and the count reached so far is returned. Example: a folder
	 * holding two old plain files returns 2.
	 */
	private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                	Log.i("info", "child=========="+child.getName());
                	// A subdirectory is emptied first because File.delete fails on a directory
                	// that still has entries.
                	if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }

            } catch(Exception e) {
            	e.printStackTrace();
            }
        }
        return deletedFiles;
    }

	public void shareCacheCallback(final View button) {
	}

	public void unknowCallback(final View button) {
	
		
		HelpMessageActivity.title = "帮助";
		ActivityUtil.gotoActivity(this, HelpMessageActivity.class, URL+"share.html");

	}

	public void aboutCallback(final View button) {
		
		HelpMessageActivity.title = "关于";
		ActivityUtil.gotoActivity(this, HelpMessageActivity.class, URL+"About.html");
	}
	@Override
	protected int getLayoutResid() {
		return R.layout.more_activity;
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		
	}

}
