/*
 * Gives typed access to the views of the item_asset layout. inflate builds the view tree and
 * passes its root to bind, which finds one icon view and four text views by id and stores them
 * with the root. The fields never change after construction, so one binding always refers to one
 * inflated tree. If any view cannot be found, bind throws instead of returning a partly filled
 * binding.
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

public final class ItemAssetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCoinIcon;

  @NonNull
  public final TextView tvCoinAmount;

  @NonNull
  public final TextView tvCoinChange;

  @NonNull
  public final TextView tvCoinName;

  @NonNull
  public final TextView tvCoinValue;

  private ItemAssetBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCoinIcon,
      @NonNull TextView tvCoinAmount, @NonNull TextView tvCoinChange,
      @NonNull TextView tvCoinName, @NonNull TextView tvCoinValue) {
    this.rootView = rootView;
    this.ivCoinIcon = ivCoinIcon;
    this.tvCoinAmount = tvCoinAmount;
    this.tvCoinChange = tvCoinChange;
    this.tvCoinName = tvCoinName;
    this.tvCoinValue = tvCoinValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null and attach is false, so the root's own layout parameters are not resolved
    // against any container until a caller adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, so inflation itself never attaches; the parent only supplies
    // layout parameters, and addView does the attaching. With attachToParent true and a null
    // parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_asset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after a break it still holds the first missing view's
    // id, and the message below names that one.
    missingId: {
      id = R.id.iv_coin_icon;
      ImageView ivCoinIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCoinIcon == null) {
        break missingId;
      }

      id = R.id.tv_coin_amount;
      TextView tvCoinAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinAmount == null) {
        break missingId;
      }

      id = R.id.tv_coin_change;
      TextView tvCoinChange = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinChange == null) {
        break missingId;
      }

      id = R.id.tv_coin_name;
      TextView tvCoinName = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinName == null) {
        break missingId;
      }

      id = R.id.tv_coin_value;
      TextView tvCoinValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinValue == null) {
        break missingId;
      }

      return new ItemAssetBinding((LinearLayout) rootView, ivCoinIcon, tvCoinAmount, tvCoinChange,
          tvCoinName, tvCoinValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
