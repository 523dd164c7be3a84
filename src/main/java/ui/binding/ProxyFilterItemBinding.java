/*
 * Wraps the layout_proxy_filter_item layout, exposing its root, a RoundImageView, a name TextView
 * and a check image. bind finds the three children in the order appIcon, appName, checkImg and
 * throws naming the first one absent. Otherwise it builds the binding from all three. inflate
 * produces the tree and hands it to bind.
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

import com.free.speedfiy.widget.round.RoundImageView;
import com.speedfiymax.app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProxyFilterItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RoundImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final AppCompatImageView checkImg;

  public ProxyFilterItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundImageView appIcon, @NonNull TextView appName,
      @NonNull AppCompatImageView checkImg) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.checkImg = checkImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProxyFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProxyFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the call return this item's root. If parent is given, it still
    // provides layout params. When attachToParent is true, the root is added here, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.layout_proxy_filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProxyFilterItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // A null lookup exits this block with id naming that view. If the view with that id has a
    // different type, the cast throws ClassCastException instead.
    missingId: {
      id = R.id.appIcon;
      RoundImageView appIcon = (RoundImageView) ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.appName;
      TextView appName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.checkImg;
      AppCompatImageView checkImg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkImg == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or ClassCastException is
      // thrown.
      return new ProxyFilterItemBinding((ConstraintLayout) rootView, appIcon, appName, checkImg);
    }
    // For example, if appIcon and appName are found but checkImg is not, id is checkImg's id and
    // the exception message names checkImg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
