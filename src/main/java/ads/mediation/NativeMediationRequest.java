/*
 * Adds a zzbfl object to a MediationRequest. The other constructor arguments go to the parent
 * unchanged and in order, with appId in the string slot where ExtendedMediationRequest passes
 * userId. The extra object is kept in a final field.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.zzbfl;

public class NativeMediationRequest extends MediationRequest {
    private final zzbfl nativeAd;

    public NativeMediationRequest(Context context, String adUnitId, Bundle bundle, Bundle mediationExtras, boolean isTesting, Location location, int taggedForChildDirectedTreatment, int gender, String maxAdContentRating, String appId, zzbfl customNativeAd) {
        super(context, adUnitId, bundle, mediationExtras, isTesting, location, taggedForChildDirectedTreatment, gender, maxAdContentRating, appId);

        this.nativeAd = customNativeAd;
    }
}
