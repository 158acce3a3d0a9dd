/*
 * Wraps the item_product_image layout, whose root is itself the single AppCompatImageView. bind
 * does no id lookups, so it cannot fail for a missing child; the view it is given becomes both the
 * root and ivProduct.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.chat.uikit.R;

public final class ItemProductImageBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView ivProduct;

  private ItemProductImageBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView ivProduct) {
    this.rootView = rootView;
    this.ivProduct = ivProduct;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductImageBinding bind(@NonNull View rootView) {
    // This explicit check throws NullPointerException with the message "rootView" instead of
    // letting the cast below pass null through into the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The image view is the root itself, so ivProduct and getRoot always return the same object; a
    // root of another type throws ClassCastException.
    AppCompatImageView ivProduct = (AppCompatImageView) rootView;

    return new ItemProductImageBinding((AppCompatImageView) rootView, ivProduct);
  }
}
