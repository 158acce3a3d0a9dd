/*
 * Binds the views of the activity_sui_pian_market layout to typed final fields so callers need no
 * lookups of their own. Both inflate overloads produce the layout root and hand it to bind. bind
 * resolves each required child by id in a fixed order and builds the binding only when every child
 * is present. The top-title child is wrapped in a LayoutTopTitleBinding rather than kept as a
 * plain view. The first absent child stops the lookups and raises a NullPointerException naming
 * its id, and the fields never change after the private constructor sets them.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

/**
 * Holds one reference per required child plus the root. Instances come only from bind, because the
 * constructor is private.
 */
public final class ActivitySuiPianMarketBinding implements ViewBinding {
  /**
   * The inflated layout root. bind casts the passed view to LinearLayout, so a root of another
   * type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cvTopProduct;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final ImageView ivProductImg;

  @NonNull
  public final LinearLayout llFilter;

  @NonNull
  public final RecyclerView rvCategory;

  @NonNull
  public final RecyclerView rvProductList;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  /**
   * Not a View but the nested binding for the included top-title layout, built from the child
   * found under R.id.toptitle.
   */
  @NonNull
  public final LayoutTopTitleBinding toptitle;

  @NonNull
  public final TextView tv24h;

  @NonNull
  public final TextView tvFragmentNum;

  @NonNull
  public final TextView tvHotProduct;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvProductSubname;

  @NonNull
  public final TextView tvRise;

  @NonNull
  public final TextView tvTaxPool;

  @NonNull
  public final TextView tvTradeAmount;

  @NonNull
  public final TextView tvTradeCount;

  private ActivitySuiPianMarketBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cvTopProduct, @NonNull EditText etSearch, @NonNull ImageView ivBanner,
      @NonNull ImageView ivProductImg, @NonNull LinearLayout llFilter,
      @NonNull RecyclerView rvCategory, @NonNull RecyclerView rvProductList,
      @NonNull TextView textView4, @NonNull TextView textView5,
      @NonNull LayoutTopTitleBinding toptitle, @NonNull TextView tv24h,
      @NonNull TextView tvFragmentNum, @NonNull TextView tvHotProduct,
      @NonNull TextView tvProductName, @NonNull TextView tvProductSubname, @NonNull TextView tvRise,
      @NonNull TextView tvTaxPool, @NonNull TextView tvTradeAmount, @NonNull TextView tvTradeCount) {
    this.rootView = rootView;
    this.cvTopProduct = cvTopProduct;
    this.etSearch = etSearch;
    this.ivBanner = ivBanner;
    this.ivProductImg = ivProductImg;
    this.llFilter = llFilter;
    this.rvCategory = rvCategory;
    this.rvProductList = rvProductList;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.toptitle = toptitle;
    this.tv24h = tv24h;
    this.tvFragmentNum = tvFragmentNum;
    this.tvHotProduct = tvHotProduct;
    this.tvProductName = tvProductName;
    this.tvProductSubname = tvProductSubname;
    this.tvRise = tvRise;
    this.tvTaxPool = tvTaxPool;
    this.tvTradeAmount = tvTradeAmount;
    this.tvTradeCount = tvTradeCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySuiPianMarketBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so no layout params from a parent are applied and the root is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySuiPianMarketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are generated for it. Attaching is
    // done by hand below because inflating with attach set to true would return the parent instead
    // of this layout's root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_sui_pian_market, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById returns null when no descendant of the root carries the id.
   * Before each lookup, id is set to the id being searched, so a break leaves it naming the first
   * absent view and the views after it are never checked.
   */
  @NonNull
  public static ActivitySuiPianMarketBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.cv_top_product;
      LinearLayout cvTopProduct = ViewBindings.findChildViewById(rootView, id);
      if (cvTopProduct == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.iv_product_img;
      ImageView ivProductImg = ViewBindings.findChildViewById(rootView, id);
      if (ivProductImg == null) {
        break missingId;
      }

      id = R.id.ll_filter;
      LinearLayout llFilter = ViewBindings.findChildViewById(rootView, id);
      if (llFilter == null) {
        break missingId;
      }

      id = R.id.rv_category;
      RecyclerView rvCategory = ViewBindings.findChildViewById(rootView, id);
      if (rvCategory == null) {
        break missingId;
      }

      id = R.id.rv_product_list;
      RecyclerView rvProductList = ViewBindings.findChildViewById(rootView, id);
      if (rvProductList == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.toptitle;
      View toptitle = ViewBindings.findChildViewById(rootView, id);
      if (toptitle == null) {
        break missingId;
      }
      // Reached only after the include itself was found. The nested binding is built from that
      // child view, not from the root.
      LayoutTopTitleBinding binding_toptitle = LayoutTopTitleBinding.bind(toptitle);

      id = R.id.tv_24h;
      TextView tv24h = ViewBindings.findChildViewById(rootView, id);
      if (tv24h == null) {
        break missingId;
      }

      id = R.id.tv_fragment_num;
      TextView tvFragmentNum = ViewBindings.findChildViewById(rootView, id);
      if (tvFragmentNum == null) {
        break missingId;
      }

      id = R.id.tv_hot_product;
      TextView tvHotProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvHotProduct == null) {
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

      id = R.id.tv_rise;
      TextView tvRise = ViewBindings.findChildViewById(rootView, id);
      if (tvRise == null) {
        break missingId;
      }

      id = R.id.tv_tax_pool;
      TextView tvTaxPool = ViewBindings.findChildViewById(rootView, id);
      if (tvTaxPool == null) {
        break missingId;
      }

      id = R.id.tv_trade_amount;
      TextView tvTradeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTradeAmount == null) {
        break missingId;
      }

      id = R.id.tv_trade_count;
      TextView tvTradeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTradeCount == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast here is why the root passed to bind
      // must be a LinearLayout.
      return new ActivitySuiPianMarketBinding((LinearLayout) rootView, cvTopProduct, etSearch,
          ivBanner, ivProductImg, llFilter, rvCategory, rvProductList, textView4, textView5,
          binding_toptitle, tv24h, tvFragmentNum, tvHotProduct, tvProductName, tvProductSubname,
          tvRise, tvTaxPool, tvTradeAmount, tvTradeCount);
    }
    // Example: if tv_rise is absent, the break leaves id equal to R.id.tv_rise. getResourceName
    // turns it into its package-qualified name ending in id/tv_rise, which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
