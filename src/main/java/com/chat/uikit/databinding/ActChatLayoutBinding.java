/*
 * Binds the chat screen layout to typed view fields. inflate builds the layout and passes its root
 * to bind, which looks up five required child views and fails with the resource name of the first
 * one it cannot find. The root must be a LinearLayout, because bind casts it. Callers reach the
 * views through the public fields and the root through getRoot.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;

public final class ActChatLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView sendBtn;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final RecyclerView toolBarRecyclerView;

  private ActChatLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText editText,
      @NonNull RecyclerView recyclerView, @NonNull TextView sendBtn, @NonNull TextView titleTv,
      @NonNull RecyclerView toolBarRecyclerView) {
    this.rootView = rootView;
    this.editText = editText;
    this.recyclerView = recyclerView;
    this.sendBtn = sendBtn;
    this.titleTv = titleTv;
    this.toolBarRecyclerView = toolBarRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActChatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the returned root is the layout itself and not
    // the parent. When requested, it is added to the parent afterwards.
    View root = inflater.inflate(R.layout.act_chat_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActChatLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before checking, so a break leaves id holding the view that
    // was not found. The checks run in field order, so the first absent view is the one reported.
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      TextView sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.toolBarRecyclerView;
      RecyclerView toolBarRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (toolBarRecyclerView == null) {
        break missingId;
      }

      return new ActChatLayoutBinding((LinearLayout) rootView, editText, recyclerView, sendBtn,
          titleTv, toolBarRecyclerView);
    }
    // Builds the error from the resource name, such as <package>:id/sendBtn, rather than the raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
