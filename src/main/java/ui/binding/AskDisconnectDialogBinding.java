/*
 * Wraps the dialog_ask_disconnect layout. bind looks up close, closeImg, desc, img and sureImg in
 * that order and throws for the first one that is absent. The constructor keeps only rootView,
 * close, closeImg and sureImg as fields. desc and img must still exist in the layout, but they are
 * reachable only through the root's view tree. inflate creates the tree and delegates to bind.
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

import com.speedfiymax.app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AskDisconnectDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final AppCompatImageView closeImg;

  @NonNull
  public final AppCompatImageView sureImg;

  /**
   * desc and img are accepted but not stored, so a binding can be built only when all five
   * children exist.
   */
  public AskDisconnectDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView close, @NonNull AppCompatImageView closeImg,
      @NonNull TextView desc, @NonNull AppCompatImageView img, @NonNull AppCompatImageView sureImg) {
    this.rootView = rootView;
    this.close = close;
    this.closeImg = closeImg;
    this.sureImg = sureImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AskDisconnectDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AskDisconnectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand so that inflate returns the root itself and not parent. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_ask_disconnect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskDisconnectDialogBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // The first null lookup jumps past the return to the throw. If two views are missing, only the
    // earlier one in this order is reported.
    missingId: {
      id = R.id.close;
      AppCompatImageView close = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.closeImg;
      AppCompatImageView closeImg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeImg == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.img;
      AppCompatImageView img = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.sureImg;
      AppCompatImageView sureImg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (sureImg == null) {
        break missingId;
      }

      return new AskDisconnectDialogBinding((ConstraintLayout) rootView, close, closeImg, desc, img,
          sureImg);
    }
    // For example, if close and closeImg are found but desc is not, id is desc's id and the
    // message names desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
