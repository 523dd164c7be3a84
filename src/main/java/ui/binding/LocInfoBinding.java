/*
 * Wraps the layout_loc_info layout, whose children form label and value pairs for city, country,
 * latitude, longitude and region, laid out against three Guidelines. bind requires all thirteen
 * children, checked in alphabetical id order, and throws naming the first one absent. The binding
 * then exposes only the five value TextViews plus the root. inflate creates the tree and delegates
 * to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.speedfiymax.app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LocInfoBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This field and the other four value fields below are the only children kept. Every label
   * TextView and Guideline is dropped after bind has checked that it exists.
   */
  @NonNull
  public final TextView cityValue;

  @NonNull
  public final TextView countryValue;

  @NonNull
  public final TextView latValue;

  @NonNull
  public final TextView lngValue;

  @NonNull
  public final TextView regionValue;

  /**
   * Takes all thirteen children in bind's lookup order but stores five. cityText, countryText,
   * latText, lngText, regionText, line, line2 and line3 remain only in the view tree.
   */
  public LocInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cityText,
      @NonNull TextView cityValue, @NonNull TextView countryText, @NonNull TextView countryValue,
      @NonNull TextView latText, @NonNull TextView latValue, @NonNull Guideline line,
      @NonNull Guideline line2, @NonNull Guideline line3, @NonNull TextView lngText,
      @NonNull TextView lngValue, @NonNull TextView regionText, @NonNull TextView regionValue) {
    this.rootView = rootView;
    this.cityValue = cityValue;
    this.countryValue = countryValue;
    this.latValue = latValue;
    this.lngValue = lngValue;
    this.regionValue = regionValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached so the call returns its own root. The root is then added
    // to parent by hand. When attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.layout_loc_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocInfoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // The first null lookup breaks to the throw below. id always holds the id of the view just
    // searched for.
    missingId: {
      id = R.id.cityText;
      TextView cityText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cityText == null) {
        break missingId;
      }

      id = R.id.cityValue;
      TextView cityValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cityValue == null) {
        break missingId;
      }

      id = R.id.countryText;
      TextView countryText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.countryValue;
      TextView countryValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countryValue == null) {
        break missingId;
      }

      id = R.id.latText;
      TextView latText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (latText == null) {
        break missingId;
      }

      id = R.id.latValue;
      TextView latValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (latValue == null) {
        break missingId;
      }

      // The three Guidelines are required like the TextViews. If any of these ids belongs to a
      // view of another type, the cast throws ClassCastException before the null check.
      id = R.id.line;
      Guideline line = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.line2;
      Guideline line2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line3;
      Guideline line3 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.lngText;
      TextView lngText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lngText == null) {
        break missingId;
      }

      id = R.id.lngValue;
      TextView lngValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lngValue == null) {
        break missingId;
      }

      id = R.id.regionText;
      TextView regionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (regionText == null) {
        break missingId;
      }

      id = R.id.regionValue;
      TextView regionValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (regionValue == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order. Swapping two TextViews of the same type
      // would compile but put labels into value fields.
      return new LocInfoBinding((ConstraintLayout) rootView, cityText, cityValue, countryText,
          countryValue, latText, latValue, line, line2, line3, lngText, lngValue, regionText,
          regionValue);
    }
    // For example, if only line2 is missing, the first seven lookups succeed, id becomes line2's
    // id, and the message names line2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
