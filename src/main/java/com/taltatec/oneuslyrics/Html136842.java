/*
 * Shows bundled HTML content in a WebView under a toolbar, with a banner ad below it. onCreate
 * configures the WebView and installs PageChromeClient, which answers geolocation and
 * storage-quota prompts, and PageWebViewClient, which routes navigation. It then loads one of
 * three things: an asset page named by the launching intent, the saved WebView state, or the
 * default content string. Link clicks pass through handleUrlScheme, which sends dial, SMS, mail,
 * map, market and video links to other apps by intent and lets WebView load ordinary links,
 * recording each in lastUrl. The page callbacks keep currentUrl and pageLoading up to date, and
 * these fields drive the refresh item and the retry dialog. A geolocation prompt that needs
 * runtime permission parks its callback in the pending fields until onRequestPermissionsResult
 * answers it.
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

public class Html136842 extends AndromoActivity
{
	/**
	 * Assigned in onCreateOptionsMenu and null until the menu exists, so every use checks it
	 * first.
	 */
	MenuItem refreshItem;

	/**
	 * -1 marks the value as unset; onCreate then fills it from AdSettings.getThemeId.
	 */
	int appTheme = -1;
	private int savedColor = -1;
	/**
	 * This private flag is never assigned, so it stays false. With true, the SMS branch would be
	 * skipped and every URL not caught by an earlier scheme check would go to the
	 * external-handling branch of handleUrlScheme.
	 */
	private boolean externalSchemeHandling = false;
	/**
	 * The last URL whose load started, with about:blank excluded. Refresh and the retry dialog
	 * reload it.
	 */
	private String currentUrl;
	/**
	 * True from onPageStarted to onPageFinished. It lets onCreateOptionsMenu put the refresh item
	 * into its loading state when the menu is built during a load.
	 */
	private boolean pageLoading = false;
	/**
	 * This private flag is never assigned, so geolocation is not enabled on the WebView and every
	 * geolocation prompt is denied.
	 */
	private boolean locationEnabled = false;
	/**
	 * Controls the built-in zoom, zoom support, overview mode and wide viewport settings together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * True between onResume and onPause. The load-error dialog is only shown while it is true.
	 */
	private boolean resumed;
	/**
	 * Holds the WebView's geolocation callback, and with it the origin below, while a runtime
	 * permission request is outstanding. onRequestPermissionsResult answers the callback once and
	 * then clears both fields.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;

	/**
	 * onRequestPermissionsResult matches this code to tell this request apart from others, which
	 * it passes to super.
	 */
	private static final int LOCATION_REQUEST_CODE = 1;
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "HTML Archive";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Html136842_activity_title);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	WebView webView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only fills appTheme if it is still the -1 sentinel.
		if (appTheme == -1)
			appTheme = AdSettings.getThemeId(this);

		setToolbarTitle(R.string.Html136842_activity_title);

		Intent intent;
		String url = "";

		// Creates the CookieSyncManager before anything else runs. getInstance, called in onPause,
		// onResume and onPageFinished, throws IllegalStateException if createInstance was never
		// called.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());

		if (locationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new PageWebViewClient());		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
				
		// Mixed-content mode and third-party cookies need API 21 or later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }
        
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// The pinch-zoom gestures follow zoomEnabled, while the on-screen zoom buttons are always
		// hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to an app through ACTION_VIEW with the server's MIME type. If no
		// app can take that type, the URL opens in a browser instead.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);

				i.setDataAndType(uri, mimetype);
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException e)
				{
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
		});
		
		// The extra is appended directly after the asset folder prefix without a separator, so the
		// caller must supply the leading slash. For example, "/a.html" ends up as the file a.html
		// inside that folder.
		intent = getIntent();
		if (intent != null)
			url = intent.getStringExtra("com.taltatec.oneuslyrics.NAVIGATION_PAGE");

		// With no extra, a recreated activity restores the WebView's back/forward state. A fresh
		// start loads the default content string.
		if (url == null || url.equals(""))
		{
			if (savedInstanceState != null)
			{
				
					webView.restoreState(savedInstanceState);
				
			}
			else
			{

			webView.loadUrl(getString(R.string.Html136842_webview_content));
				

			}	
		}
		else
		{
			url = "file:///android_asset/Html136842" + url;
			webView.loadUrl(url);
		}
		
				
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Saves the WebView history for onCreate's restoreState. No history is saved once
		// onRenderProcessGone has nulled the WebView.
		if (webView != null)
			webView.saveState(bundle);
	}
		
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		boolean granted;
		
		// A result that is not for this request, or that arrives when nothing is pending, goes to
		// super.
		if (requestCode != LOCATION_REQUEST_CODE || pendingLocationCallback == null || pendingLocationOrigin == null)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		
		granted = false;
		// The permission counts as granted only if there is at least one result and every result
		// is granted. For example, {GRANTED, DENIED} gives false, and an empty array from a
		// cancelled request also gives false.
		if (grantResults.length > 0)
		{
			granted = true;
			for( int result : grantResults)
			{
				if (result != PackageManager.PERMISSION_GRANTED)
				{
					granted = false;
				}
			}
		}
			
		// The final argument, retain, is false, so WebView asks again on the next prompt. The
		// pending fields are cleared afterwards so a later result falls through to super.
		pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
		pendingLocationCallback = null;
		pendingLocationOrigin = null;
	}

	protected final void refreshMenuItem()
	{
		// Skips the call until the options menu has been created.
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key steps back through WebView history before it is allowed to leave the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);

		// A load that started before the menu existed has its loading state applied now.
		if (pageLoading)
			refreshMenuItem();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.refresh:
			if (webView != null)
			{
				// Loads currentUrl rather than calling reload(). After an error the WebView shows
				// about:blank, and reload() would only reload that blank page, whereas currentUrl
				// still holds the failed page.
				if (currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause()
	{
		super.onPause();
		// Calls WebView.onPause by reflection, stops cookie syncing and clears resumed so no error
		// dialog appears in the background.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume()
	{
		super.onResume();
		// Mirrors onPause: resumes the WebView, restarts cookie syncing and sets resumed.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.NONE);
	}

	// Calls the named no-argument WebView method by reflection, ignoring failures.
	private void invokeWebViewMethod(String methodName)
	{
		// webView is null after onRenderProcessGone. A missing or throwing method is silently
		// ignored.
		if (webView != null)
		{
			try
			{
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
			{
			}
		}
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	final class PageChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Each time the quota is exceeded, grants twice the estimated size. For example, an
			// estimate of 5 MB raises the quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			if (locationEnabled)
			{
				// If either location permission is missing, the callback is parked and the prompt
				// is answered later, either by onRequestPermissionsResult or by the rationale
				// dialog.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html136842.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
					android.support.v4.content.ContextCompat.checkSelfPermission(Html136842.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html136842.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Html136842.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int button)
							{
								switch(button)
								{
									// Positive starts the system permission request and
									// negative denies the origin.
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html136842.this, locationPermissions, LOCATION_REQUEST_CODE);
										break;
								
									case DialogInterface.BUTTON_NEGATIVE:
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										
										break;
								}
							}
						};
	
						new android.support.v7.app.AlertDialog.Builder(Html136842.this)
							.setMessage(getString(R.string.location_permission_request))
							.setPositiveButton(android.R.string.ok, clickHandler)
							.setNegativeButton(android.R.string.cancel, clickHandler)
							.setOnCancelListener(new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										// Dismissing the rationale dialog by cancelling also
										// denies the origin.
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
									}
								})
							.create()
							.show();
					}
					else
					{
						ActivityCompat.requestPermissions(Html136842.this, locationPermissions, LOCATION_REQUEST_CODE);
					}
					
					return;
				}
				
				// Both permissions are already held, so the origin is allowed at once without
				// retaining the grant.
				callback.invoke(origin, true, false);
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}
	}

	final class PageWebViewClient extends WebViewClient
	{
		String lastUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			if (webView != null)
			{
				// Drops the dead WebView. Returning true tells the system the app has dealt with
				// the renderer loss, so the app process is not killed.
				webView.destroy();
				webView = null;
			}
			
			return true;
		}
		
		private void handleLoadError(final WebView view, String url)
		{
			// Acts only when the failing URL is the main page in currentUrl, so failures of other
			// URLs, such as subresources, are ignored. The page is replaced with about:blank,
			// which onPageStarted does not record and onPageFinished clears from history.
			if (currentUrl != null && currentUrl.equals(url))
			{
				view.loadUrl("about:blank");
				// The dialog is skipped when the activity is paused or finishing. Its Retry button
				// reloads currentUrl.
				if (resumed && !isFinishing())
				{
					new android.support.v7.app.AlertDialog.Builder(Html136842.this)
						.setTitle("No Internet connection")
						.setMessage("Please check your connection and try again.")
						.setPositiveButton("Retry", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (currentUrl != null)
										view.loadUrl(currentUrl);
								}
							})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							})
						.create()
						.show();
				}
			}
		}
		
		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl)
		{
			handleLoadError(view, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error)
		{
			// The API 24 overload turns the request URL into a string and uses the same handler.
			handleLoadError(view, request.getUrl().toString());
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Keeps the failed page's URL in currentUrl when the blank error page loads, so
			// refresh and retry return to the failed page.
			if (!url.equals("about:blank"))
				currentUrl = url;
			pageLoading = true;
			refreshMenuItem();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;
			
			if (refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies to storage after every page.
			CookieSyncManager.getInstance().sync();
			
			// Clearing history on the blank error page stops the back key from stepping onto it or
			// onto pages before it.
			if (url.equals("about:blank"))
				view.clearHistory();
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		private boolean launchIntent(String action, Uri uri, int toastResourceId)
		{
			// Recorded before the launch so the about:blank branch of handleUrlScheme can replay
			// it. Any exception from startActivity produces a toast, unless toastResourceId is 0,
			// and a false result.
			lastUrl = uri.toString();

			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			}
			catch (Exception ex)
			{
				if (toastResourceId != 0)
					Toast.makeText(getApplicationContext(), toastResourceId, Toast.LENGTH_SHORT).show();

				return false;
			}

			return true;
		}

		private boolean launchUriIntent(Uri uri, String schemeName)
		{
			// Like launchIntent, but IntentUtils.createIntent builds the intent and a failure
			// always produces the generic toast.
			lastUrl = uri.toString();

			try
			{
				Intent intent = IntentUtils.createIntent(uri, schemeName);
				startActivity(intent);
			}
			catch (Exception ex)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();

				return false;
			}

			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Uri uri = request.getUrl();
			return handleUrlScheme(view, uri);
        }
        
        @Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
        }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A null or empty URL is consumed, so WebView loads nothing, but it is still recorded
			// in lastUrl.
			if (url != null && !url.equals(""))
			{
				Uri uri = Uri.parse(url);
				
				return handleUrlScheme(view, uri);
			}
			else
			{
				lastUrl = url;
				
				return true;
			}
		}
		
		/**
		 * Returns true when the URL has been dealt with here and WebView must not load it, and
		 * false to let WebView load it. The branches are checked in order: native-app URIs first,
		 * then fixed schemes, then external handling. Because external handling comes before the
		 * asset and about:blank checks, it would take those URLs too when enabled.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri)
		{
			String url = uri.toString();
			String scheme = uri.getScheme();

			if (UriChecks.isAppUri(uri))
			{
				// A native-app URI is consumed whether or not it opens, with a toast on failure.
				if (!IntentUtils.tryOpenUri(Html136842.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				Uri callUri = UriIntentFactory.buildUri(UriChecks.getPhoneNumber(uri), 5432);
				// ACTION_DIAL only opens the dialer with the extracted number; it does not place
				// the call.
				launchIntent(Intent.ACTION_DIAL, callUri, R.string.dialer_not_available);

				return true;
			}
			else if (!externalSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				Uri smsUri = UriIntentFactory.buildUri(uri, 5432);
				launchUriIntent(smsUri, scheme);

				return true;
			}
			else if ("mailto".equals(scheme))
			{
				Uri mailUri = UriIntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);

				return true;
			}
			else if ("geo".equals(scheme))
			{
				Uri geoUri = UriIntentFactory.buildUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);

				return true;
			}
			else if ("market".equals(scheme))
			{
				Uri marketUri = UriIntentFactory.buildUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);

				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				Uri youtubeUri = UriIntentFactory.buildUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);

				return true;
			}
			else if (externalSchemeHandling)
			{
				// Links that load in the WebView are left to it. Any other URI is converted to its
				// fallback form and opened in a browser, and the fallback is recorded in lastUrl.
				String fallbackUrl = null;
				Uri fallbackUri = null;

				try
				{
					// Links that load in the WebView are left to it.
					if (UriChecks.shouldLoadInWebView(uri))
					{
						lastUrl = url;

						return false;
					}

					// Open the fallback URL in a browser.
					fallbackUri = UriIntentFactory.toExternalUri(uri);
					fallbackUrl = fallbackUri.toString();

					try
					{
						IntentUtils.openUrl(view.getContext(), fallbackUrl);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastUrl = fallbackUrl;

					// The fallback URL was handled, so WebView loads nothing.
					return true;
				}
				catch (Exception ex)
				{
					// The toast names the most specific URL known. For a WebView link that is the
					// shortened original. Once the fallback has been computed it is the fallback.
					// Otherwise it is the original URI.
					if (UriChecks.shouldLoadInWebView(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					else if (fallbackUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();
						lastUrl = fallbackUrl;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}

					// Don't let WebView load
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(url))
			{
				// Let WebView load this URL itself.
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url))
			{
				// Navigating to about:blank replays the previous link. A custom-scheme link, such
				// as mail, is sent through handleUrlScheme again and relaunches its app; anything
				// else is loaded into the WebView.
				Uri lastUri = Uri.parse(lastUrl);
				boolean isCustom = false;

				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();

					isCustom = ("andromo".equals(lastScheme)
						|| "tel".equals(lastScheme)
						|| "mailto".equals(lastScheme)
						|| "geo".equals(lastScheme)
						|| "market".equals(lastScheme)
						|| "vnd.youtube".equals(lastScheme)
						|| ("sms".equals(lastScheme)
						|| "smsto".equals(lastScheme)));
				}

				if (isCustom)
				{
					handleUrlScheme(view, lastUri);
				}
				else
				{
					view.loadUrl(lastUrl);
				}

				return true;
			}
			else
			{
				// Ordinary links are recorded and loaded by WebView.
				lastUrl = url;
				return false;
			}
		}
	}
}
