/*
 * Walks the app's start-up screens one at a time against the test server, acting on each screen
 * only through what it shows or starts. start builds each next Activity from the intent the
 * previous screen started. show dumps every screen, and collect gathers the visible texts that
 * show prints.
 */
package com.cyrivia.nlcreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrivia.nlcreader.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.TestServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the replacement server, points the app at it, launches the
 * manifest's launcher SplashActivity under the manifest's Application, follows the screens it opens
 * (tapping "start" on the first-run introduction, as a user does) until the main screen shows, and for
 * each screen prints its visible texts and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Screens are numbered from 1, at most nine are followed, and the walk ends at the first
     * MainActivity.
     */
    @Test
    public void start() throws Exception {
        System.out.println("replacement server: " + TestServer.get().base());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int n = 1; n < 10; n++) {
            // The lambda needs an effectively final copy, because screen is reassigned at the
            // bottom of the loop.
            Activity shown = screen;
            // Waits up to 20 s until the screen has started another one, or, for the main screen,
            // until its static home list has loaded.
            TestServer.await(() -> shadowOf(shown).peekNextStartedActivity() != null
                    || shown instanceof MainActivity && MainActivity.appHomeConfigItemslist != null, 20000);
            // A condition that never holds turns the await into a plain 1.5 s pause.
            TestServer.await(() -> false, 1500); // let the served images arrive
            show(n, screen);
            if (screen instanceof MainActivity) return;
            // Only the introduction screen has bt_start here, and tapping it is what makes that
            // screen start the next one.
            View start = screen.findViewById(cn.gov.nlc.ndlib.R.id.bt_start);
            if (start != null) start.performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertTrue("no screen after " + screen.getClass().getSimpleName(), next != null);
            // The next screen is built from the class name in the started intent and given that
            // intent, so its extras reach it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("screen " + n + ": " + screen.getClass().getName() + " " + texts);
        // createBitmap rejects a zero width or height, so a screen that has not been laid out
        // still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files are named by step and screen, for example 1-SplashActivity.png, in a directory
        // that is created if it is missing.
        File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree is skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each screen prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
