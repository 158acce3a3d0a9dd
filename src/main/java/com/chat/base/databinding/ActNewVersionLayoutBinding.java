/*
 * Maps R.layout.act_new_version_layout, rooted at a RelativeLayout, onto seven typed fields: two
 * ImageViews, a LinearLayout, two TextViews, a ProgressBar and a MaterialButton. inflate builds
 * the view tree and passes it to bind, and bind can also take a tree inflated elsewhere. In both
 * cases bind searches for each child by ID in declared order and stops at the first miss. The
 * fields are final and set once in the private constructor, so a binding refers to the same view
 * objects for its whole life.
 */
package com.chat.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.R;
import com.google.android.material.button.MaterialButton;

public final class ActNewVersionLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView cancelTv;

  @NonNull
  public final LinearLayout contentCard;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView rocketIv;

  /**
   * The view under R.id.sureBtn must be a MaterialButton or a subclass, or the typed assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton sureBtn;

  @NonNull
  public final TextView versionTv;

  private ActNewVersionLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView cancelTv, @NonNull LinearLayout contentCard,
      @NonNull TextView contentTv, @NonNull ProgressBar progressBar,
      @NonNull ImageView rocketIv, @NonNull MaterialButton sureBtn,
      @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.cancelTv = cancelTv;
    this.contentCard = contentCard;
    this.contentTv = contentTv;
    this.progressBar = progressBar;
    this.rocketIv = rocketIv;
    this.sureBtn = sureBtn;
    this.versionTv = versionTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActNewVersionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActNewVersionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies only layout params here; it does not receive the view unless
    // attachToParent is true.
    View root = inflater.inflate(R.layout.act_new_version_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActNewVersionLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Any null result breaks out with id set to the ID just tried. For example, if the layout
    // lacks R.id.rocketIv, the first four lookups succeed, the fifth breaks, and sureBtn and
    // versionTv are never searched.
    missingId: {
      id = R.id.cancelTv;
      ImageView cancelTv = ViewBindings.findChildViewById(rootView, id);
      if (cancelTv == null) {
        break missingId;
      }

      id = R.id.contentCard;
      LinearLayout contentCard = ViewBindings.findChildViewById(rootView, id);
      if (contentCard == null) {
        break missingId;
      }

      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rocketIv;
      ImageView rocketIv = ViewBindings.findChildViewById(rootView, id);
      if (rocketIv == null) {
        break missingId;
      }

      id = R.id.sureBtn;
      MaterialButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      id = R.id.versionTv;
      TextView versionTv = ViewBindings.findChildViewById(rootView, id);
      if (versionTv == null) {
        break missingId;
      }

      // The RelativeLayout cast relies on the layout's root type; a different root throws
      // ClassCastException.
      return new ActNewVersionLayoutBinding((RelativeLayout) rootView, cancelTv, contentCard,
          contentTv, progressBar, rocketIv, sureBtn, versionTv);
    }
    // This line is reached only through a break, so id holds the ID of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
