/*
 * Connects the topic detail screen's four view fields to views found under a source view, and
 * later clears them. The constructor fills each field by id and expected type; unbind releases the
 * screen and nulls those fields, and may run only once per binding.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import grammar.spanish.truatvl.com.spanishgrammar.R;

/**
 * Binding for the topic detail screen. Every field is required, so the lookup fails if a view is
 * absent.
 */
public class TopicDetailActivity_ViewBinding implements Unbinder {
  private TopicDetailActivity target;

  @UiThread
  public TopicDetailActivity_ViewBinding(TopicDetailActivity target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.imvFavorite = Utils.findRequiredViewAsType(source, R.id.imv_favorite, "field 'imvFavorite'", ImageView.class);
    target.imvBack = Utils.findRequiredViewAsType(source, R.id.imv_back, "field 'imvBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicDetailActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the screen's references to the views after unbinding.
    target.mWebview = null;
    target.tvTitle = null;
    target.imvFavorite = null;
    target.imvBack = null;
  }
}
