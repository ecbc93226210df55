/*
 * Binds the views of the layout_tobid_native_patch_render layout to typed fields: both inflate
 * methods inflate the layout and end in bind, which checks fifteen child ids in a fixed order and
 * then builds the binding through the private constructor. The root must be a LinearLayout and
 * appears twice, as the private rootView and the public tobidNativeRoot. A missing child stops
 * bind at the first absent id and throws a NullPointerException naming that id, so no partly
 * filled binding is returned.
 */
package com.brivelix.yuehome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.yuehome.R;

public final class LayoutTobidNativePatchRenderBinding implements ViewBinding {
  /**
   * Same object as tobidNativeRoot; getRoot returns it typed as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout tobidNativeAdChoiceContainer;

  @NonNull
  public final TextView tobidNativeCta;

  @NonNull
  public final TextView tobidNativeDesc;

  @NonNull
  public final AppCompatImageView tobidNativeDislike;

  /**
   * The three numbered images and their container tobidNativeGroupImages are each looked up from
   * the root, not from the container, so bind does not check that the images sit inside it.
   */
  @NonNull
  public final AppCompatImageView tobidNativeGroupImage1;

  @NonNull
  public final AppCompatImageView tobidNativeGroupImage2;

  @NonNull
  public final AppCompatImageView tobidNativeGroupImage3;

  @NonNull
  public final LinearLayout tobidNativeGroupImages;

  @NonNull
  public final AppCompatImageView tobidNativeIcon;

  @NonNull
  public final LinearLayout tobidNativeInfoPanel;

  @NonNull
  public final AppCompatImageView tobidNativeLogo;

  @NonNull
  public final AppCompatImageView tobidNativeMainImage;

  /**
   * The media and video containers are separate required FrameLayouts; bind fails if either id is
   * absent, even when the other is present.
   */
  @NonNull
  public final FrameLayout tobidNativeMediaContainer;

  @NonNull
  public final LinearLayout tobidNativeRoot;

  @NonNull
  public final TextView tobidNativeTitle;

  @NonNull
  public final FrameLayout tobidNativeVideoContainer;

