/*
 * Renders a frosted-glass panel. Before each draw pass, the pre-draw listener redraws the whole
 * window root, scaled down eight times, into a small bitmap aligned with this view, then box-blurs
 * it. onDraw stretches that bitmap over the view inside a rounded rectangle and tints it with a
 * translucent overlay. The capturing flag makes the view skip itself while the root is drawn into
 * the bitmap, so its own output never feeds back in.
 */
package com.chat.base.views.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 毛玻璃：把身后的窗口内容缩小绘制、模糊后，按圆角形状画在自身区域内，再盖一层半透明遮罩。
 */
public class ShapeBlurView extends View {
    private static final int DOWN_SAMPLE = 8;
    private static final int BLUR_RADIUS = 2;
    private final Path shapePath = new Path();
    private final RectF rect = new RectF();
    private final Rect dst = new Rect();
    private final int[] location = new int[2];
    private final int[] rootLocation = new int[2];
    private static final int OVERLAY_COLOR = 0x66FFFFFF;
    private final float cornerRadius;
    private Bitmap blurred;
    private boolean capturing;

    /**
     * Returning true lets the frame proceed; hidden or zero-sized views skip the capture.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        if (isShown() && getWidth() > 0 && getHeight() > 0) {
            capture();
        }
        return true;
    };

    public ShapeBlurView(Context context) {
        this(context, null);
    }

    public ShapeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is tied to attachment so it is removed again on detach.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    private void capture() {
        View root = getRootView();
        // Width and height are at least 1, so views narrower than 8 px still get a bitmap; a
        // 360x120 view uses 45x15.
        int w = Math.max(1, getWidth() / DOWN_SAMPLE);
        int h = Math.max(1, getHeight() / DOWN_SAMPLE);
        // The bitmap is reused while the size is unchanged and cleared each time so old pixels do
        // not show through transparent areas.
        if (blurred == null || blurred.getWidth() != w || blurred.getHeight() != h) {
            blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        blurred.eraseColor(0);
        getLocationInWindow(location);
        root.getLocationInWindow(rootLocation);
        Canvas canvas = new Canvas(blurred);
        canvas.scale(1f / DOWN_SAMPLE, 1f / DOWN_SAMPLE);
        // Shifts the root so this view's top-left lands on the bitmap origin: a view at (100, 400)
        // in a window whose root is at (0, 0) translates by (-100, -400) before the 1/8 scale.
        canvas.translate(rootLocation[0] - location[0], rootLocation[1] - location[1]);
        capturing = true;
        try {
            // finally resets the flag even if drawing throws; otherwise the view would stop
            // drawing itself.
            root.draw(canvas);
        } finally {
            capturing = false;
        }
        boxBlur(blurred, BLUR_RADIUS);
    }

    /**
     * 横竖两遍均值模糊。
     */
    static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass runs along rows (step 1, rows w apart), the second along columns of the
        // intermediate result (step w), writing back into pixels.
        blurPass(pixels, out, w, h, radius, 1, w);
        blurPass(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Averages up to 2 * radius + 1 neighbors; near the edges fewer exist and n counts
                // only those, so with radius 2 the first pixel averages three.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255; each channel is averaged
                    // separately and then repacked.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // 截取身后内容时不画自己
        if (capturing) {
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        shapePath.reset();
        shapePath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(shapePath);
        if (blurred != null) {
            dst.set(0, 0, getWidth(), getHeight());
            // A null source rectangle stretches the whole small bitmap over the view, scaling it
            // back up eight times.
            canvas.drawBitmap(blurred, null, dst, null);
        }
        canvas.drawColor(OVERLAY_COLOR);
        canvas.restore();
    }
}
