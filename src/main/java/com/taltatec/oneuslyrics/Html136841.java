/*
 * Hosts one WebView screen that shows bundled HTML or a configured page. A WebChromeClient handles
 * storage quota and geolocation prompts, and a WebViewClient tracks the current URL, drives the
 * refresh action view and sends special URL schemes to external intents. onCreate configures the
 * WebView and picks the first page from an intent extra, saved state or a string resource. The
 * clients then read and write shared activity fields such as currentUrl, loading, resumed and the
 * pending location callback. Lifecycle callbacks forward pause and resume to the WebView by
 * reflection and start or stop cookie syncing.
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

public class Html136841 extends AndromoActivity {

	/**
	 * Answers storage quota requests and page geolocation prompts; a prompt that needs runtime
	 * permission is parked in pendingLocationCallback until the dialog or
	 * onRequestPermissionsResult answers it.
	 */
	final class ChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates it needs, e.g. an estimate of 5 MB raises
			// the quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize*2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// When geolocation is off, every origin is refused without asking; when on, both fine
			// and coarse permissions must already be held for an immediate yes.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Html136841.this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(Html136841.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					// Stored before either branch so the dialog listeners and
					// onRequestPermissionsResult can answer this page request later; a newer
					// prompt overwrites an older unanswered one.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					// An explanation dialog is shown first only when the system says a rationale
					// is due for either permission; otherwise the system request is made directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html136841.this, Manifest.permission.ACCESS_FINE_LOCATION)
							||
							ActivityCompat.shouldShowRequestPermissionRationale(Html136841.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String message = getString(R.string.location_permission_request);
						final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case Dialog.BUTTON_POSITIVE:
										// Request code 1 is the one onRequestPermissionsResult
										// matches to deliver the result to the pending callback.
										ActivityCompat.requestPermissions(Html136841.this, locationPermissions, 1);
										break;
									case Dialog.BUTTON_NEGATIVE:
										// Declining the explanation denies the page without asking
										// the system; the final false means the choice is not
										// retained for later prompts.
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialogInterface) {
								// Dismissing the dialog by back or outside tap counts as a
								// refusal, so the page is not left waiting.
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						AlertDialog.Builder dialog = new AlertDialog.Builder(Html136841.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener);
						dialog.create().show();
					} else {
						ActivityCompat.requestPermissions(Html136841.this, locationPermissions, 1);
					}
					// Returning here leaves the callback unanswered until the dialog or the
					// permission result answers it.
					return;
				}
				// Permissions already held: allow this origin for this request only, without
				// retaining the decision.
				callback.invoke(origin, true, false);
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Records the last handled URL in lastUrl, mirrors loading state to the refresh item, shows a
	 * retry dialog on load errors and decides in handleUrlOverride which URLs leave the WebView.
	 */
	final class NavigationWebViewClient extends WebViewClient {
		/**
		 * Starts empty; the about:blank branch of handleUrlOverride parses it to replay the
		 * previous navigation.
		 */
		String lastUrl = "";

		@Override
		@TargetApi(Build.VERSION_CODES.O)
		public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys the crashed WebView and drops the reference; returning true tells the
			// system the crash was handled. The key, menu, save-state and lifecycle handlers check
			// webView for null before using it.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		private void showRetryDialog(final WebView view, final String failingUrl) {
			// Only a failure of the page in currentUrl gets a dialog; failed subresources are
			// ignored. The view is blanked first so the failed content is not left on screen.
			if (currentUrl!=null && currentUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");

				// No dialog is opened while the activity is paused or finishing; the blank page
				// stays either way.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(Html136841.this);
					dialog.setTitle("No Internet connection");
					dialog.setMessage("Please check your connection and try again.");
					dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								// Retries whatever currentUrl holds at tap time, which still names
								// the failed page because onPageStarted never stores about:blank.
								view.loadUrl(currentUrl);
							}
						}
					});
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps currentUrl on the real page after the error handler
			// blanks the view, so Retry and refresh can reload it.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			// The flag lets onCreateOptionsMenu start the refresh indicator if the menu is built
			// after loading began.
			loading = true;
			startRefresh();
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshMenuItem != null) {
				MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			// Pushes cookies to persistent storage after every finished page.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// Clearing history when the blank page finishes makes canGoBack false, so Back
				// after an error leaves the screen instead of returning to the failed page.
				view.clearHistory();
			}
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			// Both error signatures reduce to the failing URL and share showRetryDialog.
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are swallowed: returning true cancels the load.
			if (url==null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			// Both override signatures end in handleUrlOverride; true means the URL was handled
			// here and the WebView will not load it.
			return handleUrlOverride(view, uri);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}

		/**
		 * Starts an activity for the given action and URI; any exception, such as no matching
		 * activity, is caught and shown as a toast unless the message id is 0. lastUrl is set
		 * before the attempt, so it records the URI even when the launch fails.
		 */
		private boolean launchIntent(String intentType, Uri uri, int noAppFoundResId) {
			lastUrl = uri.toString();
			try {
				Intent i = new Intent(intentType, uri);
				startActivity(i);
				return true;
			} catch (Exception ignore) {}
			if (noAppFoundResId != 0) {
				Toast.makeText(getApplicationContext(), noAppFoundResId, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		/**
		 * Like launchIntent, but IntentUtils builds the intent from the URI and scheme, and the
		 * failure toast is always the generic one.
		 */
		private boolean launchIntentFromUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent i = IntentUtils.createIntent(uri, scheme);
				startActivity(i);
				return true;
			} catch (Exception ignore) {}
			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			return false;
		}

		/**
		 * Checks run in order and the first match wins: app links, tel, sms/smsto, mailto, geo,
		 * market, vnd.youtube, the external-scheme path, the webkit asset page, about:blank
		 * replay, then plain loading. Returning false lets the WebView load the URL itself.
		 */
		private boolean handleUrlOverride(final WebView view, final Uri uri) {
			String scheme = uri.getScheme();
			String originalUrl = uri.toString();

			boolean isAndromoLink = UriChecks.isAppUri(uri);
			if (isAndromoLink) {
				// A failed app link only shows a toast; the load is still cancelled.
				if (!IntentUtils.tryOpenUri(Html136841.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// Each special scheme returns true whether or not its intent started, so the
				// WebView itself never loads tel:, mailto: or similar URLs.
				launchIntent(Intent.ACTION_DIAL, UriIntentFactory.buildUri(UriChecks.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			// With handleExternalSchemes on, sms URLs skip this branch and reach the
			// external-scheme block below instead.
			if (!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentFromUri(UriIntentFactory.buildUri(uri, 5432), scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// With this flag on, only URLs that UriChecks says belong in the WebView load there;
			// any other URL is rewritten by toExternalUri and handed to IntentUtils.openUrl.
			if (handleExternalSchemes) {
				Uri fallbackUri = null;
				String fallbackUrl = null;
				try {
					if (UriChecks.shouldLoadInWebView(uri)) {
						lastUrl = originalUrl;
						return false;
					}

					fallbackUri = UriIntentFactory.toExternalUri(uri);
					fallbackUrl = fallbackUri.toString();
					try {
						IntentUtils.openUrl(view.getContext(), fallbackUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = fallbackUrl;
					return true;
				} catch (Exception ig) {
					if (UriChecks.shouldLoadInWebView(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = originalUrl;
					} else if (fallbackUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();
						lastUrl = fallbackUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = originalUrl;
					}
					return true;
				}
			}

			// This exact address loads without updating lastUrl, so a later about:blank replay
			// still targets the page before it.
			if ("file:///android_asset/webkit/".equals(originalUrl)) {
				return false;
			}

			// A navigation to about:blank replays lastUrl: special schemes go back through
			// handleUrlOverride to relaunch their intent, anything else loads in the view. For
			// example, after a mailto: link set lastUrl, about:blank reopens the mail intent.
			if ("about:blank".equalsIgnoreCase(originalUrl)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean isSpecial = false;
				if (lastUri != null) {
					scheme = lastUri.getScheme();
					if ("andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) ||
							"geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
							"sms".equals(scheme) || "smsto".equals(scheme)) {
						isSpecial = true;
					}
				}
				if (isSpecial) {
					// The recursive result is ignored; the blank load is cancelled either way.
					handleUrlOverride(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Ordinary URLs are recorded and left to the WebView.
			lastUrl = originalUrl;
			return false;
		}

	}

	/**
	 * Both location permissions are requested together; onRequestPermissionsResult allows the page
	 * only if every returned entry is granted.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Shared by all instances of this screen; isParentReachable queries it with a fixed key.
	 */
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();
	/**
	 * -1 means no theme chosen yet; onCreate fills it from AdSettings.
	 */
	int themeId = -1;
	WebView webView;
	MenuItem refreshMenuItem;

	/**
	 * Main page last started, never about:blank; used to filter errors, by Retry and by the
	 * refresh action.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; showRetryDialog opens a dialog only while it is true.
	 */
	private boolean resumed;
	private int pendingCode = -1;
	// url intent stuff
	private boolean handleExternalSchemes = false;
	private boolean loading = false;
	/**
	 * Read both when configuring WebView settings and on each page location prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Applied to built-in zoom, zoom support, overview mode and wide viewport; the on-screen zoom
	 * buttons stay hidden regardless.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Set while a location prompt waits for runtime permission; onRequestPermissionsResult answers
	 * it and clears it together with the origin.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html136841_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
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
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only loaded while still unset.
		if (themeId == -1) {
			themeId = AdSettings.getThemeId(Html136841.this);
		}

		setToolbarTitle(R.string.Html136841_activity_title);

		// The sync manager must exist before onPageFinished, onPause and onResume call getInstance
		// on it.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new NavigationWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept in the app's data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets a secure page load some insecure content; third-party
			// cookies are also accepted for this view.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Allow Zooming
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads go to any app that can view the URL with the reported MIME type; if none
		// exists, IntentUtils opens the URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.taltatec.oneuslyrics.NAVIGATION_PAGE");
		}

		if (page != null && !page.equals("")) {
			String html = "file:///android_asset/Html136841"+page;
			webView.loadUrl(html);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html136841_webview_content));
		}

		// See if we need to display an ad
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (webView != null) {
			// Saves the WebView's back-forward list into the bundle that onCreate passes to
			// restoreState.
			webView.saveState(savedInstanceState);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a waiting location prompt is handled here; other results go to
		// the superclass.
		if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
			boolean granted = true;
			// An empty result array, as after an interrupted request, counts as denied; otherwise
			// a single denial denies the page.
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			} else {
				granted = false;
			}
			pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Expands the refresh item's action view as a loading indicator, which onPageFinished
	 * collapses; does nothing before the menu exists.
	 */
	protected final void startRefresh() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			// Back walks the WebView history first and only closes the screen once there is none.
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior
		return super.onKeyDown(keyCode, event);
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
		// Initialize, inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// Init Refresh menu item
		refreshMenuItem = menu.findItem(R.id.refresh);

		// Catches up when a page began loading before the menu was created.
		if (loading) {
			startRefresh();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Reloads the last real page rather than the view's current one, so after an
					// error blanked the view, refresh brings back the failed page.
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
		// Calls WebView.onPause by name through reflection; a missing method or failed call is
		// ignored.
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
		// Retries the ad in the same container and placement that onCreate used.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it on the current view;
	 * lookup, access and invocation failures are all swallowed, and nothing runs once the view was
	 * destroyed.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException ignore) {
			} catch (IllegalAccessException ignore) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}

	@Override
	protected void setContentView() {
		// The layout must contain webView1 and contentAdLayout, which onCreate looks up.
		setContentView(R.layout.webview_main);
	}
}
