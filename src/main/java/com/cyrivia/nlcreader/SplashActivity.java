/*
 * Splash screen that decides where the app opens and whether an update must be handled first. On
 * creation it initialises device info, then either navigates straight away when offline or, after
 * 100 ms, fires three requests: update check, top banner config and home config. Their callbacks
 * can arrive in any order and coordinate through the static code and the two static lists on
 * MainActivity. Navigation to the intro or main screen happens only when both lists are set and
 * code is 0 (no update) or -2 (optional update declined). Update codes 1 and 2 open a dialog whose
 * buttons download and install a package, or continue or exit.
 */
package com.cyrivia.nlcreader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.gov.nlc.ndlib.R;
import cn.jpush.android.api.JPushInterface;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.ClientUpdateResult;
import com.cyrivia.nlcreader.models.opac.AppHomeConfigItemslist;
import com.cyrivia.nlcreader.models.opac.TopViewFlowInfo;
import com.cyrivia.nlcreader.ui.IntroduceActivity;
import com.cyrivia.nlcreader.ui.MainActivity;
import com.cyrivia.nlcreader.ui.NlcReadActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.MyQuery;

import java.io.File;
import java.util.Arrays;

public class SplashActivity extends NlcReadActivity implements Animation.AnimationListener {
    ImageView imgv1;
    Animation welcomeAnim;
    Handler myhandler;
    /**
     * Update state shared by the callbacks: -1 means no answer yet, 0 no update, 1 optional, 2
     * forced, and -2 means the user declined an optional update.
     */
    public static int code=-1;
    /**
     * Download address taken from the update response for codes 1 and 2; it stays empty otherwise,
     * and then the download button does nothing.
     */
    public static String xmlurl;
    /**
     * Confirm button of both update dialogs: it downloads the package to external storage and
     * hands it to the system installer only if the signature check passes.
     */
    DialogInterface.OnClickListener oklistenergenxin=new DialogInterface.OnClickListener(){

        public void onClick(DialogInterface dialog, int which) {
            String Urldown= xmlurl;
            if(!ActivityUtil.isEmpty(Urldown)){
                File ext = Environment.getExternalStorageDirectory();
                final File target=new File(ext,"app/app.apk");
                ActivityUtil.showToast(AQUtility.getContext(),"开始下载程序");
                aq.progress(ActivityUtil.createProgressDialog(SplashActivity.this,"程序下载","请稍等。。。。。。")).download(Urldown,target,new AjaxCallback<File>(){
                    @Override
                    public void callback(String url, File objec, AjaxStatus status) {
                        if(objec!=null&&isSignedLikeThisApp(SplashActivity.this, target)){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
                            // The installer is started from the application context, which has no
                            // task of its own, so NEW_TASK is required.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AQUtility.getContext().startActivity(intent);
                        }else{
                            ActivityUtil.showToast(AQUtility.getContext(),"下载出错");
                        }
                    }
                });
            }
        }

    };

