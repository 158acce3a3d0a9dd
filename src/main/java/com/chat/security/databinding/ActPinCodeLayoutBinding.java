/*
 * Wraps the inflated PIN form, a LinearLayout root holding three AppCompatEditText fields and a
 * MaterialButton, so callers reach each child without their own lookups. Either inflate overload
 * inflates R.layout.act_pin_code_layout and hands the root to bind. bind resolves every child by
 * id and builds the binding only when all four exist. A missing child ends in a
 * NullPointerException naming its resource, so no partly filled binding is ever returned.
 */
package com.chat.security.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.security.R;
import com.google.android.material.button.MaterialButton;

public final class ActPinCodeLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText confirmPinEt;

  @NonNull
  public final AppCompatEditText newPinEt;

  @NonNull
  public final AppCompatEditText oldPinEt;

  @NonNull
  public final MaterialButton submitBtn;

  private ActPinCodeLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText confirmPinEt, @NonNull AppCompatEditText newPinEt,
      @NonNull AppCompatEditText oldPinEt, @NonNull MaterialButton submitBtn) {
    this.rootView = rootView;
    this.confirmPinEt = confirmPinEt;
    this.newPinEt = newPinEt;
    this.oldPinEt = oldPinEt;
    this.submitBtn = submitBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActPinCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root stays detached until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActPinCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so inflate returns the layout's own root rather than the
    // parent; attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.act_pin_code_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActPinCodeLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.confirmPinEt;
      AppCompatEditText confirmPinEt = ViewBindings.findChildViewById(rootView, id);
      if (confirmPinEt == null) {
        break missingId;
      }

      id = R.id.newPinEt;
      AppCompatEditText newPinEt = ViewBindings.findChildViewById(rootView, id);
      if (newPinEt == null) {
        break missingId;
      }

      id = R.id.oldPinEt;
      AppCompatEditText oldPinEt = ViewBindings.findChildViewById(rootView, id);
      if (oldPinEt == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      MaterialButton submitBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitBtn == null) {
        break missingId;
      }

      return new ActPinCodeLayoutBinding((LinearLayout) rootView, confirmPinEt, newPinEt, oldPinEt,
          submitBtn);
    }
    // id still holds the last id tried, which is the missing one; if newPinEt is absent, the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
