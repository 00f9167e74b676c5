/*
 * Opens the topic detail screen the way the list does: a row tap is captured as a
 * started-for-result intent, checked, then used to build the detail activity. The tests cover the
 * HTML page and its stylesheet base, the favourite star and the result returned to the list, and
 * in-page links that load other topics with a back stack. They also cover audio links that play a
 * clip from the downloaded folder. Links are fed straight to the WebView's client, and cursors
 * left open are counted from CloseGuard reports.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import grammar.spanish.truatvl.com.spanishgrammar.R;
import grammar.spanish.truatvl.com.spanishgrammar.utils.SqliteHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicDetailActivityTest extends AppTest {

    /** Taps the list's row at a position and starts the screen that the tap asks for. */
    private static TopicDetailActivity open(TopicActivity list, int position) {
        // Robolectric only records the started activity, so the intent is read back and launched
        // by hand.
        row(list, position).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TopicDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(111, started.requestCode);
        return Robolectric.buildActivity(TopicDetailActivity.class, started.intent).setup().get();
    }

    private static String title(TopicDetailActivity detail) {
        return detail.tvTitle.getText().toString();
    }

    private static boolean tapLink(TopicDetailActivity detail, String url) {
        WebView webView = detail.mWebview;
        // Calls the client's override hook directly, as the WebView would for a tapped link; true
        // means the screen handled the link itself.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** Cursors opened and not yet closed. */
    private static long openCursors() {
        // Each CloseGuard report that mentions Cursor stands for a cursor that was left open.
        return ShadowCloseGuard.getErrors().stream().filter(t -> t.getMessage().contains("Cursor")).count();
    }

    @Test
    public void aRowOpensItsTopicWithTheStylesheet() throws Exception {
        TopicDetailActivity detail = open(startList(), 1);
        assertEquals(0, openCursors());

        assertEquals("Adjective agreement", title(detail));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(detail.mWebview).getLastLoadDataWithBaseURL();
        // The asset base URL makes the page's relative stylesheet link resolve inside assets, and
        // opening dist/style.css shows the file is there.
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<link rel=\"stylesheet\" href=\"dist/style.css\" />"));
        assertTrue(page.data.contains("<h2>Adjective agreement</h2>"));
        detail.getAssets().open("dist/style.css").close();
    }

    @Test
    public void theStarTogglesTheFavouriteAndTheListRowFollowsOnBack() {
        TopicActivity list = startList();
        TopicDetailActivity detail = open(list, 1);
        // A fresh database has no favourites, so the star starts unselected.
        assertEquals(R.mipmap.ic_favorited, shadowOf(detail.imvFavorite.getDrawable()).getCreatedFromResId());

        detail.imvFavorite.performClick();
        assertTrue(SqliteHelper.getInstance(detail).getTopic("/guide/adjective-agreement").isFavorited());
        assertEquals(R.mipmap.ic_favorited_selected, shadowOf(detail.imvFavorite.getDrawable()).getCreatedFromResId());
        assertEquals("Favorited", ShadowToast.getTextOfLatestToast());

        // Back finishes with RESULT_OK and an intent that carries the topic id and its new
        // favourite state.
        detail.imvBack.performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals("/guide/adjective-agreement", result.getStringExtra("EXTRA_TOPIC_ID"));
        assertTrue(result.getBooleanExtra("EXTRA_TOPIC_FAVORITED", false));

        // The list's copy of the topic was read before the change; only the result updates it.
        assertEquals(View.INVISIBLE, row(list, 1).imvMarkFavorited.getVisibility());
        // The result is delivered to the list by hand, since Robolectric does not pass it back on
        // its own.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, row(list, 1).imvMarkFavorited.getVisibility());
    }

    @Test
    public void linksLoadTopicsInPlaceAndBackStepsBackThroughThem() {
        // Superlatives links to other_id /guide/comparatives, which links to an _id.
        TopicDetailActivity detail = open(startList(), 6);
        assertEquals("Superlatives", title(detail));

        // A matching link is handled in place: the title changes and true tells the WebView not to
        // load the URL.
        assertTrue(tapLink(detail, "file:///guide/comparatives"));
        assertEquals("Comparisons of inequality", title(detail));
        // Each followed link is stacked so that back can return to the page it left.
        tapLink(detail, "file:///guide/irregular-comparatives");
        assertEquals("Irregular comparatives", title(detail));
        assertTrue(shadowOf(detail.mWebview).getLastLoadDataWithBaseURL().data.contains("<h2>Irregular comparatives</h2>"));
        assertEquals(0, openCursors());

        // A link that matches nothing leaves the page as it is.
        assertTrue(tapLink(detail, "file:///guide/no-such-topic"));
        assertEquals("Irregular comparatives", title(detail));

        // Back pops one page at a time. Only when the first topic is showing does it finish, and
        // the result then names that first topic.
        detail.onBackPressed();
        assertEquals("Comparisons of inequality", title(detail));
        detail.onBackPressed();
        assertEquals("Superlatives", title(detail));
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        assertEquals("/guide/superlatives", shadowOf(detail).getResultIntent().getStringExtra("EXTRA_TOPIC_ID"));
    }

    @Test
    public void anAudioLinkPlaysThatDownloadedClip() throws Exception {
        TopicDetailActivity detail = open(startList(), 57);
        assertEquals("The alphabet", title(detail));
        // The clip file is empty, so MediaInfo gives the shadow player a 600 ms duration and no
        // prepare delay, which lets prepare succeed.
        File clip = new File(detail.getFilesDir(), "audio/casa.wav");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(600, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer as it is created, to check that the link made exactly one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        assertTrue(tapLink(detail, "audio://casa.wav"));

        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(clip.getPath()), players.get(0).getDataSource());
        // STARTED shows that setDataSource, prepare and start all ran without an IOException.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
