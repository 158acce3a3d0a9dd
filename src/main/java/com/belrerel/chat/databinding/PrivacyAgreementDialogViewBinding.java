/*
 * Binds the layout R.layout.privacy_agreement_dialog_view, whose root is a LinearLayout, to typed
 * fields for its three TextViews. Both inflate overloads end in bind, and bind can also be given a
 * root inflated elsewhere. bind looks up each child by ID and throws if one is absent, so a
 * returned binding has every field set.
 */
package com.belrerel.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrerel.chat.R;

public final class PrivacyAgreementDialogViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agreeBtn;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView disagreeBtn;

  private PrivacyAgreementDialogViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView agreeBtn, @NonNull TextView contentTv, @NonNull TextView disagreeBtn) {
    this.rootView = rootView;
    this.agreeBtn = agreeBtn;
    this.contentTv = contentTv;
    this.disagreeBtn = disagreeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyAgreementDialogViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyAgreementDialogViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use the parent's layout params without attaching
    // the view; attaching happens only through the explicit addView below.
    View root = inflater.inflate(R.layout.privacy_agreement_dialog_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyAgreementDialogViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves the failed ID in id for the error
    // message. Lookups run in field order, so the first missing view is the one reported.
    missingId: {
      id = R.id.agreeBtn;
      TextView agreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (agreeBtn == null) {
        break missingId;
      }

      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.disagreeBtn;
      TextView disagreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (disagreeBtn == null) {
        break missingId;
      }

      // The cast relies on the layout root being a LinearLayout; any other root type throws
      // ClassCastException here.
      return new PrivacyAgreementDialogViewBinding((LinearLayout) rootView, agreeBtn, contentTv,
          disagreeBtn);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
