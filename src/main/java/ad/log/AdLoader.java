/*
 * Lets callers identify a request by ad id and sequence number and observe its AdState.
 */
package ad.log;

import androidx.lifecycle.LiveData;

import ads.AdState;

/** Handle of one ad load/show request. */
public interface AdLoader {
    String getAdId();

    int getSeq();

    LiveData<AdState> getStateLiveData();
}
