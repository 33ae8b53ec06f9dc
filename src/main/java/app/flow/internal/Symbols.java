/*
 * Holds two shared Symbol constants, UNINITIALIZED and NULL, created once when the class loads.
 */
package app.flow.internal;

import kotlinx.coroutines.internal.Symbol;

public final class Symbols {

    public static final Symbol UNINITIALIZED = new Symbol("UNINITIALIZED");

    public static final Symbol NULL = new Symbol("NULL");

    static {
        new Symbol("DONE");
    }
}
