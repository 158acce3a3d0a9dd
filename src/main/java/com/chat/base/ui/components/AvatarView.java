/*
 * Draws a placeholder avatar: a filled circle whose color is picked from a fixed palette by
 * hashing the channel id and type, with the id's leading character in white, upper-cased and
 * centered on it. showAvatar stores the values and only invalidates; setSize fixes a square size
 * that onMeasure uses.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 头像：圆形底色（由频道 id 决定）上显示频道 id 的首字符。
 */
public class AvatarView extends View {
    private static final int[] COLORS = {0xFFE85A32, 0xFF3C8CE7, 0xFF2DB57A, 0xFF9B59B6, 0xFFF0A030, 0xFF34495E};
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String channelId = "";
    private byte channelType;
    private String avatarCacheKey = "";
    private int sizePx;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setSize(float sizeDp) {
        setSize(sizeDp, sizeDp);
    }

    public void setSize(float widthDp, float heightDp) {
        // Uses the smaller side so the view stays square.
        sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.min(widthDp, heightDp),
                getResources().getDisplayMetrics());
        requestLayout();
    }

    public void showAvatar(String channelId, byte channelType) {
        showAvatar(channelId, channelType, "");
    }

    public void showAvatar(String channelId, byte channelType, String avatarCacheKey) {
        this.channelId = channelId == null ? "" : channelId;
        this.channelType = channelType;
        this.avatarCacheKey = avatarCacheKey == null ? "" : avatarCacheKey;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizePx > 0) {
            setMeasuredDimension(resolveSize(sizePx, widthMeasureSpec), resolveSize(sizePx, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // The byte type is appended as decimal text before hashing, so "abc" with type 1 hashes
        // "abc1" and the same id can get a different color per type; equal inputs always get the
        // same color.
        circlePaint.setColor(COLORS[Math.abs((channelId + channelType).hashCode()) % COLORS.length]);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        // An empty or null id still gets the colored circle, just no letter.
        if (TextUtils.isEmpty(channelId)) return;
        // Ids starting with "u_" show their third character, so "u_bob" shows "B"; a bare "u_"
        // falls back to its first character and shows "U".
        String initial = channelId.startsWith("u_") && channelId.length() > 2 ? channelId.substring(2, 3) : channelId.substring(0, 1);
        textPaint.setTextSize(r);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // to center the glyph vertically.
        canvas.drawText(initial.toUpperCase(), getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
