/*
 * Opens a store page for the sublink string resource, choosing the store at runtime. On the Amazon
 * store it opens the app-scheme page for the extracted id, with a web fallback, and shows a toast
 * if no id is found. With the Play Store installed it opens the resolved link and does nothing if
 * that link is null or empty.
 */
package com.taltatec.oneuslyrics;

import android.content.Context;
import android.widget.Toast;

public class Market308486
{
	public void runIntent(Context context)
	{
		Context appContext = context.getApplicationContext();
		String sublink = appContext.getResources().getString(R.string.Market308486_sublink);
		String id;
		String preferredUrl = null;

		if (IntentUtils.isAmazonStore())
		{
			id = IntentUtils.extractAmazonId(sublink);
			if (id.length() > 0)
			{
				IntentUtils.openUrlWithFallback(context, "amzn://apps/" + id, "http://www.amazon.com/gp/mas/dl/" + id);
			}
			else
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (IntentUtils.isPlayStoreInstalled())
		{
			preferredUrl = IntentUtils.resolvePlayStoreLink(context, sublink);

			if (preferredUrl != null && !preferredUrl.equals(""))
			{
				IntentUtils.openUrlWithFallback(context, preferredUrl, preferredUrl);
			}
		}
		else
		{
			// Without the Play Store, the market link is tried first, then a web URL chosen by
			// prefix: "details?" and "developer?" go under the apps path over http, "dev?" goes
			// under the apps path over https, and anything else goes under the store root.
			if (sublink.startsWith("details?") || sublink.startsWith("developer?"))
				id = "http://play.google.com/store/apps/" + sublink;
			else if (sublink.startsWith("dev?"))
				id = "https://play.google.com/store/apps/" + sublink;
			else
				id = "http://play.google.com/store/" + sublink;

			IntentUtils.openUrlWithFallback(context, "market://" + sublink, id);
		}
	}
}
