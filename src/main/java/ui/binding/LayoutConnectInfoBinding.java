/*
 * View binding for the connection info block. It can be inflated on its own, and activity_result's
 * binding also calls bind on the included root it finds. bind looks up five required children in a
 * fixed order, then returns a holder of them or throws on the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.speedfiymax.app.R;

/**
 * Binding for R.layout.layout_connect_info (included by activity_result): the server's flag
 * and country, the connected time and the two speeds.
 */
public final class LayoutConnectInfoBinding implements ViewBinding {
  /**
   * For an include, this is the included layout's root, which ActivityResultBinding finds by the
   * include id, so that root must be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView connectTimeText;

  @NonNull
  public final AppCompatImageView countryFlagView;

  @NonNull
  public final TextView countryNameText;

  @NonNull
  public final TextView downloadSpeedText;

  @NonNull
  public final TextView uploadSpeedText;

  /**
   * bind calls this after all five lookups succeed, and the final fields stay fixed from then on.
   */
  public LayoutConnectInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView connectTimeText, @NonNull AppCompatImageView countryFlagView,
      @NonNull TextView countryNameText, @NonNull TextView downloadSpeedText,
      @NonNull TextView uploadSpeedText) {
    this.rootView = rootView;
    this.connectTimeText = connectTimeText;
    this.countryFlagView = countryFlagView;
    this.countryNameText = countryNameText;
    this.downloadSpeedText = downloadSpeedText;
    this.uploadSpeedText = uploadSpeedText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConnectInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConnectInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind receives this root and not the parent.
    View root = inflater.inflate(R.layout.layout_connect_info, parent, false);
    // A parent is required whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConnectInfoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // The lookups go connectTimeText, countryFlagView, countryNameText, downloadSpeedText, then
      // uploadSpeedText, and the first absent one stops the search.
      id = R.id.connectTimeText;
      TextView connectTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (connectTimeText == null) {
        break missingId;
      }

      id = R.id.countryFlagView;
      // countryFlagView must be an AppCompatImageView; any other class fails this cast with
      // ClassCastException.
      AppCompatImageView countryFlagView =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (countryFlagView == null) {
        break missingId;
      }

      id = R.id.countryNameText;
      TextView countryNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countryNameText == null) {
        break missingId;
      }

      id = R.id.downloadSpeedText;
      TextView downloadSpeedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (downloadSpeedText == null) {
        break missingId;
      }

      id = R.id.uploadSpeedText;
      TextView uploadSpeedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (uploadSpeedText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new LayoutConnectInfoBinding((ConstraintLayout) rootView, connectTimeText,
          countryFlagView, countryNameText, downloadSpeedText, uploadSpeedText);
    }
    // When this is reached from ActivityResultBinding.bind, the error leaves through that call and
    // names the inner view's id, not the include's.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a block without uploadSpeedText gives a message ending in :id/uploadSpeedText.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
