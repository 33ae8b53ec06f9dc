/*
 * Maps this module's two layout resources to their generated binding classes. It first checks that
 * the root view's tag matches the name expected for that layout, and returns null for any layout
 * it does not list. collectDependencies names the base-adapters mapper and the com.mc.gates.base
 * mapper as the other mappers this one relies on.
 */
package com.mc.gates.ad_api;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.AdDefaultNativeBinding;
import databinding.AdDefaultNativeModelBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not one of ours".
   */
  private static final int LAYOUT_ADDEFAULTNATIVE = 1;

  private static final int LAYOUT_ADDEFAULTNATIVEMODEL = 2;

  // maps layout resource ids to the local binding indices above
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ad_default_native, LAYOUT_ADDEFAULTNATIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ad_default_native_model, LAYOUT_ADDEFAULTNATIVEMODEL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0, skips the switch and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A known layout whose root view has no tag fails with RuntimeException.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ADDEFAULTNATIVE: {
          // A tag that does not match the expected string throws IllegalArgumentException and is
          // not treated as unknown.
          if ("layout/ad_default_native_0".equals(tag)) {
            return new AdDefaultNativeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ad_default_native is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDEFAULTNATIVEMODEL: {
          if ("layout/ad_default_native_model_0".equals(tag)) {
            return new AdDefaultNativeModelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ad_default_native_model is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.mc.gates.base.DataBinderMapperImpl());
    return result;
  }
}
