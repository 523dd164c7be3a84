package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.speedfiymax.app.R;

import g2.a_2;
import g2.b_2;

/**
 * Binding for R.layout.fragment_proxy_list. It holds a single RecyclerView under the root
 * ConstraintLayout.
 */
public final class ProxyListFragmentBinding implements a_2 {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  public ProxyListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout a() {
    return rootView;
  }

  @NonNull
  public static ProxyListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProxyListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below, so bind sees the root, not the parent.
    View root = inflater.inflate(R.layout.fragment_proxy_list, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProxyListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = (RecyclerView) b_2.a(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // A non-ConstraintLayout root throws ClassCastException.
      return new ProxyListFragmentBinding((ConstraintLayout) rootView, recycler);
    }
    // With one lookup, this always reports recycler.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
