// Stand-in for the data binding runtime (androidx.databinding, not served by a reachable registry): the
// component interface the generator writes for an app; this app's layouts use no binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
