/*
 * Wraps the activity_subscript layout. inflate creates the tree and passes it to bind, which looks
 * up each child in a fixed order and throws on the first one that is absent. After that, callers
 * work with the close image and the content RecyclerView through fields. The text views, guideline
 * and top image are reachable only through the root.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.speedfiymax.app.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for R.layout.activity_subscript. Only rootView, close and contentRecycler are kept as
 * fields, but bind still requires all eleven child views to be present.
 */
public final class SubscriptBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final RecyclerView contentRecycler;

  /**
   * Parameters follow bind's lookup order. Only the first three are stored, and the remaining nine
   * are discarded after construction.
   */
  public SubscriptBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView close,
      @NonNull RecyclerView contentRecycler, @NonNull TextView sub1, @NonNull TextView sub2,
      @NonNull TextView sub3, @NonNull TextView sub5, @NonNull Guideline subGuideLine,
      @NonNull TextView subsText, @NonNull TextView textTips1, @NonNull TextView textTips2,
      @NonNull AppCompatImageView topImg) {
    this.rootView = rootView;
    this.close = close;
    this.contentRecycler = contentRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the method returns the activity's own root. parent, if given,
    // supplies layout params. It must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_subscript, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Each lookup that returns null breaks out with id set to that child. Only a full set of
    // children reaches the constructor.
    missingId: {
      id = R.id.close;
      AppCompatImageView close = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.contentRecycler;
      RecyclerView contentRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (contentRecycler == null) {
        break missingId;
      }

      id = R.id.sub1;
      TextView sub1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sub1 == null) {
        break missingId;
      }

      id = R.id.sub2;
      TextView sub2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sub2 == null) {
        break missingId;
      }

      id = R.id.sub3;
      TextView sub3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sub3 == null) {
        break missingId;
      }

      // sub5 is the id looked up after sub3, so the layout must define exactly these ids, not a
      // consecutive run.
      id = R.id.sub5;
      TextView sub5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sub5 == null) {
        break missingId;
      }

      id = R.id.subGuideLine;
      Guideline subGuideLine = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (subGuideLine == null) {
        break missingId;
      }

      id = R.id.subsText;
      TextView subsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subsText == null) {
        break missingId;
      }

      // The resource ids use underscores, text_tips1 and text_tips2, while the local names are
      // textTips1 and textTips2. Renaming either side means changing this lookup.
      id = R.id.text_tips1;
      TextView textTips1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTips1 == null) {
        break missingId;
      }

      id = R.id.text_tips2;
      TextView textTips2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTips2 == null) {
        break missingId;
      }

      id = R.id.topImg;
      AppCompatImageView topImg = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (topImg == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, or it throws
      // ClassCastException.
      return new SubscriptBinding((ConstraintLayout) rootView, close, contentRecycler, sub1, sub2,
          sub3, sub5, subGuideLine, subsText, textTips1, textTips2, topImg);
    }
    // For example, if subGuideLine is missing, the six lookups before it pass, id is
    // subGuideLine's id, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
