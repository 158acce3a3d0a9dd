/*
 * Binds the chat_item_img layout to typed fields, including the project's blur, filter-image and
 * circular-progress views. inflate produces the root and passes it to bind. bind resolves seven
 * children by id, takes the content layout from the root itself, and constructs the binding only
 * when all of them are found. The first absent child stops the lookups and is reported by resource
 * name in a NullPointerException.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.FilterImageView;
import com.chat.base.views.CircularProgressView;
import com.chat.base.views.blurview.ShapeBlurView;
import com.chat.uikit.R;

public final class ChatItemImgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeBlurView blurView;

  /**
   * The same object as rootView. It is never looked up by id.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout imageLayout;

  @NonNull
  public final FilterImageView imageView;

  @NonNull
  public final FrameLayout otherLayout;

  @NonNull
  public final TextView progressTv;

  @NonNull
  public final CircularProgressView progressView;

  @NonNull
  public final AppCompatImageView retryIv;

  private ChatItemImgBinding(@NonNull LinearLayout rootView, @NonNull ShapeBlurView blurView,
      @NonNull LinearLayout contentLayout, @NonNull FrameLayout imageLayout,
      @NonNull FilterImageView imageView, @NonNull FrameLayout otherLayout,
      @NonNull TextView progressTv, @NonNull CircularProgressView progressView,
      @NonNull AppCompatImageView retryIv) {
    this.rootView = rootView;
    this.blurView = blurView;
    this.contentLayout = contentLayout;
    this.imageLayout = imageLayout;
    this.imageView = imageView;
    this.otherLayout = otherLayout;
    this.progressTv = progressTv;
    this.progressView = progressView;
    this.retryIv = retryIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment is handled below so that bind always
    // receives this layout's root.
    View root = inflater.inflate(R.layout.chat_item_img, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemImgBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // blurView is checked before the root cast. If it is missing, the missing-id exception is
      // thrown even when the root is also of the wrong type.
      id = R.id.blurView;
      ShapeBlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      // The root is cast here instead of looked up, because findChildViewById does not match the
      // root itself. A root that is not a LinearLayout fails at this point with
      // ClassCastException.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.imageLayout;
      FrameLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.imageView;
      FilterImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.otherLayout;
      FrameLayout otherLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherLayout == null) {
        break missingId;
      }

      id = R.id.progressTv;
      TextView progressTv = ViewBindings.findChildViewById(rootView, id);
      if (progressTv == null) {
        break missingId;
      }

      id = R.id.progressView;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.retryIv;
      AppCompatImageView retryIv = ViewBindings.findChildViewById(rootView, id);
      if (retryIv == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. contentLayout and rootView are the same
      // view.
      return new ChatItemImgBinding((LinearLayout) rootView, blurView, contentLayout, imageLayout,
          imageView, otherLayout, progressTv, progressView, retryIv);
    }
    // Example: if retryIv is the only view missing, id equals R.id.retryIv when the break happens,
    // so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
