/*
 * Loads a rewarded full-screen ad for one caller at a time, shows it on that caller's activity and
 * reports the outcome through the caller's ShowCallback. loadAd puts the caller in the loadedAd
 * slot. The load, show-failure and dismissal steps act only while the slot still holds that same
 * caller, and each of them empties the slot when it ends the attempt. A reward earned while the ad
 * is showing only sets a flag; on dismissal the reward is granted and saved through RewardManager
 * before onShowResult is posted to the UI thread.
 */
package app.billing;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.evrevia.acr.database.AdPolicy;
import com.evrevia.acr.database.RewardManager;

public class InterstitialLoader {
    private final Activity activity;
    /**
     * Holds the caller of the attempt in progress, or null when there is none. Callbacks compare
     * it with their own caller by reference, and a newer loadAd overwrites it, so the older
     * attempt's callbacks then return early.
     */
    private ShowCallback loadedAd = null;

    /**
     * Nothing is loaded here; constructing the loader only posts onLoadSuccess to the load
     * callback's UI thread.
     */
    public InterstitialLoader(final Activity activity, final LoadCallback callback) {
        this.activity = activity;

        callback.runOnUi(new Runnable() {
            @Override
            public void run() {
                callback.onLoadSuccess();
            }
        });
    }

    /**
     * Ends the current attempt as a failure with a null message. The failure is posted to the UI
     * thread, but the slot is cleared right away, so later load or dismiss callbacks no longer find
     * their caller in it and return.
     */
    private void clearAd() {
        // Captured in a final local because the slot is set to null before the posted Runnable
        // runs.
        final ShowCallback current = loadedAd;
        if (current != null) {
            current.runOnUi(new Runnable() {
                @Override
                public void run() {
                    current.onShowFailed(null);
                }
            });

            loadedAd = null;
        }
    }

    public void onAdShown() {

    }

    public void onAdFailed() {

    }

    public void onAdClicked() {

    }

    public void onAdImpression() {

    }

    public void onAdLoaded() {

    }

    /**
     * The caller takes the slot first, so the policy check and every async callback below refer to
     * it. When AdPolicy.shouldSkipAd is true, no ad is requested and the caller sees onShowStarted
     * followed by onShowFailed(null).
     */
    public void loadAd(final ShowCallback callback) {
        loadedAd = callback;
        // Runs synchronously on the calling thread, unlike the result callbacks, which are posted
        // to the UI thread.
        callback.onShowStarted();

        if (AdPolicy.shouldSkipAd(activity)) {
            clearAd();
            return;
        }

        // Request a new ad.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        String unitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        RewardedAd.load(activity, unitId, adRequest, new RewardedAdLoadCallback() {
            // Set by the reward listener while the ad is showing and read on dismissal; it lives
            // in this load callback, so it belongs to one attempt only.
            private boolean rewarded = false;

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Only the current attempt is failed; an error for a stale request is ignored.
                if (loadedAd == callback) clearAd();
            }

            @Override
            public void onAdLoaded(final RewardedAd ad) {
                // A slot that no longer holds this request's caller means the attempt has already
                // ended, or a newer one took its place, so the loaded ad is dropped unshown.
                if (loadedAd != callback) return;

                // When the caller reports it is not ready, the slot is emptied without posting
                // onShowFailed, so the caller receives no result callback.
                if (!loadedAd.isReady()) {
                    loadedAd = null;
                    return;
                }

                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        if (loadedAd == callback) clearAd();
                    }

                    @Override
                    public void onAdImpression() {
                        // Recorded without comparing the slot, so impressions count even for a
                        // stale attempt.
                        AdPolicy.recordImpression(activity);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (loadedAd != callback) return;

                        // The reward is granted and saved before the result is posted, so it is
                        // already stored when onShowResult(true) runs.
                        if (rewarded) {
                            RewardManager prefs = RewardManager.getInstance(activity);
                            prefs.grantReward(activity);
                            prefs.saveReward(activity);
                        }

                        // Copied to a local because the slot is cleared below, before the posted
                        // Runnable runs.
                        final ShowCallback cb = loadedAd;
                        cb.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                cb.onShowResult(rewarded);
                            }
                        });

                        // Clear ad.
                        loadedAd = null;
                    }
                });

                // The ad is shown on the caller's activity, not the one the loader was built with.
                // The listener only flips the flag; the grant waits until dismissal.
                ad.show(loadedAd.getActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        rewarded = true;
                    }
                });
            }
        });
    }

    /**
     * Implemented by callers of loadAd. isReady is asked once the ad has loaded, and onShowStarted
     * runs synchronously inside loadAd. onShowResult or onShowFailed arrive through runOnUi.
     */
    public static abstract class ShowCallback extends ActivityHost {
        public ShowCallback(Activity activity) {
            super(activity);
        }

        public abstract boolean isReady();

        public abstract void onShowResult(boolean success);

        public abstract void onShowStarted();

        public abstract void onShowFailed(String msg);
    }

    public static abstract class LoadCallback extends ActivityHost {
        public LoadCallback(Activity activity) {
            super(activity);
        }

        public abstract void onLoadSuccess();
    }

    /**
     * Keeps an activity and posts Runnables with runOnUiThread, which runs them at once when the
     * caller is already on the UI thread.
     */
    private static abstract class ActivityHost {
        private final Activity activity;

        public ActivityHost(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        public void runOnUi(Runnable r) {
            activity.runOnUiThread(r);
        }
    }
}
