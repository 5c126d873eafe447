/*
 * Runs the story search screen: a query box, a saved search history and a server-supplied set of
 * recommended searches. Typed queries, history tags and recommended tags all end in
 * recordAndSearch. That method opens StorySearchListActivity, moves the query to the front of
 * historyList and saves the list through the service client's storage. History is reloaded in
 * onViewCreated and on every onVisible, so entries recorded before moving to the result screen
 * appear on return. Recommendations are fetched once per view creation, and their section stays
 * hidden unless the response has at least one entry.
 */
package com.renberia.app.module.story.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.qiwuentity.ApiRecommend;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SearchParam;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.StatusBarUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.story.activity.StorySearchListActivity;
import com.renberia.app.widget.GoodsTagGroupView;

import java.util.ArrayList;
import java.util.List;

public class StorySearchFragment extends BaseFragment {
    @BindView(id = R.id.titleLayout)
    public View titleLayout;

    @BindView(id = R.id.search_edit)
    public EditText searchEdit;

    @BindView(id = R.id.back)
    public ImageView backButton;

    @BindView(id = R.id.search_delete_btn)
    public ImageView deleteButton;

    @BindView(id = R.id.search_button)
    public TextView searchButton;

    @BindView(id = R.id.search_recommend)
    public ViewGroup recommendLayout;

    @BindView(id = R.id.search_history)
    public ViewGroup historyLayout;

    @BindView(id = R.id.search_history_group)
    public GoodsTagGroupView historyTagGroup;

    @BindView(id = R.id.search_recommend_group)
    public GoodsTagGroupView recommendTagGroup;


    /**
     * After a non-empty load, this field holds the same list object that bindHistory binds, so
     * changes made through either one are seen by the other.
     */
    public List<SearchParam> historyList;

    @Override
    public int getLayoutId() {
        return R.layout.layout_search;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        StatusBarUtils.fitStatusBar(titleLayout);
        bindClickListeners();
        loadHistory();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text runs a search. A typed query uses its
                // text as both key and display value, with type name.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEdit.getText().length() > 0) {
                        recordAndSearch(searchEdit.getText().toString(), searchEdit.getText().toString(), "name");
                    }
                }
                // Returns true for every editor action, consuming it even when no search ran.
                return true;
            }
        });
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(searchEdit);
            }
        }, 500);
        recommendLayout.setVisibility(View.GONE);

        QiWuServiceClient.getInstance().fetchApiRecommend(new RequestCallback<ApiRecommend>() {
            @Override
            public void onSuccess(ApiRecommend result) {
                // The section is shown only when the response, its recommendation object and its
                // text array are all present and the array is non-empty.
                if (result != null && result.getApiRecommend() != null && result.getApiRecommend().getTextArray().size() > 0) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recommendLayout.setVisibility(View.VISIBLE);
                            List<SearchParam> recommendList = new ArrayList<>();
                            for (ApiRecommend.RecommendTexts.RecommendText rec : result.getApiRecommend().getTextArray()) {
                                // Each recommendation's label becomes the search key and its text
                                // the display text, in the same key, display, type order that
                                // recordAndSearch uses, with type "type".
                                recommendList.add(new SearchParam(rec.getLabel(), rec.getText(), "type"));
                            }
                            bindRecommend(recommendList);
                        }
                    });
                }
            }

            @Override
            public void onError(QiWuError error) {

            }
        });
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit.getText().length() > 0) {
                    recordAndSearch(searchEdit.getText().toString(), searchEdit.getText().toString(), "name");
                }
            }
        });
    }

    private void loadHistory() {
        // Reset before the async load, so recordAndSearch always has a list to add to. onVisible
        // calls this again, so it restarts each time the page loads.
        historyList = new ArrayList<>();
        historyLayout.setVisibility(View.GONE);
        QiWuServiceClient.getInstance().loadSearchHistory(new RequestCallback<List<SearchParam>>() {
            @Override
            public void onSuccess(List<SearchParam> result) {
                // On an empty result, historyList stays the fresh empty list and the history
                // section stays hidden.
                if (result.size() > 0) {
                    historyList = result;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            historyLayout.setVisibility(View.VISIBLE);
                            bindHistory(result);
                        }
                    });
                }
            }

            @Override
            public void onError(QiWuError error) {

            }
        });
    }

    /**
     * Null or empty keys do nothing. The result activity receives the display value and the type,
     * not the key, while history deduplication below goes by key.
     */
    void recordAndSearch(String key, String value, String type) {
        if (!TextUtils.isEmpty(key)) {
            Bundle bundle = BundleBuilder.create()
                    .putString("SEARCH_DATA", value)
                    .putString("SEARCH_TYPE", type)
                    .build();
            ActivityUtils.startActivity(bundle, StorySearchListActivity.class);

            // Removes at most one earlier entry with the same search text, then inserts the new
            // one at the front, so history a, b, c searched for b becomes b, a, c. The break is
            // required because removing inside the for-each loop and then continuing would throw
            // ConcurrentModificationException.
            for (SearchParam searchParam : historyList) {
                if (searchParam.getSearchText().equals(key)) {
                    historyList.remove(searchParam);
                    break;
                }
            }
            historyList.add(0, new SearchParam(key, value, type));
            // The whole list is saved as JSON after every search. The history tags on screen are
            // not redrawn here; they are redrawn on the next loadHistory.
            QiWuServiceClient.getInstance().getStorage().setSearchHistory(JsonUtils.toJson2(historyList));
            searchEdit.setText("");
        }
    }

    public void bindHistory(List<SearchParam> list) {
        // Clearing empties the very list passed in, which is historyList when called from
        // loadHistory. It then rebinds the empty list, hides the section and saves the empty list.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.clear();
                historyTagGroup.setData(list);
                historyLayout.setVisibility(View.GONE);
                QiWuServiceClient.getInstance().getStorage().setSearchHistory(JsonUtils.toJson2(list));
            }
        });
        historyTagGroup.setToggleListener(new HistoryTagBinder(this, list));
        historyTagGroup.setData(list);
    }

    public void bindRecommend(List<SearchParam> list) {
        recommendTagGroup.setToggleListener(new RecommendTagBinder(this, list));
        recommendTagGroup.setData(list);
    }

    @Override
    public void markHidden() {
        super.markHidden();
        // The keyboard opened after view creation is closed whenever the page is marked hidden.
        hideKeyboard(searchEdit);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        loadHistory();
    }
}
