package com.cyrivia.nlcreader.ui;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.TestServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** LocalActivityManager (the book home's tabs) launches through ActivityThread, whose SDK-sandbox check Robolectric cannot answer. */
    @Before
    public void noSandboxCheck() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    @Test
    public void homeTabsFollowPager() {
        BookHomeActivity home = Robolectric.buildActivity(BookHomeActivity.class).setup().get();
        ViewPager vp = home.findViewById(R.id.vp1);
        GridView gv = home.findViewById(R.id.gv1);
        assertEquals("微阅书刊", ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals(3, vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        gv.performItemClick(null, 2, 2);
        assertEquals(2, vp.getCurrentItem());
        Activitybookhome1 books = (Activitybookhome1) home.getLocalActivityManager().getActivity("viewHome");
        assertTrue(TestServer.await(() -> ((ListView) books.findViewById(R.id.paihangList)).getCount() == 3, 10000));
    }
}
