/*
 * Receives banner events from a MediationBannerAdapter, and each method names the adapter that
 * raised the event. Failure carries an AdError, and an app event carries a name and a data string.
 */
package ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;

public interface BannerListener {
    void onBannerLoaded(MediationBannerAdapter adapter);

    void onBannerFailed(MediationBannerAdapter adapter, AdError error);

    void onBannerClicked(MediationBannerAdapter adapter);

    void onBannerOpened(MediationBannerAdapter adapter);

    void onBannerClosed(MediationBannerAdapter adapter);

    void onAppEvent(MediationBannerAdapter adapter, String name, String data);
}
