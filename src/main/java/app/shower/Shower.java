/*
 * Generic two-argument display contract; implementers decide what and where.
 */
package app.shower;

/** Shows something (an ad, a fragment) in a place. */
public interface Shower<A, B> {
    void show(A a, B b);
}
