/*
 * Single method exposing a map keyed by service class, each value a SparseArray indexed by int.
 */
package com.brilavan.core.common.router;

import android.util.SparseArray;

import java.util.HashMap;

/** A module's table of services: the service interface, then its implementations by index. */
public interface IModuleServiceProvider {
    HashMap<Class, SparseArray<Object>> getMap();
}
