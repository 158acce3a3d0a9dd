/*
 * Draws three static gray dots, evenly spaced across the width, as a typing indicator.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对方正在输入：三个点。
 */
public class TypingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TypingView(Context context) {
        this(context, null);
    }

    public TypingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot sits in a third of the width; the radius is 60% of the smaller of half a slot
        // and half the height, so a 60x20 view gets radius 6.
        float r = Math.min(getWidth() / 6f, getHeight() / 2f) * 0.6f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(getWidth() * (i * 2 + 1) / 6f, getHeight() / 2f, r, paint);
        }
    }
}
