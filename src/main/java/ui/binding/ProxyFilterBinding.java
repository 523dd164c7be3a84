/*
 * Gives typed access to the filter screen's root, loading indicator, list and toolbar. The inflate
 * overloads build the view tree from the layout resource, attach it to the parent when asked, and
 * hand the root to bind. bind looks up the three required children by id in a fixed order and
 * wraps them together with the root. The first child that is not found stops the lookups and
 * raises a NullPointerException naming its id. A root of the wrong type raises a
 * ClassCastException instead.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.speedfiymax.app.R;

/**
 * Binding for R.layout.activity_proxy_filter: toolbar, app list and a loading indicator.
 */
public final class ProxyFilterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ContentLoadingProgressBar loadingView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  public ProxyFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentLoadingProgressBar loadingView, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProxyFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater even though attaching is off, so the root's layout_
   * attributes are kept when the caller attaches it later.
   */
  @NonNull
  public static ProxyFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind receives this root and not the parent.
    View root = inflater.inflate(R.layout.activity_proxy_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProxyFilterBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Lookups run in the order loadingView, recyclerView, toolbar. If both the list and the
    // toolbar are missing, only recyclerView is reported, because the first break ends the block.
    missingId: {
      id = R.id.loadingView;
      ContentLoadingProgressBar loadingView =
          (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ProxyFilterBinding((ConstraintLayout) rootView, loadingView, recyclerView,
          toolbar);
    }
    // Reached only through a break, so id is the id of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
