/*
 * Shows a paged list of works that match a keyword, searched either by name or, in "type" mode, as
 * a category, and puts the top hit of a non-empty first page in a header card. Arguments supply
 * the keyword and the mode. onViewCreated wires the list, header and listeners, and onVisible
 * picks the search to run and loads page 1. loadFirstPage and loadNextPage turn a SearchParam into
 * a searchWorks request and apply the reply on the UI thread; they share pageNumber and
 * currentSearch with the refresh, load-more and retry handlers. New searches typed into the field
 * go through addHistory, which saves them and makes them current.
 */
package com.renberia.app.module.story.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuentity.WorkPage;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SearchParam;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.StatusBarUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadControl;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.google.android.material.appbar.AppBarLayout;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.story.StoryGridHelper;
import com.renberia.app.utils.TextHelper;

import java.util.ArrayList;
import java.util.List;

public class StorySearchFragment2 extends BaseFragment
{
    /**
     * Argument keys read in readArguments: one holds the keyword and one holds the mode, where the
     * value "type" switches the screen to category mode.
     */
    public static final String searchDataKey = "SEARCH_DATA";
    public static final String searchTypeKey = "SEARCH_TYPE";

    private String searchKeyword;
    /**
     * Compared with "type" in onViewCreated and onVisible; any other value leads to a name search.
     */
    private String searchType = "";

    /**
     * Newest first. Replaced by the cached list in onVisible when that list is not empty.
     */
    public List<SearchParam> searchHistory;
    /**
     * Number of the last page shown, starting at 1. loadFirstPage sets it back to 1 on success,
     * and loadNextPage raises it only when the requested page exists.
     */
    private int pageNumber = 1;

    /**
     * The search that refresh, load-more and the error view's retry all repeat. It is set in
     * onVisible and replaced by addHistory.
     */
    private SearchParam currentSearch;

    @Override
    public int getLayoutId()
    {
        return R.layout.layout_search_list;
    }

    @BindView(id = R.id.titleLayout)
    public View titleLayout;

    @BindView(id = R.id.search_layout)
    public View searchLayout;

    @BindView(id = R.id.app_bar)
    public AppBarLayout appBar;

    @BindView(id = R.id.search_edit)
    public EditText searchEdit;

    @BindView(id = R.id.back)
    public ImageView backButton;

    @BindView(id = R.id.work_icon)
    public ImageView workIcon;

    @BindView(id = R.id.search_button)
    public TextView searchButton;

    @BindView(id = R.id.work_name)
    public TextView workName;

    @BindView(id = R.id.work_des)
    public TextView workDes;

    @BindView(id = R.id.search_favourite)
    public TextView searchFavourite;

    @BindView(id = R.id.start_work)
    public TextView startWork;

    @BindView(id = R.id.search_type_title)
    public TextView searchTypeTitle;

    @BindView(id = R.id.showLayout)
    public ViewGroup showLayout;

    @BindView(id = R.id.showCard)
    public ViewGroup showCard;

    @BindView(id = R.id.emptyDataLayout)
    public ViewGroup emptyDataLayout;

