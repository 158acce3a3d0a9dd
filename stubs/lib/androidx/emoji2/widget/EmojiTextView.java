// Stand-in for androidx.emoji2:emoji2-views' EmojiTextView (that artifact is not served here):
// AppCompatTextView already renders emoji through emoji2, which is on the class path.
package androidx.emoji2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiTextView extends AppCompatTextView {
    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
