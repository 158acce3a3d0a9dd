/*
 * Draws a round check box whose look is driven by one progress value from 0 (unchecked) to 1
 * (checked). setChecked either sets progress at once or animates it through the public setProgress
 * and getProgress pair, which ObjectAnimator finds by the property name "progress", so those
 * methods must keep their names. onDraw fades out the border, grows the background circle and
 * fades in the tinted check drawable as progress rises. The setters for drawable, colors, border
 * and size each redraw or relayout the view.
 */
package com.chat.base.ui.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 圆形选择框：未选中时画边框，选中时填充背景色并显示勾选图标，可带动画切换。
 */
public class CheckBox extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable checkDrawable;
    private boolean isChecked;
    private boolean drawBackground;
    private boolean hasBorder;
    private int sizePx;
    private int checkColor = 0xFFFFFFFF;
    /**
     * Animation state: 0 draws only the border, 1 the full background and check, and values in
     * between mix both.
     */
    private float progress;
    private ObjectAnimator checkAnimator;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFDDDDDD);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        backgroundPaint.setColor(0xFFE85A32);
    }

    public void setResId(Context context, int resId) {
        checkDrawable = ContextCompat.getDrawable(context, resId);
        updateCheckColor();
        invalidate();
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setSize(int sizeDp) {
        sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics());
        requestLayout();
    }

    public void setStrokeWidth(int strokeWidth) {
        borderPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setColor(int backgroundColor, int checkColor) {
        backgroundPaint.setColor(backgroundColor);
        this.checkColor = checkColor;
        updateCheckColor();
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked, boolean animated) {
        // Cancel any running animation first so it cannot keep overwriting progress after the new
        // state is set.
        if (checkAnimator != null) {
            checkAnimator.cancel();
            checkAnimator = null;
        }
        isChecked = checked;
        float target = checked ? 1f : 0f;
        // A detached view would not show an animation, so it jumps straight to the target instead.
        if (animated && isAttachedToWindow()) {
            // With one value given, ObjectAnimator starts from the current getProgress, so
            // reversing mid-animation continues from where it stopped.
            checkAnimator = ObjectAnimator.ofFloat(this, "progress", target);
            checkAnimator.setDuration(200);
            checkAnimator.start();
        } else {
            setProgress(target);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * SRC_IN recolors the drawable's opaque pixels with checkColor; it is called from both
     * setResId and setColor, so either call order ends tinted.
     */
    private void updateCheckColor() {
        if (checkDrawable != null) {
            checkDrawable.setColorFilter(new PorterDuffColorFilter(checkColor, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizePx > 0) {
            // resolveSize keeps sizePx unless the parent's spec caps or fixes it; with no size
            // set, the default measuring applies.
            setMeasuredDimension(resolveSize(sizePx, widthMeasureSpec), resolveSize(sizePx, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (hasBorder && progress < 1f) {
            // Inset by half the stroke width so the ring is not cut off at the view edge.
            canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
        }
        if (drawBackground && progress > 0f) {
            // The background circle grows from the center: at progress 0.5 its radius is half the
            // view's.
            canvas.drawCircle(cx, cy, radius * progress, backgroundPaint);
        }
        if (checkDrawable != null && progress > 0f) {
            // The check fills a square 1.2 times the radius wide around the center and fades in
            // with progress: 0.5 gives alpha 127.
            int half = (int) (radius * 0.6f);
            checkDrawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            checkDrawable.setAlpha((int) (255 * progress));
            checkDrawable.draw(canvas);
        }
    }
}
