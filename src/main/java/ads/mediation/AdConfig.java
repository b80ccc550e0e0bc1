/*
 * Holds an ad format and an extras bundle, both fixed when the object is constructed.
 */
package ads.mediation;

import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;

public class AdConfig {
    private final Bundle extras;
    private final AdFormat adFormat;

    public AdConfig(AdFormat adFormat, Bundle extras) {
        this.adFormat = adFormat;
        this.extras = extras;
    }
}
