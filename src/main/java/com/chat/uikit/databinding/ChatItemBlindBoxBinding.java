/*
 * Binds the chat_item_blind_box layout to typed fields: the root itself plus six children found by
 * id. Both inflate overloads end in bind. bind checks the children in order and throws a
 * NullPointerException naming the first one absent; otherwise it returns a binding whose fields
 * stay fixed.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ChatItemBlindBoxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView. bind obtains it by casting the root, not by looking it up by id.
   */
  @NonNull
  public final LinearLayout blindBoxCardView;

  @NonNull
  public final RelativeLayout blindBoxContentLayout;

  @NonNull
  public final ImageView blindBoxImageIv;

  @NonNull
  public final TextView blindBoxSubtitleTv;

  @NonNull
  public final TextView blindBoxTitleTv;

  @NonNull
  public final TextView blindBoxTypeTv;

  @NonNull
  public final TextView claimBtn;

  private ChatItemBlindBoxBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout blindBoxCardView, @NonNull RelativeLayout blindBoxContentLayout,
      @NonNull ImageView blindBoxImageIv, @NonNull TextView blindBoxSubtitleTv,
      @NonNull TextView blindBoxTitleTv, @NonNull TextView blindBoxTypeTv,
      @NonNull TextView claimBtn) {
    this.rootView = rootView;
    this.blindBoxCardView = blindBoxCardView;
    this.blindBoxContentLayout = blindBoxContentLayout;
    this.blindBoxImageIv = blindBoxImageIv;
    this.blindBoxSubtitleTv = blindBoxSubtitleTv;
    this.blindBoxTitleTv = blindBoxTitleTv;
    this.blindBoxTypeTv = blindBoxTypeTv;
    this.claimBtn = claimBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatItemBlindBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatItemBlindBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to generate the root's layout params. Attaching happens separately
    // so that bind receives this layout's root rather than the parent.
    View root = inflater.inflate(R.layout.chat_item_blind_box, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatItemBlindBoxBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // findChildViewById searches only below the root, so the root's own view is taken by this
      // cast. The cast throws ClassCastException if the layout root is not a LinearLayout, and it
      // never breaks out to the missing-id path.
      LinearLayout blindBoxCardView = (LinearLayout) rootView;

      id = R.id.blindBoxContentLayout;
      RelativeLayout blindBoxContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (blindBoxContentLayout == null) {
        break missingId;
      }

      id = R.id.blindBoxImageIv;
      ImageView blindBoxImageIv = ViewBindings.findChildViewById(rootView, id);
      if (blindBoxImageIv == null) {
        break missingId;
      }

      id = R.id.blindBoxSubtitleTv;
      TextView blindBoxSubtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (blindBoxSubtitleTv == null) {
        break missingId;
      }

      id = R.id.blindBoxTitleTv;
      TextView blindBoxTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (blindBoxTitleTv == null) {
        break missingId;
      }

      id = R.id.blindBoxTypeTv;
      TextView blindBoxTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (blindBoxTypeTv == null) {
        break missingId;
      }

      id = R.id.claimBtn;
      TextView claimBtn = ViewBindings.findChildViewById(rootView, id);
      if (claimBtn == null) {
        break missingId;
      }

      // rootView and blindBoxCardView are passed as the same object.
      return new ChatItemBlindBoxBinding((LinearLayout) rootView, blindBoxCardView,
          blindBoxContentLayout, blindBoxImageIv, blindBoxSubtitleTv, blindBoxTitleTv,
          blindBoxTypeTv, claimBtn);
    }
    // Example: with claimBtn absent, id still holds R.id.claimBtn from its lookup, so the
    // exception message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
