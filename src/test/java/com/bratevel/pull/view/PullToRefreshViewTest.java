/*
 * Drives a PullToRefreshView that wraps a MyLoadMoreListView with synthetic touch events and list
 * scrolls, and checks which refresh and load-more callbacks it fires. setUp inflates the layout,
 * fills the list with 50 rows and registers a listener whose two callbacks only count refreshes
 * and record the next-page URL, and the tests read those two fields. Touches go to the pull view
 * itself, and every test that starts a refresh ends it with onRefreshComplete.
 */
package com.bratevel.pull.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bratevel.pull_library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

	private PullToRefreshView pull;
	private MyLoadMoreListView list;
	/**
	 * Incremented by onRefresh, so it stays 0 until a pull is released past the threshold.
	 */
	private int refreshes;
	/**
	 * Stays null until onLoadMore runs, so assertNull means the callback never fired.
	 */
	private String loadedUrl;

	@Before
	public void setUp() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		act.setContentView(R.layout.refresh_xlistview_main);
		pull = (PullToRefreshView) act.findViewById(R.id.pulltorefresh);
		list = (MyLoadMoreListView) act.findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 50; i++)
			rows.add("第" + i + "期");
		list.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, rows));
		pull.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore(String nextUrl) {
				loadedUrl = nextUrl;
			}
		});
		// Runs the work posted to the main looper, such as layout, so the views have sizes before
		// the first touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a one-pointer event at x = 100 and the given y and dispatches it to the pull view, so
	 * the view's own interception logic decides whether the list or the header moves; the event is
	 * recycled after dispatch.
	 */
	private void touch(int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, 100, y, 0);
		pull.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void scrollTo(int position) {
		list.setSelection(position);
		// Idling lets the list lay out at the new position and deliver its scroll callbacks, which
		// is where the last-row check runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownPastHeaderRefreshes() {
		TextView header = (TextView) pull.findViewById(R.id.pull_header_text);
		touch(MotionEvent.ACTION_DOWN, 50);
		// The moves go 80, 110, ... 230 (the next step, 260, exceeds 250 and ends the loop), a
		// 180-pixel drag from the down at 50.
		for (int y = 80; y <= 250; y += 30)
			touch(MotionEvent.ACTION_MOVE, y);
		assertEquals("松开后刷新", header.getText().toString());
		// Crossing the threshold only changes the header text, and the refresh waits for the
		// release.
		assertEquals(0, refreshes);
		touch(MotionEvent.ACTION_UP, 250);
		assertEquals(1, refreshes);
		assertEquals("正在加载中", header.getText().toString());
		pull.onRefreshComplete();
	}

	@Test
	public void shortPushDuringRefreshDoesNotRefreshAgain() {
		touch(MotionEvent.ACTION_DOWN, 50);
		for (int y = 80; y <= 250; y += 30)
			touch(MotionEvent.ACTION_MOVE, y);
		touch(MotionEvent.ACTION_UP, 250);
		// This refresh stays running, because onRefreshComplete is only called at the end of the
		// test.
		assertEquals(1, refreshes);
		// push the open header up a little, below its height, and let go
		touch(MotionEvent.ACTION_DOWN, 250);
		touch(MotionEvent.ACTION_MOVE, 210);
		touch(MotionEvent.ACTION_UP, 210);
		// pull again while the first refresh is still running
		touch(MotionEvent.ACTION_DOWN, 50);
		for (int y = 80; y <= 250; y += 30)
			touch(MotionEvent.ACTION_MOVE, y);
		touch(MotionEvent.ACTION_UP, 250);
		assertEquals("refresh started again while one was running", 1, refreshes);
		pull.onRefreshComplete();
	}

	@Test
	public void shortPullDoesNotRefresh() {
		touch(MotionEvent.ACTION_DOWN, 50);
		// A 30-pixel drag stays short of the threshold, so the release fires nothing.
		touch(MotionEvent.ACTION_MOVE, 80);
		touch(MotionEvent.ACTION_UP, 80);
		assertEquals(0, refreshes);
	}

	@Test
	public void lastRowLoadsNextPageOnlyWithNextUrl() {
		// With an empty string as the next URL, reaching the last row (index 49) must not call
		// onLoadMore.
		pull.onLoadMoreComplete("");
		scrollTo(list.getCount() - 1);
		assertNull(loadedUrl);

		scrollTo(0);
		pull.onLoadMoreComplete("http://127.0.0.1/list?page=2");
		// Setting a next URL triggers nothing by itself; only reaching the end does, and the check
		// on the last visible position confirms the scroll got there.
		assertNull(loadedUrl);
		scrollTo(list.getCount() - 1);
		assertTrue(list.getLastVisiblePosition() == list.getCount() - 1);
		assertEquals("http://127.0.0.1/list?page=2", loadedUrl);
	}
}
