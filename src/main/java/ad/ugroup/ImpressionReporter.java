/*
 * Turns ad results in the shown or clicked state into AdEvent objects for UGroupManager, and drops
 * a null result or any other state. The unit id is the second element of the ad's info pair when
 * that is non-empty. Otherwise it is the result's error message, or an empty string when that is
 * null. Trace id, ecpm and slot come directly from the result's extra, weight and unit id.
 */
package ad.ugroup;

import ads.api.Ad;

import ads.AdResult;
import ads.AdState;

import kotlin.Pair;

import callback.Callback;

public final class ImpressionReporter implements Callback<AdResult> {

    @Override
    public void accept(AdResult result) {
        if (result == null) return;

        AdState state = result.getAdState();
        if (state == AdState.SHOWN || state == AdState.CLICKED) {
            Ad ad = result.getAdInstance();
            String adUnitId;

            boolean isValid = false;
            adUnitId = "";

            if (ad != null) {
                Pair<String, String> adIdPair = ad.getInfoPair();
                if (adIdPair != null) {
                    String id = adIdPair.getSecond();
                    if (id != null && (id.length() > 0)) {
                        isValid = true;
                    }
                    if (isValid) {
                        adUnitId = id;
                    }
                }
            }

            // Example: a shown ad whose pair has "" as its second element leaves isValid false, so
            // the error message becomes the unit id.
            if (!isValid) {
                adUnitId = result.getErrorMessage();
                if (adUnitId == null) {
                    adUnitId = "";
                }
            }
            String unitId = adUnitId;
            String traceId = result.getExtra();
            int ecpm = result.getWeight();
            String slot = result.getUnitId();
            UGroupManager.Companion.getInstance().onEvent(new AdEvent(result.getAdState(), unitId, traceId, ecpm, slot));
        }
    }

}
