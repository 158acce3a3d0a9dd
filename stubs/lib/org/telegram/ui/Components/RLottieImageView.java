// Stand-in for Telegram's RLottieImageView (its Lottie animation engine is not served by any
// reachable registry): a plain ImageView, which is all the conversation row uses it as.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RLottieImageView extends ImageView {
    public RLottieImageView(Context context) {
        super(context);
    }

    public RLottieImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
