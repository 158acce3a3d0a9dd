/*
 * Holds typed references to the views of R.layout.item_chat_bg: a FrameLayout root, two
 * AppCompatImageViews, a TextView and a nested FrameLayout. Both inflate overloads lead into bind,
 * which finds each child by ID in turn. It either returns a binding with every field set or throws
 * NullPointerException naming the first ID it could not find. getRoot returns the root view for
 * whatever container displays it.
 */
package com.chat.advanced.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.advanced.R;

public final class ItemChatBgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView backIV;

  @NonNull
  public final TextView errorCodeTv;

  @NonNull
  public final AppCompatImageView imageView;

  /**
   * This is a nested FrameLayout found by ID under the root, a separate view from the one getRoot
   * returns.
   */
  @NonNull
  public final FrameLayout selectedView;

  private ItemChatBgBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView backIV,
      @NonNull TextView errorCodeTv, @NonNull AppCompatImageView imageView,
      @NonNull FrameLayout selectedView) {
    this.rootView = rootView;
    this.backIV = backIV;
    this.errorCodeTv = errorCodeTv;
    this.imageView = imageView;
    this.selectedView = selectedView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatBgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The single-argument overload passes null and false, which gives a detached view that has no
    // parent layout params. With a parent, the inflater takes that parent's params but still does
    // not attach the view.
    View root = inflater.inflate(R.layout.item_chat_bg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBgBinding bind(@NonNull View rootView) {
    int id;
    // Because id is assigned before each search, a break reports the exact failing view. For
    // example, if backIV and errorCodeTv are found but imageView is not, the exception names
    // R.id.imageView, and selectedView is never searched.
    missingId: {
      id = R.id.backIV;
      AppCompatImageView backIV = ViewBindings.findChildViewById(rootView, id);
      if (backIV == null) {
        break missingId;
      }

      id = R.id.errorCodeTv;
      TextView errorCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (errorCodeTv == null) {
        break missingId;
      }

      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.selectedView;
      FrameLayout selectedView = ViewBindings.findChildViewById(rootView, id);
      if (selectedView == null) {
        break missingId;
      }

      // This cast requires the layout root to be a FrameLayout, or it throws ClassCastException.
      return new ItemChatBgBinding((FrameLayout) rootView, backIV, errorCodeTv, imageView,
          selectedView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
