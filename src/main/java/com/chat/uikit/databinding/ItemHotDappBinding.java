/*
 * Exposes the views of the item_hot_dapp layout as fields: an icon image and four text views.
 * inflate produces the tree from that layout and hands it to bind. bind resolves each child by id
 * in a fixed sequence and assembles the binding only when all five are present. A missing child
 * stops the sequence and raises an exception naming that child's id.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ItemHotDappBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivDappIcon;

  @NonNull
  public final TextView tvDappDesc;

  @NonNull
  public final TextView tvDappName;

  @NonNull
  public final TextView tvUser;

  @NonNull
  public final TextView tvUserCount;

  private ItemHotDappBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivDappIcon,
      @NonNull TextView tvDappDesc, @NonNull TextView tvDappName, @NonNull TextView tvUser,
      @NonNull TextView tvUserCount) {
    this.rootView = rootView;
    this.ivDappIcon = ivDappIcon;
    this.tvDappDesc = tvDappDesc;
    this.tvDappName = tvDappName;
    this.tvUser = tvUser;
    this.tvUserCount = tvUserCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHotDappBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attach, so the caller is left to add getRoot to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHotDappBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always told not to attach, and the flag is applied by addView instead. Passing
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_hot_dapp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHotDappBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id. Breaking out of this labeled block skips the constructor
    // and goes to the throw, where id names the failed lookup; for example, if only tv_user is
    // missing, the message names tv_user.
    missingId: {
      id = R.id.iv_dapp_icon;
      ImageView ivDappIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDappIcon == null) {
        break missingId;
      }

      id = R.id.tv_dapp_desc;
      TextView tvDappDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDappDesc == null) {
        break missingId;
      }

      id = R.id.tv_dapp_name;
      TextView tvDappName = ViewBindings.findChildViewById(rootView, id);
      if (tvDappName == null) {
        break missingId;
      }

      id = R.id.tv_user;
      TextView tvUser = ViewBindings.findChildViewById(rootView, id);
      if (tvUser == null) {
        break missingId;
      }

      id = R.id.tv_user_count;
      TextView tvUserCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUserCount == null) {
        break missingId;
      }

      return new ItemHotDappBinding((LinearLayout) rootView, ivDappIcon, tvDappDesc, tvDappName,
          tvUser, tvUserCount);
    }
    // getResourceName expands the int id to its full resource name for the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
