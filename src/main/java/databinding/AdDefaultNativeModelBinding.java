/*
 * Data binding class for a layout with nothing to bind. The 0 given to ViewDataBinding is its
 * observed-field count, so nothing is watched for changes.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of the layout with no bound views or variables: it holds the root only. */
public class AdDefaultNativeModelBinding extends ViewDataBinding {

  public AdDefaultNativeModelBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // the layout tag is only there to find this class; a bound root drops it
    root.setTag(null);
  }
}