  /**
   * Private so that only bind, after every lookup succeeded, can construct a binding with all
   * seventeen fields set.
   */
  private LayoutTobidNativePatchRenderBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout tobidNativeAdChoiceContainer, @NonNull TextView tobidNativeCta,
      @NonNull TextView tobidNativeDesc, @NonNull AppCompatImageView tobidNativeDislike,
      @NonNull AppCompatImageView tobidNativeGroupImage1,
      @NonNull AppCompatImageView tobidNativeGroupImage2,
      @NonNull AppCompatImageView tobidNativeGroupImage3,
      @NonNull LinearLayout tobidNativeGroupImages, @NonNull AppCompatImageView tobidNativeIcon,
      @NonNull LinearLayout tobidNativeInfoPanel, @NonNull AppCompatImageView tobidNativeLogo,
      @NonNull AppCompatImageView tobidNativeMainImage,
      @NonNull FrameLayout tobidNativeMediaContainer, @NonNull LinearLayout tobidNativeRoot,
      @NonNull TextView tobidNativeTitle, @NonNull FrameLayout tobidNativeVideoContainer) {
    this.rootView = rootView;
    this.tobidNativeAdChoiceContainer = tobidNativeAdChoiceContainer;
    this.tobidNativeCta = tobidNativeCta;
    this.tobidNativeDesc = tobidNativeDesc;
    this.tobidNativeDislike = tobidNativeDislike;
    this.tobidNativeGroupImage1 = tobidNativeGroupImage1;
    this.tobidNativeGroupImage2 = tobidNativeGroupImage2;
    this.tobidNativeGroupImage3 = tobidNativeGroupImage3;
    this.tobidNativeGroupImages = tobidNativeGroupImages;
    this.tobidNativeIcon = tobidNativeIcon;
    this.tobidNativeInfoPanel = tobidNativeInfoPanel;
    this.tobidNativeLogo = tobidNativeLogo;
    this.tobidNativeMainImage = tobidNativeMainImage;
    this.tobidNativeMediaContainer = tobidNativeMediaContainer;
    this.tobidNativeRoot = tobidNativeRoot;
    this.tobidNativeTitle = tobidNativeTitle;
    this.tobidNativeVideoContainer = tobidNativeVideoContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTobidNativePatchRenderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTobidNativePatchRenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true, so the parent only supplies
    // layout parameters and the add happens below.
    View root = inflater.inflate(R.layout.layout_tobid_native_patch_render, parent, false);
    // A true flag with a null parent fails at addView, so callers that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTobidNativePatchRenderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups go in this order; with both the cta and the title views absent, the error names
      // tobid_native_cta because it is checked first.
      id = R.id.tobid_native_ad_choice_container;
      FrameLayout tobidNativeAdChoiceContainer = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeAdChoiceContainer == null) {
        break missingId;
      }

      id = R.id.tobid_native_cta;
      TextView tobidNativeCta = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeCta == null) {
        break missingId;
      }

      id = R.id.tobid_native_desc;
      TextView tobidNativeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeDesc == null) {
        break missingId;
      }

      id = R.id.tobid_native_dislike;
      AppCompatImageView tobidNativeDislike = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeDislike == null) {
        break missingId;
      }

      id = R.id.tobid_native_group_image_1;
      AppCompatImageView tobidNativeGroupImage1 = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeGroupImage1 == null) {
        break missingId;
      }

      id = R.id.tobid_native_group_image_2;
      AppCompatImageView tobidNativeGroupImage2 = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeGroupImage2 == null) {
        break missingId;
      }

      id = R.id.tobid_native_group_image_3;
      AppCompatImageView tobidNativeGroupImage3 = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeGroupImage3 == null) {
        break missingId;
      }

      // Checked after the three images it groups, so a layout missing the container but keeping
      // the images fails here.
      id = R.id.tobid_native_group_images;
      LinearLayout tobidNativeGroupImages = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeGroupImages == null) {
        break missingId;
      }

      id = R.id.tobid_native_icon;
      AppCompatImageView tobidNativeIcon = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeIcon == null) {
        break missingId;
      }

      id = R.id.tobid_native_info_panel;
      LinearLayout tobidNativeInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeInfoPanel == null) {
        break missingId;
      }

      id = R.id.tobid_native_logo;
      AppCompatImageView tobidNativeLogo = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeLogo == null) {
        break missingId;
      }

      id = R.id.tobid_native_main_image;
      AppCompatImageView tobidNativeMainImage = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeMainImage == null) {
        break missingId;
      }

      id = R.id.tobid_native_media_container;
      FrameLayout tobidNativeMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeMediaContainer == null) {
        break missingId;
      }

      // The root is cast here, after thirteen lookups, so a root that lacks none of those ids but
      // is not a LinearLayout fails with ClassCastException at this point.
      LinearLayout tobidNativeRoot = (LinearLayout) rootView;

      id = R.id.tobid_native_title;
      TextView tobidNativeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeTitle == null) {
        break missingId;
      }

      id = R.id.tobid_native_video_container;
      FrameLayout tobidNativeVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (tobidNativeVideoContainer == null) {
        break missingId;
      }

      // rootView is cast a second time for the private field; both casts yield the same object.
      return new LayoutTobidNativePatchRenderBinding((LinearLayout) rootView,
          tobidNativeAdChoiceContainer, tobidNativeCta, tobidNativeDesc, tobidNativeDislike,
          tobidNativeGroupImage1, tobidNativeGroupImage2, tobidNativeGroupImage3,
          tobidNativeGroupImages, tobidNativeIcon, tobidNativeInfoPanel, tobidNativeLogo,
          tobidNativeMainImage, tobidNativeMediaContainer, tobidNativeRoot, tobidNativeTitle,
          tobidNativeVideoContainer);
    }
    // id is the value set just before the failing lookup, so getResourceName resolves the missing
    // view rather than any earlier one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
