/*
 * Wraps the dialog_ask_cancel layout so callers get its child views as typed fields instead of
 * looking them up. inflate builds the view tree and hands it to bind. bind finds each required
 * child in a fixed order and stops at the first one that is absent. If all are found, it passes
 * them to the constructor. Code that already holds an inflated view can call bind directly.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.speedfiymax.app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for R.layout.dialog_ask_cancel. All five child views are kept as fields, and getRoot()
 * returns the root ConstraintLayout.
 */
public final class AskCancelDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView leftTxt;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final TextView rightTxt;

  public AskCancelDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView desc,
      @NonNull TextView leftTxt, @NonNull View line1, @NonNull View line2,
      @NonNull TextView rightTxt) {
    this.rootView = rootView;
    this.desc = desc;
    this.leftTxt = leftTxt;
    this.line1 = line1;
    this.line2 = line2;
    this.rightTxt = rightTxt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AskCancelDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AskCancelDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so this call returns the layout's own root rather
    // than the parent. A non-null parent still supplies layout params. parent must be non-null
    // whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.dialog_ask_cancel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskCancelDialogBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Each failed lookup breaks out to the throw below, with id set to that view's id. The return
    // inside runs only when all five are found.
    missingId: {
      id = R.id.desc;
      TextView desc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.leftTxt;
      TextView leftTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (leftTxt == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.rightTxt;
      TextView rightTxt = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rightTxt == null) {
        break missingId;
      }

      // If rootView is not a ConstraintLayout, this cast throws ClassCastException.
      return new AskCancelDialogBinding((ConstraintLayout) rootView, desc, leftTxt, line1, line2,
          rightTxt);
    }
    // For example, if desc is present but leftTxt is absent, id holds leftTxt's id and the message
    // ends with its full package:id/leftTxt resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
