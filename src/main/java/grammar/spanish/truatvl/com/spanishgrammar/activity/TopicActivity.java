/*
 * Shows the grammar topic list with coloured section headers, lets the user search it by label or
 * narrow it to favourites, and opens a topic's detail screen on tap. onCreate loads topics from
 * SQLite, inserts the headers and keeps a second list of all entries. That list is the source for
 * every search or favourites pass, and the display list is handed to the RecycleAdapter, which
 * rebuilds it in place. Favourite changes come back from the detail screen through
 * onActivityResult into the adapter. When CheckSoundDownloaded reports that audio is needed, a
 * stubbed download panel is inflated and this activity receives its progress and finish callbacks.
 */
package grammar.spanish.truatvl.com.spanishgrammar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import grammar.spanish.truatvl.com.spanishgrammar.R;
import grammar.spanish.truatvl.com.spanishgrammar.model.Topic;
import grammar.spanish.truatvl.com.spanishgrammar.utils.CheckSoundDownloaded;
import grammar.spanish.truatvl.com.spanishgrammar.utils.Constants;
import grammar.spanish.truatvl.com.spanishgrammar.utils.Pref;
import grammar.spanish.truatvl.com.spanishgrammar.utils.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity implements CheckSoundDownloaded.OnProgressListener {

    private LinearLayoutManager mLayoutManager;
    private RecycleAdapter mAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_notice)
    TextView tvNotice;

    @BindView(R.id.edtSearch)
    EditText edtSearch;

    @BindView(R.id.imv_clear_search)
    ImageView imvClearSearch;

    @BindView(R.id.imv_show_favorited)
    ImageView imvShowFavorited;

    /**
     * Holds every topic and header in display order. The adapter's list is cleared and refilled
     * from it, so it must stay a separate list holding the same Topic objects.
     */
    private List<Topic> fullList;
    /**
     * True while only favourites are shown; it is flipped by the favourites icon and read by
     * filter when the search box empties.
     */
    private boolean isShowFavorited;

    /**
     * Download panel and its child views; they are assigned only when checkDownloadAudio inflates
     * the stub.
     */
    private View viewDownloading;
    TextView tvProgress, tvDownloadMess;
    ProgressBar progressDownload;
    View btnRetryDownload;

    /**
     * View types returned by getItemViewType; a header uses its own layout and takes no clicks.
     */
    private final int VIEW_TYPE_HEADER = 1, VIEW_TYPE_ITEM = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        ButterKnife.bind(this);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new RecycleAdapter(listTopics());
        mRecyclerView.setAdapter(mAdapter);
        // Restores the first visible position saved in onStop, defaulting to the top.
        mRecyclerView.scrollToPosition(Pref.getInt(getApplicationContext(), Constants.PREF_LAST_PHRASE_CAT_POS, 0));

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String query = charSequence.toString();
                // A query ending in a space is not applied, so the previous results stay until the
                // next character: typing "ser " keeps the matches for "ser".
                if (!query.endsWith(" ")) {
                    filter(query);
                }

                if (charSequence.length() > 0) {
                    imvClearSearch.setVisibility(View.VISIBLE);
                } else {
                    imvClearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        imvClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires onTextChanged, which refilters and hides this icon.
                edtSearch.setText("");
            }
        });

        imvShowFavorited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorited();
            }
        });

        checkDownloadAudio();
    }

    @Override
    protected void onStop() {
        // Position in whichever list is currently displayed, saved for the next onCreate.
        int firstPhrasePosition = mLayoutManager.findFirstVisibleItemPosition();
        Pref.setInt(getApplicationContext(), Constants.PREF_LAST_PHRASE_CAT_POS, firstPhrasePosition);
        super.onStop();
    }

    @Override
    public void onProgress(int progressInKb) {
        // Progress is in KB, matching the bar's maximum of Constants.AUDIO_SIZE set when the panel
        // is inflated.
        tvProgress.setText(progressInKb + "/" + Constants.AUDIO_SIZE + " KB");
        progressDownload.setProgress(progressInKb);
    }

    @Override
    public void onFinish(boolean isSuccess) {
        // On failure the panel stays visible and shows the retry button and a failure message.
        if (isSuccess) {
            viewDownloading.setVisibility(View.GONE);
        } else {
            btnRetryDownload.setVisibility(View.VISIBLE);
            tvDownloadMess.setText("Download audio files failed!");
        }
    }

    private void  checkDownloadAudio() {
        // executeCheck both reports whether audio must be fetched and receives this activity as
        // listener; the panel is built only when it returns true.
        boolean isMustDownload = CheckSoundDownloaded.executeCheck(this, this);
        if (isMustDownload) {
            ViewStub viewStub = findViewById(R.id.stub_download);
            viewDownloading = viewStub.inflate();
            tvProgress = viewDownloading.findViewById(R.id.tv_download_progress);
            progressDownload = viewDownloading.findViewById(R.id.progress_download);
            progressDownload.setMax(Constants.AUDIO_SIZE);
            btnRetryDownload = viewDownloading.findViewById(R.id.btn_retry_download);
            tvDownloadMess = viewDownloading.findViewById(R.id.tv_download_mess);
            btnRetryDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnRetryDownload.setVisibility(View.GONE);
                    tvDownloadMess.setText("Downloading audio files...");
                    // Retries with the same listener. The return value is not used, because the
                    // stub has already been inflated and replaced by the panel.
                    CheckSoundDownloaded.executeCheck(TopicActivity.this, TopicActivity.this);
                }
            });
        }
    }

    private void filter(String query) {
        // Only an empty query respects favourites mode; any other text searches all topics. An
        // empty query outside favourites mode restores the full list through applyFilter.
        if (query.isEmpty() && isShowFavorited) {
            mAdapter.showFavorited();
        } else {
            mAdapter.applyFilter(query);
        }
    }

    private void toggleFavorited() {
        isShowFavorited = !isShowFavorited;

        if (isShowFavorited) {
            mAdapter.showFavorited();
            imvShowFavorited.setImageResource(R.mipmap.ic_favorited_selected);
        } else {
            imvShowFavorited.setImageResource(R.mipmap.ic_favorited);
            // Leaving favourites mode reapplies whatever is in the search box, so the list matches
            // the text shown.
            mAdapter.applyFilter(edtSearch.getText().toString());
        }
    }

    private List<Topic> listTopics() {
        List<Topic> data = SqliteHelper.getInstance(this).getTopics();

        // Headers are inserted in ascending position, each index counting the headers already
        // added: "Adverbs" at 18 leaves the "Adjectives" header at 0 followed by 17 topics at 1 to
        // 17. Each add needs the list to hold at least that many entries, or it throws
        // IndexOutOfBoundsException.
        data.add(0, new Topic("Adjectives", true, R.color.header_color_1));
        data.add(18, new Topic("Adverbs", true, R.color.header_color_2));
        data.add(20, new Topic("Articles", true, R.color.header_color_3));
        data.add(26, new Topic("Conjunctions", true, R.color.header_color_4));
        data.add(28, new Topic("Gender", true, R.color.header_color_5));
        data.add(31, new Topic("Number", true, R.color.header_color_6));
        data.add(33, new Topic("Prepositions", true, R.color.header_color_7));
        data.add(39, new Topic("Pronouns", true, R.color.header_color_8));
        data.add(56, new Topic("Pronunciation", true, R.color.header_color_9));
        data.add(64, new Topic("Verbs", true, R.color.header_color_10));

        // A copy of the list, not the same instance, because the adapter clears the returned list
        // when filtering.
        fullList = new ArrayList<>();
        fullList.addAll(data);

        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not examined, so any OK result carrying a topic id updates that
        // row's favourite state.
        if (resultCode == RESULT_OK) {
            String topicId = data.getStringExtra(Constants.EXTRA_TOPIC_ID);
            boolean isFavorited = data.getBooleanExtra(Constants.EXTRA_TOPIC_FAVORITED, false);
            mAdapter.onFavoritedChanged(topicId, isFavorited);
        }
    }

    /**
     * Displays mDataset, the same list that listTopics returned. showFavorited and applyFilter
     * rebuild it in place from fullList and refresh the whole view.
     */
    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
        private List<Topic> mDataset;

        public void onFavoritedChanged(String topicId, boolean isFavorited) {
            // pos tracks the index in the displayed list, headers included, so notifyItemChanged
            // targets the matching row. The first matching id ends the loop, and nothing is
            // redrawn if the state already matches. Because the Topic object is shared, fullList
            // sees the change too.
            int pos = 0;
            for (Topic t : mDataset) {
                if (!t.isHeader() && t.getId().equals(topicId)) {
                    if (t.isFavorited() != isFavorited) {
                        t.setFavorited(isFavorited);
                        notifyItemChanged(pos);
                    }
                    break;
                }
                pos++;
            }
        }

        public void showFavorited() {
            // Keeps favourited topics only, dropping headers; an empty result shows the
            // no-favourites notice.
            mDataset.clear();

            for (Topic t : fullList) {
                if (t.isFavorited() && !t.isHeader()) {
                    mDataset.add(t);
                }
            }

            if (mDataset.isEmpty()) {
                tvNotice.setVisibility(View.VISIBLE);
                tvNotice.setText(R.string.noti_no_favorited);
            } else {
                tvNotice.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
        }

        public void applyFilter(String query) {
            mDataset.clear();

            // An empty query restores everything including headers. Otherwise labels are matched
            // case-insensitively as substrings and headers are left out, so "ADJ" matches a topic
            // whose label contains "adj" but never the "Adjectives" header.
            if (query.isEmpty()) {
                mDataset.addAll(fullList);
            } else {
                for (Topic t : fullList) {
                    if (t.getLabel().toLowerCase().contains(query.toLowerCase()) && !t.isHeader()) {
                        mDataset.add(t);
                    }
                }
            }

            if (mDataset.isEmpty()) {
                tvNotice.setVisibility(View.VISIBLE);
                tvNotice.setText(R.string.noti_no_search_result);
            } else {
                tvNotice.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
            // Returns to the top, since the old position belongs to the previous contents.
            mRecyclerView.scrollToPosition(0);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_topic_name)
            TextView tvTopicName;

            /**
             * Optional in the binding, so a row layout without it still binds; header rows never
             * touch it in onBindViewHolder.
             */
            @Nullable
            @BindView(R.id.imv_mark_favorited)
            ImageView imvMarkFavorited;

            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }
        }

        public RecycleAdapter(List<Topic> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public int getItemViewType(int position) {
            return mDataset.get(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        @Override
        public RecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {

            View view;
            if (viewType == VIEW_TYPE_HEADER) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_item, parent, false);
                // Headers are disabled so they do not act pressable; their click listener also
                // ignores them.
                view.setEnabled(false);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topic_item, parent, false);
            }

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Topic item = mDataset.get(position);

            if (item.isHeader()) {
                // Headers only get their section colour; the favourite mark logic applies to topic
                // rows.
                holder.tvTopicName.setTextColor(ContextCompat.getColor(getApplicationContext(), item.getColor()));
            } else {
                // The mark is shown only for favourites. Tapping it removes the favourite in
                // SQLite and on the shared Topic, then hides the mark without rebinding the row.
                if (item.isFavorited()) {
                    holder.imvMarkFavorited.setVisibility(View.VISIBLE);
                    holder.imvMarkFavorited.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SqliteHelper.getInstance(TopicActivity.this).setFavorite(item.getId(), false);
                            item.setFavorited(false);
                            holder.imvMarkFavorited.setVisibility(View.INVISIBLE);
                            Toast.makeText(TopicActivity.this, "Unfavorited", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    holder.imvMarkFavorited.setVisibility(View.INVISIBLE);
                }
            }
            holder.tvTopicName.setText(item.getLabel());
            // Every row gets a listener, but headers do nothing. A topic opens the detail screen
            // for a result so favourite changes come back through onActivityResult.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!item.isHeader()) {
                        Intent intent = new Intent(TopicActivity.this, TopicDetailActivity.class);
                        intent.putExtra(Constants.EXTRA_TOPIC_ID, item.getId());
                        startActivityForResult(intent,111);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
