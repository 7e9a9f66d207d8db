/*
 * Opens the launcher activity under Robolectric with native graphics and follows each activity it
 * starts while the current one is finishing. It then draws the last screen's decor view into a
 * bitmap, writes it as a PNG to the path in the screenshot system property, and prints that
 * screen's class name.
 */
package com.rensatia.android.dextrlite.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start of the app on this machine (build/start.sh): opens the launcher as the system does,
 * follows it to the screen it leads to and saves that screen as a PNG (at -Dscreenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(HomeScreenStepActivity.class, launch).setup().get();
        // The loop stops at the first screen that either starts nothing or stays open. A screen
        // that starts another but keeps running is the one captured.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null && screen.isFinishing();
                next = shadowOf(screen).getNextStartedActivity()) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Runs the work the new screen posted to the main looper, so anything it started from
            // there is queued before the loop checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher shows " + screen.getClass().getSimpleName());
    }
}
