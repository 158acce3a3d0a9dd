// Stand-in for the data binding runtime (androidx.databinding, not served by a reachable registry): maps a
// layout id to the binding class made for it.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
