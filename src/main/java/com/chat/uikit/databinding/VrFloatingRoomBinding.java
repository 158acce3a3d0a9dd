/*
 * Wraps the vr_floating_room layout, exposing three numbered frame, image and text groups, another
 * FrameLayout, two more text views and a VoiceRoomWaveView through typed fields. The inflate
 * overloads build the tree and pass it to bind, which looks up all thirteen children in a fixed
 * order and throws on the first one missing. Only bind calls the private constructor, so an
 * instance always holds every reference non-null.
 */
package com.chat.uikit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.uikit.R;
import com.chat.uikit.voiceroom.VoiceRoomWaveView;

/**
 * A view binding for views inflated from the layout/vr_floating_room.xml layout file.
 */
public final class VrFloatingRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * First of three parallel groups: each numbered FrameLayout pairs with an ImageView and a
   * TextView carrying the same number, and each of the three is looked up on its own from the
   * root.
   */
  @NonNull
  public final FrameLayout vrFloatAv1;

  @NonNull
  public final ImageView vrFloatAv1Image;

  @NonNull
  public final TextView vrFloatAv1Text;

  @NonNull
  public final FrameLayout vrFloatAv2;

  @NonNull
  public final ImageView vrFloatAv2Image;

  @NonNull
  public final TextView vrFloatAv2Text;

  @NonNull
  public final FrameLayout vrFloatAv3;

  @NonNull
  public final ImageView vrFloatAv3Image;

  @NonNull
  public final TextView vrFloatAv3Text;

  @NonNull
  public final FrameLayout vrFloatAvatars;

  @NonNull
  public final TextView vrFloatStatus;

  @NonNull
  public final TextView vrFloatTitle;

  @NonNull
  public final VoiceRoomWaveView vrFloatWave;

  /**
   * Takes the root plus all thirteen children in field order. It is private, so bind is the only
   * creator, and bind calls it only after every lookup has been checked.
   */
  private VrFloatingRoomBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout vrFloatAv1,
      @NonNull ImageView vrFloatAv1Image, @NonNull TextView vrFloatAv1Text,
      @NonNull FrameLayout vrFloatAv2, @NonNull ImageView vrFloatAv2Image,
      @NonNull TextView vrFloatAv2Text, @NonNull FrameLayout vrFloatAv3,
      @NonNull ImageView vrFloatAv3Image, @NonNull TextView vrFloatAv3Text,
      @NonNull FrameLayout vrFloatAvatars, @NonNull TextView vrFloatStatus,
      @NonNull TextView vrFloatTitle, @NonNull VoiceRoomWaveView vrFloatWave) {
    this.rootView = rootView;
    this.vrFloatAv1 = vrFloatAv1;
    this.vrFloatAv1Image = vrFloatAv1Image;
    this.vrFloatAv1Text = vrFloatAv1Text;
    this.vrFloatAv2 = vrFloatAv2;
    this.vrFloatAv2Image = vrFloatAv2Image;
    this.vrFloatAv2Text = vrFloatAv2Text;
    this.vrFloatAv3 = vrFloatAv3;
    this.vrFloatAv3Image = vrFloatAv3Image;
    this.vrFloatAv3Text = vrFloatAv3Text;
    this.vrFloatAvatars = vrFloatAvatars;
    this.vrFloatStatus = vrFloatStatus;
    this.vrFloatTitle = vrFloatTitle;
    this.vrFloatWave = vrFloatWave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VrFloatingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VrFloatingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns this layout's own root rather than the
    // parent; the parent only supplies layout params.
    View root = inflater.inflate(R.layout.vr_floating_room, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VrFloatingRoomBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.vrFloatAv1;
      FrameLayout vrFloatAv1 = ViewBindings.findChildViewById(rootView, id);
      // Example: if vrFloatAv2Image is absent, the three Av1 lookups and vrFloatAv2 succeed, id is
      // left at R.id.vrFloatAv2Image, and break skips the rest. The exception names that id even
      // if later views are also absent.
      if (vrFloatAv1 == null) {
        break missingId;
      }

      id = R.id.vrFloatAv1Image;
      ImageView vrFloatAv1Image = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv1Image == null) {
        break missingId;
      }

      id = R.id.vrFloatAv1Text;
      TextView vrFloatAv1Text = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv1Text == null) {
        break missingId;
      }

      id = R.id.vrFloatAv2;
      FrameLayout vrFloatAv2 = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv2 == null) {
        break missingId;
      }

      id = R.id.vrFloatAv2Image;
      ImageView vrFloatAv2Image = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv2Image == null) {
        break missingId;
      }

      id = R.id.vrFloatAv2Text;
      TextView vrFloatAv2Text = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv2Text == null) {
        break missingId;
      }

      id = R.id.vrFloatAv3;
      FrameLayout vrFloatAv3 = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv3 == null) {
        break missingId;
      }

      id = R.id.vrFloatAv3Image;
      ImageView vrFloatAv3Image = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv3Image == null) {
        break missingId;
      }

      id = R.id.vrFloatAv3Text;
      TextView vrFloatAv3Text = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAv3Text == null) {
        break missingId;
      }

      id = R.id.vrFloatAvatars;
      FrameLayout vrFloatAvatars = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatAvatars == null) {
        break missingId;
      }

      id = R.id.vrFloatStatus;
      TextView vrFloatStatus = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatStatus == null) {
        break missingId;
      }

      id = R.id.vrFloatTitle;
      TextView vrFloatTitle = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatTitle == null) {
        break missingId;
      }

      id = R.id.vrFloatWave;
      // The generic lookup result is cast implicitly on assignment, so a view of another class at
      // this id fails with ClassCastException instead of reaching the null check.
      VoiceRoomWaveView vrFloatWave = ViewBindings.findChildViewById(rootView, id);
      if (vrFloatWave == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the root must be a LinearLayout or this
      // cast throws.
      return new VrFloatingRoomBinding((LinearLayout) rootView, vrFloatAv1, vrFloatAv1Image,
          vrFloatAv1Text, vrFloatAv2, vrFloatAv2Image, vrFloatAv2Text, vrFloatAv3, vrFloatAv3Image,
          vrFloatAv3Text, vrFloatAvatars, vrFloatStatus, vrFloatTitle, vrFloatWave);
    }
    // getResourceName turns the numeric id left by the failed lookup into its full resource name
    // for the message. The failure is an unchecked NullPointerException, so callers need no throws
    // clause.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
