/*
 * Shows an unread count as centered 12sp text on a rounded colored pill, hidden until the count is
 * positive. Corner radius, minimum width and padding are scaled by screen density in the
 * constructor.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * 未读数角标：圆角底色上的数字，数量为 0 时隐藏。
 */
public class CounterView extends AppCompatTextView {
    private final GradientDrawable background = new GradientDrawable();
    private int count;

    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background.setCornerRadius(10 * density);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (20 * density));
        setPadding((int) (6 * density), 0, (int) (6 * density), 0);
        setTextSize(12);
        setVisibility(GONE);
    }

    /**
     * @param textColor       文字颜色资源
     * @param backgroundColor 底色资源
     */
    public void setColors(int textColor, int backgroundColor) {
        setTextColor(ContextCompat.getColor(getContext(), textColor));
        background.setColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    public void setCount(int count, boolean animated) {
        // changed compares with the previous count, so repeating the same number does not restart
        // the pop animation.
        boolean changed = count != this.count;
        this.count = count;
        // Counts above 99 show "99+"; zero and negative counts hide the view.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
        // Pops from 60% to full scale over 150 ms.
        if (animated && changed && count > 0) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }
}
