/*
 * A cached ad's contract: its id, an overdue check, marks matching AdSkuState, its tier, its
 * request's AdContext and the ad itself.
 */
package adsku;

import ads.api.Ad;
import runtime.AdContext;

/** A loaded ad kept in the cache until it is shown or dropped. */
public interface Sku2 {
    enum AdSkuState { READY, CONSUMED, DROPPED }

    enum AdSkuTier { WHITE, GREEN }

    String getSkuId();

    boolean isOverdue();

    void markConsumed();

    void markReady();

    void markDropped(String reason);

    AdContext getRequestContext();

    AdSkuTier getTier();

    Ad getAdMaterial();
}
