/*
 * Drives the topic list screen through Robolectric. The first start copies the bundled database
 * and builds the sectioned list. The tests then check search, the favourites-only mode,
 * unfavouriting from a row, keeping the scroll position across stops, and the link-table upkeep in
 * SqliteHelper. Row contents come from view holders bound through AppTest.row, not from laid-out
 * views, and view type 1 marks a header. Each test gets a fresh database because AppTest drops the
 * SqliteHelper singleton afterwards.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import grammar.spanish.truatvl.com.spanishgrammar.R;
import grammar.spanish.truatvl.com.spanishgrammar.model.Topic;
import grammar.spanish.truatvl.com.spanishgrammar.utils.Pref;
import grammar.spanish.truatvl.com.spanishgrammar.utils.SqliteHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicActivityTest extends AppTest {

    /**
     * Section titles in list order; header i takes its text colour from the resource
     * header_color_(i+1).
     */
    private static final String[] HEADERS = {"Adjectives", "Adverbs", "Articles", "Conjunctions",
            "Gender", "Number", "Prepositions", "Pronouns", "Pronunciation", "Verbs"};
    /**
     * Adapter positions of the ten headers. Each header is followed by its section's topics, so
     * the gap to the next header is the section size plus one. For example, 0 and 18 leave 17
     * Adjectives rows, and 18 and 20 leave one Adverbs row.
     */
    private static final int[] HEADER_AT = {0, 18, 20, 26, 28, 31, 33, 39, 56, 64};
    // The first topic of each section, in the bundled database's order.
    private static final String[] FIRST_TOPICS = {"Adjective agreement", "Adverbs ending in -mente",
            "Definite articles", "Conjunctions y, o, pero, sino", "Gender of nouns", "Plural of nouns",
            "Por and para", "Subject pronouns", "The alphabet", "Present tense of regular verbs"};

    @Test
    public void startCopiesTheDatabaseAndListsTopicsUnderTenColouredHeaders() {
        TopicActivity activity = startList();

        // The first list start copies the database into databases/data under the app's data
        // folder.
        assertTrue(new File(activity.getApplicationInfo().dataDir, "databases/data").exists());
        int topics = SqliteHelper.getInstance(activity).getTopics().size();
        // The adapter holds every topic plus one row per header, so a dropped topic or an extra
        // header changes this count.
        assertEquals(topics + HEADERS.length, activity.mRecyclerView.getAdapter().getItemCount());
        List<Integer> headerRows = new ArrayList<>();
        for (int i = 0; i < activity.mRecyclerView.getAdapter().getItemCount(); i++) {
            // Type 1 is a header; all other rows are topics.
            if (activity.mRecyclerView.getAdapter().getItemViewType(i) == 1) headerRows.add(i);
        }
        assertEquals(HEADER_AT.length, headerRows.size());
        for (int i = 0; i < HEADERS.length; i++) {
            assertEquals(HEADER_AT[i], (int) headerRows.get(i));
            TopicActivity.RecycleAdapter.ViewHolder header = row(activity, HEADER_AT[i]);
            assertEquals(HEADERS[i], header.tvTopicName.getText().toString());
            // The colour is looked up by name. A missing header_color_n gives id 0, and getColor
            // then throws.
            int color = activity.getResources().getIdentifier("header_color_" + (i + 1), "color", activity.getPackageName());
            assertEquals(activity.getColor(color), header.tvTopicName.getCurrentTextColor());
            // The row right after each header must be that section's first topic.
            assertEquals(FIRST_TOPICS[i], row(activity, HEADER_AT[i] + 1).tvTopicName.getText().toString());
        }
    }

    @Test
    public void searchListsMatchingTopicsWithoutHeadersAndClearBringsBackTheList() {
        TopicActivity activity = startList();
        int fullCount = activity.mRecyclerView.getAdapter().getItemCount();
        // The expected count comes straight from the database: labels whose lower-cased text
        // contains pron. The test therefore follows whatever the data holds.
        int matches = 0;
        for (Topic t : SqliteHelper.getInstance(activity).getTopics()) {
            if (t.getLabel().toLowerCase().contains("pron")) matches++;
        }

        // Upper-case input must match the same topics, so matching ignores case. Search results
        // carry no headers, so every row is checked.
        activity.edtSearch.setText("PRON");
        assertEquals(matches, activity.mRecyclerView.getAdapter().getItemCount());
        for (int i = 0; i < matches; i++) {
            assertTrue(row(activity, i).tvTopicName.getText().toString().toLowerCase().contains("pron"));
        }
        assertEquals(View.VISIBLE, activity.imvClearSearch.getVisibility());

        // A trailing space keeps the last results; "pron " alone would match nothing.
        activity.edtSearch.setText("pron ");
        assertEquals(matches, activity.mRecyclerView.getAdapter().getItemCount());

        // With no match the list is empty and the notice shows the no-results text.
        activity.edtSearch.setText("zzz");
        assertEquals(0, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.tvNotice.getVisibility());
        assertEquals(activity.getString(R.string.noti_no_search_result), activity.tvNotice.getText().toString());

        // The clear icon empties the field and restores the full sectioned list, and it hides both
        // itself and the notice.
        activity.imvClearSearch.performClick();
        assertEquals("", activity.edtSearch.getText().toString());
        assertEquals(fullCount, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, activity.imvClearSearch.getVisibility());
        assertEquals(View.GONE, activity.tvNotice.getVisibility());
    }

    @Test
    public void favouritesOnlyShowsAFlatListOrANoticeAndSwitchingBackReappliesTheSearch() {
        TopicActivity activity = startList();
        // A fresh database has no favourites, so this mode shows the empty notice and the selected
        // star icon.
        activity.imvShowFavorited.performClick();
        assertEquals(R.mipmap.ic_favorited_selected, imageOf(activity.imvShowFavorited));
        assertEquals(0, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.noti_no_favorited), activity.tvNotice.getText().toString());

        // The favourite is written straight to the database, and a new screen is started so it
        // reads the change when it starts.
        SqliteHelper.getInstance(RuntimeEnvironment.getApplication()).setFavorite("/guide/ser-and-estar", true);
        activity = startList();
        int fullCount = activity.mRecyclerView.getAdapter().getItemCount();
        activity.imvShowFavorited.performClick();
        assertEquals(1, activity.mRecyclerView.getAdapter().getItemCount());
        assertEquals("Ser and estar", row(activity, 0).tvTopicName.getText().toString());
        assertEquals(View.GONE, activity.tvNotice.getVisibility());

        // Clearing the search in this mode goes back to the favourites.
        activity.edtSearch.setText("pron");
        // A search in favourites mode still looks through all topics, so pron finds more than the
        // single favourite.
        assertTrue(activity.mRecyclerView.getAdapter().getItemCount() > 1);
        activity.edtSearch.setText("");
        assertEquals(1, activity.mRecyclerView.getAdapter().getItemCount());

        // Leaving the mode restores the plain star and the full list, with the same count as
        // before.
        activity.imvShowFavorited.performClick();
        assertEquals(R.mipmap.ic_favorited, imageOf(activity.imvShowFavorited));
        assertEquals(fullCount, activity.mRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void theMarkOnAFavouritedRowUnfavouritesIt() {
        SqliteHelper helper = SqliteHelper.getInstance(RuntimeEnvironment.getApplication());
        // The favourite is set before the start, so row 1, the first Adjectives topic after its
        // header, shows the mark.
        helper.setFavorite("/guide/adjective-agreement", true);
        TopicActivity activity = startList();

        TopicActivity.RecycleAdapter.ViewHolder holder = row(activity, 1);
        assertEquals(View.VISIBLE, holder.imvMarkFavorited.getVisibility());
        // The tap writes to the database, hides the mark on this holder and shows a toast.
        holder.imvMarkFavorited.performClick();

        assertFalse(helper.getTopic("/guide/adjective-agreement").isFavorited());
        assertEquals(View.INVISIBLE, holder.imvMarkFavorited.getVisibility());
        assertEquals("Unfavorited", ShadowToast.getTextOfLatestToast());
        // A freshly bound holder for the same position also hides the mark, so the adapter's own
        // data changed, not just the view.
        assertEquals(View.INVISIBLE, row(activity, 1).imvMarkFavorited.getVisibility());
    }

    @Test
    public void stoppingKeepsTheFirstVisibleRowForTheNextStart() {
        // setup runs the screen through resume. After the scroll the main looper must go idle
        // before the layout manager reports positions.
        ActivityController<TopicActivity> controller = Robolectric.buildActivity(TopicActivity.class).setup();
        controller.get().mRecyclerView.scrollToPosition(40);
        shadowOf(getMainLooper()).idle();
        int first = firstVisible(controller.get());
        assertTrue(first > 0);
        // Stopping saves the first visible position under this key, and the next start scrolls
        // back to it.
        controller.pause().stop();
        assertEquals(first, Pref.getInt(RuntimeEnvironment.getApplication(), "PREF_LAST_PHRASE_CAT_POS", 0));

        assertEquals(first, firstVisible(startList()));
    }

    @Test
    public void linkUpkeepStripsTheSitePrefixAndSetsRedirectsByKey() {
        SqliteHelper helper = SqliteHelper.getInstance(RuntimeEnvironment.getApplication());
        // The test requires formatLink to leave every url starting with /guide/. updateLink must
        // then set redirect only on rows whose url contains the key, and leave the rest null.
        helper.formatLink();
        helper.updateLink("ser-vs-estar", "/guide/ser-and-estar");

        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT url, redirect FROM link", null);
        int rows = 0;
        while (cursor.moveToNext()) {
            String url = cursor.getString(0);
            assertTrue(url, url.startsWith("/guide/"));
            assertEquals(url.contains("ser-vs-estar") ? "/guide/ser-and-estar" : null, cursor.getString(1));
            rows++;
        }
        cursor.close();
        // Requiring more than one row keeps the loop from passing on a near-empty table.
        assertTrue(rows > 1);
    }

    private static int imageOf(ImageView view) {
        // Reads the drawable resource the ImageView was given, to tell the two star icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int firstVisible(TopicActivity activity) {
        // The cast assumes the list uses a LinearLayoutManager.
        return ((LinearLayoutManager) activity.mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
