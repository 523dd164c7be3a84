/*
 * Wraps the dialog_attention layout and exposes only its root and its ok button. bind still
 * requires attention, content, ok and translate to be present, checked in that order. It throws
 * with the name of the first one that is missing. inflate creates the tree and then calls bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.speedfiymax.app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AttentionDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton ok;

  /**
   * Only ok is stored. attention, content and translate must be supplied, but after construction
   * they can be reached only through rootView.
   */
  public AttentionDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView attention,
      @NonNull TextView content, @NonNull AppCompatButton ok, @NonNull TextView translate) {
    this.rootView = rootView;
    this.ok = ok;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttentionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttentionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so the returned view is its own root. A non-null
    // parent still gives it layout params. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_attention, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttentionDialogBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // A missing view exits this block with id pointing at it. A wrong view type fails at the cast
    // with ClassCastException instead.
    missingId: {
      id = R.id.attention;
      TextView attention = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (attention == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ok;
      AppCompatButton ok = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.translate;
      TextView translate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (translate == null) {
        break missingId;
      }

      return new AttentionDialogBinding((ConstraintLayout) rootView, attention, content, ok,
          translate);
    }
    // For example, if translate alone is absent, the first three lookups pass, id ends as
    // translate's id, and the message names translate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
