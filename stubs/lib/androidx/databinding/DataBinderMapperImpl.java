// Stand-in for the mapper the data binding generator writes for the app: the one data-binding layout
// (com.chat.security's act_public_key_private_key_layout) and its binding.
package androidx.databinding;

import android.view.View;

import com.chat.security.R;
import com.chat.security.databinding.ActPublicKeyPrivateKeyLayoutBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.act_public_key_private_key_layout) {
            return new ActPublicKeyPrivateKeyLayoutBindingImpl(bindingComponent, view);
        }
        return null;
    }
}
