/*
 * Shows one topic's HTML content in a WebView and lets the user favourite it, follow links to
 * other topics and play audio clips. loadData reads the topic id from the activity's intent, so
 * link and back navigation first rewrite that extra and then reload. topicStack records the ids
 * visited. Back pops the current one and reloads the previous, and only when the stack is
 * exhausted does the activity finish, returning the shown topic's id and favourite state to the
 * caller.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import grammar.spanish.truatvl.com.spanishgrammar.R;
import grammar.spanish.truatvl.com.spanishgrammar.model.Topic;
import grammar.spanish.truatvl.com.spanishgrammar.utils.Constants;
import grammar.spanish.truatvl.com.spanishgrammar.utils.SoundManager;
import grammar.spanish.truatvl.com.spanishgrammar.utils.SqliteHelper;

import java.util.Stack;

public class TopicDetailActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView mWebview;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.imv_favorite)
    ImageView imvFavorite;
    @BindView(R.id.imv_back)
    ImageView imvBack;

    private Topic topic;

    /**
     * Ids of topics opened in this screen, with the current one on top.
     */
    private Stack<String> topicStack = new Stack<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        ButterKnife.bind(this);

        loadData(true);
    }

    @Override
    public void onBackPressed() {
        // Opening A and following a link to B gives [A, B]. Back pops B and reloads A without
        // pushing it again; a further back empties the stack and finishes with A's result.
        if (!topicStack.isEmpty()) {
            topicStack.pop();

            if (!topicStack.isEmpty()) {
                String topicId = topicStack.peek();
                getIntent().putExtra(Constants.EXTRA_TOPIC_ID, topicId);
                loadData(false);
                return;
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra(Constants.EXTRA_TOPIC_ID, topic.getId());
        returnIntent.putExtra(Constants.EXTRA_TOPIC_FAVORITED, topic.isFavorited());
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    private void toggleFavorite() {
        // The database is written with the negated state before the in-memory topic flips, so both
        // end up on the new value.
        SqliteHelper.getInstance(this).setFavorite(topic.getId(), !topic.isFavorited());
        topic.setFavorited(!topic.isFavorited());
        Toast.makeText(this, topic.isFavorited() ? "Favorited" : "Unfavorited", Toast.LENGTH_LONG).show();
        setFavoriteImage();
    }

    private void setFavoriteImage() {
        int imageRes = topic.isFavorited() ? R.mipmap.ic_favorited_selected : R.mipmap.ic_favorited;
        imvFavorite.setImageResource(imageRes);
    }

    private void loadData(boolean addStack) {
        topic = SqliteHelper.getInstance(this)
                .getTopic(getIntent().getStringExtra(Constants.EXTRA_TOPIC_ID));

        // addStack is false only when back navigation restores a topic already on the stack.
        if (addStack) {
            topicStack.push(topic.getId());
        }

        tvTitle.setText(topic.getLabel());

        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setFavoriteImage();

        imvFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });


        String openHtml = "<html>\n" +
                "<head>\n" +
                "    <link rel=\"stylesheet\" href=\"dist/style.css\" />\n" +
                "</head>\n" +
                "<body>";

        String closeHtml = "</body>\n" +
                "</html>";

        // Both overloads return true so the WebView never navigates itself; the request-based one
        // passes the URL to the string one on Lollipop and later.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("audio://")) {
                    String audioFile = url.replace("audio://", "");
                    SoundManager.getInstance().playAudio(getApplicationContext(), audioFile);
                } else {
                    Topic linkedTopic = SqliteHelper.getInstance(getApplicationContext()).findTopic(url.replace("file://", ""));
                    if (linkedTopic != null) {
                        getIntent().putExtra(Constants.EXTRA_TOPIC_ID, linkedTopic.getId());
                        loadData(true);
                    }
                }
                return true;
            }
        });
        // The asset folder base URL lets the relative stylesheet link and relative links in the
        // content resolve inside app assets.
        mWebview.loadDataWithBaseURL("file:///android_asset/", openHtml + topic.getContent() + closeHtml, "text/html", "UTF-8", null);
    }
}
