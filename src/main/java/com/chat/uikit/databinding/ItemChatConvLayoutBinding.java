/*
 * Wraps the item_chat_conv_layout tree in one object whose fields point at its avatar, name, time,
 * content, counter, status and other child views. The inflate overloads build the tree and
 * delegate to bind. bind checks each id in a fixed order and throws on the first view it cannot
 * find, so a built instance always has every field set. contentLayout is not looked up: it is the
 * root itself, so it and rootView are the same object. Callers use getRoot to place the row in a
 * list or container.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.widget.EmojiTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.CounterView;
import com.chat.base.ui.components.TypingView;
import com.chat.uikit.R;

import org.telegram.ui.Components.RLottieImageView;

public final class ItemChatConvLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final AppCompatImageView callingIv;

  @NonNull
  public final LinearLayout categoryLayout;

  /**
   * No lookup fills this field; bind casts the root view to it, so changing contentLayout's
   * padding or children changes the root as well.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final EmojiTextView contentTv;

  @NonNull
  public final FrameLayout flImage;

  @NonNull
  public final AppCompatImageView forbiddenIv;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final CounterView msgCountTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final FrameLayout otherLayout;

  @NonNull
  public final LinearLayout remindLayout;

  @NonNull
  public final TypingView spinKit;

  @NonNull
  public final RLottieImageView statusIV;

  @NonNull
  public final TextView timeTv;

  private ItemChatConvLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarView avatarView, @NonNull AppCompatImageView callingIv,
      @NonNull LinearLayout categoryLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull EmojiTextView contentTv, @NonNull FrameLayout flImage,
      @NonNull AppCompatImageView forbiddenIv, @NonNull LinearLayout llContent,
      @NonNull CounterView msgCountTv, @NonNull TextView nameTv,
      @NonNull FrameLayout otherLayout, @NonNull LinearLayout remindLayout,
      @NonNull TypingView spinKit, @NonNull RLottieImageView statusIV, @NonNull TextView timeTv) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.callingIv = callingIv;
    this.categoryLayout = categoryLayout;
    this.contentLayout = contentLayout;
    this.contentTv = contentTv;
    this.flImage = flImage;
    this.forbiddenIv = forbiddenIv;
    this.llContent = llContent;
    this.msgCountTv = msgCountTv;
    this.nameTv = nameTv;
    this.otherLayout = otherLayout;
    this.remindLayout = remindLayout;
    this.spinKit = spinKit;
    this.statusIV = statusIV;
    this.timeTv = timeTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatConvLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the row is built with no container, so its
    // root layout parameters are ignored until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatConvLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed in for layout parameters only; attaching is always left to the explicit
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_chat_conv_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatConvLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in field order from avatarView to timeTv. If several views are missing, only
    // the first one in that order appears in the exception.
    missingId: {
      id = R.id.avatarView;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.callingIv;
      AppCompatImageView callingIv = ViewBindings.findChildViewById(rootView, id);
      if (callingIv == null) {
        break missingId;
      }

      id = R.id.categoryLayout;
      LinearLayout categoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (categoryLayout == null) {
        break missingId;
      }

      // The root is cast with no null check and no id lookup. A root that is not a
      // ConstraintLayout throws ClassCastException here, before any id after categoryLayout is
      // checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.contentTv;
      EmojiTextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.fl_image;
      FrameLayout flImage = ViewBindings.findChildViewById(rootView, id);
      if (flImage == null) {
        break missingId;
      }

      id = R.id.forbiddenIv;
      AppCompatImageView forbiddenIv = ViewBindings.findChildViewById(rootView, id);
      if (forbiddenIv == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.msgCountTv;
      CounterView msgCountTv = ViewBindings.findChildViewById(rootView, id);
      if (msgCountTv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.otherLayout;
      FrameLayout otherLayout = ViewBindings.findChildViewById(rootView, id);
      if (otherLayout == null) {
        break missingId;
      }

      id = R.id.remindLayout;
      LinearLayout remindLayout = ViewBindings.findChildViewById(rootView, id);
      if (remindLayout == null) {
        break missingId;
      }

      id = R.id.spinKit;
      TypingView spinKit = ViewBindings.findChildViewById(rootView, id);
      if (spinKit == null) {
        break missingId;
      }

      id = R.id.statusIV;
      RLottieImageView statusIV = ViewBindings.findChildViewById(rootView, id);
      if (statusIV == null) {
        break missingId;
      }

      id = R.id.timeTv;
      TextView timeTv = ViewBindings.findChildViewById(rootView, id);
      if (timeTv == null) {
        break missingId;
      }

      // The same root object appears twice in this call: once as rootView and once as
      // contentLayout, which was cast above.
      return new ItemChatConvLayoutBinding((ConstraintLayout) rootView, avatarView, callingIv,
          categoryLayout, contentLayout, contentTv, flImage, forbiddenIv, llContent, msgCountTv,
          nameTv, otherLayout, remindLayout, spinKit, statusIV, timeTv);
    }
    // getResourceName turns the last id tried into its package-qualified name, so the message
    // shows the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
