/*
 * Binds the login layout's views to typed fields: an input field plus two tappable text views.
 * inflate creates the view tree from the layout resource and passes its root to bind. bind
 * resolves the three children by id in a fixed order and either builds the binding or throws with
 * the first missing id.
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

public final class ActNewLoginLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final EditText priKey;

  @NonNull
  public final TextView tvCreateAccount;

  @NonNull
  public final TextView tvLogin;

  private ActNewLoginLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull EditText priKey,
      @NonNull TextView tvCreateAccount, @NonNull TextView tvLogin) {
    this.rootView = rootView;
    this.main = main;
    this.priKey = priKey;
    this.tvCreateAccount = tvCreateAccount;
    this.tvLogin = tvLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNewLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActNewLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; attaching is left to the addView below, so
    // the returned root is always the inflated layout and not the parent.
    View root = inflater.inflate(R.layout.act_new_login_layout, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActNewLoginLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // main is just the root cast to ConstraintLayout, so it shares identity with rootView; any
      // other root type throws ClassCastException before any child is looked up.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.pri_key;
      EditText priKey = ViewBindings.findChildViewById(rootView, id);
      if (priKey == null) {
        break missingId;
      }

      id = R.id.tv_create_account;
      TextView tvCreateAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateAccount == null) {
        break missingId;
      }

      id = R.id.tv_login;
      // tvLogin is checked last, so it is reported only when priKey and tvCreateAccount were both
      // found.
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      return new ActNewLoginLayoutBinding((ConstraintLayout) rootView, main, priKey,
          tvCreateAccount, tvLogin);
    }
    // Control gets here only when a break fired, leaving id set to the failing lookup, for example
    // R.id.tv_create_account when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