    /**
     * Accepts the archive only if it has the same package name as this app and a signature set
     * equal to the installed one. A missing archive, an empty signature set or a failed lookup of
     * the installed package each return false.
     */
    public static boolean isSignedLikeThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so the same signatures in a
            // different order would not match.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Cancel button for the optional update (code 1). Setting -2 lets a config callback that
     * arrives later navigate.
     */
    DialogInterface.OnClickListener cannerlistenergenxin=new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            code=-2;
            // With a list still missing, navigation is left to whichever config callback completes
            // the pair.
            if (MainActivity.appHomeConfigItemslist == null || MainActivity.topViewFlowInfo == null) {
                return;
            }
            if(ActivityUtil.getInt(SplashActivity.this, "IntroduceActivity", 0)!=1){
                ActivityUtil.gotoActivity(SplashActivity.this, IntroduceActivity.class);
                finish();
            }else{
                ActivityUtil.gotoActivity(SplashActivity.this, MainActivity.class);
                finish();
            }
        }
    };

    /**
     * Cancel button for the forced update (code 2): declining closes every tracked activity
     * instead of continuing.
     */
    DialogInterface.OnClickListener cannerlistenergenxin1=new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            NlcReaderApplication.getApp().exitApp();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        // These statics outlive an activity instance, so they are reset so that a previous
        // launch's update state cannot trigger navigation.
        code=-1;
        xmlurl="";
        super.onCreate(savedInstanceState);

        // 以全屏显示风格显示此页面
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final MyQuery aq = new MyQuery(this);
        // Fills NlcReaderApplication's device id and resolution fields before any screen reads
        // them.
        NlcReaderApplication.init(this);
        // Offline, the update and config requests are skipped and the screen moves on after 100 ms
        // with whatever the statics hold.
        if (!ActivityUtil.isNetworkAvailable()) {
            AQUtility.postDelayed(new Runnable() {
                public void run() {
                    if(ActivityUtil.getInt(SplashActivity.this,"IntroduceActivity",0)!=1){
                        ActivityUtil.gotoActivity(SplashActivity.this, IntroduceActivity.class);
                        finish();
                    }else{
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }, 100);
        } else {
            AQUtility.postDelayed(new Runnable() {
                public void run() {
                    // Each string matches the name of a callback method below, so renaming one of
                    // these methods means changing the string here too.
                    RemoteApi.appUpdate(aq, SplashActivity.this, "appUpdateCallback");
                    RemoteApi.appHomeTopConfiglist(aq, SplashActivity.this, "topConfiglistCallback");
                    RemoteApi.appHomeConfiglist(aq, SplashActivity.this, "appHomeConfiglistCallback");
                }
            }, 100);
        }


    }

    /**
     * 检查版本更新的回调函数
     * @param url
     * @param object
     * @param status
     */
    public void appUpdateCallback(String url, ClientUpdateResult object, AjaxStatus status) {
        // A null response leaves code at -1, which keeps the config callbacks from navigating a
        // second time after the fallback navigation at the end.
        if (object != null) {
            // The session id is stored for every response, whatever the update code.
            NlcReaderApplication.setSessionId(object.sessionId);
            if (object.updateCode == 0) {
                code=object.updateCode;
                NlcReaderApplication.newStr = object.updateDescription;
                // If either list is still missing, nothing happens here; the config callbacks
                // navigate later. Once both have arrived, navigation happens now.
                if (MainActivity.appHomeConfigItemslist == null
                        ||MainActivity.topViewFlowInfo == null) {
                } else {
                    if(ActivityUtil.getInt(this, "IntroduceActivity", 0)!=1){
                        ActivityUtil.gotoActivity(this, IntroduceActivity.class);
                        finish();
                    }else{
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } else if (object.updateCode == 1) {
                // Optional update: navigation now waits for the dialog, because the config
                // callbacks ignore code 1.
                xmlurl=object.appdownloadUrl;
                code=object.updateCode;
                NlcReaderApplication.newStr = object.updateDescription;
                ActivityUtil.alert(this, "更新提示", object.updateDescription, oklistenergenxin, cannerlistenergenxin);
            } else if(object.updateCode == 2){
                xmlurl=object.appdownloadUrl;
                code=object.updateCode;
                NlcReaderApplication.newStr = object.updateDescription;
                // Forced update: the cancel button exits the app instead of continuing.
                ActivityUtil.alert(this, "更新提示", object.updateDescription, oklistenergenxin, cannerlistenergenxin1);
            } else{
                // Any other code navigates at once, without waiting for the config lists; code
                // stays -1, so later config callbacks do not navigate again.
                if(ActivityUtil.getInt(this, "IntroduceActivity", 0)!=1){
                    ActivityUtil.gotoActivity(this, IntroduceActivity.class);
                    finish();
                }else{
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else{
            if(ActivityUtil.getInt(this, "IntroduceActivity", 0)!=1){
                ActivityUtil.gotoActivity(this, IntroduceActivity.class);
                finish();
            }else{
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Stores the banner config, then navigates if it completes the pair. For example, if the
     * update check answers 0 first and this arrives while the home config is still null, nothing
     * happens; the home config callback then sees both lists set and code 0, and navigates.
     */
    public  void topConfiglistCallback(String url, TopViewFlowInfo object, AjaxStatus status){
        // A null response is replaced by an empty object so that the non-null check that ends the
        // wait still succeeds.
        MainActivity.topViewFlowInfo = object!=null?object:new TopViewFlowInfo();
        if (MainActivity.appHomeConfigItemslist ==null||(code!=-2&&code!=0)) {
        }else{
            if(ActivityUtil.getInt(this, "IntroduceActivity", 0)!=1){
                ActivityUtil.gotoActivity(this, IntroduceActivity.class);
                finish();
            }else{
                Intent intent = new Intent(this, MainActivity.class);
                // finish only schedules the activity's destruction, so calling startActivity after
                // it still launches the main screen.
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Mirror of topConfiglistCallback for the home config list; only this path also calls
     * getAllappinfo before leaving.
     */
    public void appHomeConfiglistCallback(String url, AppHomeConfigItemslist object, AjaxStatus status){
        MainActivity.appHomeConfigItemslist = object!=null?object:new AppHomeConfigItemslist();
        if (MainActivity.topViewFlowInfo ==null||(code!=-2&&code!=0)) {
        }else{
            this.getAllappinfo();
            if(ActivityUtil.getInt(this, "IntroduceActivity", 0)!=1){
                ActivityUtil.gotoActivity(this, IntroduceActivity.class);
                finish();
            }else {
                Intent intent = new Intent(this, MainActivity.class);
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told about each resume and pause so that it can track this screen's lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Uses the same intro-or-main rule as the request callbacks: the intro screen shows until the
     * IntroduceActivity preference equals 1.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        // 当完成动画的时候监听器触发该方法
        if(ActivityUtil.getInt(this, "IntroduceActivity", 0)!=1){
            ActivityUtil.gotoActivity(this, IntroduceActivity.class);
            finish();
        }else{
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
        }
    }
    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    protected int getLayoutResid() {
        return R.layout.activity_splash;
    }

}
