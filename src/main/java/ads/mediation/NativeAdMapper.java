/*
 * Extends AdRequestOptions with native settings: a video flag, a raw extras map, an
 * impression-override flag and two NativeAdOptions taken from different packages.
 */
package ads.mediation;

import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.Map;

public interface NativeAdMapper extends AdRequestOptions {
    boolean hasVideo();

    Map getExtras();

    NativeAdOptions getAdChoices();

    com.google.android.gms.ads.formats.NativeAdOptions getIcon();

    boolean hasOverrideImpression();
}
