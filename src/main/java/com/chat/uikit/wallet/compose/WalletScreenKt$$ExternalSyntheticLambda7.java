/*
 * Holds a WalletViewModel, five no-argument callbacks and two ints. When invoked with a Composer
 * and an Integer, it passes all of them to a static method of WalletScreenKt and returns that
 * method's result. The fields are final, so every invocation forwards the same captured values.
 */
package com.chat.uikit.wallet.compose;

import androidx.compose.runtime.Composer;

import com.chat.uikit.wallet.viewmodel.WalletViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Forwards the captured wallet screen arguments, together with the composer, to WalletScreenKt.
 */
public final class WalletScreenKt$$ExternalSyntheticLambda7 implements Function2 {
    public final WalletViewModel viewModel;
    /**
     * callback1 to callback5 keep the order of the constructor's Function0 arguments and are
     * forwarded in that same order.
     */
    public final Function0 callback1;
    public final Function0 callback2;
    public final Function0 callback3;
    public final Function0 callback4;
    public final Function0 callback5;
    public final int changed;
    public final int defaults;

    public WalletScreenKt$$ExternalSyntheticLambda7(WalletViewModel walletViewModel, Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function0 function05, int i, int i2) {
        this.viewModel = walletViewModel;
        this.callback1 = function0;
        this.callback2 = function02;
        this.callback3 = function03;
        this.callback4 = function04;
        this.callback5 = function05;
        this.changed = i;
        this.defaults = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The casts expect a Composer first and an Integer second; arguments of any other type
        // throw ClassCastException.
        return WalletScreenKt.$r8$lambda$035HSRYmaruX2nxX_VnlUN2wGmg(this.viewModel, this.callback1, this.callback2, this.callback3, this.callback4, this.callback5, this.changed, this.defaults, (Composer) obj, (Integer) obj2);
    }
}
