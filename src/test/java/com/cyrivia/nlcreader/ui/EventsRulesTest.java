/*
 * Checks the rules behind the events and news jobs: input checks before a message is sent, how an
 * unreachable server is reported, favouriting only once, refused bookings of past events,
 * reminders from a scanned code and their rescheduling after reboots, the picture pager's lower
 * bound, and a reminder whose exhibition is gone. It reuses EventsJobsTest's helpers for starting
 * screens, waiting on counts and following Intents. The reminder tests act as the system
 * themselves. They take a scheduled PendingIntent from the AlarmManager shadow, hand its saved
 * Intent to AlarmReceiver, and send the boot broadcast straight to AlarmResetReceiver.
 */
package com.cyrivia.nlcreader.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.api.ServerConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeSet;

import server.TestServer;

import static com.cyrivia.nlcreader.ui.EventsJobsTest.await;
import static com.cyrivia.nlcreader.ui.EventsJobsTest.count;
import static com.cyrivia.nlcreader.ui.EventsJobsTest.next;
import static com.cyrivia.nlcreader.ui.EventsJobsTest.row;
import static com.cyrivia.nlcreader.ui.EventsJobsTest.start;
import static com.cyrivia.nlcreader.ui.EventsJobsTest.tap;
import static com.cyrivia.nlcreader.ui.EventsJobsTest.text;
import static com.cyrivia.nlcreader.ui.EventsJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths that the events and news jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Throws when no dialog has been shown yet, which fails the test.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void messageFieldsAreCheckedBeforeSending() {
        LeaveLanguageActivity a = start(LeaveLanguageActivity.class, null);
        // Counts the messages the test server holds under events_consulting, so the test can show
        // that rejected input never reaches it.
        int kept = TestServer.get().object("events_consulting").getAsJsonArray("messages").size();
        // Each case holds the message, phone, email and expected toast: an empty message, no
        // contact at all, and an email with nothing after the at sign.
        String[][] cases = { { "", "13800000000", "", "提交内容不能为空" }, { "开馆时间？", "", "", "至少填写一个正确的联系方式" },
                { "开馆时间？", "", "reader@", "请重新输入邮箱" } };
        for (String[] c : cases) {
            ((TextView) a.findViewById(R.id.leavelanguage_edittext)).setText(c[0]);
            ((TextView) a.findViewById(R.id.edittext_phone)).setText(c[1]);
            ((TextView) a.findViewById(R.id.edittext_email)).setText(c[2]);
            a.findViewById(R.id.leavelanguage_button).performClick();
            assertEquals(c[3], toast());
        }
        // The condition is never true, so this returns only when its limit of 300 runs out. That
        // gives a submission that slipped through time to reach the server before the count is
        // compared.
        TestServer.await(() -> false, 300);
        assertEquals(kept, TestServer.get().object("events_consulting").getAsJsonArray("messages").size());
    }

    @Test
    public void serverOutOfReachIsReported() {
        // Points the app at port 1 on the loopback address, where both the data fetch and the
        // submission are expected to fail and be reported.
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:1");
        try {
            LeaveLanguageActivity a = start(LeaveLanguageActivity.class, null);
            await(() -> "国图咨询获取数据失败!".equals(toast()));
            ((TextView) a.findViewById(R.id.leavelanguage_edittext)).setText("开馆时间？");
            ((TextView) a.findViewById(R.id.edittext_email)).setText("reader@example.org");
            a.findViewById(R.id.leavelanguage_button).performClick();
            await(() -> "留言提交失败!".equals(toast()));
            // The exhibition screen reports the failure in a dialog instead of a toast.
            start(ExhibitionHomeActivity.class, null);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "数据获取失败".equals(alert()));
        } finally {
            // Restored in finally, because system properties outlive this test and later tests in
            // the JVM must reach the test server again.
            System.setProperty(ServerConfig.PROPERTY, TestServer.get().base());
        }
    }

    @Test
    public void favouritesOnceAndPastDatesRefused() {
        ExibitionListActivity l = start(ExibitionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExibitionListActivity.class).putExtra("param", "往期展览"));
        await(() -> count(l, R.id.zhanlanList) == 4);
        tap(l, R.id.zhanlanList, 2);
        ExhibitionDetailActivity d = start(ExhibitionDetailActivity.class, next(l, ExhibitionDetailActivity.class));
        d.findViewById(R.id.shoucang).performClick();
        assertEquals("收藏成功", toast());
        // A second tap on the same exhibition shows an already-saved dialog instead of adding the
        // exhibition again.
        d.findViewById(R.id.shoucang).performClick();
        assertEquals("已收藏!", alert());
        // Booking a past exhibition, and below a past lecture, shows a dialog and starts no
        // screen.
        d.findViewById(R.id.yuyue).performClick();
        assertEquals("展览预约已过期，无法预约", alert());
        assertNull(shadowOf(d).getNextStartedActivity());
        VideoHomeListActivity v = start(VideoHomeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoHomeListActivity.class).putExtra("param", "往期讲座"));
        await(() -> count(v, R.id.jiangzuoList) == 4);
        tap(v, R.id.jiangzuoList, 0);
        VideoDetailActivity vd = start(VideoDetailActivity.class, next(v, VideoDetailActivity.class));
        vd.findViewById(R.id.yuyue).performClick();
        assertEquals("讲座预约已过期，无法预约", alert());
        assertNull(shadowOf(vd).getNextStartedActivity());
    }

    @Test
    public void scannedLectureNoticeReminderIsKeptAndCancelled() {
        Context ctx = RuntimeEnvironment.getApplication();
        // After the prefix the fields are separated by colons. NOTI holds the reminder time
        // 2036-03-05 0930, which the dialog shows as hour 9 and minute 30.
        Intent scan = new Intent(ctx, ScanResultMessageActivity.class).putExtra("SCAN_RESULT",
                "NLC:TITLE=古籍保护讲座:CONTENT=文津讲坛:DATE=2036-03-05 100000:NOTI=2036-03-05 0930:LOC=国图报告厅:URL=http://127.0.0.1/lecture");
        ScanResultMessageActivity s = start(ScanResultMessageActivity.class, scan);
        // Row 1 is the reminder toggle, labelled to add while no reminder is set.
        assertEquals("添加提醒", text(row(s, R.id.lv_scan_links, 1), R.id.text1));
        tap(s, R.id.lv_scan_links, 1);
        AlarmdialogActivity dlg = start(AlarmdialogActivity.class, next(s, AlarmdialogActivity.class));
        assertEquals(2036, ((DatePicker) dlg.findViewById(R.id.datePicker1)).getYear());
        assertEquals(9, (int) ((TimePicker) dlg.findViewById(R.id.timePicker1)).getCurrentHour());
        assertEquals(30, (int) ((TimePicker) dlg.findViewById(R.id.timePicker1)).getCurrentMinute());
        dlg.findViewById(R.id.SetDateTime).performClick();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        new AlarmReceiver().onReceive(ctx, shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification clears itself when tapped, and its Intent reopens the scan screen,
        // where the same row now offers to cancel.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        ScanResultMessageActivity again = start(ScanResultMessageActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("取消提醒", text(row(again, R.id.lv_scan_links, 1), R.id.text1));
        tap(again, R.id.lv_scan_links, 1);
        assertEquals("提醒已取消", toast());
        // after a reboot only the reminders still to come are set again (slot 0 has no time)
        new AlarmResetReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Two reads: the first returns and removes the one alarm set again, and the second finds
        // none, so exactly one reminder is rescheduled.
        assertEquals("古籍保护讲座", shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("TITLE"));
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void remindersSetBeforeAndAfterARebootAreAllSetAgainAtTheNextReboot() {
        Context ctx = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // a reboot drops the alarms set so far, then the receiver sets the saved reminders again
        Runnable reboot = () -> {
            // Each call removes the alarm it returns, so this empty loop drains every alarm before
            // the boot broadcast.
            while (shadowOf(am).getNextScheduledAlarm() != null) { }
            new AlarmResetReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        };
        // A reboot follows each reminder, so the first reminder has to survive two reboots and the
        // second survives one.
        for (String title : new String[] { "古籍保护讲座", "方志讲座" }) {
            ScanResultMessageActivity s = start(ScanResultMessageActivity.class, new Intent(ctx, ScanResultMessageActivity.class).putExtra("SCAN_RESULT",
                    "NLC:TITLE=" + title + ":CONTENT=文津讲坛:DATE=2036-03-05 100000:NOTI=2036-03-05 0930:LOC=国图报告厅:URL=http://127.0.0.1/lecture"));
            tap(s, R.id.lv_scan_links, 1);
            start(AlarmdialogActivity.class, next(s, AlarmdialogActivity.class)).findViewById(R.id.SetDateTime).performClick();
            reboot.run();
        }
        // The TreeSet sorts the titles and drops repeats, so a reminder scheduled twice still
        // appears only once in the compared string.
        TreeSet<String> titles = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a; (a = shadowOf(am).getNextScheduledAlarm()) != null; )
            titles.add(shadowOf(a.operation).getSavedIntent().getStringExtra("TITLE"));
        assertEquals("[古籍保护讲座, 方志讲座]", titles.toString());
    }

    @Test
    public void picturePagerStopsAtTheFirstChapterAndShowsDescriptions() {
        // Cleared so that the tap below is what fills mExhibition. Its title then seeds the
        // chapter screen's static title before that screen starts without an Intent.
        NlcReaderApplication.mExhibition = null;
        ExhibitionHomeActivity h = start(ExhibitionHomeActivity.class, null);
        await(() -> count(h, R.id.zhanlanGrid) == 11);
        tap(h, R.id.zhanlanGrid, 0);
        ZhanLanZhangJie.title = NlcReaderApplication.mExhibition.title;
        ZhanLanZhangJie z = start(ZhanLanZhangJie.class, null);
        await(() -> count(z, R.id.zhanlanList) == 3);
        tap(z, R.id.zhanlanList, 0);
        ExhibitionWatchActivity w = start(ExhibitionWatchActivity.class, next(z, ExhibitionWatchActivity.class));
        ViewPager pager = w.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter() != null);
        pager.setCurrentItem(0);
        // Asking for page 0 leaves the pager on page 1, because there is no chapter before the
        // first.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("第一章", text(w.getWindow().getDecorView(), R.id.tvtitle));
        // Tapping the description link puts the first picture's text in the content view; on page
        // 2 the layout holding it is hidden.
        w.findViewById(R.id.deatilText).performClick();
        assertEquals("展品说明1-1", text(w.getWindow().getDecorView(), R.id.content));
        pager.setCurrentItem(2);
        assertEquals(android.view.View.GONE, w.findViewById(R.id.layout).getVisibility());
    }

    @Test
    public void reminderOfAnExhibitionNoLongerStoredClosesItsScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Delivers straight to the receiver an exhibition reminder whose title is not among the
        // stored exhibitions.
        new AlarmReceiver().onReceive(ctx, new Intent().putExtra("SCAN_RESULT", NlcReaderApplication.zhanLanAlarm).putExtra("TITLE", "已删除的展览"));
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        NlcReaderApplication.mExhibition = null;
        // Only create() runs. With mExhibition cleared as well, the detail screen has nothing to
        // show and is expected to finish itself at once.
        assertTrue(Robolectric.buildActivity(ExhibitionDetailActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create().get().isFinishing());
    }
}
