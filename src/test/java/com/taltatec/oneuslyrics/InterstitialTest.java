/*
 * Checks InterstitialHelperBase's ordering of the caller's action, the ad and the reload for each
 * ShowTiming, and how later close or fail callbacks behave. A logging subclass records each call,
 * and take drains the log between steps. The tests write shared static state:
 * AdLoader.interstitial, awaitingAudio and lastAudioItem. The @After method puts all three back so
 * that no test leaks into the next. A second test sends the audio broadcast and checks that its
 * item is stored only once.
 */
package com.taltatec.oneuslyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /** An interstitial whose ad is always there; it logs the ad shown, each load and the action. */
    static class ShownAd extends InterstitialHelperBase {
        /**
         * Holds the calls in the order they happened. take copies the log and clears it, so each
         * assertion sees only the latest step.
         */
        final List<String> log = new ArrayList<String>();
        final ShowTiming timing;
        final boolean adShows;

        /**
         * adShows becomes showAd's result; false acts as an ad that failed to display.
         */
        ShownAd(ShowTiming timing, boolean adShows) {
            this.timing = timing;
            this.adShows = adShows;
        }

        List<String> show() {
            // Registers this helper so that any reload routed through AdLoader.reload lands in
            // this log.
            AdLoader.interstitial = this;
            // A null activity is fine here, because every overridden check ignores it.
            show(null, new Runnable() {
                @Override
                public void run() {
                    log.add("action");
                }
            });
            return take();
        }

        List<String> take() {
            List<String> taken = new ArrayList<String>(log);
            log.clear();
            return taken;
        }

        @Override protected boolean shouldShow(Activity activity) { return true; }
        @Override protected boolean isLoaded() { return true; }
        @Override protected boolean isAdAvailable() { return true; }
        @Override protected ShowTiming getShowTiming() { return timing; }
        @Override protected void loadAd() { log.add("load"); }

        @Override
        protected boolean showAd(Activity activity) {
            log.add("ad");
            return adShows;
        }
    }

    /**
     * JUnit makes a new instance for each test, so this captures the app's interstitial before any
     * test replaces it.
     */
    private final InterstitialHelperBase appInterstitial = AdLoader.interstitial;

    @After
    public void restore() {
        AdLoader.interstitial = appInterstitial;
        InterstitialHelperBase.awaitingAudio = false;
        InterstitialHelperBase.lastAudioItem = null;
    }

    @Test
    public void eachTimingRunsTheActionOnceAndReloads() {
        ShownAd before = new ShownAd(ShowTiming.RUN_BEFORE_SHOWING, true);
        // Before-showing runs the action first, then reloads, then shows the ad; closing the ad
        // only reloads.
        assertEquals(Arrays.asList("action", "load", "ad"), before.show());
        before.onAdClosed();
        assertEquals(Arrays.asList("load"), before.take());

        ShownAd after = new ShownAd(ShowTiming.RUN_AFTER_SHOWING, true);
        assertEquals(Arrays.asList("ad", "action", "load"), after.show());
        after.onAdClosed();
        assertEquals(Arrays.asList("load"), after.take());

        ShownAd onClosed = new ShownAd(ShowTiming.RUN_ON_CLOSED, true);
        // On-closed shows the ad alone. A failure reloads without running the action, and the
        // later close runs the action and then reloads.
        assertEquals(Arrays.asList("ad"), onClosed.show());
        onClosed.onAdFailed();
        assertEquals(Arrays.asList("load"), onClosed.take());
        onClosed.onAdClosed();
        assertEquals(Arrays.asList("action", "load"), onClosed.take());

        ShownAd onClosedOrFailed = new ShownAd(ShowTiming.RUN_ON_CLOSED_OR_FAILED, true);
        // On-closed-or-failed runs the action on the failure, so the later close only reloads and
        // the action runs just once.
        assertEquals(Arrays.asList("ad"), onClosedOrFailed.show());
        onClosedOrFailed.onAdFailed();
        assertEquals(Arrays.asList("action", "load"), onClosedOrFailed.take());
        onClosedOrFailed.onAdClosed();
        assertEquals(Arrays.asList("load"), onClosedOrFailed.take());

        ShownAd notShown = new ShownAd(ShowTiming.RUN_ON_CLOSED, false);
        // When showAd returns false, the action runs at once even under on-closed, followed by a
        // reload.
        assertEquals(Arrays.asList("ad", "action", "load"), notShown.show());
        notShown.onAdClosed();
        assertEquals(Arrays.asList("load"), notShown.take());
    }

    @Test
    public void pausedBroadcastStoresItsItemOnceWhileAwaitingAudio() {
        AudioItem earlier = new AudioItem();
        // The hidden extra names are empty, so the state and the item share one extra, and a
        // broadcast that names its state carries no item.
        Intent paused = new Intent("").putExtra("", "Paused");
        InterstitialHelperBase.lastAudioItem = earlier;
        InterstitialHelperBase.awaitingAudio = true;

        // Broadcasts arrive on the main looper, so it is idled before checking. While awaiting
        // audio, the first one clears both the flag and the stored item.
        InterstitialHelperBase.broadcastManager.sendBroadcast(paused);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InterstitialHelperBase.awaitingAudio);
        assertNull(InterstitialHelperBase.lastAudioItem);

        // With awaitingAudio already false, the same broadcast leaves the item alone.
        InterstitialHelperBase.lastAudioItem = earlier;
        InterstitialHelperBase.broadcastManager.sendBroadcast(paused);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);

        InterstitialHelperBase.awaitingAudio = true;
        // An intent with a different action changes nothing, even while awaiting.
        InterstitialHelperBase.audioReceiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent("other").putExtra("", "Paused"));
        assertTrue(InterstitialHelperBase.awaitingAudio);
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);
    }
}
