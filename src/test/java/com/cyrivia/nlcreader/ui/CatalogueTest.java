/*
 * Exercises the catalogue screens against the test server: the search home, result lists filtered
 * by base and paged ten at a time, record details with holdings and reviews, reader login with
 * reservations, and registration. Helpers start any screen with a "param" extra, read view texts
 * and the latest toast or alert, and build list rows through the adapter. fromMain reaches a
 * screen by tapping the main screen's home row that has a given code. Server replies arrive
 * asynchronously, so tests poll with TestServer.await until a view shows the served data before
 * asserting on it.
 */
package com.cyrivia.nlcreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/**
	 * One server serves the whole class and is obtained before any test starts a screen.
	 */
	@BeforeClass
	public static void server() {
		TestServer.get();
	}

	/**
	 * An ArrayList goes in as a string-list extra and any other non-null value as a string, so
	 * other types throw ClassCastException; null adds no extra. The screen is taken through
	 * setup() before it is returned.
	 */
	static <T extends Activity> T start(Class<T> cls, Object param) {
		Intent intent = new Intent();
		if (param instanceof ArrayList) intent.putStringArrayListExtra("param", (ArrayList<String>) param);
		else if (param != null) intent.putExtra("param", (String) param);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls see consecutive
	 * starts, and null means nothing was started.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown, so polls on it can begin before the dialog
		// appears.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** A list's row view at a position (laid out by the list). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Starts the main screen and taps the home row with the given code; returns what it starts. */
	static Intent fromMain(String code) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final android.widget.AdapterView<?> rows = main.findViewById(R.id.toplist);
		// The rows come from the server, so the tap waits for them to load.
		assertTrue(TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10000));
		// Every row whose code matches is tapped; if none matches, nothing starts and next returns
		// null.
		for (int i = 0; i < MainActivity.appHomeConfigItemslist.items.size(); i++) {
			if (code.equals(MainActivity.appHomeConfigItemslist.items.get(i).code)) shadowOf(rows).performItemClick(i);
		}
		return next(main);
	}

	@Test
	public void searchHomeShowsHotWordsAndOpensEachSearch() {
		// The search screen is built from the intent that the "search" home row started.
		AdvanceOpacSearchActivity home = Robolectric.buildActivity(AdvanceOpacSearchActivity.class, fromMain("search")).setup().get();
		final ListView ranking = (ListView) home.findViewById(R.id.lv_ranking);
		assertTrue(TestServer.await(() -> ranking.getAdapter() != null, 10000));
		assertEquals(10, ranking.getAdapter().getCount());
		View first = row(ranking, 0);
		assertEquals("中国", text(first, R.id.hot_search_items_textview));
		// Row images follow the rank: the first hot word shows hot_search1 and the tenth shows
		// hot_search0.
		assertEquals(R.drawable.hot_search1, shadowOf(((ImageView) first.findViewById(R.id.hot_search_items_imageview)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.hot_search0, shadowOf(((ImageView) row(ranking, 9).findViewById(R.id.hot_search_items_imageview)).getDrawable()).getCreatedFromResId());

		shadowOf(ranking).performItemClick(1);
		Intent hot = next(home);
		assertEquals(OpacSearchResultActivity.class.getName(), hot.getComponent().getClassName());
		// A hot word opens the result list with the word and "0" as its param list, and a typed
		// search submitted from the keyboard sends the same shape.
		assertEquals(list("红楼梦", "0"), hot.getStringArrayListExtra("param"));

		EditText box = (EditText) home.findViewById(R.id.et_scan);
		box.setText("围城");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(list("围城", "0"), next(home).getStringArrayListExtra("param"));

		home.findViewById(R.id.tv_button_setting).performClick();
		assertEquals(SimpleOpacSearchActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.bt_animation).performClick();
		assertEquals(CaptureActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.simple_search_mybookshelf).performClick();
		Intent shelf = next(home);
		assertEquals(BookHomeActivity.class.getName(), shelf.getComponent().getClassName());
		assertEquals("我的书架", shelf.getStringExtra("param"));

		home.findViewById(R.id.bt_speech).performClick();
		// Speech input goes out through startActivityForResult, and receiveResult hands back a
		// results list whose word lands in the search box.
		Intent voice = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		shadowOf(home).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, list("鲁迅")));
		assertEquals("鲁迅", text(home, R.id.et_scan));
	}

	@Test
	public void baseChosenBeforeTheFirstBaseAnswersShowsOnlyItsOwnRecords() {
		OpacSearchResultActivity results = start(OpacSearchResultActivity.class, list("中国", "0"));
		final ListView list = (ListView) results.findViewById(R.id.lv_scan_result);
		// The total of 12 across all bases has to show before the base filter is tapped.
		assertTrue(TestServer.await(() -> "12".equals(text(results, R.id.tv_scan_result_number)), 10000));
		// The base is chosen as soon as the total appears, possibly before that base's own reply
		// has come in, and after a second the count and rows must be those of ucs01 alone.
		results.findViewById(R.id.bt_result_ucs01).performClick();
		// A condition that never holds makes this a plain one-second wait.
		TestServer.await(() -> false, 1000);
		assertEquals("4", text(results, R.id.tv_scan_result_number));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("ucs01", ((com.cyrivia.nlcreader.models.opac.PresentRecord) list.getAdapter().getItem(0)).base);
	}

	@Test
	public void resultsPageTenAtATimeAndOpenTheRecord() {
		OpacSearchResultActivity results = start(OpacSearchResultActivity.class, list("中国", "0"));
		final ListView list = (ListView) results.findViewById(R.id.lv_scan_result);
		// The footer appears once the first page is in place: 10 of the 12 records plus the footer
		// make 11 adapter entries.
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1, 10000));
		assertEquals("中国", text(results, R.id.tv_scan_text));
		assertEquals("12", text(results, R.id.tv_scan_result_number));
		assertEquals(11, list.getAdapter().getCount());
		// The load-more button sits in the footer at entry 10; after the second page the footer is
		// removed and 12 records remain.
		list.getAdapter().getView(10, null, list).findViewById(R.id.listview_button).performClick();
		assertTrue(TestServer.await(() -> list.getFooterViewsCount() == 0, 10000));
		assertEquals(12, list.getAdapter().getCount());

		// Entry 11 is the twelfth record, and its detail screen receives the base, the record
		// number and "0".
		shadowOf(list).performItemClick(11);
		Intent detail = next(results);
		assertEquals(OpacSearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(list("nlc01", "000000012", "0"), detail.getStringArrayListExtra("param"));

		results.findViewById(R.id.bt_result_ucs01).performClick();
		// Switching the base afterwards still narrows the list, here to the four ucs01 records.
		assertTrue(TestServer.await(() -> "4".equals(text(results, R.id.tv_scan_result_number)) && list.getAdapter().getCount() == 4, 10000));
	}

	@Test
	public void detailShowsRecordHoldingsAndKeepsAFavourite() {
		OpacSearchDetailActivity detail = start(OpacSearchDetailActivity.class, list("nlc01", "000000001", "0"));
		final ListView holdings = (ListView) detail.findViewById(R.id.listView_up);
		assertTrue(TestServer.await(() -> holdings.getAdapter() != null, 10000));
		assertEquals("题名：中国古代史", text(detail, R.id.search_minute_book_name_text));
		assertEquals("作者： 张岂之", text(detail, R.id.search_minute_book_author_text));
		assertEquals("ISBN：978-7-04-042681-3", text(detail, R.id.search_minute_isbn_text));
		assertEquals(2, holdings.getAdapter().getCount());
		ListView reviews = (ListView) detail.findViewById(R.id.search_minute_book_review_listview);
		assertEquals("脉络清楚的通史教材", ((com.cyrivia.nlcreader.util.ReviewEntry) reviews.getAdapter().getItem(0)).getTitle().getPlainText());
		// Each holding row has its own copies list, and the first copy of the second holding is on
		// loan.
		ListView copies = (ListView) row(holdings, 1).findViewById(R.id.listView_center);
		assertEquals("借出", text(row(copies, 0), R.id.textView_state_value));

		// The first tap stores the favourite and shows a toast; the second tap finds it already
		// stored and answers with an alert instead.
		detail.findViewById(R.id.search_minute_collect_button).performClick();
		assertEquals("收藏成功", toast());
		detail.findViewById(R.id.search_minute_collect_button).performClick();
		assertEquals("已收藏!", alert());

		detail.findViewById(R.id.search_minute_buybook_button).performClick();
		Intent buy = next(detail);
		// The buy link carries the ISBN without hyphens, so 978-7-04-042681-3 becomes
		// 9787040426813.
		assertTrue(buy.getStringExtra("url").endsWith("/api2/opacolcc/OlccOpacSearch/buyBook?isbn=9787040426813"));
		assertEquals("买书", buy.getStringExtra("title"));

		// the union catalogue: all libraries holding the record's ISBN
		AllHoldingListActivity all = start(AllHoldingListActivity.class, null);
		final ListView libraries = (ListView) all.findViewById(R.id.listView);
		assertTrue(TestServer.await(() -> libraries.getAdapter() != null, 10000));
		// Three libraries are listed, and tapping the first opens its page with the library name
		// as title.
		assertEquals(3, libraries.getAdapter().getCount());
		shadowOf(libraries).performItemClick(0);
		Intent library = next(all);
		assertEquals("上海图书馆", library.getStringExtra("title"));
		assertTrue(library.getStringExtra("url").endsWith("/opac/library?code=SHL"));

		CollectionBaseMessageActivity base = start(CollectionBaseMessageActivity.class, null);
		final ListView baseHoldings = (ListView) base.findViewById(R.id.listView_up);
		assertTrue(TestServer.await(() -> baseHoldings.getAdapter() != null, 10000));
		assertEquals("中国古代史馆藏信息", text(base, R.id.textView_Title));
		assertEquals(2, baseHoldings.getAdapter().getCount());
	}

	@Test
	public void reservingACopyAsksForTheLoginFirstThenSendsTheTappedCopy() {
		OpacSearchDetailActivity detail = start(OpacSearchDetailActivity.class, list("nlc01", "000000003", "0"));
		final ListView holdings = (ListView) detail.findViewById(R.id.listView_up);
		assertTrue(TestServer.await(() -> holdings.getAdapter() != null, 10000));
		// The copy in the first holding has no reservation button, so only the copies of the
		// second holding are tried.
		assertEquals(View.GONE, row((ListView) row(holdings, 0).findViewById(R.id.listView_center), 0)
				.findViewById(R.id.button_ordering).getVisibility());
		ListView copies = (ListView) row(holdings, 1).findViewById(R.id.listView_center);
		View first = row(copies, 0);
		View second = row(copies, 1);
		// Without a login the tap opens the reader screen with "isOrdering" as its param instead
		// of reserving.
		first.findViewById(R.id.button_ordering).performClick();
		Intent login = next(detail);
		assertEquals(ReaderActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("isOrdering", login.getStringExtra("param"));

		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, login).setup().get();
		((EditText) reader.findViewById(R.id.et_username)).setText("100000002");
		((EditText) reader.findViewById(R.id.et_password)).setText("abcdef");
		// A successful login finishes the reader screen and returns to the detail screen.
		reader.findViewById(R.id.bt_login).performClick();
		assertTrue(TestServer.await(() -> reader.isFinishing(), 10000));

		// The row views built before the login are tapped again, so the login state is read at tap
		// time. A repeat reservation of the same copy is refused, and the other copy still
		// succeeds.
		first.findViewById(R.id.button_ordering).performClick();
		assertTrue(TestServer.await(() -> "预约成功".equals(toast()), 10000));
		first.findViewById(R.id.button_ordering).performClick();
		assertTrue(TestServer.await(() -> "您已预约过该册图书".equals(toast()), 10000));
		second.findViewById(R.id.button_ordering).performClick();
		assertTrue(TestServer.await(() -> "预约成功".equals(toast()), 10000));
	}

	@Test
	public void readerLogsInSeesTheAccountListsAndLogsOut() {
		ReaderActivity reader = start(ReaderActivity.class, null);
		((EditText) reader.findViewById(R.id.et_username)).setText("100000001");
		((EditText) reader.findViewById(R.id.et_password)).setText("123456");
		reader.findViewById(R.id.bt_login).performClick();
		final ListView books = (ListView) reader.findViewById(R.id.lv_reader_books);
		// The wait covers both the book list and the reader's name, which come from the server
		// after the login reply.
		assertTrue(TestServer.await(() -> books.getAdapter() != null && "张明".equals(text(reader, R.id.tv_reader_name)), 10000));
		// The card number is kept in the "user_info" preferences after a login, and after logout
		// it reads empty; the "" default means a removed key would also pass.
		assertEquals("100000001", reader.getSharedPreferences("user_info", 0).getString("username", ""));
		assertEquals("有效期至：2027-06-30", text(reader, R.id.tv_reader_expiry));
		assertEquals("中国古代史", text(row(books, 0), android.R.id.text1));
		// The second line of a loan row begins with the due date. The history button swaps the
		// list to past loans, which is polled through the first title.
		assertTrue(text(row(books, 0), android.R.id.text2).startsWith("应还日期：2027-01-10"));
		reader.findViewById(R.id.bt_history).performClick();
		assertTrue(TestServer.await(() -> "围城".equals(text(row(books, 0), android.R.id.text1)), 10000));

		// Logout is checked at once, without a wait, so the login form must show again
		// synchronously.
		reader.findViewById(R.id.bt_logout).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.login_layout).getVisibility());
		assertEquals("", reader.getSharedPreferences("user_info", 0).getString("username", ""));
	}

	@Test
	public void registrationSendsTheFormAndShowsTheAnswer() {
		NewUserActivity form = start(NewUserActivity.class, null);
		int[] ids = {R.id.username, R.id.userNewpassWord, R.id.userpassWordConfirm, R.id.userAddress, R.id.userEmail,
				R.id.userRealName, R.id.userCellphone, R.id.userPostcode};
		String[] values = {"reader01", "pw01", "pw01", "北京市中关村南大街33号", "r01@nlc.cn", "王芳", "13800000000", "100081"};
		// Both password fields hold the same value, so the form passes its own checks and is sent.
		for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
		form.findViewById(R.id.Register).performClick();
		assertTrue(TestServer.await(() -> "注册成功！".equals(alert()), 10000));
		// Sending the same form again is refused because the server keeps the first registration.
		form.findViewById(R.id.Register).performClick();
		assertTrue(TestServer.await(() -> "用户名reader01已被注册".equals(alert()), 10000));
	}

	@Test
	public void searchChecksItsInputAndAdvancedSearchKeepsToTheChosenBases() {
		AdvanceOpacSearchActivity home = start(AdvanceOpacSearchActivity.class, null);
		home.findViewById(R.id.ib_scan).performClick();
		// An empty keyword is refused with a toast that shows at once, and no screen is started.
		assertEquals("请输入搜索关键字!", toast());
		assertEquals(null, next(home));

		SimpleOpacSearchActivity advanced = start(SimpleOpacSearchActivity.class, null);
		((EditText) advanced.findViewById(R.id.et_search)).setText("history");
		// All four base boxes are cleared, so the search has no base and is refused.
		for (int id : new int[] {R.id.cb_nlc01, R.id.cb_nlc09, R.id.cb_ucs01, R.id.cb_ucs09}) {
			((android.widget.CheckBox) advanced.findViewById(id)).setChecked(false);
		}
		advanced.findViewById(R.id.bt_search).performClick();
		assertEquals("请至少选择一个馆藏库", toast());
		((android.widget.CheckBox) advanced.findViewById(R.id.cb_nlc09)).setChecked(true);
		((android.widget.Spinner) advanced.findViewById(R.id.sp_find_code)).setSelection(1);
		// With only nlc09 ticked and the second find code chosen, the param list is the keyword,
		// "1" and "WTP", and the results then offer the nlc09 base button but not nlc01.
		advanced.findViewById(R.id.bt_search).performClick();
		Intent byTitle = next(advanced);
		assertEquals(list("history", "1", "WTP"), byTitle.getStringArrayListExtra("param"));
		OpacSearchResultActivity results = Robolectric.buildActivity(OpacSearchResultActivity.class, byTitle).setup().get();
		final ListView rows = (ListView) results.findViewById(R.id.lv_scan_result);
		assertTrue(TestServer.await(() -> rows.getAdapter() != null, 10000));
		assertEquals("1", text(results, R.id.tv_scan_result_number));
		assertEquals(View.GONE, results.findViewById(R.id.bt_result_nlc01).getVisibility());
		assertEquals(View.VISIBLE, results.findViewById(R.id.bt_result_nlc09).getVisibility());

		OpacSearchResultActivity none = start(OpacSearchResultActivity.class, list("没有这本书", "0"));
		// A search with no match shows a toast that names the keyword, and the count reads 0.
		assertTrue(TestServer.await(() -> "没有检索到任何与没有这本书匹配的记录".equals(toast()), 10000));
		assertEquals("0", text(none, R.id.tv_scan_result_number));
	}

	@Test
	public void aMissingRecordIsReportedAndClosesTheDetail() {
		OpacSearchDetailActivity detail = start(OpacSearchDetailActivity.class, list("nlc01", "999999999", "0"));
		// An unknown record number brings an error alert, and its positive button finishes the
		// detail screen.
		assertTrue(TestServer.await(() -> "检索详细信息失败".equals(alert()), 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestServer.await(() -> detail.isFinishing(), 2000));
	}

	@Test
	public void loginRefusesAnEmptyFieldAWrongPasswordAndAnUnknownCard() {
		ReaderActivity reader = start(ReaderActivity.class, null);
		EditText card = (EditText) reader.findViewById(R.id.et_username);
		EditText password = (EditText) reader.findViewById(R.id.et_password);
		card.setText("100000001");
		// With no password the toast is read at once, without waiting for the server.
		reader.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入读者证号和密码", toast());
		password.setText("654321");
		reader.findViewById(R.id.bt_login).performClick();
		// The wrong password and the unknown card are each refused with their own toast, which
		// arrives only after a wait.
		assertTrue(TestServer.await(() -> "密码错误".equals(toast()), 10000));
		card.setText("199999999");
		reader.findViewById(R.id.bt_login).performClick();
		assertTrue(TestServer.await(() -> "读者证号不存在".equals(toast()), 10000));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.login_layout).getVisibility());
		// After these failures the login form stays shown and the stored user info is not marked
		// as logged in.
		assertFalse(ReaderActivity.getUserInfo(reader).logined);
	}

	@Test
	public void registrationChecksRequiredFieldsAndTheRepeatedPassword() {
		NewUserActivity form = start(NewUserActivity.class, null);
		((EditText) form.findViewById(R.id.username)).setText("reader02");
		form.findViewById(R.id.Register).performClick();
		// With only the user name filled in, the alert names a missing field and ends with the
		// required-field suffix.
		assertTrue(alert().endsWith("为必填项"));
		int[] ids = {R.id.userNewpassWord, R.id.userpassWordConfirm, R.id.userAddress, R.id.userEmail,
				R.id.userRealName, R.id.userCellphone, R.id.userPostcode};
		String[] values = {"pw02", "pw03", "北京", "r02@nlc.cn", "赵强", "13900000000", "100081"};
		for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
		form.findViewById(R.id.Register).performClick();
		// With every field filled but two different passwords (pw02 and pw03), the mismatch alert
		// shows at once, with no wait.
		assertEquals("两次密码不一致！", alert());
	}
}
