/*
 * Robolectric UI tests for the magazine store, each run against a local TestServer whose JSON data
 * the tests read and sometimes change. Each test builds SdkMainActivity or PushFActivity, finds
 * views by their shown text, clicks them, and waits up to a timeout for the text, toast or dialog
 * it expects. setUp clears two static fields by reflection and re-inits the SDK, so each test's
 * singletons are built on the current application. Tests that change the shared server data put it
 * back in finally blocks, because later tests expect the original values. The texts helper joins
 * shown text with '|', so one assertion can check several views in order.
 */
package com.bratevel.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.AppReceiver;
import com.bratevel.phone.base.BratevelSdk;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import server.TestServer;

/** The magazine part's store and account, entered as the reading home's last row enters it. */
@RunWith(RobolectricTestRunner.class)
public class MagStoreTest {
    /**
     * The activity under test; start and pushDetail set it, and root, back and login read it, so
     * one of those two must run first.
     */
    private Activity act;

    @Before
    public void setUp() {
        // Gets the shared test server first, so it is in place before the SDK is initialised
        // below.
        TestServer.get();
        // The part's singletons keep the first context they get: each test starts a new application.
        for (String[] f : new String[][]{{"com.bratevel.phone.manger.LoadDataManager", "Instance"}, {"com.bratevel.common.db.DBHanlderDao", "dao"}}) {
            try {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                // A static field takes null as the target object; once the field is null, the next
                // use of that class has to build a new instance.
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                // A missing class or field fails setup at once, instead of letting the test run
                // with a stale singleton.
                throw new IllegalStateException(e);
            }
        }
        // The SDK is initialised only after the reset, so the cleared singletons are rebuilt on
        // this test's application.
        BratevelSdk.init(RuntimeEnvironment.getApplication(), com.bratevel.nlcreader.constant.ConstantUtil.getBase());
    }

