/*
 * Binds the dialog_blind_box_claim layout, whose root is a FrameLayout, to typed fields. Each
 * inflate overload passes the new root to bind. bind looks up five children in order, takes frRoot
 * from the root itself, and throws a NullPointerException naming the first child it cannot find.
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

public final class DialogBlindBoxClaimBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView claimBgIv;

  @NonNull
  public final TextView claimDescTv;

  @NonNull
  public final TextView claimTitleTv;

  @NonNull
  public final ImageView closeBtn;

  /**
   * The same object as rootView, taken by casting rather than by an id lookup.
   */
  @NonNull
  public final FrameLayout frRoot;

  @NonNull
  public final TextView warehouseBtn;

  private DialogBlindBoxClaimBinding(@NonNull FrameLayout rootView, @NonNull ImageView claimBgIv,
      @NonNull TextView claimDescTv, @NonNull TextView claimTitleTv, @NonNull ImageView closeBtn,
      @NonNull FrameLayout frRoot, @NonNull TextView warehouseBtn) {
    this.rootView = rootView;
    this.claimBgIv = claimBgIv;
    this.claimDescTv = claimDescTv;
    this.claimTitleTv = claimTitleTv;
    this.closeBtn = closeBtn;
    this.frRoot = frRoot;
    this.warehouseBtn = warehouseBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBlindBoxClaimBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBlindBoxClaimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attaching is done manually so that bind
    // gets this layout's root.
    View root = inflater.inflate(R.layout.dialog_blind_box_claim, parent, false);
    // Needs a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBlindBoxClaimBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.claimBgIv;
      ImageView claimBgIv = ViewBindings.findChildViewById(rootView, id);
      if (claimBgIv == null) {
        break missingId;
      }

      id = R.id.claimDescTv;
      TextView claimDescTv = ViewBindings.findChildViewById(rootView, id);
      if (claimDescTv == null) {
        break missingId;
      }

      id = R.id.claimTitleTv;
      TextView claimTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (claimTitleTv == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // This cast comes after four lookups. A missing claimBgIv, claimDescTv, claimTitleTv or
      // closeBtn is therefore reported before a root of the wrong type is detected by
      // ClassCastException.
      FrameLayout frRoot = (FrameLayout) rootView;

      id = R.id.warehouseBtn;
      TextView warehouseBtn = ViewBindings.findChildViewById(rootView, id);
      if (warehouseBtn == null) {
        break missingId;
      }

      // rootView and frRoot are passed as the same FrameLayout.
      return new DialogBlindBoxClaimBinding((FrameLayout) rootView, claimBgIv, claimDescTv,
          claimTitleTv, closeBtn, frRoot, warehouseBtn);
    }
    // Example: if only warehouseBtn is absent, id still holds R.id.warehouseBtn from the last
    // lookup, and its resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
