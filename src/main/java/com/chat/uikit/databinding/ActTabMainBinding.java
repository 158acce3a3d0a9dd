/*
 * Binds the tab main layout, a LinearLayout root holding the tab bar and the content frame, to
 * typed fields. inflate builds the layout unattached, optionally adds the root to the parent, then
 * hands it to bind.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActTabMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final FrameLayout tabContent;

  private ActTabMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout tabBar,
      @NonNull FrameLayout tabContent) {
    this.rootView = rootView;
    this.tabBar = tabBar;
    this.tabContent = tabContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActTabMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActTabMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is applied by addView below rather than by the inflater, so the binding
    // always receives the layout root.
    View root = inflater.inflate(R.layout.act_tab_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActTabMainBinding bind(@NonNull View rootView) {
    LinearLayout tabBar = ViewBindings.findChildViewById(rootView, R.id.tabBar);
    FrameLayout tabContent = ViewBindings.findChildViewById(rootView, R.id.tabContent);
    // If either view is missing, the same message is thrown; it names the layout but not which
    // view.
    if (tabBar == null || tabContent == null) {
      throw new NullPointerException("Missing required view in act_tab_main");
    }
    // The root is cast to LinearLayout, so a different root type fails here with a
    // ClassCastException.
    return new ActTabMainBinding((LinearLayout) rootView, tabBar, tabContent);
  }
}
