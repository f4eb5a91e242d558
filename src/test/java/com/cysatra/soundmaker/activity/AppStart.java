/*
 * Runs the app under Robolectric with native graphics, so drawing the main window gives real
 * pixels. It waits for registration, then saves the window as a PNG. It then prints the tab
 * labels, the current tab with its screen's title, and the stored user id with the backend
 * address.
 */
package com.cysatra.soundmaker.activity;

import android.content.Context;

import com.cysatra.soundmaker.R;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cysatra.soundmaker.application.AppConstants;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the host would, with the backend stand-in running, saves a screenshot to
 * target/start-screen.png and prints what the screen shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        final MainTabActivity main = TestSupport.startApp().get();
        // The screenshot waits until a nonzero user id is stored, the sign that registration has
        // finished.
        TestSupport.waitFor(() -> main.getSharedPreferences("xml_userinfo", Context.MODE_PRIVATE)
                .getInt(AppConstants.KEY_USER_ID, 0) != 0);
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so it covers the whole window as laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        // getCurrentActivity is the screen of the selected tab, and its toolbar_title holds the
        // title that screen set.
        System.out.println("Tabs: " + label(main, R.id.tab_works) + " | " + label(main, R.id.tab_dub) + " | "
                + label(main, R.id.tab_my) + "; current: " + main.getTabHost().getCurrentTabTag() + ", showing "
                + main.getCurrentActivity().getClass().getSimpleName() + " titled "
                + ((TextView) main.getCurrentActivity().findViewById(R.id.toolbar_title)).getText());
        System.out.println("Registered as user " + main.getSharedPreferences("xml_userinfo", Context.MODE_PRIVATE)
                .getInt(AppConstants.KEY_USER_ID, 0) + " at " + AppConstants.BASE_URL);
    }

    private static CharSequence label(MainTabActivity main, int tabId) {
        // Each tab view holds its label in a child tv_tab_text.
        return ((TextView) main.findViewById(tabId).findViewById(R.id.tv_tab_text)).getText();
    }
}
