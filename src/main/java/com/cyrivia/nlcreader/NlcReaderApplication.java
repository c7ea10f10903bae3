/*
 * Application subclass that keeps process-wide state in static fields shared by the app's screens:
 * the session id, home config lists, screen size, a device id, and alarm and page labels. onCreate
 * configures AQuery's networking once per process, with gzip, a 60 second timeout and a Gson
 * transformer that turns JSON responses into the requested model classes. init must then be run
 * from an activity, as SplashActivity does, before unqueId or the resolution fields are read.
 * Activities registered through addActivity are held by soft references so that exitApp can finish
 * them together.
 */
package com.cyrivia.nlcreader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.cyrivia.nlcreader.models.ScanResultMessage;
import com.cyrivia.nlcreader.models.opac.AppHomeConfigItems;
import com.cyrivia.nlcreader.models.opac.BookManagerTop;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.ui.AppInfo;
import com.cyrivia.nlcreader.ui.MainActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.CollectMessage;
import com.cyrivia.nlcreader.util.LocalStore;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import nl.siegmann.epublib.domain.Book;

public class NlcReaderApplication extends Application {
    public static final int    version     = 4;
    public static List<AppHomeConfigItems> AppHomeConfigItemsList;
    public static int i =0;
    public static int j =0;
    public static boolean isVisible = true;
    public static boolean pushFlag=true;

    public static String markStr ="";
    public static ScanResultMessage mScanResultMessage;
    // 二维码图像
    public static Bitmap            mBarcodeImage;
    // 展览预约
    public static Exhibition        mExhibition;
    // 图书排行榜
    public static BookManagerTop    book;
    // 讲座预约
    public static LectureList       lectureList;
    public static String userLoadMark = "isLoad";
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    public static CollectMessage    message;
    /**
     * Soft references let the collector reclaim an activity under memory pressure; exitApp skips
     * any entry whose referent has already been cleared.
     */
    public static List<SoftReference<Activity>> activityList = new LinkedList<SoftReference<Activity>>();
    public static String   booksearchList = "图书搜索";
    public static String   bookslistmore  = "图书排行更多";
    public static String   booksAllList   = "图书分类列表";
    public static String   widgetSearch   = "检索插件";
    public static String   webMark        = "";
    public static String   read           = "阅读";
    public static String   order          = "预约";
    public static boolean  isTablet       = false;

    public static String   pageTurningRequestCode = null;
    public static String   appKey         = "01234567890123456789";
    public static String   appSecurity    = "0123456789abcdefghijklmn";
    public final static String USER_NAME  = "userInfo";
    public static String   zhanLanAlarm   = "展览预约";
    public static String   jianzuoAlarm   = "讲座预约";
    public static String   OpacOrderingAlarm = "检索图书预约";
    public static String   lectureRemind  = "讲座提醒";
    public static String   alarmTime	 = "闹钟时间";
    public static int packgeid = -2;
    public static int first=0;
    public static int pushId=-1;
    public static int resolution_width;// 手机分辨率宽度
    public static int resolution_height;
    public static boolean isLand = false;
    public static boolean isOrdering = false;
    public static String DeskTopId="";
    public ArrayList<AppInfo> appList=new ArrayList<AppInfo>();
    /**
     * In-memory copy of the value persisted in LocalStore under the key sessionid; an empty string
     * means it has not been loaded yet.
     */
    private static String sessionid = "";
    public static String accessSecret = "";

    /**
     * Loads lazily: the first call with an empty cache reads LocalStore and later calls return the
     * cached value. If the stored value is also empty, every call reads the store again.
     */
    public static String getSessionId() {
        if (ActivityUtil.isEmpty(sessionid)) {
            sessionid = LocalStore.getLocaleStoreInstance().get("sessionid", "");
        }
        return sessionid;
    }

    /**
     * Writes through to both the static cache and LocalStore, so the id survives a process restart
     * and getSessionId finds it.
     */
    public static void setSessionId(String sid) {
        sessionid = sid;
        LocalStore.getLocaleStoreInstance().update("sessionid", sid);
    }

    /**
     * 存放更新内容
     */
    public static String   newStr         = "";
    /**
     * 开放图书书籍数据
     */
    public static Book     opfBook        = new Book();

    @Override
    public void onCreate() {
        AQUtility.setDebug(true);
        AQUtility.setContext(this);
        AjaxCallback.setGZip(true);
        AbstractAjaxCallback.setTimeout(60000);
        AjaxCallback.setTransformer(new GsonTransformer());
        // Counter for alarms, read from the alarmTime preferences and advanced by one: a stored
        // times of 3 gives j = 4, and a missing value gives 1.
        j = getSharedPreferences(alarmTime, Activity.MODE_PRIVATE).getInt("times",0) + 1;
    }


    /**
     * Needs an Activity, not just a Context, because the window manager is used for the display
     * metrics.
     */
    public static void init(Activity act) {
        TelephonyManager tm = (TelephonyManager) act.getSystemService(act.TELEPHONY_SERVICE);

        String tmDevice, tmSerial, androidId;

        // String concatenation turns a null return into the text "null", so the hashCode calls
        // below never see null.
        tmDevice = "" + tm.getDeviceId();

        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(act.getContentResolver(),

                Settings.Secure.ANDROID_ID);

        // The most significant 64 bits come from the Android id's hash, and the least significant
        // bits combine the device id hash shifted into the upper half with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

        unqueId = deviceUuid.toString();


        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Measured from the default display at call time, so the width and height follow the
        // orientation the activity has when init runs.
        resolution_width=dm.widthPixels;
        resolution_height=dm.heightPixels;
        Log.d("Resolutuion:",resolution_width+"");
      }

    public static String unqueId;

    /**
     * The cast works because onCreate passed this Application to AQUtility; calling it before
     * onCreate has run is not supported.
     */
    public static NlcReaderApplication getApp() {
        return (NlcReaderApplication) AQUtility.getContext();

    }

    public void addActivity(Activity activity) {
        activityList.add(new SoftReference<Activity>(activity));
    }

    /**
     * Each activity is finished inside its own try, so one that throws does not stop the rest from
     * closing.
     */
    public void exitApp() {
        for (SoftReference<Activity> sr : activityList) {
            if (sr != null) {
                Activity activity = sr.get();
                if (activity != null) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Clearing these statics makes SplashActivity wait for fresh config responses the next
        // time it runs, since it navigates only once both are non-null.
        MainActivity.appHomeConfigItemslist = null;
        MainActivity.topViewFlowInfo = null;
    }

    /**
     * 判断是否是平板设备
     */
    public static boolean isTablet(Context context) {
        // Masks out the screen size bits and compares them: LARGE or XLARGE returns true, and
        // SMALL or NORMAL returns false. The static isTablet field is not set here.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 使用Gson解析JSON响应
     */
    private static class GsonTransformer implements Transformer {
        @Override
        public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
            Gson g = new Gson();
            // Decodes the bytes with the platform default charset, and a new Gson instance is
            // created for each response.
            String result = new String(data);
            // Malformed JSON makes Gson throw JsonSyntaxException instead of returning null.
            return g.fromJson(result, type);
        }
    }
}
