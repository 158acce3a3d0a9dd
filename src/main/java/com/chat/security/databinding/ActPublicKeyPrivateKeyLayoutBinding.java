/*
 * Declares the data-binding type for the key display layout, exposing ten child views as final
 * fields that a concrete subclass fills from the view tree. The inflate and bind overloads without
 * a component argument look up DataBindingUtil's default component. They forward to the deprecated
 * overloads that take one, which hand R.layout.act_public_key_private_key_layout to
 * ViewDataBinding's static helpers. Those helpers return a concrete instance, so callers never
 * construct this abstract type directly.
 */
package com.chat.security.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.chat.security.R;

public abstract class ActPublicKeyPrivateKeyLayoutBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backIv;

  @NonNull
  public final ImageView ivCopy1;

  @NonNull
  public final ImageView ivCopy2;

  @NonNull
  public final LinearLayout llCopy1;

  @NonNull
  public final LinearLayout llCopy2;

  @NonNull
  public final View statusBarView;

  @NonNull
  public final LinearLayout titleBarLayout;

  @NonNull
  public final TextView tvPrivateKey;

  @NonNull
  public final TextView tvPublicKey;

  @NonNull
  public final TextView tvTitle;

  /**
   * _localFieldCount is how many observable fields the base class tracks for change callbacks;
   * ActPublicKeyPrivateKeyLayoutBindingImpl passes 0.
   */
  protected ActPublicKeyPrivateKeyLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView backIv, ImageView ivCopy1, ImageView ivCopy2,
      LinearLayout llCopy1, LinearLayout llCopy2, View statusBarView, LinearLayout titleBarLayout,
      TextView tvPrivateKey, TextView tvPublicKey, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backIv = backIv;
    this.ivCopy1 = ivCopy1;
    this.ivCopy2 = ivCopy2;
    this.llCopy1 = llCopy1;
    this.llCopy2 = llCopy2;
    this.statusBarView = statusBarView;
    this.titleBarLayout = titleBarLayout;
    this.tvPrivateKey = tvPrivateKey;
    this.tvPublicKey = tvPublicKey;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ActPublicKeyPrivateKeyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActPublicKeyPrivateKeyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding classes here, root and attachToRoot go straight to inflateInternal,
    // so attaching is left to the library.
    return ViewDataBinding.<ActPublicKeyPrivateKeyLayoutBinding>inflateInternal(inflater, R.layout.act_public_key_private_key_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ActPublicKeyPrivateKeyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActPublicKeyPrivateKeyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same layout with a null root and attachToRoot false, giving a detached tree.
    return ViewDataBinding.<ActPublicKeyPrivateKeyLayoutBinding>inflateInternal(inflater, R.layout.act_public_key_private_key_layout, null, false, component);
  }

  @NonNull
  public static ActPublicKeyPrivateKeyLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActPublicKeyPrivateKeyLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The static bind(component, view, layoutId) from ViewDataBinding returns a general
    // ViewDataBinding, hence the cast to this type.
    return (ActPublicKeyPrivateKeyLayoutBinding)bind(component, view, R.layout.act_public_key_private_key_layout);
  }
}
