package com.aldabex.beerprank;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, in Robolectric: AdsApplication first, then the launcher screen,
 * and prints what that screen shows. Not a test; run it with mvn -q -DskipTests test-compile exec:exec.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // As on a device, so that Retrofit hands its callbacks to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        boolean ok = new JUnitCore().run(Request.method(Start.class, "show")).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void show() {
        ActivitySelectBeer screen = Robolectric.buildActivity(ActivitySelectBeer.class).setup().get();
        RecyclerView grid = ScreensTest.grid(screen);
        System.out.println(screen.getString(R.string.app_name) + ": pick a beer");
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.ctvName);
            System.out.println("  " + (i + 1) + ". " + name.getText());
        }
    }
}
