/*
 * View binding for the home screen layout. inflate creates the tree from R.layout.activity_home
 * and passes its root to bind. bind looks up ten required children one by one in a fixed order,
 * then either builds a holder of them or throws on the first id it cannot find. getRoot returns
 * the ConstraintLayout so that callers can pass it to setContentView.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.free.speedfiy.widget.ServerView;
import com.free.speedfiy.widget.SlideToggleView;
import com.speedfiymax.app.R;

/**
 * Binding for R.layout.activity_home, the home screen: toolbar, connect animation, toggle,
 * current server, timer and the two ad containers.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * All fields are final and assigned once in the constructor, so they keep pointing at the views
   * that bind found.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final TextView downTimeTxt;

  @NonNull
  public final TextView netPerformance;

  @NonNull
  public final ServerView serverView;

  @NonNull
  public final SlideToggleView slideToggleView;

  @NonNull
  public final FrameLayout smallAdContainer;

  @NonNull
  public final TextView stopStr;

  @NonNull
  public final AppCompatButton toggleBtn;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor itself checks nothing; bind calls it only after every lookup has returned a
   * non-null view.
   */
  public ActivityHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animView, @NonNull FrameLayout bannerAdContainer,
      @NonNull TextView downTimeTxt, @NonNull TextView netPerformance,
      @NonNull ServerView serverView, @NonNull SlideToggleView slideToggleView,
      @NonNull FrameLayout smallAdContainer, @NonNull TextView stopStr,
      @NonNull AppCompatButton toggleBtn, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.animView = animView;
    this.bannerAdContainer = bannerAdContainer;
    this.downTimeTxt = downTimeTxt;
    this.netPerformance = netPerformance;
    this.serverView = serverView;
    this.slideToggleView = slideToggleView;
    this.smallAdContainer = smallAdContainer;
    this.stopStr = stopStr;
    this.toggleBtn = toggleBtn;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is narrower than ViewBinding's View return type, so callers get the ConstraintLayout
    // without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind receives this root and not the parent.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // With attachToParent true the parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.animView;
      // A view with this id but of another class fails this cast with ClassCastException instead
      // of the missing-view error.
      LottieAnimationView animView =
          (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
      if (animView == null) {
        // break leaves the labelled block with id still set to R.id.animView, so the error names
        // that view.
        break missingId;
      }

      id = R.id.bannerAdContainer;
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.downTimeTxt;
      TextView downTimeTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (downTimeTxt == null) {
        break missingId;
      }

      id = R.id.netPerformance;
      TextView netPerformance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (netPerformance == null) {
        break missingId;
      }

      id = R.id.serverView;
      // The lookups run in this order, so if both serverView and toolbar are missing, only
      // serverView is reported.
      ServerView serverView = (ServerView) ViewBindings.findChildViewById(rootView, id);
      if (serverView == null) {
        break missingId;
      }

      id = R.id.slideToggleView;
      SlideToggleView slideToggleView =
          (SlideToggleView) ViewBindings.findChildViewById(rootView, id);
      if (slideToggleView == null) {
        break missingId;
      }

      id = R.id.smallAdContainer;
      FrameLayout smallAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (smallAdContainer == null) {
        break missingId;
      }

      id = R.id.stopStr;
      TextView stopStr = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stopStr == null) {
        break missingId;
      }

      id = R.id.toggleBtn;
      AppCompatButton toggleBtn = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (toggleBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // toolbar is the last lookup, so reaching the return means all ten views were found.
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ActivityHomeBinding((ConstraintLayout) rootView, animView, bannerAdContainer,
          downTimeTxt, netPerformance, serverView, slideToggleView, smallAdContainer, stopStr,
          toggleBtn, toolbar);
    }
    // getResourceName turns the remembered id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout with no toggleBtn id produces a message ending in :id/toggleBtn.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
