/*
 * Binds the security settings screen: a LinearLayout root whose sixteen children become final
 * fields. Ten are LinearLayout rows, three are SwitchView toggles, two are TextViews and one is a
 * SmartRefreshLayout. inflate inflates R.layout.act_security_layout detached, attaches by hand if
 * asked, and passes the root to bind. bind resolves each child by id in a fixed order and builds
 * the binding only if all are found. The first absent child ends the process with a
 * NullPointerException carrying that view's resource name.
 */
package com.chat.security.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.SwitchView;
import com.chat.security.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActSecurityLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout blackListLayout;

  @NonNull
  public final LinearLayout commonPrivacyLayout;

  @NonNull
  public final LinearLayout destroyAccountLayout;

  @NonNull
  public final LinearLayout deviceLayout;

  @NonNull
  public final TextView deviceStatusTv;

  @NonNull
  public final LinearLayout disconnectedScreenSaverLayout;

  @NonNull
  public final SwitchView disconnectedSwitch;

  @NonNull
  public final SwitchView idSwitch;

  @NonNull
  public final LinearLayout lockScreenPasswordLayout;

  @NonNull
  public final LinearLayout loginPwdLayout;

  @NonNull
  public final LinearLayout pinCode;

  @NonNull
  public final LinearLayout publicPrivateKey;

  /**
   * refreshLayout is a child found by id, not the root, so the root type stays LinearLayout.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final SwitchView screenshotSwitchView;

  @NonNull
  public final TextView searchIdTv;

  @NonNull
  public final LinearLayout searchWithPhoneLayout;

  private ActSecurityLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout blackListLayout, @NonNull LinearLayout commonPrivacyLayout,
      @NonNull LinearLayout destroyAccountLayout, @NonNull LinearLayout deviceLayout,
      @NonNull TextView deviceStatusTv, @NonNull LinearLayout disconnectedScreenSaverLayout,
      @NonNull SwitchView disconnectedSwitch, @NonNull SwitchView idSwitch,
      @NonNull LinearLayout lockScreenPasswordLayout, @NonNull LinearLayout loginPwdLayout,
      @NonNull LinearLayout pinCode, @NonNull LinearLayout publicPrivateKey,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull SwitchView screenshotSwitchView,
      @NonNull TextView searchIdTv, @NonNull LinearLayout searchWithPhoneLayout) {
    this.rootView = rootView;
    this.blackListLayout = blackListLayout;
    this.commonPrivacyLayout = commonPrivacyLayout;
    this.destroyAccountLayout = destroyAccountLayout;
    this.deviceLayout = deviceLayout;
    this.deviceStatusTv = deviceStatusTv;
    this.disconnectedScreenSaverLayout = disconnectedScreenSaverLayout;
    this.disconnectedSwitch = disconnectedSwitch;
    this.idSwitch = idSwitch;
    this.lockScreenPasswordLayout = lockScreenPasswordLayout;
    this.loginPwdLayout = loginPwdLayout;
    this.pinCode = pinCode;
    this.publicPrivateKey = publicPrivateKey;
    this.refreshLayout = refreshLayout;
    this.screenshotSwitchView = screenshotSwitchView;
    this.searchIdTv = searchIdTv;
    this.searchWithPhoneLayout = searchWithPhoneLayout;
  }

  /**
   * Returns the same LinearLayout that bind received, which the caller adds to the window or a
   * parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSecurityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSecurityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the inflated root; with true, inflate would return
    // the parent and bind would be handed the wrong view.
    View root = inflater.inflate(R.layout.act_security_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSecurityLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.blackListLayout;
      // findChildViewById searches the root's children, not the root itself, so an id on the root
      // does not satisfy this lookup.
      LinearLayout blackListLayout = ViewBindings.findChildViewById(rootView, id);
      if (blackListLayout == null) {
        break missingId;
      }

      id = R.id.commonPrivacyLayout;
      LinearLayout commonPrivacyLayout = ViewBindings.findChildViewById(rootView, id);
      if (commonPrivacyLayout == null) {
        break missingId;
      }

      id = R.id.destroyAccountLayout;
      LinearLayout destroyAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (destroyAccountLayout == null) {
        break missingId;
      }

      id = R.id.deviceLayout;
      LinearLayout deviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceLayout == null) {
        break missingId;
      }

      id = R.id.deviceStatusTv;
      // Lookups run in a fixed order; if deviceStatusTv and idSwitch were both absent, only
      // deviceStatusTv would be reported, because the block is left at the first null.
      TextView deviceStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusTv == null) {
        break missingId;
      }

      id = R.id.disconnectedScreenSaverLayout;
      LinearLayout disconnectedScreenSaverLayout = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedScreenSaverLayout == null) {
        break missingId;
      }

      id = R.id.disconnectedSwitch;
      // The generic lookup is cast on assignment, so a view with this id that is not a SwitchView
      // throws ClassCastException instead of the missing-view error.
      SwitchView disconnectedSwitch = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedSwitch == null) {
        break missingId;
      }

      id = R.id.idSwitch;
      SwitchView idSwitch = ViewBindings.findChildViewById(rootView, id);
      if (idSwitch == null) {
        break missingId;
      }

      id = R.id.lockScreenPasswordLayout;
      LinearLayout lockScreenPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (lockScreenPasswordLayout == null) {
        break missingId;
      }

      id = R.id.loginPwdLayout;
      LinearLayout loginPwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginPwdLayout == null) {
        break missingId;
      }

      id = R.id.pinCode;
      LinearLayout pinCode = ViewBindings.findChildViewById(rootView, id);
      if (pinCode == null) {
        break missingId;
      }

      id = R.id.publicPrivateKey;
      LinearLayout publicPrivateKey = ViewBindings.findChildViewById(rootView, id);
      if (publicPrivateKey == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // SmartRefreshLayout comes from the SmartRefresh library; the same cast rule applies, so
      // this id must sit on that view type or a subclass.
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.screenshotSwitchView;
      SwitchView screenshotSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (screenshotSwitchView == null) {
        break missingId;
      }

      id = R.id.searchIdTv;
      TextView searchIdTv = ViewBindings.findChildViewById(rootView, id);
      if (searchIdTv == null) {
        break missingId;
      }

      id = R.id.searchWithPhoneLayout;
      // Last lookup; reaching the constructor below means all sixteen views were found.
      LinearLayout searchWithPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchWithPhoneLayout == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout assumes the layout's root is one; any other root type
      // throws ClassCastException here, after all lookups succeed.
      return new ActSecurityLayoutBinding((LinearLayout) rootView, blackListLayout,
          commonPrivacyLayout, destroyAccountLayout, deviceLayout, deviceStatusTv,
          disconnectedScreenSaverLayout, disconnectedSwitch, idSwitch, lockScreenPasswordLayout,
          loginPwdLayout, pinCode, publicPrivateKey, refreshLayout, screenshotSwitchView,
          searchIdTv, searchWithPhoneLayout);
    }
    // getResourceName yields the full package:type/name form of the failing id; an id with no
    // resource entry would make it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
