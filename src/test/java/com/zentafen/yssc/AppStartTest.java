/*
 * Checks under Robolectric that launching MainActivity brings up MyApplication, a five-item bottom
 * bar with the poetry item selected, and visible 诗词 text. The describe method walks the view tree
 * depth-first, so the printout lists the visible texts in layout order.
 */
package com.zentafen.yssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.zentafen.yssc.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would (MyApplication, then the launcher Activity) and prints what the
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnThePoemsTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main thread during start-up, so that views added later are
        // in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        BottomNavigationViewEx bar = activity.findViewById(R.id.bottom_bar);
        assertEquals(5, bar.getMenu().size());
        assertEquals(R.id.nav_poetry, bar.getSelectedItemId());

        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("First screen shows:\n" + screen);
        assertTrue(screen.toString().contains("诗词"));
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden group is skipped along with all its children, even children that are marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty text views are left out, so the printout holds only readable lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }
}
