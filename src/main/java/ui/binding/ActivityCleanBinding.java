/*
 * View binding for the clean screen's layout. inflate builds the view tree and hands its root to
 * bind. bind finds the single required child and returns a fixed holder for it, or it throws and
 * names the missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.speedfiymax.app.R;

/**
 * Binding for R.layout.activity_clean: the junk size text that the clean screen counts up.
 */
public final class ActivityCleanBinding implements ViewBinding {
  /**
   * Both fields are final and set only by the constructor, so the holder never changes after bind.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCleanSize;

  public ActivityCleanBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCleanSize) {
    this.rootView = rootView;
    this.tvCleanSize = tvCleanSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCleanBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCleanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind receives this root and not the parent.
    View root = inflater.inflate(R.layout.activity_clean, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCleanBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tvCleanSize;
      TextView tvCleanSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCleanSize == null) {
        // This jumps past the return to the code after the block, where id still holds
        // R.id.tvCleanSize.
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new ActivityCleanBinding((ConstraintLayout) rootView, tvCleanSize);
    }
    // getResourceName gives a name of the form package:id/tvCleanSize, and that name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
