/*
 * Binds the account-creation layout's views to typed fields. inflate builds the view tree from the
 * layout resource and hands its root to bind. bind looks up each required child by id and returns
 * a binding holding them, or throws with the first id it could not find.
 */
package com.chat.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.login.R;

public final class ActCreateAccountLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final EditText nickName;

  @NonNull
  public final TextView tvSavedContinue;

  private ActCreateAccountLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull EditText nickName,
      @NonNull TextView tvSavedContinue) {
    this.rootView = rootView;
    this.main = main;
    this.nickName = nickName;
    this.tvSavedContinue = tvSavedContinue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActCreateAccountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActCreateAccountLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets the parent supply layout parameters; attaching happens
    // separately below, so bind receives the inflated layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.act_create_account_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActCreateAccountLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The root is itself the main layout, so main and rootView refer to the same object; a root
      // that is not a ConstraintLayout fails here with a ClassCastException.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.nickName;
      EditText nickName = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in a fixed order, so when several views are absent only the first one checked,
      // here nickName, is named in the exception.
      if (nickName == null) {
        break missingId;
      }

      id = R.id.tv_saved_continue;
      TextView tvSavedContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvSavedContinue == null) {
        break missingId;
      }

      return new ActCreateAccountLayoutBinding((ConstraintLayout) rootView, main, nickName,
          tvSavedContinue);
    }
    // Reached only through a break, so id is the lookup that returned null; getResourceName turns
    // it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
