// Stand-in for the XPopup library (not served by a reachable registry): only the loading popup the app calls.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.LoadingPopupView;

public class XPopup {
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingPopupView asLoading() {
            return new LoadingPopupView(context);
        }
    }
}
