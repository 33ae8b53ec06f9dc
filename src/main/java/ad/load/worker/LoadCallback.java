/*
 * Reports the end of a load as a result object on success, or as a failure that carries no detail.
 */
package ad.load.worker;

public interface LoadCallback {
    void onSuccess(Object result);

    void onFail();
}