    private Activity start() {
        // setup() runs create, start and resume, so the main screen is laid out before the test
        // looks for text.
        act = Robolectric.buildActivity(SdkMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SdkMainActivity.class)).setup().get();
        return act;
    }

    /**
     * Walks the tree depth first, parent before children, and adds each shown TextView's text plus
     * '|'. Hidden views add nothing, so three visible tabs give "推荐|分类|文章|". EditText is a
     * TextView, so typed input shows up here too.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Returns the first shown TextView, in depth-first order, whose whole text equals the given
     * string; a partial match does not count, and the result is null when nothing matches.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The shown view with the id (the person tab keeps a login page of its own, hidden). */
    private static View shown(View v, int id) {
        // Returns the first match in depth-first order. A hidden view with the id is passed over,
        // whereas findViewById could return that hidden copy.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    private View root() {
        // The decor view covers the activity window only; dialogs have windows of their own, which
        // dialog() and dialogs() reach.
        return act.getWindow().getDecorView();
    }

    private boolean shows(String text) {
        // Waits up to 10 s. Because texts joins every view, a check such as "往期|2014年第3期|" holds
        // only when those views appear in that order.
        boolean ok = TestServer.await(() -> texts(root()).contains(text), 10000);
        // On a miss it prints the screen's and the newest dialog's text and returns false, so the
        // caller's assertTrue fails with that output nearby.
        if (!ok) System.out.println("MISSING " + text + " IN " + texts(root()) + " DIALOG " + texts(dialog()));
        return ok;
    }

    /** Clicks the shown text (or the nearest clickable view around it), after waiting for it. */
    private void click(View root, String text) {
        // Asserts before clicking, so a missing text fails with the screen's contents in the
        // message instead of a null pointer below.
        assertTrue("no " + text + " in " + texts(root), TestServer.await(() -> find(root, text) != null, 10000));
        View v = find(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Awaits a condition that never holds, which gives the click's follow-up work 300 ms
        // before the next step.
        TestServer.await(() -> false, 300);
    }

    private void click(String text) {
        click(root(), text);
    }

    private void back() {
        // Sends only ACTION_DOWN, straight to onKeyDown, so only back handling done on key down is
        // exercised.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestServer.await(() -> false, 300);
    }

    /** The newest dialog on screen. */
    private View dialog() {
        View shown = null;
        // Each showing dialog overwrites the last one, so the one latest in the shadow list wins;
        // the result is null when none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown = d.getWindow().getDecorView();
        return shown;
    }

    private String dialogs() {
        StringBuilder b = new StringBuilder();
        // Joins the text of every showing dialog, for checks that don't care which dialog holds
        // the text.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) b.append(texts(d.getWindow().getDecorView()));
        return b.toString();
    }

    /**
     * Uses the first view with the id in the activity window. Where the person tab's hidden login
     * copy could come first, tests use shown() instead.
     */
    private void type(int id, String text) {
        ((EditText) root().findViewById(id)).setText(text);
    }

    private void login(String user, String psw) {
        // The fields belong to the person tab's login page, so the tab is opened first. Submit is
        // clicked directly, without waiting, so callers must wait for the result themselves.
        click("我的");
        type(R.id.fr_login_username_et, user);
        type(R.id.fr_login_password_et, psw);
        root().findViewById(R.id.fr_login_submit_tv).performClick();
    }

    private String toast() {
        // Returns null if no toast comes within 10 s, and the caller's assertEquals then fails.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sdkMainShowsTheStoreFirstAndLeavingRestartsTheHost() {
        start();
        // The home tab titles, in their shown order.
        assertTrue(shows("推荐|分类|文章|"));
        assertTrue(shows("编辑推荐"));
        click("我的");
        assertTrue(shows("注册新账号"));
        click("书城");
        assertTrue(shows("编辑推荐"));
        // With the SDK destroyed, back leaves the store: the asserted main activity is started and
        // this activity finishes.
        BratevelSdk.destroy(act);
        back();
        assertEquals("com.cyrivia.nlcreader.ui.MainActivity", shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void storeHomeMoreCategoriesAndArticles() {
        start();
        // 更多 opens the full recommendation list; back returns to the home pager.
        click("更多");
        assertTrue(shows("编辑推荐|"));
        assertTrue(shows("诗刊"));
        back();
        ViewPager pager = root().findViewById(R.id.fr_storehome_vp);
        // Pager pages are zero-based: 2 is the article list here, and 1, used below, is the
        // category page.
        pager.setCurrentItem(2, false);
        // Gives the page switch time to load the list before it is pulled.
        TestServer.await(() -> false, 500);
        // the user pulls the article list down to refresh it
        ((com.bratevel.pull.view.PullToRefreshView) root().findViewById(R.id.fr_article_lv).getParent()).openView();
        // Tapping an article records a start of NewReaderActivity, which the next assertion reads.
        click("环球视野：专题文章1");
        assertEquals(NewReaderActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        pager.setCurrentItem(1, false);
        click("文学艺术");
        assertTrue(shows("诗刊"));
        android.widget.GridView grid = root().findViewById(R.id.fr_category_gv);
        grid.setSelection(grid.getCount() - 1); // the user scrolls to the end: the server's next URL gives the rest
        assertTrue(shows("散文选刊"));
        click("最热");
        // After sorting by 最热, the list shows the sort label, the pull header's text and the
        // issue.
        assertTrue(shows("最热|下拉刷新|散文选刊|2014年第2期|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void magazineDetailShowsItsDataArticlesAndBackIssues() {
        start();
        click("环球视野");
        assertTrue(shows("环球视野|2014年第3期|周期：月刊  日期：2014-03-01|版权：时代出版社|"));
        TextView des = root().findViewById(R.id.fr_detail_jianjie_tv), more = root().findViewById(R.id.fr_detail_zhankai_tv);
        assertTrue(des.getText().toString().startsWith("《环球视野》2014年第3期。"));
        assertEquals("展开", more.getText().toString());
        // Collapsed, the description is held to 3 lines; each tap on the toggle flips its label
        // between 展开 and 收起 and lifts or restores that limit.
        assertEquals(3, des.getMaxLines());
        more.performClick();
        assertEquals("收起", more.getText().toString());
        assertTrue(des.getMaxLines() > 3);
        more.performClick();
        assertEquals(3, des.getMaxLines());
        assertTrue(shows("环球视野：专题文章1|环球视野2014年第3期的第1篇文章摘要。"));
        assertTrue(shows("往期|2014年第3期|2014年第2期|2014年第1期|"));
    }

    @Test
    public void storeSearchFindsMagazinesAndKeepsHistory() {
        start();
        root().findViewById(R.id.fr_storehome_search_iv).performClick();
        // The search box lives in a dialog, so its views are found through dialog() and not
        // root().
        View d = dialog();
        ((EditText) d.findViewById(R.id.fragment_home_et_search)).setText("诗");
        d.findViewById(R.id.fragment_home_iv_search_go).performClick();
        assertTrue(shows("诗刊|2014年第3期"));
        back();
        root().findViewById(R.id.fr_storehome_search_iv).performClick();
        // Reopening search shows 诗 ahead of the clear-history button, which proves the earlier
        // search was stored.
        assertTrue(TestServer.await(() -> texts(dialog()).contains("诗|清空历史记录"), 5000));
    }

    @Test
    public void commentsListAndPostingNeedsLogin() {
        start();
        click("环球视野");
        click("查看全部评论");
        // The header counts the comments: 2 on the server for this magazine.
        assertTrue(shows("2评论"));
        assertTrue(shows("内容很充实，值得一读。"));
        type(R.id.fr_comment_et, "好");
        click("发表");
        // Posting while signed out opens a 请先登录 dialog, and its OK button leads to the login page.
        assertTrue(texts(dialog()).contains("请先登录"));
        dialog().findViewById(R.id.commondialog_ok).performClick();
        assertTrue(shows("注册新账号"));
    }

    @Test
    public void loginSendsTheDesPasswordAndOpensThePersonCentre() {
        start();
        login("reader", "reader123");
        // Success is seen as the person centre greeting the user by name.
        assertTrue(shows("reader 欢迎您！"));
        assertTrue(shows("我的收藏|"));
    }

    @Test
    public void paymentWhoseProfileRefreshFailsKeepsTheReaderSignedIn() {
        start();
        login("reader", "reader123");
        assertTrue(shows("reader 欢迎您！"));
        // Points the server address at a port with nothing listening, so the profile refresh after
        // payment fails. The finally block restores the test server's base URL for later tests.
        System.setProperty(com.cyrivia.nlcreader.api.ServerConfig.PROPERTY, "http://127.0.0.1:1");
        try {
            // The same broadcast a payment result sends to the person page, with tag pay_success.
            act.sendBroadcast(new Intent("person_action").putExtra("tag", "pay_success"));
            TestServer.await(() -> false, 1500);
        } finally {
            System.setProperty(com.cyrivia.nlcreader.api.ServerConfig.PROPERTY, TestServer.get().base());
        }
        // The failed refresh must leave the reader signed in.
        assertFalse(com.bratevel.phone.util.ConstantUtil.needLogin(act));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        start();
        // An empty username is caught locally, before the password is looked at.
        login("", "x");
        assertEquals("请输入账号", toast());
        type(R.id.fr_login_username_et, "reader");
        type(R.id.fr_login_password_et, "");
        root().findViewById(R.id.fr_login_submit_tv).performClick();
        assertEquals("请输入密码", toast());
        type(R.id.fr_login_password_et, "wrong123");
        root().findViewById(R.id.fr_login_submit_tv).performClick();
        // A wrong password is refused by the server, so the toast comes later. The wait matches
        // the exact text because earlier toasts stay readable.
        assertTrue(TestServer.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void registrationChecksTheFormThenSignsIn() {
        start();
        click("我的");
        click("注册新账号");
        type(R.id.fr_register_username_et, "a");
        root().findViewById(R.id.fr_register_submit_tv).performClick();
        // A one-character name breaks the 2-20 length rule and is refused locally.
        assertEquals("请输入2-20位用户名（字母、数字、下划线或汉字）", toast());
        type(R.id.fr_register_username_et, "newreader");
        type(R.id.fr_register_password_et, "secret1");
        type(R.id.fr_register_r_password_et, "secret2");
        root().findViewById(R.id.fr_register_submit_tv).performClick();
        // Mismatched passwords are refused locally, before any request is sent.
        assertEquals("两次输入的密码不一致", toast());
        type(R.id.fr_register_r_password_et, "secret1");
        root().findViewById(R.id.fr_register_submit_tv).performClick();
        assertTrue(shows("newreader 欢迎您！"));
        click("退出登录");
        click("注册新账号");
        type(R.id.fr_register_username_et, "newreader");
        type(R.id.fr_register_password_et, "secret1");
        type(R.id.fr_register_r_password_et, "secret1");
        root().findViewById(R.id.fr_register_submit_tv).performClick();
        // The first registration stored newreader on the server, so registering the same name
        // again is refused there.
        assertTrue(TestServer.await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** The recharge / VIP page, which nothing in the app opens yet, in the SDK's window. */
    public static class Recharge extends com.bratevel.phone.fragment.person.ReChargeFragment {
        @Override
        public void regetPersonInfo() {
        }
    }

    @Test
    public void rechargeAndVipActivationAreChecked() {
        start();
        login("reader", "reader123");
        assertTrue(shows("reader 欢迎您！"));
        ((android.support.v4.app.FragmentActivity) act).getSupportFragmentManager().beginTransaction().add(R.id.at_main_content_rl, new Recharge()).commitNow();
        click("50");
        root().findViewById(R.id.fr_recharge_ensure_btn).performClick();
        Intent buy = shadowOf(act).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen is told that a recharge started it.
        assertEquals("recharge", buy.getStringExtra("who"));
        click("激活VIP");
        root().findViewById(R.id.fr_jihuo_ensur_btn).performClick();
        // An empty serial is refused locally.
        assertEquals("请输入序列号", toast());
        type(R.id.fr_jihuo_culiehao_et, "VIP2014001");
        type(R.id.fr_jihuo_psw_et, "000000");
        root().findViewById(R.id.fr_jihuo_ensur_btn).performClick();
        assertTrue(TestServer.await(() -> "序列号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        type(R.id.fr_jihuo_psw_et, "123456");
        root().findViewById(R.id.fr_jihuo_ensur_btn).performClick();
        try {
            assertTrue(TestServer.await(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally { // the server's data as the other tests know it: reader not VIP, the serial unused
            // Resets the first mag_users entry and the first serial, the values this test's
            // activation changed.
            TestServer.get().data("mag_users").getAsJsonArray().get(0).getAsJsonObject().addProperty("vipStatus", 0);
            TestServer.get().object("mag_store").getAsJsonArray("serials").get(0).getAsJsonObject().addProperty("used", false);
        }
    }

    @Test
    public void personCentreFavouritesSettingsAndLogout() {
        start();
        login("reader", "reader123");
        click("取消收藏");
        // Cancelling the favourite removes 文学月报 from the list. The failure message adds the screen
        // and the latest toast.
        assertTrue(texts(root()) + ShadowToast.getTextOfLatestToast(), TestServer.await(() -> !texts(root()).contains("文学月报"), 10000));
        // Puts m4, the entry just removed, back among the reader's favourites on the server, so
        // later tests find the list unchanged.
        TestServer.get().data("mag_users").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("favs").add("m4");
        root().findViewById(R.id.fr_personcenter_setting_iv).performClick();
        // Clears dialogs recorded so far, so dialogs() sees only what the settings page opens.
        ShadowDialog.reset();
        click("当前版本");
        assertTrue(TestServer.await(() -> dialogs().contains("新增期刊推荐"), 10000));
        click("关于我们");
        android.webkit.WebView web = root().findViewById(R.id.fr_about_us_wv);
        // The about page's WebView loads the aboutus address with an appid query.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/v1/Version/aboutus?appid="));
        back();
        // The two backs close the about page and then settings, returning to the person centre for
        // logout.
        back();
        click("退出登录");
        assertTrue(shows("注册新账号"));
    }

    @Test
    public void favouritesLoadTheirNextPageAtTheEndOfTheList() {
        JsonArray favs = TestServer.get().data("mag_users").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("favs");
        for (String id : new String[]{"m1", "m2", "m3", "m5", "m6", "m13"}) favs.add(id); // 7 favourites: the server pages by 6
        try {
            start();
            login("reader", "reader123");
            assertTrue(shows("取消收藏"));
            ListView list = root().findViewById(R.id.fr_store_lv);
            // Six favourites fill the first page, and the list's footer makes the count 7.
            assertTrue(TestServer.await(() -> list.getCount() == 7, 10000)); // the first page and the footer
            list.setSelection(list.getCount() - 1); // the user scrolls to the end: the server's next URL gives the rest
            // The next page adds the seventh favourite, so 7 rows plus the footer give 8.
            assertTrue("rows " + (list.getCount() - 1), TestServer.await(() -> list.getCount() == 8, 10000));
            list.setSelection(list.getCount() - 1);
            assertTrue(shows("散文选刊"));
        } finally { // the server's data as the other tests know it
            // Removes the six ids added above, from the end, leaving the original favourites.
            for (int i = 0; i < 6; i++) favs.remove(favs.size() - 1);
        }
    }

    @Test
    public void versionCheckShowsTheDialogOnlyForANewerNumber() {
        start();
        // With the server's version number at 5, the dialog appears at launch; the finally block
        // sets 5 back after the test tries 4.
        assertTrue(TestServer.await(() -> dialogs().contains("新增期刊推荐"), 10000));
        TestServer.get().object("mag_store").getAsJsonObject("version").addProperty("number", 4);
        try {
            // Drops the first launch's dialog, so the check below sees only the second launch.
            ShadowDialog.reset();
            start();
            assertTrue(shows("编辑推荐"));
            assertFalse(dialogs().contains("新增期刊推荐"));
        } finally {
            TestServer.get().object("mag_store").getAsJsonObject("version").addProperty("number", 5);
        }
    }

    @Test
    public void pushTapsAndLinksOpenTheDetailOrTheArticle() {
        // Push extra JSON: t "3" carries a magazine id and leads to PushFActivity. Further down, t
        // "2" carries an article id passed on as aid, and an extra that isn't JSON falls back to
        // SdkMainActivity.
        Intent tap = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"t\":\"3\",\"c\":\"m4\"}");
        new AppReceiver().onReceive(RuntimeEnvironment.getApplication(), tap);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushFActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so it is replayed into a real activity to
        // check what it shows.
        act = Robolectric.buildActivity(PushFActivity.class, next).setup().get();
        assertTrue(shows("文学月报"));
        tap.putExtra(JPushInterface.EXTRA_EXTRA, "{\"t\":\"2\",\"c\":\"a1\"}");
        new AppReceiver().onReceive(RuntimeEnvironment.getApplication(), tap);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushArticleReaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("aid"));
        tap.putExtra(JPushInterface.EXTRA_EXTRA, "not json");
        new AppReceiver().onReceive(RuntimeEnvironment.getApplication(), tap);
        assertEquals(SdkMainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A VIEW link whose id query is m7 opens that magazine's detail.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://public.reader.example/v1/Qr/magazine?id=m7"));
        act = Robolectric.buildActivity(PushFActivity.class, link).setup().get();
        assertTrue(shows("科学画报"));
    }

    private Activity pushDetail(String id) {
        // Opens a detail directly by its id extra, without going through the push receiver.
        act = Robolectric.buildActivity(PushFActivity.class, new Intent(RuntimeEnvironment.getApplication(), PushFActivity.class).putExtra("id", id)).setup().get();
        return act;
    }

    @Test
    public void pushOpenedDetailShowsTheLoginPageOverItAndSigningInThereReturnsToIt() {
        pushDetail("m4");
        assertTrue(shows("文学月报"));
        // The star needs a login. The dialog's OK puts the login page over the detail.
        root().findViewById(R.id.at_detail_store_iv).performClick();
        dialog().findViewById(R.id.commondialog_ok).performClick();
        assertTrue(shows("注册新账号"));
        View submit = shown(root(), R.id.fr_login_submit_tv);
        // A true visible rect means the submit button is really on screen, not hidden behind the
        // detail.
        assertTrue(submit.getGlobalVisibleRect(new android.graphics.Rect()));
        ((EditText) shown(root(), R.id.fr_login_username_et)).setText("reader");
        ((EditText) shown(root(), R.id.fr_login_password_et)).setText("reader123");
        submit.performClick();
        // Signing in removes the shown login page, and the detail's star is visible again.
        assertTrue(TestServer.await(() -> shown(root(), R.id.fr_login_submit_tv) == null, 10000));
        assertTrue(root().findViewById(R.id.at_detail_store_iv).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void issueWithoutArticlesOffersNoTextVersionAndNoMoreArticles() {
        pushDetail("m7");
        assertTrue(shows("科学画报"));
        // An issue with no articles hides the more-articles link.
        assertFalse(root().findViewById(R.id.at_detail_more_tv).isShown());
        // the user taps the middle of the download bar's right half, where 图文 would be
        View bar = root().findViewById(R.id.view_download_ll);
        // Touch coordinates need the bar laid out, so this waits for a non-zero width.
        assertTrue(TestServer.await(() -> bar.isShown() && bar.getWidth() > 0, 5000));
        // Three quarters of the width is the middle of the right half; for example, a width of 400
        // gives x = 300, with y at half the height.
        float x = bar.getWidth() * 3 / 4f, y = bar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN, then UP 50 ms later at the same point, forms a tap.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // no login request and no download message (a loading dialog of the detail itself may come and go)
        assertFalse(TestServer.await(() -> dialogs().contains("请先登录") || ShadowToast.getTextOfLatestToast() != null, 2000));
    }

    @Test
    public void downloadAndFavouriteGatesNeedLoginAndPurchase() {
        // A device whose identity code can be read (downloads are refused without it).
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The device id set above is needed because downloads are refused without it.
        start();
        click("环球视野");
        root().findViewById(R.id.at_detail_store_iv).performClick();
        assertTrue(texts(dialog()).contains("请先登录"));
        dialog().findViewById(R.id.commondialog_ok).performClick();
        assertTrue(shows("注册新账号"));
        ((EditText) shown(root(), R.id.fr_login_username_et)).setText("reader");
        ((EditText) shown(root(), R.id.fr_login_password_et)).setText("reader123");
        shown(root(), R.id.fr_login_submit_tv).performClick();
        assertTrue(shows("2014年第3期"));
        // Once signed in, the download button reaches the server, which refuses it because the
        // issue hasn't been bought.
        root().findViewById(R.id.view_download_yb_ll).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast() + dialogs(), TestServer.await(() -> "请先购买".equals(ShadowToast.getTextOfLatestToast()), 10000));
        View star = root().findViewById(R.id.at_detail_store_iv);
        star.performClick();
        // A selected star means favourited; the second click clears the selection once the server
        // has removed the favourite.
        assertTrue(TestServer.await(star::isSelected, 10000));
        star.performClick();
        assertTrue(TestServer.await(() -> !star.isSelected(), 10000));
    }

    @Test
    public void sharedHelpersShareAndChooseStorage() {
        start();
        click("环球视野");
        assertTrue(shows("2014年第3期"));
        root().findViewById(R.id.at_detail_share_iv).performClick();
        // Sharing opens a dialog.
        assertNotNull(dialog());
        // The storage chooser, built directly on the activity, shows its own dialog titled 存储位置.
        new com.bratevel.phone.util.DirectoryUtil(act).showDialog();
        assertTrue(TestServer.await(() -> texts(dialog()).contains("存储位置"), 5000));
    }
}
