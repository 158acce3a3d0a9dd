/*
 * Binds the activity_main_home layout, whose root is a ScrollView, to twelve TextView fields.
 * inflate creates the view tree and hands its root to bind. bind resolves each view by id and
 * constructs the object only when all twelve are present; otherwise it throws a
 * NullPointerException naming the first id it could not find. getRoot gives callers the root
 * already typed as ScrollView.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

/**
 * 主页布局的视图绑定类
 * 用于访问布局中的视图
 */
public final class ActivityMainHomeBinding implements ViewBinding {
    /**
     * Returned by getRoot with its concrete ScrollView type, narrowing ViewBinding's View return
     * type.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each TextView field is assigned once in the private constructor and never reassigned; none
     * can be null because bind throws before construction if a lookup fails.
     */
    @NonNull
    public final TextView i1;

    @NonNull
    public final TextView i10;

    @NonNull
    public final TextView i11;

    @NonNull
    public final TextView i12;

    @NonNull
    public final TextView i2;

    @NonNull
    public final TextView i3;

    @NonNull
    public final TextView i4;

    @NonNull
    public final TextView i5;

    @NonNull
    public final TextView i6;

    @NonNull
    public final TextView i7;

    @NonNull
    public final TextView i8;

    @NonNull
    public final TextView i9;

    /**
     * Parameters follow the lookup order in bind, where i10, i11 and i12 come before i2; a view
     * added to the layout has to appear in the fields, this list and the constructor call in the
     * same position.
     */
    private ActivityMainHomeBinding(@NonNull ScrollView rootView, @NonNull TextView i1, @NonNull TextView i10,
            @NonNull TextView i11, @NonNull TextView i12, @NonNull TextView i2, @NonNull TextView i3,
            @NonNull TextView i4, @NonNull TextView i5, @NonNull TextView i6, @NonNull TextView i7,
            @NonNull TextView i8, @NonNull TextView i9) {
        this.rootView = rootView;
        this.i1 = i1;
        this.i10 = i10;
        this.i11 = i11;
        this.i12 = i12;
        this.i2 = i2;
        this.i3 = i3;
        this.i4 = i4;
        this.i5 = i5;
        this.i6 = i6;
        this.i7 = i7;
        this.i8 = i8;
        this.i9 = i9;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is created detached and without container layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainHomeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is always false here, so the returned view is the layout root that bind expects;
        // the parent, when given, only supplies layout parameters.
        View root = inflater.inflate(R.layout.activity_main_home, parent, false);
        // A true attachToParent with a null parent fails on addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainHomeBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup so that a break leaves it pointing at the missing view.
        // Lookups go i1, i10, i11, i12, i2 and so on, so if both i10 and i2 are missing the
        // exception reports i10.
        missingId: {
            id = R.id.i1;
            // The generic return is cast on assignment, so a non-TextView registered under this id
            // throws ClassCastException rather than breaking out.
            TextView i1 = ViewBindings.findChildViewById(rootView, id);
            if (i1 == null) {
                break missingId;
            }

            id = R.id.i10;
            TextView i10 = ViewBindings.findChildViewById(rootView, id);
            if (i10 == null) {
                break missingId;
            }

            id = R.id.i11;
            TextView i11 = ViewBindings.findChildViewById(rootView, id);
            if (i11 == null) {
                break missingId;
            }

            id = R.id.i12;
            TextView i12 = ViewBindings.findChildViewById(rootView, id);
            if (i12 == null) {
                break missingId;
            }

            id = R.id.i2;
            TextView i2 = ViewBindings.findChildViewById(rootView, id);
            if (i2 == null) {
                break missingId;
            }

            id = R.id.i3;
            TextView i3 = ViewBindings.findChildViewById(rootView, id);
            if (i3 == null) {
                break missingId;
            }

            id = R.id.i4;
            TextView i4 = ViewBindings.findChildViewById(rootView, id);
            if (i4 == null) {
                break missingId;
            }

            id = R.id.i5;
            TextView i5 = ViewBindings.findChildViewById(rootView, id);
            if (i5 == null) {
                break missingId;
            }

            id = R.id.i6;
            TextView i6 = ViewBindings.findChildViewById(rootView, id);
            if (i6 == null) {
                break missingId;
            }

            id = R.id.i7;
            TextView i7 = ViewBindings.findChildViewById(rootView, id);
            if (i7 == null) {
                break missingId;
            }

            id = R.id.i8;
            TextView i8 = ViewBindings.findChildViewById(rootView, id);
            if (i8 == null) {
                break missingId;
            }

            id = R.id.i9;
            TextView i9 = ViewBindings.findChildViewById(rootView, id);
            if (i9 == null) {
                break missingId;
            }

            // The cast requires rootView to be a ScrollView; any other root type throws
            // ClassCastException here.
            return new ActivityMainHomeBinding((ScrollView) rootView, i1, i10, i11, i12, i2, i3, i4, i5, i6, i7, i8, i9);
        }
        // Built with string concatenation; the message has the same form as the concat-based
        // message in the other bindings.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
