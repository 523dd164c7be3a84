/*
 * View binding for the result screen. bind finds the two ad containers and the toolbar directly.
 * For each of the two included layouts, it finds the include's root by the include id and wraps
 * that root with the layout's own binding class. A missing view at either level throws. The outer
 * lookups are checked in order, and each nested bind runs as soon as its root is found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.speedfiymax.app.R;

/**
 * Binding for R.layout.activity_result. scoringViewLayout and connectInfoLayout are the
 * bindings of the two included layouts.
 */
public final class ActivityResultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  /**
   * This holds a whole nested binding, so its views are reached as
   * connectInfoLayout.countryNameText and the like.
   */
  @NonNull
  public final LayoutConnectInfoBinding connectInfoLayout;

  @NonNull
  public final LayoutScoringViewBinding scoringViewLayout;

  @NonNull
  public final FrameLayout smallAdContainer;

  @NonNull
  public final Toolbar toolbar;

  public ActivityResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull LayoutConnectInfoBinding connectInfoLayout,
      @NonNull LayoutScoringViewBinding scoringViewLayout, @NonNull FrameLayout smallAdContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.connectInfoLayout = connectInfoLayout;
    this.scoringViewLayout = scoringViewLayout;
    this.smallAdContainer = smallAdContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind receives this root and not the parent.
    View root = inflater.inflate(R.layout.activity_result, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.connectInfoLayout;
      // The root is found as a plain View with no cast, and LayoutConnectInfoBinding.bind then
      // casts it and checks its children.
      View connectInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectInfoLayout == null) {
        break missingId;
      }
      // This runs before the scoringViewLayout lookup, so a view missing inside the connect-info
      // root throws from LayoutConnectInfoBinding.bind with the inner id, even if scoring is also
      // missing.
      LayoutConnectInfoBinding binding_connectInfoLayout =
          LayoutConnectInfoBinding.bind(connectInfoLayout);

      id = R.id.scoringViewLayout;
      View scoringViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (scoringViewLayout == null) {
        break missingId;
      }
      LayoutScoringViewBinding binding_scoringViewLayout =
          LayoutScoringViewBinding.bind(scoringViewLayout);

      id = R.id.smallAdContainer;
      FrameLayout smallAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (smallAdContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ActivityResultBinding((ConstraintLayout) rootView, bannerAdContainer,
          binding_connectInfoLayout, binding_scoringViewLayout, smallAdContainer, toolbar);
    }
    // This is reached only when an outer view is missing; an error inside
    // LayoutConnectInfoBinding.bind leaves from that call instead.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without the smallAdContainer id gives a message ending in
    // :id/smallAdContainer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
