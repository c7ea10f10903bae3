/*
 * Checks the launch path from SplashActivity against the test server: whether it opens the
 * introduction or the main screen, how its update prompt behaves, and how PushService turns served
 * push items into notifications. Tests share state through the "nlc_config" preferences,
 * MainActivity's static fields and the server's JSON data. setUp clears the statics, and tests
 * that edit server data restore it in a finally block so later tests get the usual replies.
 * Screens are followed by reading the intent each one starts and building that Activity with it.
 */
package com.cyrivia.nlcreader;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.AdapterView;

import com.cyrivia.nlcreader.models.ClientUpdateResult;
import com.cyrivia.nlcreader.models.opac.AppHomeConfigItemslist;
import com.cyrivia.nlcreader.models.opac.TopViewFlowInfo;
import com.cyrivia.nlcreader.ui.AdvanceOpacSearchActivity;
import com.cyrivia.nlcreader.ui.IntroduceActivity;
import com.cyrivia.nlcreader.ui.MainActivity;
import com.cyrivia.nlcreader.ui.NewsInformationMainActivity;
import com.google.gson.JsonObject;

import nl.siegmann.epublib.service.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.gov.nlc.ndlib.R;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        // Gets the shared server before any screen sends a request.
        TestServer.get();
        // These statics outlive an Activity, so a list loaded by an earlier test could otherwise
        // satisfy a wait here at once.
        MainActivity.topViewFlowInfo = null;
        MainActivity.appHomeConfigItemslist = null;
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the splash screen reads the introduction flag from this
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("nlc_config", 0);
    }

    /** Launches the splash screen and returns the screen it opens. */
    private static Intent startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued, so the getNext call below still returns it.
        assertTrue(TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startReachesMainScreenWithServedBannerAndRows() {
        // A stored IntroduceActivity value marks the introduction as seen, and commit writes it
        // synchronously, before the splash reads it.
        prefs().edit().putInt("IntroduceActivity", 1).commit();
        Intent next = startFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AdapterView<?> rows = main.findViewById(R.id.toplist);
        // The served home list has ten rows and the banner adapter on MainActivity.vf has three
        // entries; tapping row 0 opens the catalogue search.
        assertTrue(TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10, 20000));
        assertNotNull(MainActivity.vf.getAdapter());
        assertEquals(3, MainActivity.vf.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        assertEquals(AdvanceOpacSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunGoesThroughTheIntroductionOnce() {
        // Removing the flag makes the splash open the introduction. After its start button, a
        // second launch goes straight to the main screen, which shows that the button stored the
        // flag.
        prefs().edit().remove("IntroduceActivity").commit();
        Intent intro = startFromSplash();
        assertEquals(IntroduceActivity.class.getName(), intro.getComponent().getClassName());
        IntroduceActivity screen = Robolectric.buildActivity(IntroduceActivity.class, intro).setup().get();
        screen.findViewById(R.id.bt_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateCancelGoesOnAndForcedUpdateCancelExits() {
        prefs().edit().putInt("IntroduceActivity", 1).commit();
        JsonObject update = TestServer.get().object("update");
        try {
            // A served latestVersion one above NlcReaderApplication.version makes the splash ask
            // about an update. With minVersion still at 1 the update is optional, so cancel lets
            // start-up go on to the main screen.
            update.addProperty("latestVersion", NlcReaderApplication.version + 1);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
            AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
            optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 2000));
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            // Clearing the recorded dialogs makes the next getLatestAlertDialog return the second
            // splash's dialog instead of the first one.
            ShadowAlertDialog.reset();
            // Raising minVersion above the installed version makes the update required, so cancel
            // starts nothing within a second and finishes the splash.
            update.addProperty("minVersion", NlcReaderApplication.version + 1);
            SplashActivity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertFalse(TestServer.await(() -> shadowOf(forced).peekNextStartedActivity() != null, 1000));
            assertTrue(forced.isFinishing());
        } finally {
            // Resetting both versions leaves the shared server reporting no update for the tests
            // that follow.
            update.addProperty("latestVersion", NlcReaderApplication.version);
            update.addProperty("minVersion", 1);
        }
    }

    @Test
    public void updateReplyBetweenTheTwoListsOpensTheMainScreenOnce() {
        prefs().edit().putInt("IntroduceActivity", 1).commit();
        // setup() does not advance the clock, so the delayed requests stay unsent and the replies come in this order
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ClientUpdateResult noUpdate = new ClientUpdateResult();
        noUpdate.updateCode = ClientUpdateResult.NOT_NEED_UPDATE;
        // The three callbacks are fed directly, with the update reply between the two list
        // replies, and after the last one exactly one start of MainActivity may be queued.
        splash.topConfiglistCallback(null, new TopViewFlowInfo(), null);
        splash.appUpdateCallback(null, noUpdate, null);
        splash.appHomeConfiglistCallback(null, new AppHomeConfigItemslist(), null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("main screen never opened", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A second queued start would mean two different replies each opened the main screen.
        assertNull("main screen opened a second time", shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pushItemBecomesANotificationThatOpensItsScreen() {
        // A fresh session id from nanoTime keeps this run apart from the ids that earlier tests
        // set.
        NlcReaderApplication.setSessionId("push" + System.nanoTime());
        Robolectric.buildService(PushService.class).create();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The served push data yields two notifications; the first one is the news item, and its
        // PendingIntent opens the news screen.
        assertTrue(TestServer.await(() -> shadowOf(nm).getAllNotifications().size() == 2, 20000));
        Notification news = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("国图新闻：冬季阅读活动开始", shadowOf(news).getContentTitle().toString());
        Intent opened = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(NewsInformationMainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushItemWithACodeOfNoScreenOpensTheMainScreen() {
        // The push data is the server's live JsonArray, so the added item is served on the next
        // fetch and has to be removed afterwards.
        com.google.gson.JsonArray push = TestServer.get().data("push").getAsJsonArray();
        JsonObject unknown = new JsonObject();
        unknown.addProperty("updDate", "20261203090000");
        unknown.addProperty("contenText", "新服务上线");
        // No screen is mapped to this code, so its notification, the third one, must fall back to
        // opening the main screen.
        unknown.addProperty("code", "audiobooks");
        push.add(unknown);
        try {
            NlcReaderApplication.setSessionId("push" + System.nanoTime());
            Robolectric.buildService(PushService.class).create();
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(TestServer.await(() -> shadowOf(nm).getAllNotifications().size() == 3, 20000));
            Intent opened = shadowOf(shadowOf(nm).getAllNotifications().get(2).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        } finally {
            // Removing the last element undoes the add even when an assertion has failed.
            push.remove(push.size() - 1);
        }
    }
}
