/*
 * Interface exposing request flags, a raw keyword set and two boolean switches.
 */
package ads.mediation;

import java.util.Set;

public interface AdRequestOptions {
    int getRequestFlags();

    Set getKeywords();

    boolean isForced();

    boolean isTestMode();
}
