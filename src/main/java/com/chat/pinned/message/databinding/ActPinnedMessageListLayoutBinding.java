/*
 * Binds the pinned-message list layout's views to typed fields. The root is a LinearLayout, while
 * rootLayout is a separate RelativeLayout child, not the root. inflate builds the tree from the
 * layout resource and passes its root to bind. bind looks up five children by id in a fixed order,
 * so if both imageView and recyclerView are absent, the error names imageView because it is
 * checked first. The binding is returned only when all five children are found.
 */
package com.chat.pinned.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.views.blurview.ShapeBlurView;
import com.chat.pinned.message.R;

public final class ActPinnedMessageListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeBlurView blurView;

  @NonNull
  public final TextView clearAllTV;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rootLayout;

  private ActPinnedMessageListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeBlurView blurView, @NonNull TextView clearAllTV,
      @NonNull AppCompatImageView imageView, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.clearAllTV = clearAllTV;
    this.imageView = imageView;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActPinnedMessageListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActPinnedMessageListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; attaching is deferred to the optional addView so
    // bind always works on the inflated root.
    View root = inflater.inflate(R.layout.act_pinned_message_list_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, since addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActPinnedMessageListLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each lookup first stores its id and breaks out on null, so the code after the block always
    // knows which view was missing without extra bookkeeping.
    missingId: {
      id = R.id.blurView;
      // The found view is assigned to the declared type; if the layout defines this id on a
      // different view class, the assignment throws ClassCastException instead of returning null.
      ShapeBlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.clearAllTV;
      TextView clearAllTV = ViewBindings.findChildViewById(rootView, id);
      if (clearAllTV == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rootLayout;
      // rootLayout is looked up like the other children, so it is a separate view inside the
      // LinearLayout root rather than the root itself.
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child was found; a different root
      // type fails at this point.
      return new ActPinnedMessageListLayoutBinding((LinearLayout) rootView, blurView, clearAllTV,
          imageView, recyclerView, rootLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception names
    // the layout entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
