// Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime is not served): the
// generated interface that holds a build's binding adapters; this build has none.
package androidx.databinding;

public interface DataBindingComponent {
}
