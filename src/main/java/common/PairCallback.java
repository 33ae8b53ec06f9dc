/*
 * Callback that takes two values of independent types in a single call.
 */
package common;

public interface PairCallback<A, B> {
    void accept(A a, B b);
}
