/*
 * View binding for the network check screen. inflate builds the tree from
 * R.layout.activity_net_perform and passes the root to bind. bind looks up seventeen required
 * children in a fixed order, then either returns a holder of them or throws, naming the first one
 * not found. The three ProgressBar and AppCompatImageView pairs (net, proxy and website) are
 * separate fields, and the binding itself never changes which view of a pair is visible.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.speedfiymax.app.R;

/**
 * Binding for R.layout.activity_net_perform: the network, proxy and website checks, each
 * with a progress view that gives way to a status image, and the two ad containers.
 */
public final class ActivityNetPerformBinding implements ViewBinding {
  /**
   * Every field is final and set only in the constructor; the binding holds references and never
   * changes the views itself.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final TextView chromeResult;

  @NonNull
  public final TextView facebookResult;

  @NonNull
  public final TextView hostValue;

  @NonNull
  public final TextView latencyValue;

  /**
   * netProgress and netStatusImg each have their own id and are looked up separately, so both must
   * exist in the layout.
   */
  @NonNull
  public final ProgressBar netProgress;

  @NonNull
  public final AppCompatImageView netStatusImg;

  @NonNull
  public final TextView networkInfoValue;

  @NonNull
  public final TextView proxyFirstResult;

  @NonNull
  public final ProgressBar proxyProgress;

  @NonNull
  public final TextView proxySafetyValue;

  @NonNull
  public final TextView proxySecondResult;

  @NonNull
  public final AppCompatImageView proxyStatusImg;

  @NonNull
  public final FrameLayout smallAdContainer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar websiteProgress;

  @NonNull
  public final AppCompatImageView websiteStatusImg;

  /**
   * The arguments follow the field order, and bind passes them in the same order as its lookups.
   */
  public ActivityNetPerformBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerAdContainer, @NonNull TextView chromeResult,
      @NonNull TextView facebookResult, @NonNull TextView hostValue, @NonNull TextView latencyValue,
      @NonNull ProgressBar netProgress, @NonNull AppCompatImageView netStatusImg,
      @NonNull TextView networkInfoValue, @NonNull TextView proxyFirstResult,
      @NonNull ProgressBar proxyProgress, @NonNull TextView proxySafetyValue,
      @NonNull TextView proxySecondResult, @NonNull AppCompatImageView proxyStatusImg,
      @NonNull FrameLayout smallAdContainer, @NonNull Toolbar toolbar,
      @NonNull ProgressBar websiteProgress, @NonNull AppCompatImageView websiteStatusImg) {
    this.rootView = rootView;
    this.bannerAdContainer = bannerAdContainer;
    this.chromeResult = chromeResult;
    this.facebookResult = facebookResult;
    this.hostValue = hostValue;
    this.latencyValue = latencyValue;
    this.netProgress = netProgress;
    this.netStatusImg = netStatusImg;
    this.networkInfoValue = networkInfoValue;
    this.proxyFirstResult = proxyFirstResult;
    this.proxyProgress = proxyProgress;
    this.proxySafetyValue = proxySafetyValue;
    this.proxySecondResult = proxySecondResult;
    this.proxyStatusImg = proxyStatusImg;
    this.smallAdContainer = smallAdContainer;
    this.toolbar = toolbar;
    this.websiteProgress = websiteProgress;
    this.websiteStatusImg = websiteStatusImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // It is returned as a ConstraintLayout, narrower than ViewBinding's View, so the root keeps
    // its own type.
    return rootView;
  }

  @NonNull
  public static ActivityNetPerformBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetPerformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind receives this root and not the parent.
    View root = inflater.inflate(R.layout.activity_net_perform, parent, false);
    // attachToParent true with a null parent fails at addView, so a parent is needed whenever the
    // root is attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetPerformBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bannerAdContainer;
      // The cast expects the view at this id to be a FrameLayout; a different class throws
      // ClassCastException, not the missing-view error.
      FrameLayout bannerAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        // break skips every later lookup and the return, and lands after the block with id equal
        // to R.id.bannerAdContainer.
        break missingId;
      }

      id = R.id.chromeResult;
      TextView chromeResult = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chromeResult == null) {
        break missingId;
      }

      id = R.id.facebookResult;
      TextView facebookResult = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (facebookResult == null) {
        break missingId;
      }

      id = R.id.hostValue;
      TextView hostValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hostValue == null) {
        break missingId;
      }

      id = R.id.latencyValue;
      TextView latencyValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (latencyValue == null) {
        break missingId;
      }

      id = R.id.netProgress;
      ProgressBar netProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (netProgress == null) {
        break missingId;
      }

      id = R.id.netStatusImg;
      // The search stops at the first gap: if netStatusImg and websiteStatusImg are both missing,
      // only netStatusImg is reported.
      AppCompatImageView netStatusImg =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (netStatusImg == null) {
        break missingId;
      }

      id = R.id.networkInfoValue;
      TextView networkInfoValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (networkInfoValue == null) {
        break missingId;
      }

      id = R.id.proxyFirstResult;
      TextView proxyFirstResult = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (proxyFirstResult == null) {
        break missingId;
      }

      id = R.id.proxyProgress;
      ProgressBar proxyProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (proxyProgress == null) {
        break missingId;
      }

      id = R.id.proxySafetyValue;
      TextView proxySafetyValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (proxySafetyValue == null) {
        break missingId;
      }

      id = R.id.proxySecondResult;
      TextView proxySecondResult = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (proxySecondResult == null) {
        break missingId;
      }

      id = R.id.proxyStatusImg;
      AppCompatImageView proxyStatusImg =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (proxyStatusImg == null) {
        break missingId;
      }

      id = R.id.smallAdContainer;
      FrameLayout smallAdContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (smallAdContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The view is cast to the androidx appcompat Toolbar, so a platform Toolbar at this id fails
      // the cast.
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.websiteProgress;
      ProgressBar websiteProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (websiteProgress == null) {
        break missingId;
      }

      id = R.id.websiteStatusImg;
      // websiteStatusImg is the last lookup, so the return is reached only when all seventeen
      // views were found.
      AppCompatImageView websiteStatusImg =
          (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (websiteStatusImg == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ActivityNetPerformBinding((ConstraintLayout) rootView, bannerAdContainer,
          chromeResult, facebookResult, hostValue, latencyValue, netProgress, netStatusImg,
          networkInfoValue, proxyFirstResult, proxyProgress, proxySafetyValue, proxySecondResult,
          proxyStatusImg, smallAdContainer, toolbar, websiteProgress, websiteStatusImg);
    }
    // id still holds the failing lookup's resource id, and getResourceName gives it as
    // package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without proxySafetyValue yields a message ending in
    // :id/proxySafetyValue.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
