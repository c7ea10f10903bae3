package com.cyrivia.nlcreader;

import android.content.Intent;
import android.widget.AdapterView;

import com.cyrivia.nlcreader.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.gov.nlc.ndlib.R;
import server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestServer.get();
        MainActivity.topViewFlowInfo = null;
        MainActivity.appHomeConfigItemslist = null;
    }

    @Test
    public void startReachesMainScreenWithServedBannerAndRows() {
        RuntimeEnvironment.getApplication().getSharedPreferences("nlc_config", 0).edit().putInt("IntroduceActivity", 1).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestServer.await(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AdapterView<?> rows = main.findViewById(R.id.toplist);
        assertTrue(TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10, 20000));
        assertNotNull(MainActivity.vf.getAdapter());
        assertEquals(3, MainActivity.vf.getAdapter().getCount());
    }
}
