/*
 * Abstract supplier of a single ad object through getAdData.
 */
package ad.load.worker;

import ads.api.Ad;

public abstract class AdSource {

    public abstract Ad getAdData();
}
