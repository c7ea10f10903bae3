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

	@BeforeClass
	public static void server() {
		TestServer.get();
	}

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

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** A list's row view at a position (laid out by the list). */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void searchHomeShowsHotWordsAndOpensEachSearch() {
		AdvanceOpacSearchActivity home = start(AdvanceOpacSearchActivity.class, null);
		final ListView ranking = (ListView) home.findViewById(R.id.lv_ranking);
		assertTrue(TestServer.await(() -> ranking.getAdapter() != null, 10000));
		assertEquals(10, ranking.getAdapter().getCount());
		View first = row(ranking, 0);
		assertEquals("中国", text(first, R.id.hot_search_items_textview));
		assertEquals(R.drawable.hot_search1, shadowOf(((ImageView) first.findViewById(R.id.hot_search_items_imageview)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.hot_search0, shadowOf(((ImageView) row(ranking, 9).findViewById(R.id.hot_search_items_imageview)).getDrawable()).getCreatedFromResId());

		shadowOf(ranking).performItemClick(1);
		Intent hot = next(home);
		assertEquals(OpacSearchResultActivity.class.getName(), hot.getComponent().getClassName());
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
		Intent voice = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		shadowOf(home).receiveResult(voice, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, list("鲁迅")));
		assertEquals("鲁迅", text(home, R.id.et_scan));
	}

	@Test
	public void resultsPageTenAtATimeAndOpenTheRecord() {
		OpacSearchResultActivity results = start(OpacSearchResultActivity.class, list("中国", "0"));
		final ListView list = (ListView) results.findViewById(R.id.lv_scan_result);
		assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1, 10000));
		assertEquals("中国", text(results, R.id.tv_scan_text));
		assertEquals("12", text(results, R.id.tv_scan_result_number));
		assertEquals(11, list.getAdapter().getCount());
		list.getAdapter().getView(10, null, list).findViewById(R.id.listview_button).performClick();
		assertTrue(TestServer.await(() -> list.getFooterViewsCount() == 0, 10000));
		assertEquals(12, list.getAdapter().getCount());

		shadowOf(list).performItemClick(11);
		Intent detail = next(results);
		assertEquals(OpacSearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(list("nlc01", "000000012", "0"), detail.getStringArrayListExtra("param"));

		results.findViewById(R.id.bt_result_ucs01).performClick();
		assertTrue(TestServer.await(() -> "4".equals(text(results, R.id.tv_scan_result_number)) && list.getAdapter().getCount() == 4, 10000));
	}
}
