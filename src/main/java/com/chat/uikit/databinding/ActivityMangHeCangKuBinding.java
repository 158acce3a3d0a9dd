/*
 * Binds the activity_mang_he_cang_ku layout, a FrameLayout root holding three image views and two
 * text views. inflate builds the tree and calls bind, which resolves each view by id in a fixed
 * order and either constructs the binding with all five or throws for the first one it cannot
 * find.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

/**
 * 盲盒仓库布局的视图绑定类
 * 用于访问布局中的视图
 */
public final class ActivityMangHeCangKuBinding implements ViewBinding {
    /**
     * Stored with its FrameLayout type so getRoot can return it without a cast.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imageView10;

    @NonNull
    public final ImageView imageView13;

    @NonNull
    public final ImageView imageView13i;

    @NonNull
    public final TextView textView17;

    @NonNull
    public final TextView textView20;

    /**
     * Called only from bind after all five views were found, so every public field is non-null.
     */
    private ActivityMangHeCangKuBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView imageView10,
            @NonNull ImageView imageView13,
            @NonNull ImageView imageView13i,
            @NonNull TextView textView17,
            @NonNull TextView textView20) {
        this.rootView = rootView;
        this.imageView10 = imageView10;
        this.imageView13 = imageView13;
        this.imageView13i = imageView13i;
        this.textView17 = textView17;
        this.textView20 = textView20;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMangHeCangKuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMangHeCangKuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout root for bind; attaching, when
        // wanted, is done by addView below.
        View root = inflater.inflate(R.layout.activity_mang_he_cang_ku, parent, false);
        // Requires a non-null parent when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMangHeCangKuBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks here with id still set to the view that was searched for. If
        // imageView13i and textView20 are both missing, the message names imageView13i, because it
        // is checked first.
        missingId: {
            id = R.id.imageView10;
            // The assignment casts the generic result, so a view of another type under this id
            // throws ClassCastException.
            ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
            if (imageView10 == null) {
                break missingId;
            }

            id = R.id.imageView13;
            ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
            if (imageView13 == null) {
                break missingId;
            }

            id = R.id.imageView13i;
            ImageView imageView13i = ViewBindings.findChildViewById(rootView, id);
            if (imageView13i == null) {
                break missingId;
            }

            id = R.id.textView17;
            TextView textView17 = ViewBindings.findChildViewById(rootView, id);
            if (textView17 == null) {
                break missingId;
            }

            id = R.id.textView20;
            TextView textView20 = ViewBindings.findChildViewById(rootView, id);
            if (textView20 == null) {
                break missingId;
            }

            // rootView has to be a FrameLayout for this cast to succeed.
            return new ActivityMangHeCangKuBinding((FrameLayout) rootView, imageView10, imageView13, imageView13i,
                    textView17, textView20);
        }
        // getResourceName converts the integer id into its resource name for the error text.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
