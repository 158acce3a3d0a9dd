/*
 * Binds the activity_blind_box_detail layout to typed fields: inflate builds the view tree and
 * passes its root to bind, which looks up three image views, a nested title binding and six text
 * views by id. The constructor is private and runs only after every lookup has succeeded, so an
 * instance never holds a null view. getRoot returns the same FrameLayout that bind received.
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
 * 盲盒详情页布局的视图绑定类
 */
public final class ActivityBlindBoxDetailBinding implements ViewBinding {
    /**
     * Kept with its concrete type so getRoot can return a FrameLayout instead of a plain View.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView imageView11;

    @NonNull
    public final ImageView imageView12;

    @NonNull
    public final ImageView imageView9;

    /**
     * Held as a binding object built in bind from the included view, not as the raw View found
     * under ly_title.
     */
    @NonNull
    public final LayoutTopTitleBinding lyTitle;

    @NonNull
    public final TextView textView13;

    @NonNull
    public final TextView textView14;

    @NonNull
    public final TextView textView15;

    @NonNull
    public final TextView textView18;

    @NonNull
    public final TextView textView19;

    @NonNull
    public final TextView textView26;

    private ActivityBlindBoxDetailBinding(@NonNull FrameLayout rootView,
            @NonNull ImageView imageView11,
            @NonNull ImageView imageView12,
            @NonNull ImageView imageView9,
            @NonNull LayoutTopTitleBinding lyTitle,
            @NonNull TextView textView13,
            @NonNull TextView textView14,
            @NonNull TextView textView15,
            @NonNull TextView textView18,
            @NonNull TextView textView19,
            @NonNull TextView textView26) {
        this.rootView = rootView;
        this.imageView11 = imageView11;
        this.imageView12 = imageView12;
        this.imageView9 = imageView9;
        this.lyTitle = lyTitle;
        this.textView13 = textView13;
        this.textView14 = textView14;
        this.textView15 = textView15;
        this.textView18 = textView18;
        this.textView19 = textView19;
        this.textView26 = textView26;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBlindBoxDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root gets no layout parameters from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBlindBoxDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always passes false for attach so that inflate returns the layout's own root, which bind
        // needs; a non-null parent is still used for the root's layout parameters.
        View root = inflater.inflate(R.layout.activity_blind_box_detail, parent, false);
        if (attachToParent) {
            // attachToParent set to true requires a non-null parent, otherwise this line throws.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBlindBoxDetailBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks to the throw below, and because id is set before every lookup
        // it still holds the id that was not found. Lookups run in this fixed order, so if both
        // imageView12 and textView26 are missing, the message names imageView12.
        missingId: {
            id = R.id.imageView11;
            // findChildViewById is generic, so this assignment is an implicit cast; a view with
            // this id but another type throws ClassCastException instead of yielding null.
            ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
            if (imageView11 == null) {
                break missingId;
            }

            id = R.id.imageView12;
            ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
            if (imageView12 == null) {
                break missingId;
            }

            id = R.id.imageView9;
            ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
            if (imageView9 == null) {
                break missingId;
            }

            id = R.id.ly_title;
            View lyTitle = ViewBindings.findChildViewById(rootView, id);
            if (lyTitle == null) {
                break missingId;
            }
            // The nested binding is built as soon as its root is found, before the remaining text
            // views are checked.
            LayoutTopTitleBinding binding_lyTitle = LayoutTopTitleBinding.bind(lyTitle);

            id = R.id.textView13;
            TextView textView13 = ViewBindings.findChildViewById(rootView, id);
            if (textView13 == null) {
                break missingId;
            }

            id = R.id.textView14;
            TextView textView14 = ViewBindings.findChildViewById(rootView, id);
            if (textView14 == null) {
                break missingId;
            }

            id = R.id.textView15;
            TextView textView15 = ViewBindings.findChildViewById(rootView, id);
            if (textView15 == null) {
                break missingId;
            }

            id = R.id.textView18;
            TextView textView18 = ViewBindings.findChildViewById(rootView, id);
            if (textView18 == null) {
                break missingId;
            }

            id = R.id.textView19;
            TextView textView19 = ViewBindings.findChildViewById(rootView, id);
            if (textView19 == null) {
                break missingId;
            }

            id = R.id.textView26;
            TextView textView26 = ViewBindings.findChildViewById(rootView, id);
            if (textView26 == null) {
                break missingId;
            }

            // Assumes rootView is the layout's FrameLayout root; a root of another type throws
            // ClassCastException only after all lookups have passed.
            return new ActivityBlindBoxDetailBinding((FrameLayout) rootView, imageView11, imageView12, imageView9, binding_lyTitle,
                    textView13, textView14, textView15, textView18, textView19, textView26);
        }
        // Reached only through a break; getResourceName turns the numeric id into its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
