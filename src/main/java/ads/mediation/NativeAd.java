/*
 * Abstract holder for a native ad's assets. Text, images, icon, price, store, rating, video
 * controller and an opaque ad object are set and read through final accessors. Subclasses must
 * supply view tracking through trackView and may override the empty lifecycle hooks and the
 * non-final getters. Fields with only a getter here, such as the media view, icon view and
 * video-content flag, keep their defaults unless a subclass overrides the getter.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.VideoController;

import java.util.List;
import java.util.Map;

public abstract class NativeAd {
    private String headline;
    private List images;
    private String body;
    private ads.mediation.NativeAd.Image icon;
    private String callToAction;
    private View mediaView;
    private boolean overrideImpression;
    private float mediaAspectRatio;
    private VideoController videoController;
    private String advertiser;
    private Object adObject;
    private View iconView;
    private String store;
    private String price;
    private Double starRating;
    private Bundle extras;
    private boolean overrideClickHandling;
    private boolean videoContent;

    /**
     * Extras start as an empty Bundle and are never reassigned, so getExtras always returns this
     * same non-null instance and callers add entries to it in place.
     */
    public NativeAd() {
        this.extras = new Bundle();
    }

    public final Object getAdObject() {
        return this.adObject;
    }

    public final String getAdvertiser() {
        return this.advertiser;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getCallToAction() {
        return this.callToAction;
    }

    public View getMediaView() {
        return this.mediaView;
    }

    /**
     * Returns a constant 0.0f without reading any field, so a subclass must override it to report
     * any other ratio.
     */
    public float getMediaAspectRatio() {
        return 0.0f;
    }

    /**
     * Unlike getMediaAspectRatio, this reads the stored mediaAspectRatio field.
     */
    public float getMediaContentAspectRatio() {
        return this.mediaAspectRatio;
    }

    public final Bundle getExtras() {
        return this.extras;
    }

    public final String getHeadline() {
        return this.headline;
    }

    public final ads.mediation.NativeAd.Image getIcon() {
        return this.icon;
    }

    public final List getImages() {
        return this.images;
    }

    /**
     * Returns 0.0f whatever starRating holds; the Double rating, which may be null, is read
     * through getStarRating.
     */
    public float getStarRatingValue() {
        return 0.0f;
    }

    public final VideoController getVideoController() {
        return this.videoController;
    }

    public final Double getStarRating() {
        return this.starRating;
    }

    public final String getPrice() {
        return this.price;
    }

    public final String getStore() {
        return this.store;
    }

    public final boolean isOverrideClickHandling() {
        return this.overrideClickHandling;
    }

    public final boolean isOverrideImpression() {
        return this.overrideImpression;
    }

    public boolean isVideoContent() {
        return this.videoContent;
    }

    /**
     * The one abstract method: each subclass decides how tracking is attached to the view. Both
     * maps are raw types, so their key and value types are not checked here.
     */
    public abstract void trackView(View view, Map clickableViews, Map nonClickableViews);

    /**
     * untrackView, pause, prepareView and release are empty hooks that do nothing unless a
     * subclass overrides them.
     */
    public void untrackView(View view) {
    }

    public void pause() {
    }

    public void prepareView(View view) {
    }

    public void release() {
    }

    public final void setAdObject(Object obj) {
        this.adObject = obj;
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setIcon(ads.mediation.NativeAd.Image icon) {
        this.icon = icon;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getImages.
     */
    public final void setImages(List images) {
        this.images = images;
    }

    public final void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    /**
     * Backs isOverrideImpression, even though this setter's name differs from the field and getter
     * names.
     */
    public final void setOverrideImpressionRecording(boolean overrideImpression) {
        this.overrideImpression = overrideImpression;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    public final void setVideoController(VideoController video) {
        this.videoController = video;
    }

    public final View getIconView() {
        return this.iconView;
    }
}
