/*
 * Shows a WebView screen that starts from one of three sources: a bundled asset page named by an
 * intent extra, a restored saved state, or a default URL from resources. It then sends each link
 * either into the WebView or out to another app, based on the link's scheme. PageWebViewClient
 * writes currentUrl and loading as pages start and finish, and the refresh menu item and the retry
 * dialog read them. PageChromeClient answers web geolocation prompts by storing the callback and
 * origin in fields, which onRequestPermissionsResult later answers and clears. Lifecycle methods
 * pause and resume the WebView by reflection, stop or start cookie syncing, and keep the resumed
 * flag that gates the error dialog.
 */
package com.taltatec.oneuslyrics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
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

public class Html136838 extends AndromoActivity {
    /**
     * Both permissions are requested together under request code 1, and onRequestPermissionsResult
     * treats the request as granted only when every returned entry is granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static AndromoActivity.ParentReachabilityChecker reachability = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Last URL other than about:blank whose load started. It stays null until the first
     * onPageStarted. Refresh reloads it, and showRetryDialog compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu exists, and each use checks for
     * null.
     */
    MenuItem refreshItem;
    /**
     * -1 marks the theme as not yet chosen; onCreate fills it from AdSettings only in that case.
     */
    int themeId;
    private int savedIndex;
    WebView webView;
    /**
     * While true, sms and smsto links skip their own branch in handleUrl, and every link not
     * matched earlier goes to the external-handling branch instead of loading in place.
     */
    private boolean handleSchemesExternally;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so that a menu
     * built mid-load still shows the refresh item expanded.
     */
    private boolean loading;
    /**
     * Read in onCreate to switch on WebView geolocation, and by PageChromeClient, which refuses
     * every prompt while this is false.
     */
    private boolean geolocationEnabled;
    private boolean zoomEnabled;
    /**
     * True between onResume and onPause; showRetryDialog builds its dialog only while this is true
     * and the activity is not finishing.
     */
    private boolean resumed;
    /**
     * Pending geolocation answer, saved with locationOrigin while the system permission dialog is
     * open, and cleared once onRequestPermissionsResult invokes it.
     */
    private GeolocationPermissions.Callback locationCallback;
    private String locationOrigin;

    public Html136838() {
        themeId = -1;
        savedIndex = -1;
        handleSchemesExternally = false;
        loading = false;
        geolocationEnabled = false;
        zoomEnabled = true;
        resumed = false;
        locationCallback = null;
        locationOrigin = null;
    }

