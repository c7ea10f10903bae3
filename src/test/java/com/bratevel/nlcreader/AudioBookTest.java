/*
 * Robolectric tests of the audiobook screens, run against a local TestServer started once for the
 * class, which serves stub data from stubs/server/data. fresh() nulls the self-typed static
 * singletons. start() sets Wi-Fi, a fake media length and a hand-bound AudioPlaybackService, saves
 * a reader card, presses 有声读物 on MediaActivity and builds HomeActivity from the intent it starts.
 * Helpers find views on the top fragment, run the main looper with idle(), wait on background work
 * with await() and pass started services on with serve(). close() tears everything down.
 */
package com.bratevel.nlcreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.constant.ConfigManager;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownManager;
import com.bratevel.nlcreader.manager.LoadDataManager;
import com.bratevel.nlcreader.service.AudioPlaybackService;
import com.cyrivia.nlcreader.ui.MediaActivity;
import com.cyrivia.nlcreader.ui.ReaderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.TestServer;

/**
 * The runner simulates Android in the JVM; work posted to the main looper runs when a test idles
 * it, which idle(), click() and row() do.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {
	/**
	 * start() saves this as the logged-in reader; some tests pass their own card numbers instead.
	 */
	private static final String CARD = "20150001";
	private Application app;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private AudioPlaybackService service;

	@BeforeClass
	public static void server() {
		// Starts the shared server once; tests read its address with base().
		TestServer.get();
	}

	/** Each test is a fresh start of the app: no singletons left from the test before. */
	@Before
	public void fresh() throws Exception {
		// For each of the three classes, every static field whose type is that class is set to
		// null. The next getInstance then builds a new object instead of reusing one left by the
		// test before.
		for (Class<?> c : new Class<?>[]{DBHandlerDao.class, FileDownManager.class, LoadDataManager.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void close() throws InterruptedException {
		// The service was built by hand, so it is destroyed by hand as well.
		if (controller != null) controller.pause().stop().destroy();
		if (service != null) service.onDestroy();
		// the part's requests still under way end within this test: their answers would reach the next test's looper
		java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits at most 500 × 20 ms = 10 s for the AsyncTask pool to have no active thread.
		for (int i = 0; i < 500 && requests.getActiveCount() > 0; i++) Thread.sleep(20);
	}

	/** Opens the part from the main app's media screen (its 有声读物 button) by a reader with this card number ("": none), on Wi-Fi; the system's part (binding, audio decoding) is played by the test. */
	private void start(String card) {
		app = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
		// Every data source reports a 1000 ms length and no preparation delay; the hours test
		// replaces this after start().
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = Robolectric.buildService(AudioPlaybackService.class).create().get();
		// Binding to the playback service's component now yields this instance's binder, so the
		// app talks to the service the test controls.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlaybackService.class), service.onBind(null));
		// The card becomes the saved username, with an empty password and account type; a "" card
		// leaves ReaderActivity.getUserInfo reporting no login.
		ReaderActivity.saveLoginInfo(app, false, card, "", "");
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class).setup().get();
		ArrayList<View> button = new ArrayList<View>();
		media.getWindow().getDecorView().findViewsWithText(button, "有声读物", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		// The record of a start for result is taken and dropped; HomeActivity is then built from
		// the next started intent.
		shadowOf(media).getNextStartedActivityForResult();
		controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(media).getNextStartedActivity()).setup();
		home = controller.get();
		// start() returns only once the trial grid has rows, so every test begins on a loaded home
		// screen.
		await(() -> list(R.id.fm_home_gridview2).getCount() > 0);
	}

	private void network(int type) {
		// Reports a connected network of the given type, which the app's Wi-Fi-only check reads.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void await(Callable<Boolean> condition) {
		// Fails the test unless the condition becomes true within the limit of 10000 given to
		// TestServer.await.
		assertTrue(TestServer.await(condition, 10000));
	}

	private static void idle() {
		// Runs everything queued on the main looper, including answers that background requests
		// posted there.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view of the screen on top: the top fragment's, else the activity's. */
	private View v(int id) {
		// The top fragment's view may not exist yet. Ids it lacks, such as the mini player's, are
		// looked up in the activity.
		View top = home.getmStack().peek().getView();
		View found = top == null ? null : top.findViewById(id);
		return found != null ? found : home.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private AdapterView<?> list(int id) {
		return (AdapterView<?>) v(id);
	}

	private void click(View view) {
		view.performClick();
		idle();
	}

	/** A laid-out row of a list, as the user sees it. */
	private View row(int listId, int position) {
		idle();
		AdapterView<?> l = list(listId);
		// Children exist only for laid-out rows and are indexed from the first visible one.
		// Position 9 with row 3 at the top is child 6; a row off screen gives null.
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	private String rowText(int listId, int position, int textId) {
		return ((TextView) row(listId, position).findViewById(textId)).getText().toString();
	}

	private static int res(ImageView view) {
		// The resource id the shadow recorded when the drawable was created, so icons compare by
		// id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The icon left of a text (the detail's like and favourite buttons). */
	private int icon(int id) {
		// Index 0 of the compound drawables is the left one.
		return shadowOf(((TextView) v(id)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/** Taps a book of the home screen's trial grid and waits for its detail and chapters. */
	private void openTrialBook(int position) {
		click(row(R.id.fm_home_gridview2, position));
		await(() -> !text(R.id.detail_book_name_tv).isEmpty() && list(R.id.detail_chapter_listview).getCount() > 0);
		// The second tab is opened only after the chapters are there.
		click(v(R.id.detail_tab2));
	}

	/** Hands the services the app started to the playback service, as the system would. */
	private void serve() {
		Intent intent;
		// Drains every service start recorded since the last call; each start with an action goes
		// to onStartCommand with start id 1.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getAction() != null) service.onStartCommand(intent, 0, 1); // the others are bindService's
		}
		idle();
	}

	private DownloadBean record(String audioId) {
		return DBHandlerDao.getInstance(app).getAudioById(audioId);
	}

	private void download(int position, String audioId) {
		click(row(R.id.detail_chapter_listview, position).findViewById(R.id.audio_item_download));
		// Waits until the record exists and reaches status 2, the status after which the download
		// tests find the whole file on disk.
		await(() -> record(audioId) != null && record(audioId).status == 2);
	}

	/** Opens the side menu (as a swipe or a header's menu button does) and taps an entry. */
	private void openMenu(int position) {
		home.openDrawer();
		idle();
		ListView menu = (ListView) home.findViewById(R.id.at_home_menu_listview);
		// The row's position doubles as its id.
		menu.performItemClick(menu.getChildAt(position), position, position);
		idle();
	}

	/**
	 * Presses the positive button of the newest dialog, then lets its work run.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static byte[] served(String path) throws Exception {
		// Reads, relative to the working directory, the file the test server sends for that path.
		return Files.readAllBytes(new File("stubs/server/data/files" + path).toPath());
	}

	@Test
	public void homeShowsBannerCategoriesTrialAndHotBooks() {
		start(CARD);
		// Five hot books and eight category cells: seven categories plus 更多 in the last cell.
		await(() -> list(R.id.fm_home_listview).getCount() == 5 && list(R.id.fm_home_gridview).getCount() == 8);
		assertEquals("文学名著", rowText(R.id.fm_home_gridview, 0, R.id.at_home_sort_tv));
		assertEquals("更多", rowText(R.id.fm_home_gridview, 7, R.id.at_home_sort_tv));
		assertEquals("红楼梦", rowText(R.id.fm_home_gridview2, 0, R.id.at_home_sort_tv));
		assertEquals("2.3万", rowText(R.id.fm_home_gridview2, 0, R.id.at_home_sort_count_tv));
		assertEquals("三国演义", rowText(R.id.fm_home_listview, 0, R.id.item_book_name));
		ViewPager banner = (ViewPager) v(R.id.fm_home_pager);
		await(() -> banner.getAdapter().getCount() == 3);
		// A tap on the first banner page opens BrowseActivity with that page's link.
		click(banner.getChildAt(0));
		Intent browse = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(TestServer.get().base() + "/audio/ad_1.html", browse.getStringExtra("url"));
		// Three seconds of simulated time move the banner on by one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, banner.getCurrentItem());
	}

	@Test
	public void sideMenuOpensFavouritesDownloadsHistoryAndSettings() {
		start(CARD);
		// Menu entries by position: 0 favourites, 1 downloads, 2 history, 3 settings. Settings is
		// the only one that opens an activity.
		openMenu(3);
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		openMenu(1);
		assertEquals("我的下载", text(R.id.common_head_title));
		openMenu(2);
		assertEquals("历史记录", text(R.id.common_head_title));
		openMenu(0);
		assertEquals("我的收藏", text(R.id.common_head_title));
		// The saved card makes the menu header show the reader as logged in.
		assertEquals("已登录", ((TextView) home.findViewById(R.id.at_home_menu_avatar)).getText().toString());
	}

	@Test
	public void miniPlayerPlaysAChapterPausesFromTheNotificationAndGoesToTheNext() throws Exception {
		start(CARD);
		openTrialBook(0);
		// Row 1 is the second chapter, which the notification names 第2章.
		click(row(R.id.detail_chapter_listview, 1));
		serve();
		assertEquals(View.VISIBLE, home.mPlayer.getVisibility());
		assertEquals("红楼梦", ((TextView) home.findViewById(R.id.player_name_tv)).getText().toString());
		ImageView play = (ImageView) home.findViewById(R.id.player_play_btn);
		assertEquals(R.drawable.btn_pause, res(play));
		assertTrue(service.isPlaying());
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("第2章", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's first action pauses playback, and the mini player's button turns back
		// to play.
		n.actions[0].actionIntent.send();
		idle();
		assertFalse(service.isPlaying());
		assertEquals(R.drawable.btn_play, res(play));
		// Progress 50 on a 1000 ms chapter seeks to 500 ms, so 50 stands for half of the length.
		home.onProgressChanged((SeekBar) home.findViewById(R.id.play_seek_bar), 50, true);
		idle();
		assertEquals(500, service.getCurrentDuration());
		click(home.findViewById(R.id.player_next_btn));
		Intent next = shadowOf(app).getNextStartedService();
		// Next after the second chapter starts audio 103, served as s2.wav.
		assertEquals("103", next.getStringExtra("audioId"));
		assertEquals(TestServer.get().base() + "/audio/s2.wav", next.getStringExtra("url"));
	}

	@Test
	public void theMiniPlayerShowsTheHoursOfAChapterLongerThanAnHour() {
		start(CARD);
		// 3725000 ms is 3600 s + 120 s + 5 s, shown as 1:02:05 after the slash. It is set after
		// start(), which installed the 1000 ms length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3725000, 0));
		openTrialBook(0);
		click(row(R.id.detail_chapter_listview, 0));
		serve();
		String time = ((TextView) home.findViewById(R.id.play_total_tv)).getText().toString();
		assertEquals("1:02:05", time.substring(time.lastIndexOf('/') + 1));
	}

	@Test
	public void searchByAuthorReturnsTheChosenBook() {
		start(CARD);
		click(v(R.id.at_home_search_tv));
		ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Entry 1 of the type popup is 作者.
		types.performItemClick(types.getChildAt(1), 1, 1);
		assertEquals("作者", text(R.id.at_home_search_tv));
		((TextView) v(R.id.at_home_search_et)).setText("雨果");
		click(v(R.id.at_home_search_iv));
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		// The search was started for result, so the test builds SearchActivity from that intent.
		// It later hands the result back with receiveResult, which opens the chosen book's detail.
		Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView results = (ListView) search.findViewById(R.id.search_result_listview);
		await(() -> results.getCount() == 1);
		idle();
		assertEquals("播音：王丽", ((TextView) results.getChildAt(0).findViewById(R.id.search_item_voicer)).getText().toString());
		click(results.getChildAt(0));
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		idle();
		await(() -> "巴黎圣母院".equals(text(R.id.detail_book_name_tv)));
	}

	@Test
	public void bookListsShowACategoryAndTheHotBooks() {
		start(CARD);
		click(v(R.id.fm_home_hot_more));
		assertEquals("热门图书", text(R.id.common_head_title));
		await(() -> list(R.id.book_listview).getCount() == 8);
		assertEquals("三国演义", rowText(R.id.book_listview, 0, R.id.item_book_name));
		// pop() returns to the home screen before the category check.
		home.pop();
		idle();
		click(row(R.id.fm_home_gridview, 0));
		assertEquals("文学名著", text(R.id.common_head_title));
		await(() -> list(R.id.book_listview).getCount() == 2);
		assertEquals("共3章", rowText(R.id.book_listview, 0, R.id.item_book_chapters));
	}

	@Test
	public void bookDetailLikesStarsDownloadsAndShares() throws Exception {
		start(CARD);
		openTrialBook(0);
		assertEquals("作者:曹雪芹", text(R.id.detail_author_tv));
		assertEquals("共3章", text(R.id.detail_chapter_tv));
		click(v(R.id.detail_love_tv));
		// The like and star icons change only after the server has answered.
		await(() -> icon(R.id.detail_love_tv) == R.drawable.btn_loved);
		click(v(R.id.detail_star_tv));
		await(() -> icon(R.id.detail_star_tv) == R.drawable.btn_stared);
		download(0, "101");
		// The trial book's chapter 101 is stored under book 1 and holds exactly the bytes the
		// server sent.
		assertArrayEquals(served("/audio/s2.wav"), Files.readAllBytes(new File(ConstantUtil.getAudioFilePath("1", "101")).toPath()));
		// A finished chapter hides its download button.
		assertEquals(View.INVISIBLE, row(R.id.detail_chapter_listview, 0).findViewById(R.id.audio_item_download).getVisibility());
		click(row(R.id.detail_chapter_listview, 0).findViewById(R.id.audio_item_share));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shelfListsDownloadedBooksAndDeletesAChapterThenTheBook() {
		start(CARD);
		openTrialBook(1);
		download(0, "107");
		download(1, "108");
		home.pop();
		// Two pops return from the detail to the home screen, where the shelf button is.
		home.pop();
		idle();
		click(v(R.id.common_head_bookshelf));
		assertEquals(View.VISIBLE, row(R.id.bookshlef_listview, 0).findViewById(R.id.item_shelf_imageview01).getVisibility());
		click(row(R.id.bookshlef_listview, 0).findViewById(R.id.item_shelf_imageview01));
		assertEquals("史记选读", text(R.id.common_head_title));
		assertEquals(2, list(R.id.audio_listview).getCount());
		// Deleting a chapter removes only its file; the other chapter's file stays.
		click(row(R.id.audio_listview, 0).findViewById(R.id.audio_delete_iv));
		assertEquals(1, list(R.id.audio_listview).getCount());
		assertFalse(new File(ConstantUtil.getAudioFilePath("3", "107")).exists());
		assertTrue(new File(ConstantUtil.getAudioFilePath("3", "108")).exists());
		home.pop();
		idle();
		click(v(R.id.common_head_edit));
		click(row(R.id.bookshlef_listview, 0).findViewById(R.id.item_shelf_imageview01));
		click(v(R.id.common_head_edit));
		// In edit mode the book is marked, the second edit tap asks to delete, and confirming
		// removes the book's whole folder.
		confirm();
		assertEquals(0, list(R.id.bookshlef_listview).getCount());
		assertFalse(new File(ConstantUtil.getAudioBookFilePath("3")).exists());
	}

	@Test
	public void myDownloadsResumeAnInterruptedDownloadWithARangeRequest() throws Exception {
		// Before start(), a record for chapter 104 is set up as under way (status 1) with its
		// first 4000 bytes on disk, as after an interrupted download.
		app = RuntimeEnvironment.getApplication();
		byte[] whole = served("/audio/s1.wav");
		DownloadBean b = new DownloadBean();
		b.audioId = "104";
		b.bookId = "2";
		b.bookName = "三国演义";
		b.chapter = "第1章";
		b.url = TestServer.get().base() + "/audio/s1.wav";
		b.path = ConstantUtil.getAudioFilePath("2", "104");
		b.fileSize = String.valueOf(whole.length);
		DBHandlerDao.getInstance(app).insertAudio(b);
		DBHandlerDao.getInstance(app).updateAudioStatusById("104", 1);
		ConstantUtil.creatFile(b.path);
		try (FileOutputStream out = new FileOutputStream(b.path)) {
			out.write(whole, 0, 4000);
		}
		start(CARD);
		await(() -> FileDownManager.getInstance().getFileDownLoad("104") != null);
		openMenu(1);
		await(() -> record("104").status == 2);
		// The file must end up byte for byte equal to the served one.
		assertArrayEquals(whole, Files.readAllBytes(new File(b.path).toPath()));
		click(v(R.id.download_tab2));
		assertEquals("三国演义", rowText(R.id.download_listivew, 0, R.id.downloaded_name_tv));
		click(row(R.id.download_listivew, 0).findViewById(R.id.downloaded_delete_iv));
		confirm();
		assertEquals(0, list(R.id.download_listivew).getCount());
	}

	@Test
	public void historyKeepsThePlayedBookAndFavouritesComeFromTheServer() {
		start("20150002");
		openTrialBook(2);
		click(v(R.id.detail_star_tv));
		await(() -> icon(R.id.detail_star_tv) == R.drawable.btn_stared);
		// Playing the book puts it, at its first chapter, into the local history.
		click(v(R.id.detail_play_tv));
		openMenu(2);
		assertEquals("安徒生童话", rowText(R.id.history_listview, 0, R.id.item_book_name));
		assertEquals("第1章", rowText(R.id.history_listview, 0, R.id.item_book_chapters));
		click(row(R.id.history_listview, 0).findViewById(R.id.item_book_delete));
		assertEquals(0, list(R.id.history_listview).getCount());
		openMenu(0);
		// The favourites list is loaded from the server and holds the book starred above.
		await(() -> list(R.id.star_listview).getCount() == 1);
		assertEquals("安徒生童话", rowText(R.id.star_listview, 0, R.id.item_book_name));
		click(row(R.id.star_listview, 0).findViewById(R.id.item_book_delete));
		await(() -> list(R.id.star_listview).getCount() == 0);
		home.pop();
		idle();
		openMenu(0);
		// With no favourites left, reopening the list shows a toast instead of rows.
		await(() -> "您还没有收藏图书！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsKeepWifiContinueAndQualityAndClearTheCache() {
		app = RuntimeEnvironment.getApplication();
		new File(ConstantUtil.getADFilePath()).getParentFile().mkdirs();
		new ConfigManager(app); // nothing saved yet: Wi-Fi only on, standard quality
		Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each click flips one setting away from its default: Wi-Fi only off, continuous play on,
		// high quality on.
		click(s.findViewById(R.id.setting_wifi_cb));
		click(s.findViewById(R.id.setting_listen_cb));
		click(s.findViewById(R.id.setting_radio_high));
		// A new ConfigManager reads the stored values, so the settings were saved, not only shown.
		ConfigManager config = new ConfigManager(app);
		assertFalse(config.isWifiOnly());
		assertTrue(config.isContinue());
		assertTrue(config.getAudioQuality());
		click(s.findViewById(R.id.setting_clear_cache));
		// The size text is updated after the clear finishes, and the cache folder is removed.
		await(() -> " 0 KB".equals(((TextView) s.findViewById(R.id.settint_cache_size)).getText().toString()));
		assertFalse(new File(ConstantUtil.getCachePath()).exists());
	}

	/**
	 * Skips bindService starts, which have no action, and returns the first start that has one, or
	 * null if none remain.
	 */
	private Intent nextPlay() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null && intent.getAction() == null) ;
		return intent;
	}

	@Test
	public void anEmptyKeywordIsRefusedAndASearchWithoutMatchShowsTheServersAnswer() {
		start(CARD);
		click(v(R.id.at_home_search_iv));
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
		// Built directly with keyword and type extras to reach the server's no-match answer.
		Intent intent = new Intent(app, SearchActivity.class).putExtra("keyword", "水浒传").putExtra("type", SearchActivity.TITLE);
		Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		await(() -> "没有找到相关图书".equals(((TextView) search.findViewById(R.id.search_empty_tv)).getText().toString()));
	}

	@Test
	public void playingNeedsWifiWhenSetAndALoginUnlessTheBookIsATrialOne() {
		// A "" card leaves no reader logged in.
		start("");
		openTrialBook(0);
		click(v(R.id.detail_love_tv));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// On mobile data with Wi-Fi only on by default, play is refused and no service starts.
		network(ConnectivityManager.TYPE_MOBILE);
		click(v(R.id.detail_play_tv));
		assertEquals("当前网络环境不是wifi，将不播放", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextPlay());
		network(ConnectivityManager.TYPE_WIFI);
		click(v(R.id.detail_play_tv));
		// On Wi-Fi a trial book plays its first chapter, 101, without a login.
		assertEquals("101", nextPlay().getStringExtra("audioId"));
		home.pop();
		idle();
		click(row(R.id.fm_home_listview, 0));
		await(() -> "三国演义".equals(text(R.id.detail_book_name_tv)) && list(R.id.detail_chapter_listview).getCount() == 3);
		click(v(R.id.detail_play_tv));
		// A book outside the trial grid asks for a login and starts nothing.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextPlay());
	}

	@Test
	public void moreCategoriesUnfoldAndABookWithoutChaptersShowsTheServersAnswer() {
		start(CARD);
		await(() -> list(R.id.fm_home_gridview).getCount() == 8);
		click(row(R.id.fm_home_gridview, 7));
		// Tapping 更多 unfolds the grid from 8 to 10 cells.
		assertEquals(10, list(R.id.fm_home_gridview).getCount());
		click(row(R.id.fm_home_gridview, 9));
		assertEquals("国学经典", text(R.id.common_head_title));
		await(() -> list(R.id.book_listview).getCount() == 1);
		click(row(R.id.book_listview, 0));
		// The chapter request answers with the 暂无章节 text, while the detail still shows the book's
		// name.
		await(() -> "暂无章节".equals(text(R.id.detail_empty_tv)));
		assertEquals("论语", text(R.id.detail_book_name_tv));
	}

	@Test
	public void thePlaylistMarksThePlayingChapterAndPlaysADownloadedOneFromItsCopy() {
		start("20150004");
		openTrialBook(0);
		download(0, "101");
		// Row 2, the last of three chapters, plays from the server while chapter 101 is on disk.
		click(row(R.id.detail_chapter_listview, 2));
		serve();
		click(home.findViewById(R.id.player_cover_img));
		ListView playlist = (ListView) home.findViewById(R.id.at_home_playlist_listview);
		idle();
		assertEquals(View.VISIBLE, playlist.getChildAt(2).findViewById(R.id.playlist_item_selctor).getVisibility());
		assertEquals(View.INVISIBLE, playlist.getChildAt(0).findViewById(R.id.playlist_item_selctor).getVisibility());
		click(home.findViewById(R.id.player_next_btn));
		// Next after the last chapter stops with a toast.
		assertEquals("已经到最后", ShadowToast.getTextOfLatestToast());
		click(playlist.getChildAt(0));
		Intent local = nextPlay();
		// The downloaded chapter is played with ACTION_LOCAL from a copy of its file, which must
		// reach 8044 bytes while the service plays.
		assertEquals(AudioPlaybackService.ACTION_LOCAL, local.getAction());
		service.onStartCommand(local, 0, 2);
		String copy = ConstantUtil.getTempFilePath(ConstantUtil.getAudioFilePath("1", "101"));
		await(() -> new File(copy).length() == 8044 && service.isPlaying());
	}

	@Test
	public void aHighQualityDownloadAsksTheServerForItsUrlAndKeepsItsOwnPath() throws Exception {
		start("20150005");
		// High quality is set before the book opens.
		new ConfigManager(app).configHighAudioQuality(true);
		openTrialBook(3);
		assertEquals("第1章第1节    五言古诗", rowText(R.id.detail_chapter_listview, 0, R.id.audio_item_name));
		download(0, "114");
		assertArrayEquals(served("/audio/h1.wav"), Files.readAllBytes(new File(ConstantUtil.getHighAudioFilePath("6", "114")).toPath()));
		// The high-quality file has its own path; the normal path stays empty.
		assertFalse(new File(ConstantUtil.getAudioFilePath("6", "114")).exists());
	}

	/** Records chapter downloads of one book, under way (status 1), from the given server. */
	private void queue(ServerSocket server, String... audioIds) {
		app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < audioIds.length; i++) {
			DownloadBean b = new DownloadBean();
			b.audioId = audioIds[i];
			b.bookId = "5";
			b.bookName = "岳飞传";
			b.chapter = "第" + (i + 1) + "章";
			// Every chapter points at the given server's port, so the tests control whether it
			// ever answers.
			b.url = "http://127.0.0.1:" + server.getLocalPort() + "/audio/s1.wav";
			b.path = ConstantUtil.getAudioFilePath("5", b.audioId);
			// The size the record claims; nothing is written to disk here.
			b.fileSize = "8044";
			b.chapterNum = i;
			DBHandlerDao.getInstance(app).insertAudio(b);
			DBHandlerDao.getInstance(app).updateAudioStatusById(b.audioId, 1);
		}
	}

	/** Three downloads from a server that never answers: two run, the third waits for a slot; pausing one frees it. */
	@Test
	public void myDownloadsRunTwoAtOnceAndPauseAndResume() throws Exception {
		// The kernel accepts connections into the backlog of 10, but nothing reads them. Each
		// download therefore connects and then waits for an answer that never comes.
		try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			queue(silent, "112", "113", "114");
			start(CARD);
			await(() -> FileDownManager.getInstance().getFileDownLoad("114") != null);
			openMenu(1);
			assertTrue(rowText(R.id.download_listivew, 0, R.id.download_progress_tv).contains("正在下载"));
			assertTrue(rowText(R.id.download_listivew, 1, R.id.download_progress_tv).contains("正在下载"));
			// Waits until the second task is really running, so the third row has settled as
			// waiting.
			await(() -> !FileDownManager.getInstance().getFileDownLoad("113").isNotDoTaskIng());
			assertEquals("等待中", rowText(R.id.download_listivew, 2, R.id.download_progress_tv));
			click(row(R.id.download_listivew, 0).findViewById(R.id.download_start_iv));
			assertEquals("(暂停)", rowText(R.id.download_listivew, 0, R.id.download_progress_tv));
			// Pausing sets the record to status 0 and frees a slot, which the third download
			// takes.
			assertEquals(0, record("112").status);
			await(() -> rowText(R.id.download_listivew, 2, R.id.download_progress_tv).startsWith("(正在下载"));
			click(row(R.id.download_listivew, 0).findViewById(R.id.download_start_iv));
			// Resuming while two downloads run puts the first back to waiting, with status 1.
			assertEquals("(等待中)", rowText(R.id.download_listivew, 0, R.id.download_progress_tv));
			assertEquals(1, record("112").status);
		}
	}

	/** Two downloads from a server that never answers, then 清空 on the downloading tab. */
	@Test
	public void clearingTheDownloadingListStopsItsDownloads() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			queue(silent, "115", "116");
			start(CARD);
			await(() -> FileDownManager.getInstance().getFileDownLoad("116") != null);
			openMenu(1);
			// Waits until the second download runs, so clearing has active tasks to stop.
			await(() -> FileDownManager.getInstance().checkIsDown("116"));
			click(v(R.id.common_head_btn_right_tv));
			confirm();
			assertEquals(0, list(R.id.download_listivew).getCount());
			// Neither download still runs after the list is cleared.
			assertFalse(FileDownManager.getInstance().checkIsDown("115") || FileDownManager.getInstance().checkIsDown("116"));
		}
	}
}
