/*
 * Gives typed access to the rating layout's root and its star view. Either inflate overload builds
 * the view tree from the layout resource, adds it to the parent when asked, and passes the new
 * root to bind. bind looks up each required child by id and wraps them, so it is the one place
 * where this layout's required views are checked. A missing child ends in a NullPointerException
 * that names the id, never in a null field.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.free.speedfiy.widget.ScoringStarView;
import com.speedfiymax.app.R;

/**
 * Binding for R.layout.layout_scoring_view (included by activity_result): the rating stars.
 */
public final class LayoutScoringViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Found anywhere beneath the root by its id, not only among the root's direct children.
   */
  @NonNull
  public final ScoringStarView scoringStarView;

  public LayoutScoringViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScoringStarView scoringStarView) {
    this.rootView = rootView;
    this.scoringStarView = scoringStarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScoringViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutScoringViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind receives this root and not the parent.
    View root = inflater.inflate(R.layout.layout_scoring_view, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutScoringViewBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // A break leaves this block with id still holding the lookup that failed, so it skips the
    // return and reaches the throw below.
    missingId: {
      id = R.id.scoringStarView;
      ScoringStarView scoringStarView =
          (ScoringStarView) ViewBindings.findChildViewById(rootView, id);
      if (scoringStarView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new LayoutScoringViewBinding((ConstraintLayout) rootView, scoringStarView);
    }
    // getResourceName gives the full package:type/entry name, so the message shows a readable id
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
