/*
 * Drives the events and news screens end to end under Robolectric against the shared TestServer,
 * with one test per user job, each starting from that job's first screen. A test starts a screen
 * with start and waits with await until a list's adapter reaches an expected count. It reads or
 * taps rows through row and tap, and follows navigation by taking the next started Intent with
 * next and passing it to start for the following screen. EventsRulesTest reuses these static
 * helpers. Some screens share data through static fields such as NlcReaderApplication.mExhibition,
 * so a test clears them where a screen must rebuild from its Intent alone.
 */
package com.cyrivia.nlcreader.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.bratevel.nlcreader.HomeActivity;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.demo.WeiboMainActivity;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the events and news part, each run from the screen the app opens. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {

    /**
     * Calls TestServer.get() once for the class, before any screen is built, so the screens'
     * requests in every test have the server object in place.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Runs the activity through Robolectric's setup(), which takes it through create, start,
     * post-create, resume and visible, so its views and adapters exist on return. A null Intent
     * becomes an explicit Intent for the class itself, which is how a job's entry screen is
     * opened.
     */
    static <T extends Activity> T start(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in == null ? new Intent(RuntimeEnvironment.getApplication(), c) : in).setup().get();
    }

    /**
     * Takes the Intent the activity most recently asked to start, removing it from the shadow's
     * queue, and fails if there is none. Pass null as expected for implicit Intents such as a call
     * or a video address, which have no component to compare.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertNotNull(in);
        if (expected != null) assertEquals(expected.getName(), in.getComponent().getClassName());
        return in;
    }

    /**
     * Fails the test unless TestServer.await reports the condition true within the limit of 15000
     * it is given. Screens load their data in the background, so checks on loaded data must wait
     * here rather than test once.
     */
    static void await(Callable<Boolean> c) {
        assertTrue(TestServer.await(c, 15000));
    }

    /**
     * Returns -1 while the view has no adapter yet, so await keeps polling instead of throwing. On
     * a ListView with footers the adapter is the wrapping one and its count includes them: 11 on
     * the lecture list is ten rows plus the footer.
     */
    static int count(Activity a, int id) {
        AdapterView<?> v = a.findViewById(id);
        return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row view of a list or grid item, laid out as the screen shows it. */
    static View row(Activity a, int id, int pos) {
        AdapterView<?> v = a.findViewById(id);
        // Passes no convertView, so the adapter builds a fresh row for that position from its
        // current data. It is not the view attached on screen, but clicks on its children still
        // reach whatever listeners the adapter set.
        return v.getAdapter().getView(pos, null, (ViewGroup) v);
    }

    static void tap(Activity a, int id, int pos) {
        AdapterView<?> v = a.findViewById(id);
        // Clicks position pos with a freshly built row and passes pos as the item id too, so a
        // listener that reads the id gets the position rather than the adapter's getItemId value.
        v.performItemClick(v.getAdapter().getView(pos, null, (ViewGroup) v), pos, pos);
    }

    static View byText(View v, String text) {
        // Searches depth first in child order and returns the first TextView whose text matches
        // exactly; buttons match too, since they extend TextView. It returns null when nothing
        // matches, which makes the caller's performClick throw and the test fail.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static String toast() {
        // Each new toast replaces this text, so a check must follow directly after the action that
        // shows its toast.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void exhibitionsTabsPagesAndList() {
        ExhibitionHomeActivity a = start(ExhibitionHomeActivity.class, null);
        await(() -> count(a, R.id.zhanlanGrid) == 11);
        assertEquals("敦煌遗书展", text(row(a, R.id.zhanlanGrid, 0), R.id.tvTital));
        // Of the 11 cells, the last has an empty title, and tapping it grows the grid to 12
        // instead of opening an exhibition, so it works as the load-more cell.
        assertEquals("", text(row(a, R.id.zhanlanGrid, 10), R.id.tvTital));
        tap(a, R.id.zhanlanGrid, 10);
        await(() -> count(a, R.id.zhanlanGrid) == 12);
        // Switches to the list layout and then to the past tab, where the list holds 4 rows and
        // the first row has an empty description.
        a.findViewById(R.id.listViewBtn).performClick();
        a.findViewById(R.id.wangqizhanlan).performClick();
        await(() -> count(a, R.id.zhanlanList) == 4);
        assertEquals("永乐大典展", text(row(a, R.id.zhanlanList, 0), R.id.tvTital));
        assertEquals("", text(row(a, R.id.zhanlanList, 0), R.id.description));
        byText(a.getWindow().getDecorView(), "更多").performClick();
        // The Intent from the home screen is handed to start, so the list screen gets the extras
        // that home set; its title shows which tab was asked for.
        ExibitionListActivity l = start(ExibitionListActivity.class, next(a, ExibitionListActivity.class));
        assertEquals("往期展览", text(l.getWindow().getDecorView(), R.id.title));
        await(() -> count(l, R.id.zhanlanList) == 4);
    }

    @Test
    public void exhibitionDetailChaptersAndPictures() {
        ExhibitionHomeActivity h = start(ExhibitionHomeActivity.class, null);
        await(() -> count(h, R.id.zhanlanGrid) == 11);
        tap(h, R.id.zhanlanGrid, 0);
        ExhibitionDetailActivity d = start(ExhibitionDetailActivity.class, next(h, ExhibitionDetailActivity.class));
        assertEquals("敦煌遗书展", text(d.getWindow().getDecorView(), R.id.zhanLanName));
        // The booking button is hidden for this exhibition.
        assertEquals(View.GONE, d.findViewById(R.id.yuyue).getVisibility());
        d.findViewById(R.id.guankan).performClick();
        ZhanLanZhangJie z = start(ZhanLanZhangJie.class, next(d, ZhanLanZhangJie.class));
        await(() -> count(z, R.id.zhanlanList) == 3);
        tap(z, R.id.zhanlanList, 0);
        ExhibitionWatchActivity w = start(ExhibitionWatchActivity.class, next(z, ExhibitionWatchActivity.class));
        ViewPager pager = w.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("第一章", text(w.getWindow().getDecorView(), R.id.tvtitle));
        // Index 3 is the last of the 4 pages. Moving there is expected to load the next chapter
        // that has pictures and put the pager back at index 1.
        pager.setCurrentItem(3);
        // the second chapter has no pictures: the pager goes on to the third
        await(() -> "第三章".equals(text(w.getWindow().getDecorView(), R.id.tvtitle)) && pager.getCurrentItem() == 1);
        // Picks the picture view whose tag under R.string.first is set, keeping the last such
        // child. If none matches, img stays null and the click below throws.
        View img = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(R.id.img);
            if (v != null && v.getTag(R.string.first) != null) img = v;
        }
        // The picture screen is checked only after the second click, with the picture's address in
        // the param extra.
        img.performClick();
        img.performClick();
        assertTrue(next(w, ShowPictureActivity.class).getStringExtra("param").endsWith("/events/img/pic1.png"));
        // Started without an Intent, this page still shows the third chapter and ends with 2
        // entries in the static chaptersList, so what it shows comes from state the screens above
        // left in static fields.
        ZhanLanXianShiPage p = start(ZhanLanXianShiPage.class, null);
        assertEquals("第三章", text(p.getWindow().getDecorView(), R.id.tvtitle));
        await(() -> p.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(2, ZhanLanXianShiPage.chaptersList.size());
    }

    @Test
    public void exhibitionReminderNotifiesAndIsReArmed() {
        // Starts the list directly, with the param extra that picks the tab; row 1 there is the
        // exhibition booked below.
        ExibitionListActivity l = start(ExibitionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExibitionListActivity.class).putExtra("param", "近期展览"));
        await(() -> count(l, R.id.zhanlanList) > 1);
        tap(l, R.id.zhanlanList, 1);
        ExhibitionDetailActivity d = start(ExhibitionDetailActivity.class, next(l, ExhibitionDetailActivity.class));
        assertEquals("宋元善本展", text(d.getWindow().getDecorView(), R.id.zhanLanName));
        d.findViewById(R.id.yuyue).performClick();
        AlarmdialogActivity dlg = start(AlarmdialogActivity.class, next(d, AlarmdialogActivity.class));
        DatePicker dp = dlg.findViewById(R.id.datePicker1);
        assertEquals(2036, dp.getYear());
        // DatePicker months are zero-based, so 1 here means February 2036.
        assertEquals(1, dp.getMonth());
        dlg.findViewById(R.id.SetDateTime).performClick();
        assertEquals("添加成功", toast());
        Context ctx = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm removes the alarm it returns. Handing the PendingIntent's saved
        // Intent straight to AlarmReceiver stands for the alarm going off.
        PendingIntent pi = shadowOf(am).getNextScheduledAlarm().operation;
        new AlarmReceiver().onReceive(ctx, shadowOf(pi).getSavedIntent());
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("宋元善本展", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Clearing the shared exhibition makes the reopened detail screen rebuild from the
        // notification's Intent alone.
        NlcReaderApplication.mExhibition = null;
        ExhibitionDetailActivity again = start(ExhibitionDetailActivity.class, open);
        assertEquals("宋元善本展", text(again.getWindow().getDecorView(), R.id.zhanLanName));
        // after a reboot the reminder is set again
        am.cancel(pi);
        // No alarm is left at this point, so the alarm read after the boot broadcast can only have
        // been scheduled by AlarmResetReceiver.
        assertEquals(null, shadowOf(am).getNextScheduledAlarm());
        new AlarmResetReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("展览预约", shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void mediaHubOpensVideosAndAudioBooks() {
        MediaActivity m = start(MediaActivity.class, null);
        View root = m.getWindow().getDecorView();
        byText(root, "讲座视频").performClick();
        next(m, VideoHomeActivity.class);
        byText(root, "有声读物").performClick();
        Intent in = next(m, HomeActivity.class);
        assertEquals("", in.getStringExtra("cardnum"));
        // The defaults are the opposite of the expected values, so a missing extra fails the
        // check.
        assertFalse(in.getBooleanExtra("isLogin", true));
        // The login is saved after the first click, and the next Intent carries it, so the extras
        // are read at click time.
        ReaderActivity.saveLoginInfo(m, true, "A1001", "pw", "01");
        byText(root, "有声读物").performClick();
        in = next(m, HomeActivity.class);
        assertEquals("A1001", in.getStringExtra("cardnum"));
        assertTrue(in.getBooleanExtra("isLogin", false));
    }

    @Test
    public void lectureVideosTabsListAndDetail() {
        VideoHomeActivity v = start(VideoHomeActivity.class, null);
        await(() -> count(v, R.id.jiangzuoList) == 11); // ten and the "more" footer
        // Loading the next page keeps the count at 11 but removes the footer, so all 11 are now
        // rows.
        v.findViewById(R.id.footbtn).performClick();
        await(() -> count(v, R.id.jiangzuoList) == 11 && ((ListView) v.findViewById(R.id.jiangzuoList)).getFooterViewsCount() == 0);
        v.findViewById(R.id.jinqijiangzuo).performClick();
        await(() -> count(v, R.id.jiangzuoList) == 9);
        byText(v.getWindow().getDecorView(), "更多").performClick();
        VideoHomeListActivity l = start(VideoHomeListActivity.class, next(v, VideoHomeListActivity.class));
        await(() -> count(l, R.id.jiangzuoList) == 9);
        tap(l, R.id.jiangzuoList, 0);
        VideoDetailActivity d = start(VideoDetailActivity.class, next(l, VideoDetailActivity.class));
        assertEquals("标题：中国古代藏书楼", text(d.getWindow().getDecorView(), R.id.jiangzuoName));
        d.findViewById(R.id.playBtn).performClick();
        // Playback uses an implicit Intent, so next gets null. The pattern accepts any port on the
        // loopback address.
        assertTrue(next(d, null).getData().toString().matches("rtsp://127.0.0.1:\\d+/events/video/200.mp4"));
        d.findViewById(R.id.video_detail_collect).performClick();
        assertEquals("收藏成功", toast());
        d.findViewById(R.id.yuyue).performClick();
        // The booking Intent tells AlarmdialogActivity the kind of booking through param.
        assertEquals("讲座预约", next(d, AlarmdialogActivity.class).getStringExtra("param"));
    }

    @Test
    public void lectureAnnouncementsTenAPage() {
        LectureHeraldActivity a = start(LectureHeraldActivity.class, null);
        await(() -> count(a, R.id.listView_herald) == 11);
        assertEquals("标题：讲座预告1：中国古代藏书楼", text(row(a, R.id.listView_herald, 0), R.id.textView_title));
        a.findViewById(R.id.listview_button).performClick();
        // After the button, the count goes from 11 to 13.
        await(() -> count(a, R.id.listView_herald) == 13);
    }

    @Test
    public void newsNoticesDetailAndMore() {
        NewsInformationMainActivity a = start(NewsInformationMainActivity.class, null);
        // The wait covers both lists so that no tap or detail check runs against an empty adapter.
        await(() -> count(a, R.id.list_show_news_notice) == 5 && count(a, R.id.list_show_news_information) == 5);
        tap(a, R.id.list_show_news_notice, 0);
        NewsDetailActivity d = start(NewsDetailActivity.class, next(a, NewsDetailActivity.class));
        assertEquals("国图公告1", text(d.getWindow().getDecorView(), R.id.detail_news_titel));
        // The body is loaded into the WebView from the detail address for the tapped item's id.
        assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.minute_news_webview)).getLastLoadedUrl()
                .endsWith("/api2/contentexp/detail?id=300"));
        a.findViewById(R.id.button_more_news_information).performClick();
        MoreNewsNoticeOrInformationActivity m = start(MoreNewsNoticeOrInformationActivity.class,
                next(a, MoreNewsNoticeOrInformationActivity.class));
        assertEquals("国图新闻", text(m.getWindow().getDecorView(), R.id.layout_newsornotice_textview));
        await(() -> count(m, R.id.listview_more_news_ornotice) == 11);
        m.findViewById(R.id.listview_button).performClick();
        await(() -> count(m, R.id.listview_more_news_ornotice) == 12);
    }

    @Test
    public void consultingContactsCallAndMessage() {
        LeaveLanguageActivity a = start(LeaveLanguageActivity.class, null);
        await(() -> count(a, R.id.listview_phone) == 3);
        assertTrue(text(a.getWindow().getDecorView(), R.id.leavelanguage_textview_show_present).startsWith("读者可通过以下电话咨询"));
        // This row button, despite its id, places a call: the Intent is ACTION_CALL with the row's
        // number.
        row(a, R.id.listview_phone, 0).findViewById(R.id.leavelanguage_textview_button_email).performClick();
        Intent call = next(a, null);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-66001001", call.getData().toString());
        ((TextView) a.findViewById(R.id.leavelanguage_edittext)).setText("请问周末开馆时间？");
        ((TextView) a.findViewById(R.id.edittext_phone)).setText("13800000000");
        a.findViewById(R.id.leavelanguage_button).performClick();
        // toast() is checked for null first, because no toast may have appeared yet while the
        // submission is in flight. A successful submission empties the message field.
        await(() -> toast() != null && toast().startsWith("留言提交成功"));
        assertEquals("", text(a.getWindow().getDecorView(), R.id.leavelanguage_edittext));
    }

    @Test
    public void appDownloadCategoriesDownloadAndInstall() {
        DownloadListActivity a = start(DownloadListActivity.class, null);
        await(() -> count(a, R.id.AppList) == 11);
        assertEquals(3, count(a, R.id.gvtop));
        // The first tap downloads the file into the app folder of external storage, and the toast
        // marks the end of the download.
        row(a, R.id.AppList, 0).findViewById(R.id.btn_yingyong).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "app/数字阅读1.apk");
        await(() -> "下载完成".equals(toast()));
        assertTrue(apk.length() > 0);
        // With the file present, the same button starts the installer instead, with the
        // package-archive type and the file's path. That Intent is read from the application's
        // shadow, not the activity's.
        row(a, R.id.AppList, 0).findViewById(R.id.btn_yingyong).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // Category 1 of the top grid holds 2 entries. The first links to a news page, opened in
        // MinuteNewsMessageActivity with its url extra.
        tap(a, R.id.gvtop, 1);
        await(() -> count(a, R.id.AppList) == 2);
        row(a, R.id.AppList, 0).findViewById(R.id.btn_yingyong).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MinuteNewsMessageActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").endsWith("/events/news/300.html"));
    }

    @Test
    public void weiboBindUnbindAndShells() {
        WeiboMainActivity w = start(WeiboMainActivity.class, null);
        // Sign-on fails here, and the failure is shown as a toast.
        w.findViewById(R.id.sso).performClick();
        assertEquals("认证失败：无法连接新浪微博", toast());
        // A token stored before a new screen starts makes that screen open bound: it shows the
        // bound toast and hides the sign-on button.
        AccessTokenKeeper.keepAccessToken(w, new Oauth2AccessToken("token1", "3600"));
        WeiboMainActivity bound = start(WeiboMainActivity.class, null);
        assertEquals("已绑定新浪微博", toast());
        assertEquals(View.GONE, bound.findViewById(R.id.sso).getVisibility());
        // Unbinding finishes the screen and leaves the stored token empty.
        bound.findViewById(R.id.apiCancel).performClick();
        assertTrue(bound.isFinishing());
        assertEquals("", AccessTokenKeeper.readAccessToken(w).getToken());
        // Each screen must build an options menu whose first item is the settings entry.
        for (Activity a : new Activity[] { start(NewsHomeActivity.class, null), start(QikanActivity.class, null) }) {
            android.view.Menu menu = new org.robolectric.fakes.RoboMenu(a);
            assertTrue(a.onCreateOptionsMenu(menu));
            assertEquals("设置", menu.getItem(0).getTitle().toString());
        }
    }
}
