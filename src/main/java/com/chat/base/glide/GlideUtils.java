package com.chat.base.glide;

import android.content.Context;
import android.widget.ImageView;

import coil.Coil;
import coil.request.ImageRequest;
import coil.transform.CircleCropTransformation;

/**
 * 图片加载。
 */
public class GlideUtils {
    private GlideUtils() {
    }

    private static class Holder {
        private static final GlideUtils INSTANCE = new GlideUtils();
    }

    public static GlideUtils getInstance() {
        return Holder.INSTANCE;
    }

    /** 圆形头像；cacheKey 变化时重新加载。 */
    public void showAvatarImg(Context context, String url, String cacheKey, ImageView imageView) {
        ImageRequest request = new ImageRequest.Builder(context)
                .data(url)
                .memoryCacheKey(url + "#" + cacheKey)
                .transformations(new CircleCropTransformation())
                .target(imageView)
                .build();
        Coil.imageLoader(context).enqueue(request);
    }
}
