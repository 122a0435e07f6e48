/*
 * Runs a caller's action around an interstitial ad. Subclasses supply loading, display and the
 * timing policy returned by getShowTiming. show stores the action, and the timing decides when it
 * runs: before the ad, right after showAd, or later in onAdClosed or onAdFailed. If the ad is not
 * shown, it runs at once. runPendingAction clears the action after running it, so whichever
 * trigger comes first runs it at most once, and every path that runs it also calls
 * AdLoader.reload.
 */
package com.taltatec.oneuslyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
	boolean ready = true;
	
	/**
	 * Set by show and cleared by runPendingAction, so later triggers find nothing to run.
	 */
	private Runnable pendingAction;
	static Context appContext;
	static AudioItem lastAudioItem;
	static boolean awaitingAudio;
	
	/// Receives audio playback state broadcasts.
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null)
				return;
			
			String action;
			
			action = intent.getAction();
			if (!"".equals(action))
				return;
			
			String stateName;
			AudioPlayerStates.PlaybackState playbackState;
	
			stateName = intent.getStringExtra("");
	
			// Enum.valueOf throws for a missing or unrecognised state name.
			playbackState = AudioPlayerStates.PlaybackState.valueOf(stateName);
			switch(playbackState)
			{
				case Preparing:
					break;
	
				case Playing:
					break;
	
				case Paused:
					// Only the first Paused broadcast while awaitingAudio is set stores its item,
					// because the flag is then cleared.
					if (awaitingAudio)
					{
						lastAudioItem = intent.getParcelableExtra("");
						awaitingAudio = false;
					}
					break;
	
				case Stopped:
					break;
			}
		}
	}
	
	static android.support.v4.content.LocalBroadcastManager broadcastManager;
	static AudioServiceReceiver audioReceiver;

	protected void onAdLoadedPartial()
	{
	}

	protected final void onAdClosed()
	{
		// RUN_ON_CLOSED waits only for closing, while RUN_ON_CLOSED_OR_FAILED also runs the action
		// on failure, in onAdFailed.
		if (getShowTiming() == ShowTiming.RUN_ON_CLOSED || getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED)
			runPendingAction();
		
		AdLoader.reload();
	}

	protected final void onAdFailed()
	{
		if (getShowTiming() == ShowTiming.RUN_ON_CLOSED_OR_FAILED)
			runPendingAction();
		
		AdLoader.reload();
	}

	public final boolean show(Activity activity, Runnable run)
	{
		boolean shown;

		pendingAction = run;

		if (getShowTiming() == ShowTiming.RUN_BEFORE_SHOWING)
		{
			runPendingAction();
			AdLoader.reload();
		}
		
		shown = showAd(activity);

		// If the interstitial was not shown, or the action runs after showing, run it now and reload.
		if (!shown || getShowTiming() == ShowTiming.RUN_AFTER_SHOWING)
		{
			runPendingAction();
			AdLoader.reload();
		}

		return shown;
	}

	private void runPendingAction()
	{
		if (pendingAction != null)
		{
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected abstract boolean shouldShow(Activity activity);

	protected abstract boolean isLoaded();

	protected abstract boolean isAdAvailable();

	protected abstract ShowTiming getShowTiming();
	
	protected abstract boolean showAd(Activity activity);

	protected abstract void loadAd();

	protected void onLoadStart(Activity activity)
	{
	}

	public String getUnitId()
	{
		return "developer_forgot_about_this_one";
	}

	protected void onShowStart(Activity activity)
	{
	}
}
