package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import grammar.spanish.truatvl.com.spanishgrammar.utils.SqliteHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does. Each test has a fresh app folder, so the database singleton,
 * which a real process keeps for its whole life, is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void dropDatabaseSingleton() throws Exception {
        Field field = SqliteHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        SqliteHelper helper = (SqliteHelper) field.get(null);
        if (helper != null) helper.close();
        field.set(null, null);
    }

    static TopicActivity startList() {
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The list's row at an adapter position, bound by the adapter as the RecyclerView does. */
    @SuppressWarnings("unchecked")
    static TopicActivity.RecycleAdapter.ViewHolder row(TopicActivity activity, int position) {
        RecyclerView.Adapter<TopicActivity.RecycleAdapter.ViewHolder> adapter = activity.mRecyclerView.getAdapter();
        TopicActivity.RecycleAdapter.ViewHolder holder = adapter.createViewHolder(
                new FrameLayout(activity), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }
}
