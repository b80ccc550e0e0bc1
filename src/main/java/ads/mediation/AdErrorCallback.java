/*
 * Single-method callback that is handed an AdError through onError.
 */
package ads.mediation;

import com.google.android.gms.ads.AdError;

public interface AdErrorCallback {
    void onError(AdError error);
}
