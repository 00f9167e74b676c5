/*
 * Connects a TopicActivity list row's views to its ViewHolder fields. The constructor looks up the
 * topic name text, which must exist, and the favourite mark, which may be absent as in header
 * rows. unbind then nulls both fields once.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import grammar.spanish.truatvl.com.spanishgrammar.R;

public class TopicActivity$RecycleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopicActivity.RecycleAdapter.ViewHolder target;

  @UiThread
  public TopicActivity$RecycleAdapter$ViewHolder_ViewBinding(
      TopicActivity.RecycleAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTopicName = Utils.findRequiredViewAsType(source, R.id.tv_topic_name, "field 'tvTopicName'", TextView.class);
    target.imvMarkFavorited = Utils.findOptionalViewAsType(source, R.id.imv_mark_favorited, "field 'imvMarkFavorited'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicActivity.RecycleAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and fails instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTopicName = null;
    target.imvMarkFavorited = null;
  }
}
