/*
 * Checks how the two Market classes turn their link into a started activity under different
 * installed stores. setUp builds a launcher activity and the package-manager shadow, and each test
 * then installs or registers the apps it needs before calling runIntent. withSublink replaces just
 * the sublink resource seen through the application context, and opened reads the URI of the next
 * activity started.
 */
package com.taltatec.oneuslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private Application app;
    private ShadowApplication shadowApp;
    private ShadowPackageManager packageManager;
    private Activity launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        packageManager = shadowOf(app.getPackageManager());
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A context whose Market308484 sublink is the given one. */
    private Context withSublink(final String sublink) {
        // Only the sublink id is answered with the given text; every other id falls through to the
        // real resources.
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market308484_sublink ? sublink : super.getString(id);
            }
        };
        // Starts and other context calls still reach the launcher, and only getApplicationContext
        // returns the swapped resources. That is how the code reads the sublink.
        return new ContextWrapper(launcher) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(app) {
                    @Override
                    public Resources getResources() {
                        return resources;
                    }
                };
            }
        };
    }

    private Uri opened() {
        return shadowApp.getNextStartedActivity().getData();
    }

    @Test
    public void withoutAStoreAppTheWebPageIsChosenByPrefix() {
        // The browser handles only http and https VIEW intents. With activity checks on, the
        // market: link fails and the web fallback is started instead.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packageManager.addActivityIfNotPresent(browser);
        packageManager.addIntentFilterForActivity(browser, web);
        shadowApp.checkActivities(true);
        // The prefix picks the URL. "details?" and "developer?" go to http …/store/apps/, "dev?"
        // goes to https …/store/apps/, and anything else goes to http …/store/.
        String[][] cases = {
                {"details?id=a.b", "http://play.google.com/store/apps/details?id=a.b"},
                {"developer?id=Dev", "http://play.google.com/store/apps/developer?id=Dev"},
                {"dev?id=42", "https://play.google.com/store/apps/dev?id=42"},
                {"search?q=lyrics", "http://play.google.com/store/search?q=lyrics"}};
        for (String[] c : cases) {
            new Market308484().runIntent(withSublink(c[0]));
            assertEquals(Uri.parse(c[1]), opened());
        }
    }

    @Test
    public void thePlayStoreOpensItsLink() {
        // Once the store package is installed, the market: developer link starts directly.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        packageManager.installPackage(playStore);

        new Market308486().runIntent(launcher);
        assertEquals(Uri.parse("market://developer?id=Taltatec"), opened());
    }

    @Test
    public void theAmazonStoreOpensItsPageOrSaysItCannot() {
        // Setting this installer package switches both classes to that store. One opens the app
        // page by its package, and the other starts nothing and shows the unable-to-open toast.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");

        new Market308484().runIntent(launcher);
        assertEquals(Uri.parse("amzn://apps/android?p=com.taltatec.oneuslyrics"), opened());

        new Market308486().runIntent(launcher);
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForEitherLinkRateThisAppSaysSoAndStartsNothing() {
        // With activity checks on and no store or browser present, entry 5 resolves nothing, shows
        // the no-app toast and starts nothing.
        shadowApp.checkActivities(true);

        ((ListView) launcher.findViewById(R.id.list)).performItemClick(null, 5, 5);
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals(app.getString(R.string.no_app_found_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }
}
