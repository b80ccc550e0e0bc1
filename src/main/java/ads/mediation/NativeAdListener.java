/*
 * Receives native ad events from a MediationNativeAdapter: a load with or without a NativeAd, a
 * failure with an AdError, and open, click and close. An app event and an impression each also
 * carry an object of type kh.
 */
package ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.internal.ads.kh;

public interface NativeAdListener {
    void onNativeLoaded(MediationNativeAdapter adapter);

    void onNativeAdLoaded(MediationNativeAdapter adapter, NativeAd nativeAd);

    void onNativeFailed(MediationNativeAdapter adapter, AdError error);

    void onNativeAppEvent(MediationNativeAdapter adapter, kh customAd, String name);

    void onNativeOpened(MediationNativeAdapter adapter);

    void onNativeClicked(MediationNativeAdapter adapter);

    void onNativeClosed(MediationNativeAdapter adapter);

    void onNativeImpression(MediationNativeAdapter adapter, kh customAd);
}
