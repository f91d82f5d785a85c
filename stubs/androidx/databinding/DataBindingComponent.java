// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime, not served): the
// component that generated bindings take. This app's bindings use no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
