/*
 * Receives interstitial events from a MediationInterstitialAdapter, each naming the adapter.
 * Failure comes in two forms: an int error code through onInterstitialFailed and an AdError
 * through onInterstitialError.
 */
package ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

public interface InterstitialListener {
    void onInterstitialFailed(MediationInterstitialAdapter adapter, int errorCode);

    void onInterstitialError(MediationInterstitialAdapter adapter, AdError error);

    void onInterstitialOpened(MediationInterstitialAdapter adapter);

    void onInterstitialClosed(MediationInterstitialAdapter adapter);

    void onInterstitialClicked(MediationInterstitialAdapter adapter);
}
