/*
 * Holds typed references to the item_product layout: a product image, a progress bar, several text
 * views, and cvProduct, which is the LinearLayout root itself. inflate produces the tree and bind
 * fills the fields. bind takes cvProduct straight from the root with no lookup, then checks nine
 * ids in order and throws on the first one missing. Because cvProduct and rootView are one object,
 * both getRoot and cvProduct return the same view.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ItemProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cvProduct;

  @NonNull
  public final ImageView ivProductImg;

  @NonNull
  public final ProgressBar pbCollect;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView tvHotTag;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvProductSubname;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvRank;

  @NonNull
  public final TextView tvRise;

  private ItemProductBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cvProduct,
      @NonNull ImageView ivProductImg, @NonNull ProgressBar pbCollect, @NonNull TextView textView6,
      @NonNull TextView tvHotTag, @NonNull TextView tvPrice, @NonNull TextView tvProductName,
      @NonNull TextView tvProductSubname, @NonNull TextView tvProgress, @NonNull TextView tvRank,
      @NonNull TextView tvRise) {
    this.rootView = rootView;
    this.cvProduct = cvProduct;
    this.ivProductImg = ivProductImg;
    this.pbCollect = pbCollect;
    this.textView6 = textView6;
    this.tvHotTag = tvHotTag;
    this.tvPrice = tvPrice;
    this.tvProductName = tvProductName;
    this.tvProductSubname = tvProductSubname;
    this.tvProgress = tvProgress;
    this.tvRank = tvRank;
    this.tvRise = tvRise;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is inflated without a container; its root layout parameters take effect only once a
    // caller adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the parent only informs layout parameters, and
    // addView needs it to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast is the first step, so a root that is not a LinearLayout throws
      // ClassCastException before any child is looked up, and no missing-id message is produced.
      LinearLayout cvProduct = (LinearLayout) rootView;

      id = R.id.iv_product_img;
      ImageView ivProductImg = ViewBindings.findChildViewById(rootView, id);
      if (ivProductImg == null) {
        break missingId;
      }

      id = R.id.pb_collect;
      ProgressBar pbCollect = ViewBindings.findChildViewById(rootView, id);
      if (pbCollect == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.tv_hot_tag;
      TextView tvHotTag = ViewBindings.findChildViewById(rootView, id);
      if (tvHotTag == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_product_name;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tv_product_subname;
      TextView tvProductSubname = ViewBindings.findChildViewById(rootView, id);
      if (tvProductSubname == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_rank;
      TextView tvRank = ViewBindings.findChildViewById(rootView, id);
      if (tvRank == null) {
        break missingId;
      }

      id = R.id.tv_rise;
      TextView tvRise = ViewBindings.findChildViewById(rootView, id);
      if (tvRise == null) {
        break missingId;
      }

      // rootView is cast again here, so this call receives the same LinearLayout as both rootView
      // and cvProduct.
      return new ItemProductBinding((LinearLayout) rootView, cvProduct, ivProductImg, pbCollect,
          textView6, tvHotTag, tvPrice, tvProductName, tvProductSubname, tvProgress, tvRank,
          tvRise);
    }
    // The throw is reached only after a break, when id holds the id of the first child, from
    // iv_product_img to tv_rise, that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