    @BindView(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @BindView(id = R.id.errorView)
    private UniverseView errorView;

    @BindView(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    /**
     * The work shown in the header card (the top result of the last first page) and whether it is
     * a favourite, as the work info reported.
     */
    private WorkItem topResult;
    private boolean topFavourite;

    /**
     * Fills the header card with the top result: cover, name, intro, a start button that opens it
     * like a tap on its row, and the favourite button once the work info says whether it is one.
     */
    private void showTopResult(final WorkItem top) {
        // Stored first so the detail and favourite callbacks below can tell whether this work is
        // still the one in the card.
        topResult = top;
        showLayout.setVisibility(View.VISIBLE);
        ImageLoader.loadPlaceholder(getContext(), top.getImage(), R.mipmap.pic_story_default, workIcon);
        // The name is highlighted the same way as the list rows, but the intro on the next line is
        // set as plain text.
        workName.setText(Html.fromHtml(TextHelper.highlightMatches(searchKeyword, top.getWorkName(), "#FF6D6D")));
        workDes.setText(top.getIntro());
        startWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback(StoryClickListener.class).onStoryClick(top);
            }
        });
        // Hidden until the detail reply says whether the work is a favourite. If that request
        // fails, the button stays hidden.
        searchFavourite.setVisibility(View.INVISIBLE);
        QiWuServiceClient.getInstance().getQiWuApi().getWorkDetail(top.getWorkName(), new RequestCallback<StoryInfo>() {
            @Override
            public void onSuccess(final StoryInfo info) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when a later search has put another work in the card or
                        // the view is gone, so a slow reply can't paint a stale favourite state.
                        if (topResult == top && getContentView() != null) {
                            topFavourite = info.isFavorite();
                            updateFavouriteButton(topFavourite);
                            searchFavourite.setVisibility(View.VISIBLE);
                            searchFavourite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toggleTopFavourite(top);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
            }
        });
    }

    /**
     * Adds the top result to the favourites or takes it out; the button changes once the server
     * has done it.
     */
    private void toggleTopFavourite(final WorkItem top) {
        // The target state is the opposite of the last known one. topFavourite changes only after
        // the server confirms, so a failed call leaves both the flag and the button as they were.
        final boolean favourite = !topFavourite;
        RequestCallback<Void> callback = new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applied only if the card still shows the same work it was toggled for.
                        if (topResult == top) {
                            topFavourite = favourite;
                            updateFavouriteButton(favourite);
                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                ToastUtils.showShort(favourite ? "收藏失败" : "取消收藏失败");
            }
        };
        if (favourite) {
            QiWuServiceClient.getInstance().addFavoriteWork(top.getWorkName(), callback);
        } else {
            QiWuServiceClient.getInstance().removeFavoriteWork(top.getWorkName(), callback);
        }
    }

    private void updateEmptyView(WorkPage workPage)
    {
        // The empty view appears only for an empty first page. A null page from a failed request,
        // or a page with results, hides it.
        if (workPage != null && workPage.getWorks() != null && workPage.getWorks().isEmpty() && pageNumber==1)
        {
            emptyDataLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyDataLayout.setVisibility(View.GONE);
        }
    }

    private void addHistory(SearchParam searchParam)
    {
        // Blank input does nothing: the history is not changed and no request is sent.
        if (!TextUtils.isEmpty(searchParam.getSearchText()))
        {
            // Drops the first older entry with the same search text so the new one isn't listed
            // twice. The loop stops right after remove, because continuing a for-each after
            // changing the list would throw ConcurrentModificationException.
            for (SearchParam history : searchHistory)
            {
                 if (history.getSearchText().equals(searchParam.getSearchText()))
                {
                    searchHistory.remove(history);
                    break;
                }
            }
            // Inserting at index 0 keeps the newest-first order.
            searchHistory.add(0, searchParam);

            // The whole list is written back as JSON after every change.
            QiWuServiceClient.getInstance().getStorage().setSearchHistory(JsonUtils.toJson2(searchHistory));

            // searchKeyword drives the highlighting in bindItem, so it is updated before the new
            // results bind. The new search becomes currentSearch, so refresh, load-more and retry
            // page it rather than the search the screen opened with.
            searchKeyword = searchParam.getSearchShowText();
            currentSearch = searchParam;
            loadFirstPage(searchParam, new Consumer<WorkPage>()
            {
                @Override
                public void accept(WorkPage workPage)
                {
                    updateEmptyView(workPage);
                }
            });
        }
    }

    private void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closePage();
            }
        });

        // Both the button and the keyboard's search action run a name search, using the field text
        // as both the search text and the display text.
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addHistory(new SearchParam(searchEdit.getText().toString(), searchEdit.getText().toString(), "name"));
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    addHistory(new SearchParam(searchEdit.getText().toString(), searchEdit.getText().toString(), "name"));
                }
                // Returns true for every action, so the editor consumes all of them, not only
                // search.
                return true;
            }
        });

        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh repeats currentSearch from page 1. The spinner stops on success and on
                // failure alike, because loadFirstPage calls the consumer on both paths.
                loadFirstPage(currentSearch, new Consumer<WorkPage>()
                {
                    @Override
                    public void accept(WorkPage workPage)
                    {
                        refreshLoadView.endRefresh();
                    }
                });
            }

            @Override
            public void onLoadMore()
            {
                // endLoadMore runs even when there was no further page, because loadNextPage calls
                // the consumer in every case.
                loadNextPage(currentSearch, new Consumer<WorkPage>()
                {
                    @Override
                    public void accept(WorkPage workPage)
                    {
                        refreshLoadView.endLoadMore();
                    }
                });
            }
        });
    }

    public void hideKeyboard()
    {
        // Called from onPause, so the keyboard is closed whenever the fragment pauses.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
        {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    public void showKeyboard()
    {
        // 开启键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // Focus comes first, so the input method has the search field to attach to.
            searchEdit.requestFocus();
            imm.showSoftInput(searchEdit, 0);
        }
    }

    private void updateFavouriteButton(boolean favorite)
    {

        // A favourite gets the grey background and dark grey text; otherwise the normal
        // background, black text and the add label are used.
        if (favorite)
        {
            searchFavourite.setBackgroundResource(R.drawable.bg_search_gray_btn);
            searchFavourite.setTextColor(getResources().getColor(R.color.darkgray));
            searchFavourite.setText("已收藏");
        }
        else
        {
            searchFavourite.setBackgroundResource(R.drawable.bg_search_btn);
            searchFavourite.setTextColor(getResources().getColor(R.color.black));
            searchFavourite.setText("加入收藏");
        }
    }

    @Override
    public void readArguments(Bundle args)
    {
        super.readArguments(args);
        // Both values come straight from the arguments. onViewCreated and onVisible call equals on
        // searchType and searchKeyword, so the caller is expected to set both keys.
        searchKeyword = args.getString(searchDataKey);
        searchType = args.getString(searchTypeKey);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState)
    {
        super.onViewCreated(savedInstanceState);

        StatusBarUtils.fitStatusBar(titleLayout);

        // In type mode the keyword is a category name shown as a fixed title, and the search field
        // and button are hidden, so no new search can be typed.
        if (searchType.equals("type"))
        {
            searchLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            searchTypeTitle.setVisibility(View.VISIBLE);

            searchTypeTitle.setText(searchKeyword);
        }
        else
        {
            searchLayout.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            searchTypeTitle.setVisibility(View.GONE);

            // Prefilled with the keyword the screen opened with, so the user can edit it and
            // search again.
            searchEdit.setText(searchKeyword);
        }

        storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 设置分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        storyRecyclerView.addItemDecoration(dividerItemDecoration);

        storyRecyclerView.setAdapter(new CommonAdapter<WorkItem>(R.layout.item_story_search)
        {
            @Override
            public void bindItem(CommonViewHolder holder, final WorkItem worksItem, int position)
            {
                ImageLoader.loadPlaceholder(getContext(), worksItem.getImage(), R.mipmap.pic_story_default, holder.getImageView(R.id.work_icon));
                // searchKeyword is read at bind time, so rows bound after addHistory highlight the
                // new keyword. The intro on the next line is highlighted too.
                holder.getTextView(R.id.work_name).setText(Html.fromHtml(TextHelper.highlightMatches(searchKeyword, worksItem.getWorkName(), "#FF6D6D")));
                holder.getTextView(R.id.work_des).setText(Html.fromHtml(TextHelper.highlightMatches(searchKeyword, worksItem.getIntro(), "#FF6D6D")));
                // A row tap hands the work to the host's StoryClickListener, the same path the
                // header's start button uses.
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((StoryClickListener) getCallback(StoryClickListener.class)).onStoryClick(worksItem);
                    }
                });
            }
        });

         // 禁用AppBarLayout的拖动手势
         CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
         AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        // 绑定自定义拖动回调，拦截所有拖动
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // 返回false，禁止拖动，用户滑动无效果
                return false;
            }
        });

        // The content child is shown at start. loadFirstPage switches to the error child on
        // failure and back to content on success.
        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));

        // The error view retries the first page of the current search and refreshes the empty view
        // from the result.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新加载第一页
                loadFirstPage(currentSearch, new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage workPage) {
                        updateEmptyView(workPage);
                    }
                });
            }
        });

        bindListeners();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onVisible()
    {
        super.onVisible();

        // History is rebuilt on each onVisible, starting from an empty list, so addHistory has a
        // list to work on even when nothing stored is loaded.
        searchHistory = new ArrayList<>();
        QiWuServiceClient.getInstance().loadSearchHistory(new RequestCallback<List<SearchParam>>()
        {
            @Override
            public void onSuccess(List<SearchParam> data)
            {
                // An empty stored list keeps the fresh ArrayList instead of replacing it.
                if (data.size() > 0)
                {
                    searchHistory = data;
                }
            }

            @Override
            public void onError(QiWuError error)
            {
            }
        });

        // Looks for a saved entry whose display text equals the keyword, so its search type and
        // text are reused. Only entries already in searchHistory at this point are checked.
        if (searchHistory.size() > 0)
        {
            for (SearchParam searchParam : searchHistory)
            {
                if (searchKeyword.equals(searchParam.getSearchShowText()))
                {
                    currentSearch = searchParam;
                    break;
                }
            }
        }

        // currentSearch keeps any value from an earlier call. A later onVisible therefore only
        // changes it when a history entry matches the keyword.
        if (currentSearch == null)
        {
            // When no saved entry matches, the keyword is searched as a category in "type" mode
            // and by name otherwise.
            currentSearch = new SearchParam(searchKeyword, searchKeyword, searchType.equals("type") ? "type" : "name");
        }

        // The first page is requested only while the fragment is in its visible state.
        if (isVisibleState())
        {
            loadFirstPage(currentSearch, new Consumer<WorkPage>()
            {
                @Override
                public void accept(WorkPage workPage)
                {
                    updateEmptyView(workPage);
                }
            });
        }
    }

    private void loadNextPage(SearchParam searchParam, Consumer<WorkPage> consumer)
    {
        // Requests the page after the last one shown. pageNumber itself moves only once the reply
        // shows that this page exists.
        int nextPageNumber = pageNumber + 1;
        List<String> type = new ArrayList<>();
        String searchText = "";
        // A category search sends the keyword as the single entry of the type list, with empty
        // text. A name search sends the text with an empty type list.
        if (searchParam.getSearchType().equals("type"))
        {
            type.add(searchParam.getSearchText());
        }
        else
        {
            searchText = searchParam.getSearchText();
        }

        QiWuServiceClient.getInstance().searchWorks(StoryGridHelper.getPageSize(), nextPageNumber, searchText, type, new RequestCallback<WorkPage>()
        {
            @Override
            public void onSuccess(WorkPage workPage)
            {
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Pages past the last one are ignored. For example, with pageNumber 3 and
                        // pageCount 3 the request is for page 4, nothing is appended and
                        // pageNumber stays 3, yet the consumer still runs so load-more ends.
                        if (nextPageNumber <= workPage.getPageCount())
                        {
                            pageNumber++;
                            ((CommonAdapter) storyRecyclerView.getAdapter()).addItems(workPage.getWorks());
                        }

                        consumer.accept(workPage);
                    }
                });
            }

            @Override
            public void onError(QiWuError error)
            {
                // Errors show the server's message and pass null, so the caller's end-of-loading
                // step runs either way.
                ToastUtils.showShort(error.getInfo());
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        consumer.accept(null);
                    }
                });
            }
        });
    }

    private void loadFirstPage(SearchParam searchParam, Consumer<WorkPage> consumer)
    {
        List<String> type;
        String searchText = "";
        type = new ArrayList<>();

        // Same mapping from search type to request fields as in loadNextPage, but always for page
        // 1.
        if (searchParam.getSearchType().equals("type"))
        {
            type.add(searchParam.getSearchText());
        }
        else
        {
            searchText = searchParam.getSearchText();
        }

        QiWuServiceClient.getInstance().searchWorks(StoryGridHelper.getPageSize(), 1, searchText, type, new RequestCallback<WorkPage>()
        {
            @Override
            public void onSuccess(WorkPage workPage)
            {
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A successful reply always leaves the error state, so a retry from the
                        // error view brings the list back.
                        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
                        // An empty first page hides the header card and clears the list. The
                        // consumer runs after pageNumber is set to 1, so updateEmptyView sees the
                        // first-page condition.
                        if (workPage.getWorks().size() == 0)
                        {
                            pageNumber = 1;
                            showLayout.setVisibility(View.GONE);
                            consumer.accept(workPage);
                            ((CommonAdapter) storyRecyclerView.getAdapter()).replaceItems(workPage.getWorks());
                        }
                        else
                        {
                            // pageNumber is reset on every successful first page, whether or not
                            // it has results.
                            pageNumber = 1;
                            // The first work fills the header card and also stays as the first row
                            // of the list.
                            showTopResult(workPage.getWorks().get(0));
                            consumer.accept(workPage);
                            ((CommonAdapter) storyRecyclerView.getAdapter()).replaceItems(workPage.getWorks());
                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error)
            {
                ToastUtils.showShort(error.getInfo());
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // On failure the error child replaces the list and the header card is
                        // hidden. The consumer gets null, which makes updateEmptyView hide the
                        // empty view.
                        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_error));
                        showLayout.setVisibility(View.GONE);
                        consumer.accept(null);
                    }
                });
            }
        });
    }
}
