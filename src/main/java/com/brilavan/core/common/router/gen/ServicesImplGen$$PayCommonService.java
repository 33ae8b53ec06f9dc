/*
 * Registers a single PayCommonServiceImpl, created once when the class loads, as the
 * PayCommonService implementation at index 0, and hands that registry out through getMap.
 */
package com.brilavan.core.common.router.gen;

import android.util.SparseArray;

import com.brilavan.core.common.router.IModuleServiceProvider;
import com.brilavan.core.common.router.service.PayCommonService;

import java.util.HashMap;

import payservice.PayCommonServiceImpl;

public final class ServicesImplGen$$PayCommonService implements IModuleServiceProvider {

    private static final HashMap<Class, SparseArray<Object>> SERVICES_IMPL_MAP = new HashMap<Class, SparseArray<Object>>();

    static {
        SparseArray<Object> pay = new SparseArray<Object>();
        pay.put(0, new PayCommonServiceImpl());
        SERVICES_IMPL_MAP.put(PayCommonService.class, pay);
    }

    @Override
    public HashMap<Class, SparseArray<Object>> getMap() {
        // Returns the static map itself, not a copy, so a caller's changes affect every later
        // call.
        return SERVICES_IMPL_MAP;
    }
}