    @Override
    protected boolean isParentReachable() {
        return reachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html136838_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only looked up when nothing set it earlier, -1 being the unset marker.
        if (themeId == -1) themeId = AdSettings.getThemeId(this);
        setToolbarTitle(R.string.Html136838_activity_title);
        // onPause, onResume and onPageFinished call CookieSyncManager.getInstance(), and those
        // calls rely on the instance created here.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        // JavaScript, script-opened windows, DOM storage and a database folder under the app's
        // private data directory let pages run scripts and keep local data between visits.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookie settings only exist from Lollipop on, hence
        // the version check.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // One flag switches pinch zoom, overview fitting and wide viewport together, while the
        // on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is handed to another app as ACTION_VIEW with the server's MIME type; if no
        // app takes that type, IntentUtils.openUrl is tried with the bare URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                i.setDataAndType(uri, mimetype);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, and the check below treats null
            // the same as an empty string.
            page = intent.getStringExtra("com.taltatec.oneuslyrics.NAVIGATION_PAGE");
        }

        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/Html136838" + page;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // restoreState brings back the back/forward history that onSaveInstanceState stored.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html136838_webview_content));
        }

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView can be null here after the renderer-gone handler has dropped it.
        if (webView != null) webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, and results arriving with no pending geolocation prompt, pass to
        // the superclass untouched.
        if (requestCode != 1 || locationCallback == null || locationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result array counts as denied. Otherwise every entry must be granted, so fine
        // granted with coarse denied gives false.
        boolean granted = false;
        if (grantResults.length > 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // The third argument, false, tells the WebView not to retain the decision, so the page is
        // asked about again on a later request.
        locationCallback.invoke(locationOrigin, granted, false);
        // Clearing both fields makes a later code-1 result with no new prompt fall through to the
        // superclass.
        locationCallback = null;
        locationOrigin = null;
    }

    /**
     * The refresh item is expanded while a page loads, and onPageFinished collapses it again.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when there is nothing to go back to
        // does the activity handle the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page is already loading, the item is expanded now, because onPageStarted found
        // refreshItem still null.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) updateRefreshItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // currentUrl is used instead of reload() because after a load error the view shows
                // about:blank, and reload() would only reload that blank page.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any failure of the reflective call is swallowed, so pausing continues; cookie syncing
        // stops until onResume starts it again.
        invokeWebViewMethod("onPause");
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
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
    }

    // Calls a no-argument WebView method by reflection, ignoring any failure
    private void invokeWebViewMethod(String methodName) {
        // The null check covers calls made after the renderer-gone handler released the view.
        if (webView != null) {
            try {
                // getMethod only finds a public method taking no arguments, and the method is
                // invoked on the current webView.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
    }

    /**
     * Chrome client that sizes web database quotas and runs the geolocation permission flow,
     * leaving unanswered prompts in the activity's locationCallback and locationOrigin fields.
     */
    final class PageChromeClient extends WebChromeClient {
        @SuppressWarnings("deprecation")
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the page's estimate, so an estimated 5 MB is answered with a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation off, every origin is refused without asking the user.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // When both location permissions are already held, the origin is allowed at once,
            // without retaining the decision.
            if (ContextCompat.checkSelfPermission(Html136838.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Html136838.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // Saved before any dialog opens, so the button handler, cancel handler and permission
            // result can all answer the same prompt later.
            locationCallback = callback;
            locationOrigin = origin;
            // If the system advises showing a rationale for either permission, a message comes
            // first: OK requests both permissions, while Cancel or dismissing the dialog refuses
            // the origin.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Html136838.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Html136838.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html136838.this, locationPermissions, 1);
                                return;

                            case Dialog.BUTTON_NEGATIVE:
                                locationCallback.invoke(locationOrigin, false, false);
                                return;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        locationCallback.invoke(locationOrigin, false, false);
                    }
                };
                new AlertDialog.Builder(Html136838.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogListener)
                        .setNegativeButton(android.R.string.cancel, dialogListener)
                        .setOnCancelListener(cancelListener)
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(Html136838.this, locationPermissions, 1);
            }
        }
    }

    /**
     * WebView client that tracks page loads for the refresh item, swaps failed main-page loads for
     * a blank page plus a retry dialog, and decides per scheme whether a link loads in place or
     * opens elsewhere.
     */
    final class PageWebViewClient extends WebViewClient {
        /**
         * The most recent URL this client routed or let through; when a page navigates to
         * about:blank, handleUrl replays it.
         */
        String lastUrl = "";

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The renderer is gone; release the WebView
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            // Returning true tells the WebView the crash was handled, so the app process is not
            // ended along with the renderer.
            return true;
        }

        private void showRetryDialog(final WebView view, String failingUrl) {
            // Only failures of the page currently being shown trigger this; errors for other URLs,
            // such as sub-resources, are ignored.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // about:blank replaces the error page. onPageStarted skips about:blank, so
                // currentUrl still holds the failed address for Retry, and onPageFinished clears
                // history so Back does not return to the blank page.
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(Html136838.this);
                    dlgBuilder.setTitle("No Internet connection");
                    dlgBuilder.setMessage("Please check your connection and try again.");
                    dlgBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dlgBuilder.create().show();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, so refresh and Retry keep pointing at the real page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            // The loading flag and the expanded refresh item also let a menu built later reflect
            // an ongoing load.
            loading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies to persistent storage after each finished page.
            CookieSyncManager.getInstance().sync();

            // Clear history once about:blank has loaded
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            String failingUrl = request.getUrl().toString();
            showRetryDialog(view, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: returning true stops the WebView from loading it.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload goes straight to handleUrl, so it has no separate
            // empty-URL check.
            return handleUrl(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Records the URI in lastUrl before trying. Returns false and shows the given message when
         * the activity cannot be started; a resource id of 0 means no message.
         */
        private boolean startActivityForAction(String action, Uri uri, int errorMessageResId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageResId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startActivityForAction, but the intent comes from IntentUtils.createIntent, and the
         * failure message is fixed.
         */
        private boolean openUriWithIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself. Branch order matters. App
         * URIs come first, then tel, then sms/smsto (only when not handling schemes externally),
         * then mailto, geo, market and vnd.youtube. Next is the external-handling branch, then the
         * asset folder and about:blank cases, and any other URL loads in place.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriChecks.isAppUri(uri)) {
                boolean success = IntentUtils.tryOpenUri(Html136838.this, uri);
                if (!success) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                // lastUrl is set whether or not opening succeeded, so a later about:blank replays
                // this URI.
                lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // The dialer is opened with only the extracted phone number; ACTION_DIAL fills in
                // the number without placing the call.
                Uri phoneUri = UriIntentFactory.buildUri(UriChecks.getPhoneNumber(uri), 5432);
                startActivityForAction(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
            } else if (!handleSchemesExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri cleanUri = UriIntentFactory.buildUri(uri, 5432);
                openUriWithIntent(cleanUri, scheme);
            } else if ("mailto".equals(scheme)) {
                Uri cleanUri = UriIntentFactory.buildUri(uri, 5418);
                startActivityForAction(Intent.ACTION_VIEW, cleanUri, R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                Uri cleanUri = UriIntentFactory.buildUri(uri, 5418);
                startActivityForAction(Intent.ACTION_VIEW, cleanUri, R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                Uri cleanUri = UriIntentFactory.buildUri(uri, 5432);
                startActivityForAction(Intent.ACTION_VIEW, cleanUri, R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                Uri cleanUri = UriIntentFactory.buildUri(uri, 5383);
                startActivityForAction(Intent.ACTION_VIEW, cleanUri, R.string.no_app_found_to_open_url);
            } else if (handleSchemesExternally) {
                // Hand the link to an outside app; on failure show which address could not be opened
                Uri fallbackUri = null;
                String fallbackUrl = null;
                try {
                    // Even with external handling on, a URI that UriChecks says belongs in the
                    // WebView loads in place.
                    if (UriChecks.shouldLoadInWebView(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    fallbackUri = UriIntentFactory.toExternalUri(uri);
                    fallbackUrl = fallbackUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), fallbackUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    // Set even when no app was found, so an about:blank navigation replays the
                    // converted address.
                    lastUrl = fallbackUrl;
                } catch (Exception e) {
                    // The failure message names the address being opened: the original for WebView
                    // URIs, else the converted fallback if conversion succeeded, else the
                    // original.
                    if (UriChecks.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    } else if (fallbackUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = fallbackUrl;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Navigating to about:blank replays lastUrl. A listed special scheme goes back
                // through handleUrl to reopen its app; anything else is loaded in the WebView, so
                // a mailto last URL reopens the mail app instead of showing a blank page.
                Uri lastUri = Uri.parse(lastUrl);
                boolean isSpecial = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme) || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme)) {
                        isSpecial = true;
                    }
                }
                if (isSpecial) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Any URL not matched above loads in the WebView and becomes the replay target.
                lastUrl = url;
                return false;
            }

            // Every branch that handed the URI to another app ends here, so the WebView never
            // loads it, even when that app could not be started.
            return true;
        }
    }
}
