/*
 * Opens ShareChooseDialog from a bare Activity, taps its entries and checks what each tap starts.
 * setUp subclasses the dialog so that choose records the position and tag it is given.
 * showShareChooseDialog is exercised through its two text views, and showShareChooseDialog1
 * through its grid. ShadowDialog.getLatestDialog reaches the dialog just shown.
 */
package com.bratevel.share_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareChooseDialogTest {

	/**
	 * Passed in as the web URL and expected back unchanged in the started intents.
	 */
	private static final String URL = "http://127.0.0.1/audio/12.mp3";
	private Activity act;
	/**
	 * Starts at -1 so a test can tell a choose call with position 0 from no call at all.
	 */
	private int chosen = -1;
	private String chosenTag;
	private ShareChooseDialog share;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		share = new ShareChooseDialog(act) {
			@Override
			public void choose(int position, String eventTag) {
				chosen = position;
				chosenTag = eventTag;
			}
		};
	}

	@Test
	public void sinaOpensEditScreenWithTheText() {
		share.showShareChooseDialog(URL, null, "红楼梦", "我在听《红楼梦》第一回", true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sinna_tv).performClick();

		assertFalse(dialog.isShowing());
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), started.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing tag extra fails this check as well as a wrong
		// value does.
		assertEquals(100, started.getIntExtra("tag", 0));
		assertEquals("红楼梦", started.getStringExtra("title"));
		assertEquals("我在听《红楼梦》第一回", started.getStringExtra("content"));
		assertEquals(URL, started.getStringExtra("weburl"));
	}

	@Test
	public void weixinHandsTitleTextAndLinkOn() throws Exception {
		Bundle meta = new Bundle();
		meta.putString("WEIXIN_APPID", "wx0123456789");
		// The meta-data is put into the package info before the dialog opens, so code that reads
		// it when the entry is tapped sees this app id.
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo.metaData = meta;

		share.showShareChooseDialog(URL, null, "红楼梦", "我在听《红楼梦》第一回", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.weixin_tv).performClick();
		// Advancing the main looper clock by two seconds runs work the tap posted with a delay,
		// and after that the chooser has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent chooser = shadowOf(act).getNextStartedActivity();
		// The started intent is a chooser, and the ACTION_SEND it wraps sits in EXTRA_INTENT with
		// the title as subject and the content and URL in its text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("红楼梦", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("我在听《红楼梦》第一回") && text.contains(URL));
	}

	@Test
	public void gridReportsTheChosenPlatform() {
		share.showShareChooseDialog1(URL, null, "红楼梦", "我在听《红楼梦》");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Idling lets the grid lay out its cells, because getChildAt returns only views that have
		// already been laid out.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) dialog.findViewById(R.id.dialog_share_choose_gridview);
		assertEquals("新浪微博", ((TextView) grid.getChildAt(0).findViewById(R.id.item_share_choose_tv)).getText().toString());
		// Tapping the first cell reports position 0 and its tag to choose, closes the dialog and
		// opens the edit screen with the content.
		grid.getChildAt(0).performClick();

		assertEquals(0, chosen);
		assertEquals("Weico", chosenTag);
		assertFalse(dialog.isShowing());
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("我在听《红楼梦》", started.getStringExtra("content"));
	}
}
