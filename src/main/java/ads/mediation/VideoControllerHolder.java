/*
 * Exposes one getter returning a VideoControllerBinder from the adclient package.
 */
package ads.mediation;

import adclient.VideoControllerBinder;

public interface VideoControllerHolder {
    VideoControllerBinder getVideoController();
}
