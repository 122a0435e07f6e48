/*
 * Shows bundled HTML in a WebView inside an activity that has a toolbar, a refresh menu item and
 * an ad area. onCreate sets up the WebView's JavaScript, storage, cookie and zoom settings and
 * attaches the two inner clients. It then picks the page to show: an asset path from the launching
 * intent, the default URL from resources, or the saved WebView state. PageWebViewClient tracks
 * currentUrl, lastUrl and the pageLoading flag that the menu code reads, sends special link
 * schemes to outside apps, and turns a failed main-page load into a blank page plus a retry
 * dialog. PageChromeClient answers geolocation prompts, sometimes through a runtime permission
 * request whose answer comes back in onRequestPermissionsResult.
 */
package com.taltatec.oneuslyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.taltatec.oneuslyrics.ads.AdPlacement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html136837 extends AndromoActivity {
    /**
     * Set in onCreate, then destroyed and nulled in onRenderProcessGone, which is why the
     * lifecycle, menu and key handlers check it for null before use.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, so both updateRefreshItem and onPageFinished check it
     * before expanding or collapsing the action view.
     */
    MenuItem refreshItem;

    /**
     * -1 means no theme has been loaded yet; onCreate replaces it once with the value from
     * AdSettings.
     */
    int themeId = -1;

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        // Fixed label sent to analytics as this screen's type; the title comes from the same
        // string resource as the toolbar title.
        return "HTML Archive";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html136837_activity_title);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array rather than being hard-coded
        // here.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load a potentially-different theme ID if we haven't already done this
        if (themeId == -1) {
            // Only runs while the sentinel is still -1, so a theme id that is already set is kept.
            themeId = AdSettings.getThemeId(this);
        }

        setToolbarTitle(R.string.Html136837_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        // The geolocationEnabled and zoomEnabled fields declared below are set by their
        // initialisers before onCreate runs, so their values are ready here.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, so for com.taltatec.oneuslyrics the path is
        // /data/data/com.taltatec.oneuslyrics/databases/.
        String parentDir = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(parentDir);
        webView.getSettings().setDomStorageEnabled(true);

        // Allow cookies - the WebViewClient.onPageFinished method figures out when it's OK to save
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView blocks mixed content and third-party cookies by default;
            // compatibility mode lets some http content load inside an https page, and third-party
            // cookies must be enabled per WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // ECLAIR_MR1 is API 7, so plugins are switched on from API 8 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // This will enable plugins such as Adobe Flash
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Allow pinch-to-zoom
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        // Always disable the visible zoom controls
        webView.getSettings().setDisplayZoomControls(false);

        // Enable pinch-to-zoom without the zoom controls
        webView.getSettings().setSupportZoom(zoomEnabled);
        // Overview mode and the wide viewport follow the same flag as zoom, so a zoomable page is
        // laid out at full width and first shown zoomed out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // A download is offered to any app that can view the URL with the reported MIME
                // type; if no app matches, IntentUtils.openUrl gets the bare URL instead.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // Get the target html file from the opening activity
        String target = "";

        // Get an intent from the launching activity
        Intent startingActivityIntent = getIntent();
        if (startingActivityIntent != null) {
            // getStringExtra returns null when the extra is missing, which the check below treats
            // the same as an empty string.
            target = startingActivityIntent.getStringExtra("com.taltatec.oneuslyrics.NAVIGATION_PAGE");
        }

        // Load the page passed with the intent
        if (target != null && !target.equals("")) {
            String newUrl = "file:///android_asset/Html136837" + target;
            webView.loadUrl(newUrl);
        }
        // First load
        else if (savedInstanceState == null) {
            // A fresh launch with no target loads the default content URL stored as a string
            // resource.
            webView.loadUrl(getString(R.string.Html136837_webview_content));
        }
        // Restore
        else {
            // After the activity is recreated, the saved back/forward list is restored instead of
            // reloading the start page.
            webView.restoreState(savedInstanceState);
        }

        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats this same call later.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Both location permissions are requested together with request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The WebView's geolocation callback and origin are held here while a permission request or
     * rationale dialog is open. Both are set together and cleared once the permission result is
     * delivered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the state of the WebView, browsing, etc so that it is recreated if this activity or the app is killed
        if (webView != null) {
            // Pairs with restoreState in onCreate, which runs only when no navigation target was
            // passed in the intent.
            webView.saveState(outState);
        }
    }

    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true,
     * so no dialog opens on a paused activity.
     */
    private boolean resumed;

    private int fallbackCode = -1;

    // Callback from the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // geolocation
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // Location is granted only when every result is PERMISSION_GRANTED. An empty array
            // means the request was interrupted and counts as a denial. For example, {GRANTED,
            // DENIED} sets located to false at the second element and stops the loop.
            boolean located = true;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        located = false;
                        break;
                    }
                }
            } else {
                located = false;
            }
            // The final false tells the WebView not to remember the decision, so the page's next
            // request prompts again.
            pendingGeoCallback.invoke(pendingGeoOrigin, located, false);
            // Clearing the pending pair means a later result with code 1 and no pending prompt
            // falls through to the superclass.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            // Otherwise send the result to the parent
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            // The expanded action view marks a page as loading; onPageFinished collapses it again.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back first walks the WebView's history. The default key handling runs only when there is
        // no history or the WebView is gone after a renderer crash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after onPageStarted has already fired, so the loading indicator is
        // switched on here if a load is in progress.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                // Reload the current page (via the most recent URL)
                if (webView != null) {
                    // Reloads currentUrl rather than calling reload: after an error the WebView
                    // shows about:blank, and reload would only reload the blank page.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set in onPageStarted for every URL except about:blank. The refresh item and handleLoadError
     * use it to tell which page to retry.
     */
    private String currentUrl;
    /**
     * When true, handleUrlOverride stops handling sms links itself and sends ordinary links to
     * outside apps instead of the WebView.
     */
    private boolean handleLinksExternally = false;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it to
     * restore the loading indicator.
     */
    private boolean pageLoading = false;

    final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String sqlDatabaseName, String databaseIdentifier, long currentQuotaSqlDatabase, long estimatedSqlDatabaseSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Set storage limit to twice the given storage size
            quotaUpdater.updateQuota(estimatedSqlDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation turned off, every prompt is denied at once without asking the user.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html136837.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html136837.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // When both permissions are already held, the origin is allowed straight away
                    // and no request is made.
                    callback.invoke(origin, true, false);
                } else {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // The rationale check is true when the user has turned the request down
                    // before. An explanation dialog is shown first: OK starts the request, while
                    // Cancel or dismissing the dialog denies the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html136837.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html136837.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String permissionRequestMessage = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: // Yes
                                        ActivityCompat.requestPermissions(Html136837.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE: // No
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html136837.this)
                                .setMessage(permissionRequestMessage)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener);
                        builder.create().show();
                    } else {
                        // With no rationale needed, the system dialog opens directly and its
                        // answer arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Html136837.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls WebView.onPause by name through reflection, pausing the WebView while the activity
        // is not in the foreground.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops here and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes by reflection, cookie syncing restarts and the
        // dialog gate opens.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad request from onCreate when the delayed ad load is signalled.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            // The empty argument list picks the public no-argument overload. Lookup and invocation
            // errors are caught and ignored, so a missing method leaves the WebView untouched.
            Class[] argTypes = new Class[]{};
            try {
                Method method = WebView.class.getMethod(name, argTypes);
                method.invoke(webView, new Object[]{});
            } catch (NoSuchMethodException nsme) {
            } catch (InvocationTargetException ite) {
            } catch (IllegalAccessException iae) {
            }
        }
    }

    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL passed through handleUrlOverride or an intent launch. When the page asks for
         * about:blank, it is used to repeat that link or reload it.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // What to do if the webView has crashed
            if (webView != null) {
                // Returning true tells the system the app has dealt with the renderer crash, so
                // the process is not killed. The dead WebView is destroyed and the field nulled,
                // so later null checks skip it.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keep track of the most recently loaded URL
            if (!url.equals("about:blank")) {
                // about:blank is not recorded, so the blank page shown after an error does not
                // replace the URL that refresh and retry reload.
                currentUrl = url;
            }

            // Marks loading before the menu update so updateRefreshItem and a later
            // onCreateOptionsMenu both see the current state.
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Save any cookie changes
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Once the blank error page has loaded, the back/forward list is cleared, so Back
                // no longer steps through it.
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String error, String failingUrl) {
            // Pre-API-23 error callback; both error overloads go to handleLoadError.
            handleLoadError(webView, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // This callback fires for sub-resources too, but handleLoadError ignores any URL other
            // than currentUrl, so a broken image does not open the dialog.
            handleLoadError(webView, request.getUrl().toString());
        }

        private void handleLoadError(final WebView webView, final String failingUrl) {
            // Check to ensure that the page that failed is the page we're trying to show
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Loading a blank page seems to stop the user from getting stuck on a spinner
                webView.loadUrl("about:blank");

                // Make sure the user can always go back and reload the page
                if (resumed) {
                    // isFinishing stops a dialog from being shown on an activity that is already
                    // closing.
                    if (!isFinishing()) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html136837.this);
                        builder.setTitle("No Internet connection");
                        builder.setMessage("Please check your connection and try again.");
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Re-load the URL
                                if (currentUrl != null) {
                                    // currentUrl still holds the failed page, because the
                                    // about:blank load that followed was not recorded.
                                    webView.loadUrl(currentUrl);
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is recorded as lastUrl and consumed, so the WebView loads
            // nothing.
            if (url != null && !url.equals("")) {
                return handleUrlOverride(webView, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest req) {
            final Uri uri = req.getUrl();
            // Both shouldOverrideUrlLoading overloads go through handleUrlOverride, so scheme
            // handling is the same on every API level.
            return handleUrlOverride(webView, uri);
        }

        private boolean startIntentActivity(String action, Uri uri, int errorMessage) {
            // Records the URI before launching, so a later about:blank request can repeat it. Any
            // launch exception shows errorMessage, unless it is 0, and returns false; callers in
            // handleUrlOverride ignore the result and return true.
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception exc) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        private boolean startIntentFromUri(Uri uri, String uriScheme) {
            // Like startIntentActivity, but IntentUtils builds the intent from the scheme, and a
            // failure always shows the same fixed toast.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, uriScheme);
                startActivity(intent);
                return true;
            } catch (Exception exc) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns false to let the WebView load the URI, true when the link was handled here. The
         * checks run in order: app URIs, tel, sms/smsto (unless links go external), mailto, geo,
         * market, vnd.youtube, external mode, the asset loader, about:blank, then everything else.
         */
        private boolean handleUrlOverride(WebView webView, Uri uri) {
            final String uriScheme = uri.getScheme();
            final String url = uri.toString();

            if (UriChecks.isAppUri(uri)) {
                // App URIs are always consumed, even when opening fails; the failure is reported
                // with a toast showing the display form of the URI.
                if (!IntentUtils.tryOpenUri(Html136837.this, uri)) {
                    final String formattedURL = UriChecks.getDisplayUrl(uri);
                    final String message = getString(R.string.failed_to_open_url, formattedURL);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // Let any phone number links open in the dialer
            else if ("tel".equals(uriScheme)) {
                String number = UriChecks.getPhoneNumber(uri);
                // The phone number is taken out and rebuilt into a dial URI; ACTION_DIAL opens the
                // dialer without placing the call.
                final Uri dialUri = UriIntentFactory.buildUri(number, 5432);
                startIntentActivity(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            }

            // Let any sms messaging links open in the default messaging app
            else if (!handleLinksExternally && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
                // Unless we've been told to let the system or generic apps handle them
                startIntentFromUri(UriIntentFactory.buildUri(uri, 5432), uriScheme);
                return true;
            }

            // Let any email address links open in the default mail client
            else if ("mailto".equals(uriScheme)) {
                // mailto and geo build their URI with the same factory argument and differ only in
                // the error message shown.
                startIntentActivity(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            // Let any map location links open in the default map/location app
            else if ("geo".equals(uriScheme)) {
                startIntentActivity(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            // Let any market: links open in the Google Play Store
            else if ("market".equals(uriScheme)) {
                // Each of these schemes is consumed even when no app can handle it, so the WebView
                // never tries to load it.
                startIntentActivity(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            // Let any youtube: links open in the YouTube app
            else if ("vnd.youtube".equals(uriScheme)) {
                startIntentActivity(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Open links in external apps
            else if (handleLinksExternally) {
                // Trap any errors encountered when opening links externally
                Uri fallbackUri = null;
                // Both the shouldLoadInWebView check and toExternalUri run inside this outer try.
                // Any exception they throw skips to the failure messages below.
                try {
                    String externalUrl = url;

                    // Some links are still loaded in the webview
                    if (UriChecks.shouldLoadInWebView(uri)) {
                        // Links that UriChecks keeps in the WebView are recorded and returned as
                        // false, even in external mode.
                        lastUrl = url;
                        return false;
                    } else {
                        // Assigned before the open attempt, so if opening fails the failure
                        // message can show the external form of the URL.
                        fallbackUri = UriIntentFactory.toExternalUri(uri);
                        externalUrl = fallbackUri.toString();
                    }

                    // Try to open the URL in an external app
                    Exception lastException = null;
                    try {
                        IntentUtils.openUrl(webView.getContext(), externalUrl);
                    } catch (ActivityNotFoundException exc) {
                        // A missing handler shows a toast but leaves lastException null, so the
                        // method still returns true below.
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    } catch (Exception exc) {
                        lastException = exc;
                    }

                    // Only a clean open, or an ActivityNotFoundException, records the external URL
                    // and ends here.
                    if (lastException == null) {
                        lastUrl = externalUrl;
                        return true;
                    }

                } catch (Exception exc) {
                }

                // Just show a message about the failed URL open attempt
                if (UriChecks.shouldLoadInWebView(uri)) {
                    // The failure message uses the first that applies: the formatted original for
                    // links that belong in the WebView, the external form when it was built,
                    // otherwise the original URI.
                    String message = UriChecks.getDisplayUrl(uri);
                    message = UriChecks.formatForDisplay(message);

                    message = getString(R.string.failed_to_open_url, message);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                } else if (fallbackUri != null) {
                    String message = UriChecks.getDisplayUrl(fallbackUri);

                    message = getString(R.string.failed_to_open_url, message);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    lastUrl = fallbackUri.toString();
                } else {
                    String message = UriChecks.getDisplayUrl(uri);

                    message = getString(R.string.failed_to_open_url, message);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                // A failed external open is consumed, so the WebView does not load the link
                // itself.
                return true;
            }

            // If any Web View tries to load from the Android asset link loader, leave it there
            else if ("file:///android_asset/webkit/".equals(url)) {
                // The WebView's own asset loader URL is left for the WebView to load.
                return false;
            }

            // Special handling for about:blank link loads
            else if ("about:blank".equalsIgnoreCase(url)) {
                // Get the last URL
                Uri lastLoadedUri = Uri.parse(lastUrl);

                // If the last URL was a special app link
                if (lastLoadedUri != null) {
                    // A page asking for about:blank right after a special link gets that link
                    // handled again; for example, lastUrl "tel:123" reopens the dialer. Any other
                    // lastUrl is reloaded in the WebView.
                    String lastScheme = lastLoadedUri.getScheme();
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        handleUrlOverride(webView, lastLoadedUri);
                        return true;
                    } else {
                        webView.loadUrl(lastUrl);
                        return true;
                    }
                }

                // Otherwise load the last URL
                webView.loadUrl(lastUrl);
                return true;
            }

            // Keep track of the current URL in case we want to reload it
            lastUrl = url;

            // Let any other (normal) links open in the webView
            return false;
        }
    }
}
