/*
 * Checks the launcher list and the up navigation back to it. The list holds seven entries. Clicks
 * on the first five start the section screens in order, and the last two open store links through
 * ACTION_VIEW. A section screen shows home-as-up, and selecting home restarts the launcher and
 * finishes the section.
 */
package com.taltatec.oneuslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void everyEntryOpensItsSection() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) launcher.findViewById(R.id.list);
        ShadowActivity shadow = shadowOf(launcher);
        Class<?>[] screens = {Html136837.class, Html136838.class, Html136841.class, Html136842.class,
                Gallery203858.class};

        // The seven entries are the five sections plus the two store links.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(launcher.getString(R.string.Html136837_activity_title), list.getAdapter().getItem(0));
        for (int i = 0; i < screens.length; i++) {
            // Clicks pass a null view, with the position doubling as the row id.
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        // Entry 5 opens the store's details page for the app's own package.
        list.performItemClick(null, 5, 5);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.taltatec.oneuslyrics"), rate.getData());
        list.performItemClick(null, 6, 6);
        assertEquals(Uri.parse("market://developer?id=Taltatec"), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void upReturnsToTheLauncher() {
        Html136837 section = Robolectric.buildActivity(Html136837.class).setup().get();

        assertTrue((section.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(section.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(section).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP brings back the launcher already in the task instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(section.isFinishing());
    }
}
