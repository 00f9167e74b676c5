/*
 * Looks up the five views of the topic list screen inside a given root view and stores them
 * straight into the screen's fields, then clears those fields on unbind. The constructor has to
 * run on the UI thread before the screen touches any of the fields. unbind drops its own reference
 * before nulling the views, so a second call finds null and throws.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import grammar.spanish.truatvl.com.spanishgrammar.R;

/**
 * Binding for the topic list screen. Every field is required, so the lookup fails if a view is
 * absent.
 */
public class TopicActivity_ViewBinding implements Unbinder {
  private TopicActivity target;

  @UiThread
  public TopicActivity_ViewBinding(TopicActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the failure message, so a missing view or one of the
    // wrong class points at the field that broke.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.tvNotice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tvNotice'", TextView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    target.imvClearSearch = Utils.findRequiredViewAsType(source, R.id.imv_clear_search, "field 'imvClearSearch'", ImageView.class);
    target.imvShowFavorited = Utils.findRequiredViewAsType(source, R.id.imv_show_favorited, "field 'imvShowFavorited'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicActivity target = this.target;
    // unbind may run only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the screen no longer holds its views, so any use of them after unbind meets null.
    target.mRecyclerView = null;
    target.tvNotice = null;
    target.edtSearch = null;
    target.imvClearSearch = null;
    target.imvShowFavorited = null;
  }
}
