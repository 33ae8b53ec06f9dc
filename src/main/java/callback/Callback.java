/*
 * Single-method generic consumer; PermissionObserver implements it over Boolean.
 */
package callback;

/** A consumer of one value. */
public interface Callback<T> {
    void accept(T t);
}
