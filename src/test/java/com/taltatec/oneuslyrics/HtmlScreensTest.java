/*
 * Runs every test once per HTML screen class, each under its screen name, and drives the screen's
 * WebViewClient by hand in the order WebView would. Each test first calls open, which builds the
 * activity through setup and pulls the WebView and its client from the shadow; page, string and
 * follow all read the fields open sets. The tests check the screen's responses: the URL it last
 * loaded, the intents it started, its toasts, its dialog and its menu state. Each run gets a fresh
 * instance, so nothing carries over between screens.
 */
package com.taltatec.oneuslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The four HTML screens share one path; each test runs it on all of them, calling their
 * WebViewClient the way WebView does.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlScreensTest {

    /**
     * The "{0}" pattern labels each run with its first parameter. That string must equal the
     * class's simple name, because page and string build asset paths and resource names from it.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"Html136837", Html136837.class}, {"Html136838", Html136838.class},
                {"Html136841", Html136841.class}, {"Html136842", Html136842.class}});
    }

    private final String name;
    private final Class<? extends AndromoActivity> screen;
    private AndromoActivity activity;
    private WebView webView;
    private WebViewClient client;

    public HtmlScreensTest(String name, Class<? extends AndromoActivity> screen) {
        this.name = name;
        this.screen = screen;
    }

    /**
     * Building the activity again replaces all three fields, so a test may reopen with a new
     * intent. A null intent leaves Robolectric to supply its default launch intent.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.webView1);
        client = shadowOf(webView).getWebViewClient();
    }

    private String page(String file) {
        return "file:///android_asset/" + name + "/" + file;
    }

    /**
     * Looks up the string by a name built from the screen, e.g. "Html136837" + "_activity_title".
     * An unknown name yields id 0, and getString then throws instead of returning null.
     */
    private String string(String suffix) {
        return activity.getString(activity.getResources().getIdentifier(name + suffix, "string",
                activity.getPackageName()));
    }

    /**
     * True means the screen handled the link itself, by starting another app or showing a toast.
     * False leaves WebView to load it in place.
     */
    private boolean follow(String url) {
        return client.shouldOverrideUrlLoading(webView, request(url));
    }

    @Test
    public void opensItsPageUnderItsTitle() throws Exception {
        open(null);
        // The screen's content resource is the asset URL itself. Opening and closing the asset on
        // the next lines fails with an IOException if the file is not packaged.
        assertEquals(page("index.html"), string("_webview_content"));
        assertEquals(page("index.html"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(string("_activity_title"), activity.getSupportActionBar().getTitle().toString());
        activity.getAssets().open(name + "/index.html").close();

        // The navigation extra starts with a slash, and the expected URL has a single one:
        // "…/Html136837" + "/other.html".
        open(new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("com.taltatec.oneuslyrics.NAVIGATION_PAGE", "/other.html"));
        assertEquals(page("other.html"), shadowOf(webView).getLastLoadedUrl());
        activity.getAssets().open(name + "/other.html").close();
    }

    @Test
    public void sendsAppLinksToTheirAppsAndKeepsWebLinks() {
        open(null);
        ShadowActivity shadow = shadowOf(activity);

        // The number survives intact as the dial intent's scheme-specific part.
        assertTrue(follow("tel:+15550100"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+15550100", dial.getData().getSchemeSpecificPart());

        assertTrue(follow("mailto:archive@example.com"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:archive@example.com"), mail.getData());

        // The "body" query becomes the sms_body extra and is dropped from the data, so the number
        // alone remains after "sms:".
        assertTrue(follow("sms:+15550100?body=Hello"));
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+15550100", sms.getData().getSchemeSpecificPart());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        // Web links return false and start nothing, so the page navigates inside the WebView.
        assertFalse(follow("http://example.com/"));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void saysOnceWhenNoAppTakesALink() {
        open(null);
        // With activity checks on, a start that nothing resolves throws ActivityNotFoundException.
        // No dialer is registered, so the link is still consumed and exactly one toast explains
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertTrue(follow("tel:+15550100"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageIsBlankedAndRetryReloadsIt() {
        open(null);
        String url = page("index.html");
        // The calls follow WebView's order, a page start and then an error for that same
        // main-frame URL.
        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, request(url), error());

        // The broken page is replaced with about:blank, and an AlertDialog whose title is checked
        // word for word stays showing.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No Internet connection", title.getText().toString());

        // The retry's reload is posted, so the main looper must run before the URL is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsLoadingAndReloadsTheCurrentPage() {
        open(null);
        // Running posted work lets the toolbar's menu be built before the refresh item is looked
        // up.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem refresh = toolbar.getMenu().findItem(R.id.refresh);
        String url = page("other.html");

        client.onPageStarted(webView, url, null);
        // The expanded action view serves as the loading indicator from page start until page
        // finish.
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, url);
        assertFalse(refresh.isActionViewExpanded());

        // Refresh reloads other.html, the URL last reported to onPageStarted, not the index page
        // loaded by open. So the screen tracks the current page from the callbacks.
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backStillWorksAfterTheRendererDies() {
        open(null);
        // Returning true tells WebView the app dealt with the dead renderer, so the app process is
        // not killed. Back is then still handled.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /**
     * Builds a main-frame GET with a user gesture and no redirect. Only the URL varies between
     * calls.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * A failed host lookup, which is what WebView reports when there is no network. It leads to
     * the "No Internet connection" dialog.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }
}
