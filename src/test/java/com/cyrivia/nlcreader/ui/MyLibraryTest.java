/*
 * Robolectric UI tests for the personal-library menu, the favourites lists stored through FinalDb,
 * the settings screen, a web page viewer, the scan result screen and the barcode capture screen.
 * Most tests build an activity, click or long-press its views, and then check one of three things:
 * the Intent the activity started (read with CatalogueTest.next), the latest toast or alert, or
 * the database. Some results cross screens through static fields such as
 * NlcReaderApplication.message and SplashActivity.code, so tests set those before acting. Network
 * answers come from TestServer, and results that arrive later are polled with TestServer.await
 * under a timeout in milliseconds.
 */
package com.cyrivia.nlcreader.ui;

import static com.cyrivia.nlcreader.ui.CatalogueTest.alert;
import static com.cyrivia.nlcreader.ui.CatalogueTest.list;
import static com.cyrivia.nlcreader.ui.CatalogueTest.next;
import static com.cyrivia.nlcreader.ui.CatalogueTest.row;
import static com.cyrivia.nlcreader.ui.CatalogueTest.start;
import static com.cyrivia.nlcreader.ui.CatalogueTest.text;
import static com.cyrivia.nlcreader.ui.CatalogueTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.opac.Exhibition;
import com.cyrivia.nlcreader.models.opac.LectureList;
import com.cyrivia.nlcreader.util.CollectMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import net.tsz.afinal.FinalDb;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

	@BeforeClass
	public static void server() {
		// Calls TestServer.get once before any test, so the server instance the activities load
		// data from exists before the first screen is built.
		TestServer.get();
	}

	@Test
	public void myLibraryRowsOpenTheAccountShelfAndFavourites() {
		// The menu is built from the intent that CatalogueTest.fromMain makes for the "mynlc"
		// entry, the same way the other screens here are reached.
		MyGouTuActivity menu = Robolectric.buildActivity(MyGouTuActivity.class, CatalogueTest.fromMain("mynlc")).setup().get();
		ListView rows = (ListView) menu.findViewById(R.id.woDeguoTuList);
		// Five rows are expected, but only rows 0, 1 and 4 are clicked, so a change to rows 2 or 3
		// is not caught by this test.
		assertEquals(5, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		assertEquals(ReaderActivity.class.getName(), next(menu).getComponent().getClassName());
		shadowOf(rows).performItemClick(1);
		assertEquals("我的书架", next(menu).getStringExtra("param"));
		// Row 4 is the last of the five rows, and it opens the lecture favourites rather than the
		// book ones.
		shadowOf(rows).performItemClick(4);
		Intent lectures = next(menu);
		assertEquals(MyCollectActivity.class.getName(), lectures.getComponent().getClassName());
		assertEquals("lecture_collect", lectures.getStringExtra("param"));
	}

	@Test
	public void favouriteBooksListOpensTheRecordAndDeletesOnLongPress() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), true);
		// Empties the CollectMessage table first, so the one favourite added below is row 0 and
		// the final count of 0 can only come from the delete.
		for (CollectMessage kept : db.findAll(CollectMessage.class)) db.deleteById(CollectMessage.class, kept.getId());
		OpacSearchDetailActivity detail = start(OpacSearchDetailActivity.class, list("nlc01", "000000013", "0"));
		// Polls for up to 10 s until the record's title has arrived from the TestServer, so the
		// collect click acts on a loaded record.
		assertTrue(TestServer.await(() -> "题名：红楼梦".equals(text(detail, R.id.search_minute_book_name_text)), 10000));
		detail.findViewById(R.id.search_minute_collect_button).performClick();
		detail.findViewById(R.id.opac_search_detail_top_mybookshelf).performClick();
		Intent shelf = next(detail);
		assertEquals("opac_collect", shelf.getStringExtra("param"));

		// The favourites screen is built from the very intent the detail started, so it gets the
		// same "opac_collect" extra a real navigation would.
		MyCollectActivity favourites = Robolectric.buildActivity(MyCollectActivity.class, shelf).setup().get();
		ListView books = (ListView) favourites.findViewById(R.id.booksList);
		assertEquals("我的收藏", text(favourites, R.id.table_title));
		assertEquals("红楼梦", text(row(books, 0), R.id.title));
		shadowOf(books).performItemClick(0);
		assertEquals(OpacSearchDetailActivity.class.getName(), next(favourites).getComponent().getClassName());
		// Clicking a favourite leaves the chosen record in the static NlcReaderApplication.message
		// before the detail screen opens.
		assertEquals("红楼梦", NlcReaderApplication.message.getBook_name());

		// The long-press listener is called directly with row 0's view and position 0, which is
		// what a real long press would pass.
		books.getOnItemLongClickListener().onItemLongClick(books, row(books, 0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该收藏信息", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast is polled for up to 2 s rather than read once, so it may appear after the
		// click returns.
		assertTrue(TestServer.await(() -> "删除 成功".equals(toast()), 2000));
		// Both the list adapter and the database end empty, which shows the delete reaches the
		// screen and the stored table.
		assertEquals(0, books.getAdapter().getCount());
		assertEquals(0, db.findAll(CollectMessage.class).size());
	}

	@Test
	public void lectureAndExhibitionFavouritesOpenTheirDetail() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), true);
		// Both tables are emptied so that row 0 of each list is the record saved just below.
		for (LectureList kept : db.findAll(LectureList.class)) db.deleteById(LectureList.class, kept.getId());
		for (Exhibition kept : db.findAll(Exhibition.class)) db.deleteById(Exhibition.class, kept.getId());
		LectureList lecture = new LectureList();
		lecture.title = "古籍保护讲座";
		// Dates are stored as 14-digit strings, and the lecture length is a plain numeric string.
		lecture.date = "20270105143000";
		lecture.jiangzuoshichang = "90";
		lecture.coverImage = "/lecture/1.png";
		db.save(lecture);
		Exhibition exhibition = new Exhibition();
		exhibition.title = "典籍展";
		exhibition.beginDate = "20270101000000";
		exhibition.endDate = "20270301000000";
		exhibition.coverImage = "/exhibition/1.png";
		db.save(exhibition);

		// The extra passed to start picks which kind of favourite the shared MyCollectActivity
		// lists: "lecture_collect" here and "exhibit_collect" further down.
		MyCollectActivity lectures = start(MyCollectActivity.class, "lecture_collect");
		ListView lectureRows = (ListView) lectures.findViewById(R.id.booksList);
		assertEquals("古籍保护讲座", text(row(lectureRows, 0), R.id.lecture_table_title));
		shadowOf(lectureRows).performItemClick(0);
		assertEquals(VideoDetailActivity.class.getName(), next(lectures).getComponent().getClassName());

		MyCollectActivity exhibitions = start(MyCollectActivity.class, "exhibit_collect");
		ListView exhibitionRows = (ListView) exhibitions.findViewById(R.id.booksList);
		assertEquals("我的展览", text(exhibitions, R.id.table_title));
		shadowOf(exhibitionRows).performItemClick(0);
		assertEquals(ExhibitionDetailActivity.class.getName(), next(exhibitions).getComponent().getClassName());
		// The picked exhibition is handed to the detail screen through the static
		// NlcReaderApplication.mExhibition.
		assertEquals("典籍展", NlcReaderApplication.mExhibition.title);
	}

	@Test
	public void settingsOpenHelpAboutIntroAndRegistration() {
		MoreActivity more = start(MoreActivity.class, null);
		// No login is saved in this test, so the logout row starts hidden.
		assertEquals(View.GONE, more.findViewById(R.id.LayoutUserExit).getVisibility());
		more.findViewById(R.id.HelpRelativeLayout).performClick();
		Intent help = next(more);
		// The help row passes the page address as the "param" extra, and HelpMessageActivity loads
		// that same address into its WebView.
		assertEquals("file:///android_asset/Test.html", help.getStringExtra("param"));
		HelpMessageActivity page = Robolectric.buildActivity(HelpMessageActivity.class, help).setup().get();
		assertEquals("帮助", text(page, R.id.textView_title));
		assertEquals("file:///android_asset/Test.html", shadowOf((WebView) page.findViewById(R.id.minute_news_webview)).getLastLoadedUrl());

		more.findViewById(R.id.About_layout).performClick();
		assertEquals("file:///android_asset/About.html", next(more).getStringExtra("param"));
		// The About click stores the page title in the static HelpMessageActivity.title rather
		// than in the intent.
		assertEquals("关于", HelpMessageActivity.title);
		more.findViewById(R.id.introduce_layout).performClick();
		Intent intro = next(more);
		assertEquals(IntroduceActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getBooleanExtra("param", false));
		more.findViewById(R.id.LayoutChackNewUser).performClick();
		assertEquals(NewUserActivity.class.getName(), next(more).getComponent().getClassName());
	}

	@Test
	public void webPageShowsItsTitleAndAddress() {
		MoreActivity host = start(MoreActivity.class, null);
		// The address is built from the TestServer base, so the check further down only matches
		// its ending.
		MinuteNewsMessageActivity.show(host, TestServer.get().base() + "/opac/library?code=ZJL", "浙江图书馆");
		Intent shown = next(host);
		MinuteNewsMessageActivity page = Robolectric.buildActivity(MinuteNewsMessageActivity.class, shown).setup().get();
		assertEquals("浙江图书馆", text(page, R.id.textView_title));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.minute_news_webview)).getLastLoadedUrl().endsWith("/opac/library?code=ZJL"));
	}

	@Test
	public void scannedContactShowsItsRowsAndActions() {
		// A MECARD text is passed as SCAN_RESULT; its three fields (name, phone, email) become
		// info rows, which is why at least 3 rows are expected.
		ScanResultMessageActivity scan = Robolectric.buildActivity(ScanResultMessageActivity.class,
				new Intent().putExtra("SCAN_RESULT", "MECARD:N:张三;TEL:01088545426;EMAIL:zs@nlc.cn;;")).setup().get();
		ListView infos = (ListView) scan.findViewById(R.id.lv_scan_infos);
		ListView links = (ListView) scan.findViewById(R.id.lv_scan_links);
		assertTrue(infos.getAdapter().getCount() >= 3);
		assertEquals("张三", text(row(infos, 0), R.id.proper_value));
		assertTrue(links.getAdapter().getCount() > 0);
		assertEquals("名片", text(scan, R.id.tv_scan_title));
		assertEquals("姓名:", text(row(infos, 0), R.id.proper_name));
		assertEquals("添加到通讯录", text(row(links, 0), R.id.text1));
	}

	@Test
	public void lectureCodeRemindButtonSetsThenCancelsTheReminder() {
		// A lecture code is a colon-separated list of KEY=value fields after the NLC prefix;
		// TITLE, DATE, NOTI, LOC and URL are all filled here.
		String code = "NLC:TITLE=古籍保护讲座:CONTENT=古籍修复入门:DATE=2027-01-05 143000:NOTI=2027-01-05 130000:LOC=文津楼:URL=http://www.nlc.cn/";
		ScanResultMessageActivity scan = Robolectric.buildActivity(ScanResultMessageActivity.class,
				new Intent().putExtra("SCAN_RESULT", code)).setup().get();
		assertEquals("国图讲座信息", text(scan, R.id.tv_scan_title));
		ListView links = (ListView) scan.findViewById(R.id.lv_scan_links);
		// Row 1 is the reminder because a code with a URL puts the open-link action at row 0, as
		// the next test shows.
		assertEquals("添加提醒", text(row(links, 1), R.id.text1));
		// The first click starts AlarmdialogActivity and relabels the row; the second click
		// cancels, shows a toast and restores the first label.
		shadowOf(links).performItemClick(1);
		Intent remind = next(scan);
		assertEquals(AlarmdialogActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals("讲座提醒", remind.getStringExtra("param"));
		assertEquals("取消提醒", text(row(links, 1), R.id.text1));
		shadowOf(links).performItemClick(1);
		assertEquals("提醒已取消", toast());
		assertEquals("添加提醒", text(row(links, 1), R.id.text1));
	}

	@Test
	public void lectureCodeOffersOpenLinkOnlyWhenItHasAUrl() {
		// LOC is empty here but URL is set, which is enough for row 0 to be the open-link action.
		String code = "NLC:TITLE=讲座:CONTENT=c:DATE=2027-01-05 143000:NOTI=2027-01-05 130000:LOC=:URL=http://www.nlc.cn/";
		ScanResultMessageActivity scan = Robolectric.buildActivity(ScanResultMessageActivity.class,
				new Intent().putExtra("SCAN_RESULT", code)).setup().get();
		ListView links = (ListView) scan.findViewById(R.id.lv_scan_links);
		assertEquals("打开链接", text(row(links, 0), R.id.text1));
		shadowOf(links).performItemClick(0);
		Intent open = next(scan);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.nlc.cn/", open.getDataString());

		ScanResultMessageActivity noUrl = Robolectric.buildActivity(ScanResultMessageActivity.class, new Intent().putExtra("SCAN_RESULT",
				"NLC:TITLE=讲座:CONTENT=c:DATE=2027-01-05 143000:NOTI=2027-01-05 130000:LOC=文津楼:URL=")).setup().get();
		ListView only = (ListView) noUrl.findViewById(R.id.lv_scan_links);
		// With an empty URL the open-link action is dropped, so the reminder is the only action
		// and moves to row 0.
		assertEquals(1, only.getAdapter().getCount());
		assertEquals("添加提醒", text(row(only, 0), R.id.text1));
	}

	@Test
	public void updateCheckAnswersByStateAndInstallsNoForeignDownload() {
		// The static SplashActivity.code decides the answer: 0 gives the up-to-date alert and 1
		// gives the update prompt.
		com.cyrivia.nlcreader.SplashActivity.code = 0;
		MoreActivity more = start(MoreActivity.class, null);
		more.findViewById(R.id.LayoutChackNewVersion).performClick();
		assertEquals("版本为最新无需更新", alert());
		com.cyrivia.nlcreader.SplashActivity.code = 1;
		// The download address points at a PNG image on the TestServer, so confirming the update
		// ends in the download-error toast.
		com.cyrivia.nlcreader.SplashActivity.xmlurl = TestServer.get().base() + "/img/mynlc.png";
		more.findViewById(R.id.LayoutChackNewVersion).performClick();
		assertEquals("当前有更新可用,是否更新！", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestServer.await(() -> "下载出错".equals(toast()), 10000));
		// After the failed download no activity has been started, so nothing is handed on to
		// install.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void logoutRowShowsOnlyForALoggedInReader() {
		// Saves a login before the screen is built, so MoreActivity shows the logout row on
		// creation.
		ReaderActivity.saveLoginInfo(RuntimeEnvironment.getApplication(), true, "100000001", "123456", "01");
		MoreActivity more = start(MoreActivity.class, null);
		assertEquals(View.VISIBLE, more.findViewById(R.id.LayoutUserExit).getVisibility());
		more.findViewById(R.id.LayoutUserExit).performClick();
		assertEquals("注销成功", toast());
		assertEquals(View.GONE, more.findViewById(R.id.LayoutUserExit).getVisibility());
		// Logging out clears "username" in the "user_info" preferences, so the stored value reads
		// back as the default "".
		assertEquals("", more.getSharedPreferences("user_info", 0).getString("username", ""));
	}

	@Test
	public void eachKindOfScannedTextGetsItsHandler() {
		// Each pair holds a scanned text and the title its handler should show; c[0] is also the
		// assertion message, so a failure names its input.
		String[][] cases = {{"mailto:reader@nlc.cn", "发送邮件"}, {"http://www.nlc.cn/", "链接信息"}, {"tel:01088545426", "拨打电话"},
				{"smsto:10086:查询", "发送短信"}, {"国家图书馆欢迎您", "文本信息"}};
		for (String[] c : cases) {
			ScanResultMessageActivity scan = Robolectric.buildActivity(ScanResultMessageActivity.class,
					new Intent().putExtra("SCAN_RESULT", c[0])).setup().get();
			assertEquals(c[0], c[1], text(scan, R.id.tv_scan_title));
			assertTrue(c[0], ((ListView) scan.findViewById(R.id.lv_scan_infos)).getAdapter().getCount() > 0);
		}
	}

	/** Picks a picture of the code in the scanner that the intent opens; returns what the scanner starts. */
	private static Intent scan(Intent scanner, String contents, BarcodeFormat format) throws Exception {
		// The capture screen is built from the given intent; the ISBN case passes null.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
		// Encodes the contents at the requested 300 by 200 size; each true cell of the BitMatrix
		// becomes an opaque black pixel and every other cell an opaque white one.
		BitMatrix m = new MultiFormatWriter().encode(contents, format, 300, 200);
		Bitmap picture = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) picture.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		}
		File file = File.createTempFile("code", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes the picture to a temporary PNG; the quality value of 100 has no effect on PNG
			// output.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The pick button is found by position, as the second child of the content root's first
		// child, so reordering CaptureActivity's layout breaks this helper.
		View pick = ((ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		pick.performClick();
		Intent get = shadowOf(capture).getNextStartedActivityForResult().intent;
		// Answers the pick request with RESULT_OK and the file's URI as data, the way a gallery
		// pick would return.
		shadowOf(capture).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Decoding the picked picture finishes the capture screen, and the screen it started is
		// what the helper returns.
		assertTrue(capture.isFinishing());
		return next(capture);
	}

	/**
	 * NATIVE graphics mode is needed so the Bitmap really stores the pixels set in the scan helper
	 * and compresses them to PNG.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedPictureOpensTheResultScreenOrTheRecordOfItsIsbn() throws Exception {
		Intent tel = scan(CatalogueTest.fromMain("qrcode"), "tel:01088545426", BarcodeFormat.QR_CODE);
		assertEquals("QR_CODE", tel.getStringExtra("SCAN_RESULT_FORMAT"));
		ScanResultMessageActivity result = Robolectric.buildActivity(ScanResultMessageActivity.class, tel).setup().get();
		assertEquals("拨打电话", text(result, R.id.tv_scan_title));

		// An EAN-13 ISBN opens OpacSearchDetailActivity directly, with a three-item param list
		// instead of a result screen.
		Intent isbn = scan(null, "9787108041876", BarcodeFormat.EAN_13);
		assertEquals(list("nlc01", "9787108041876", "1"), isbn.getStringArrayListExtra("param"));
		OpacSearchDetailActivity detail = Robolectric.buildActivity(OpacSearchDetailActivity.class, isbn).setup().get();
		assertTrue(TestServer.await(() -> "题名：中国历代政治得失".equals(text(detail, R.id.search_minute_book_name_text)), 10000));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.libararyAll).getVisibility());
	}
}
