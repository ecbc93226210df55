/*
 * Binds the common_scan_camera layout: a FrameLayout root holding a CameraX PreviewView, a
 * ViewfinderView overlay, back and album controls, and a flashlight image. inflate builds the view
 * tree, adds it to a parent if asked, and hands it to bind. bind looks up all five children by id
 * and throws if any is absent. Once built, the binding only exposes these references and keeps no
 * other state.
 */
package com.brivelix.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brivelix.common.R;
import com.king.view.viewfinderview.ViewfinderView;

public final class CommonScanCameraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView commonScanAlbum;

  @NonNull
  public final ImageButton commonScanBack;

  @NonNull
  public final ImageView ivFlashlight;

  /**
   * CameraX view that shows the live camera frames.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ViewfinderView viewfinderView;

  private CommonScanCameraBinding(@NonNull FrameLayout rootView,
      @NonNull TextView commonScanAlbum, @NonNull ImageButton commonScanBack,
      @NonNull ImageView ivFlashlight, @NonNull PreviewView previewView,
      @NonNull ViewfinderView viewfinderView) {
    this.rootView = rootView;
    this.commonScanAlbum = commonScanAlbum;
    this.commonScanBack = commonScanBack;
    this.ivFlashlight = ivFlashlight;
    this.previewView = previewView;
    this.viewfinderView = viewfinderView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonScanCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonScanCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses the parent only for layout params, and adding the view is done by hand
    // below. A null parent with attachToParent true makes addView fail.
    View root = inflater.inflate(R.layout.common_scan_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonScanCameraBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The five lookups run in the order album, back, flashlight, preview, viewfinder. The first
    // null stops the search, so a layout missing both previewView and viewfinderView reports only
    // previewView.
    missingId: {
      id = R.id.common_scan_album;
      TextView commonScanAlbum = ViewBindings.findChildViewById(rootView, id);
      if (commonScanAlbum == null) {
        break missingId;
      }

      id = R.id.common_scan_back;
      ImageButton commonScanBack = ViewBindings.findChildViewById(rootView, id);
      if (commonScanBack == null) {
        break missingId;
      }

      id = R.id.ivFlashlight;
      ImageView ivFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (ivFlashlight == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.viewfinderView;
      ViewfinderView viewfinderView = ViewBindings.findChildViewById(rootView, id);
      if (viewfinderView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after every child is found. A root of another type
      // throws ClassCastException instead of the missing-view error.
      return new CommonScanCameraBinding((FrameLayout) rootView, commonScanAlbum, commonScanBack,
          ivFlashlight, previewView, viewfinderView);
    }
    // id still holds the lookup that failed, and its resource name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
