/*
 * Adds an AdSize to a MediationRequest. The constructor hands every other argument to the parent
 * unchanged and in the same order, including userId in the last string slot, then keeps the size
 * in a final field.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class ExtendedMediationRequest extends MediationRequest {
    private final AdSize adSize;

    public ExtendedMediationRequest(Context context, String adUnitId, Bundle bundle, Bundle mediationExtras, boolean isTesting, Location location, int taggedForChildDirectedTreatment, int gender, String maxAdContentRating, AdSize adSize, String userId) {
        super(context, adUnitId, bundle, mediationExtras, isTesting, location, taggedForChildDirectedTreatment, gender, maxAdContentRating, userId);

        this.adSize = adSize;
    }
}
